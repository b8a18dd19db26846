/*
 * Recent-download thumbnails; a tap opens the image preview at that item.
 */
package adapters;

import android.content.Context;

import ph.talrolor.instasave.ImagePreviewActivity;
import ph.talrolor.instasave.util.AppData;

/**
 * Home's strip of recent downloads (AppData.recentItems).
 */
public class RecentAdapter extends MediaListAdapter {
    public RecentAdapter(Context context) {
        // Keeps this list object, so a later reassignment isn't seen.
        super(context, AppData.recentItems, ImagePreviewActivity.class);
    }
}
