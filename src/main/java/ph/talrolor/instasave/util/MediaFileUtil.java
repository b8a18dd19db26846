package ph.talrolor.instasave.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's gallery folders under external storage, and the media store collections it uses.
 */
public class MediaFileUtil {
    public static File storageDir, imageDir, videoDir;

    static {
        locateFolders();
    }

    private static void locateFolders() {
        File root = new File(Environment.getExternalStorageDirectory(), "PInstaSave");
        storageDir = new File(root, "9Grid Albums");
        imageDir = new File(root, "PInsta Image");
        videoDir = new File(root, "PInsta Video");
    }

    /** Makes the gallery folders. */
    public MediaFileUtil(Context context) {
        locateFolders();
        storageDir.mkdirs();
        imageDir.mkdirs();
        videoDir.mkdirs();
    }

    public static Uri getMediaUri() {
        return MediaStore.Files.getContentUri("external");
    }

    public static Uri getImagesUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri getVideosUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /** The media store row of a file, by its path; null when the store has none. */
    public static Uri getContentUri(Context context, File file) {
        Uri files = getMediaUri();
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{"_id"}, "_data = ?",
                new String[]{file.getAbsolutePath()}, "_id DESC")) {
            return cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(files, cursor.getLong(0)) : null;
        }
    }
}
