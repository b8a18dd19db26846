package ph.talrolor.instasave.util;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A video row of the media store; its duration is kept as the store gives it.
 */
public class VideoItem extends MediaItem2 {
    public String duration;

    public VideoItem(Long id, String path, String duration, String name) {
        super(id, path, name);
        this.duration = duration;
    }

    @Override
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
