/*
 * Video thumbnails; a tap opens the video preview at the tapped item.
 */
package adapters;

import android.content.Context;

import ph.talrolor.instasave.VideoPreviewActivity;
import ph.talrolor.instasave.util.AppData;

/**
 * The Videos tab's cells (AppData.videos).
 */
public class VideoAdapter extends MediaListAdapter {
    public VideoAdapter(Context context) {
        // Keeps this list object, so a later reassignment isn't seen.
        super(context, AppData.videos, VideoPreviewActivity.class);
    }
}
