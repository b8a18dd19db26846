// Stand-in for Android's media store (the host's, which Robolectric lacks), registered for the
// "media" authority by the start and by the tests. Rows live in SQLite, files on disk: a row's file
// is <relative_path>/<_display_name> under the external storage folder (or _data when given);
// bucket_display_name is the name of the file's folder. It keeps no thumbnails.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGE = 1, VIDEO = 3;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "media-stub.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " title TEXT, mime_type TEXT, relative_path TEXT, bucket_display_name TEXT, date_added INTEGER,"
                        + " datetaken INTEGER, is_pending INTEGER, duration TEXT, media_type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** content://media/<volume>/images|video/media[/id] or content://media/<volume>/file[/id]. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && segments.get(1).equals("images") ? IMAGE
                : segments.size() > 1 && segments.get(1).equals("video") ? VIDEO : 0;
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /** The collection's rows (and the one row for an item Uri), ANDed with the caller's selection. */
    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) != 0) where.append(" AND media_type = ").append(mediaType(uri));
        if (hasId(uri)) where.append(" AND _id = ").append(ContentUris.parseId(uri));
        if (selection != null && !selection.trim().isEmpty()) where.append(" AND (").append(selection).append(")");
        return where.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file;
        if (row.getAsString("_data") != null) {
            file = new File(row.getAsString("_data"));
        } else {
            String relative = row.getAsString("relative_path") == null ? "" : row.getAsString("relative_path");
            File dir = relative.startsWith("/") ? new File(relative) : new File(Environment.getExternalStorageDirectory(), relative);
            String name = row.getAsString("_display_name") != null ? row.getAsString("_display_name") : row.getAsString("title");
            file = new File(dir, name);
            row.put("_data", file.getAbsolutePath());
        }
        if (row.getAsString("_display_name") == null) row.put("_display_name", file.getName());
        if (row.getAsString("title") == null) row.put("title", file.getName());
        row.put("bucket_display_name", file.getParentFile().getName());
        String mime = row.getAsString("mime_type") == null ? "" : row.getAsString("mime_type");
        row.put("media_type", mediaType(uri) != 0 ? mediaType(uri) : mime.startsWith("video") ? VIDEO : mime.startsWith("image") ? IMAGE : 0);
        // Unlike the platform store, no date_added is filled in on insert, so the column stays
        // null unless the caller supplies it.
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Thumbnail queries (images|video/thumbnails) find no rows: the store keeps no thumbnails, so callers decode the item. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection == null ? new String[]{"_data"} : projection);
        // Rows with is_pending = 1 come back like any other here, while the platform store leaves
        // pending items out of queries by default.
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** Deletes the matching rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the row changes here: a new relative_path or _display_name moves no file, whereas
        // the platform store renames the file to match.
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the platform store answers with the collection's or the item's
        // MIME type.
        return null;
    }

    /** Opens the row's file, making its folder when writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!hasId(uri) || !cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            if (!mode.equals("r")) file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
