/*
 * Image thumbnails in a grid or strip; a tap opens the image preview.
 */
package adapters;

import android.content.Context;

import ph.talrolor.instasave.ImagePreviewActivity;
import ph.talrolor.instasave.util.AppData;

/**
 * The Images tab's cells (AppData.images).
 */
public class ImageAdapter extends MediaListAdapter {
    public ImageAdapter(Context context) {
        // Keeps this list object, so a later reassignment isn't seen.
        super(context, AppData.images, ImagePreviewActivity.class);
    }
}
