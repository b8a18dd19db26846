/*
 * Collects static media helpers and static state shared across screens: a connectivity check,
 * removal of a file's row from the MediaStore, and registration of a new file there.
 * addToMediaStore records the inserted row's Uri in lastInsertedUri, replacing it on each call.
 * The two bitmaps and selectedItems are plain static holders that callers read and write directly.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.MediaItem2;

public class MediaUtils {
    public static Uri lastInsertedUri;
    public static Bitmap previewBitmap;
    public static Bitmap thumbnailBitmap;
    public static ArrayList<MediaItem2> selectedItems = new ArrayList<>();

    /**
     * Returns true as soon as any reported network is CONNECTED; a missing ConnectivityManager or
     * a null network array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void deleteFromMediaStore(Context context, File file, String mimeType) {
        if (mimeType.equals("video/*")) {
            // Rows are matched by the _data column equal to the file's absolute path.
            context.getContentResolver().delete(MediaFileUtil.getVideosUri(), "_data= ?", new String[]{file.getAbsolutePath()});
        } else {
            context.getContentResolver().delete(MediaFileUtil.getImagesUri(), "_data= ?", new String[]{file.getAbsolutePath()});
        }
    }

    // Above API 28 the entry uses a relative path; older versions store the absolute path and broadcast a scan
    public static void addToMediaStore(Context context, File file, String mimeType, String relativePath) {
        if (Build.VERSION.SDK_INT > 28) {
            ContentValues values;
            ContentResolver contentResolver;
            Uri contentUri;
            // Only the exact value video/mp4 goes to the video collection; any other type is
            // inserted into the image collection.
            if (mimeType.equals("video/mp4")) {
                values = new ContentValues();
                values.put("relative_path", relativePath);
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                values.put("mime_type", mimeType);
                // date_added is in seconds and datetaken in milliseconds, so a clock reading of
                // 5000 ms stores 5 and 5000.
                values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                // is_pending 0 marks the row as finished, so it is visible to other apps right
                // away.
                values.put("is_pending", 0);
                contentResolver = context.getContentResolver();
                contentUri = MediaStore.Video.Media.getContentUri("external_primary");
            } else {
                values = new ContentValues();
                values.put("relative_path", relativePath);
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                values.put("mime_type", mimeType);
                values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                values.put("is_pending", 0);
                contentResolver = context.getContentResolver();
                contentUri = MediaStore.Images.Media.getContentUri("external_primary");
            }
            // ContentResolver.insert can return null on failure, and that null then replaces any
            // earlier value.
            lastInsertedUri = contentResolver.insert(contentUri, values);
        } else {
            Uri uri;
            Intent intent;
            if (mimeType.equals("video/mp4")) {
                // Older versions record the file by absolute path in _data, and date_added is cast
                // to int seconds.
                ContentValues values = new ContentValues(4);
                long time = System.currentTimeMillis();
                values.put("title", file.getName());
                values.put("date_added", (int) (time / 1000));
                values.put("mime_type", mimeType);
                values.put("_data", file.getAbsolutePath());
                uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // The scan intent carries the file's own Uri, which the scanner reads.
                intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
            } else {
                long time = System.currentTimeMillis();
                ContentValues values = new ContentValues(4);
                values.put("title", file.getName());
                values.put("date_added", (int) (time / 1000));
                values.put("mime_type", mimeType);
                values.put("_data", file.getAbsolutePath());
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file));
            }
            // The scan broadcast is sent after the insert, for either media type.
            context.sendBroadcast(intent);
            lastInsertedUri = uri;
        }
    }
}
