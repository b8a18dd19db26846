package ph.talrolor.instasave.util;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * An image row of the media store: what the recent strip, the image list and the previews hold.
 */
public class MediaItem2 {
    public Long id;
    public String path;
    public String name;

    public MediaItem2(Long id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }
}
