package ph.talrolor.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.AppOpenManager;
import ph.talrolor.instasave.util.MediaFileUtil;
import stubs.MediaStoreProvider;

/** What the tests share: the media-store stand-in, fresh app state, and waiting for the app's threads. */
final class TestSupport {
    static final String[] MEDIA_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

    private static MediaStoreProvider store;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the manifest's content providers, as Android does when the app starts (Robolectric creates them lazily).
     * Only the start does this: ProcessLifecycleOwner is one per process and would outlive each test's Application.
     */
    static void startProviders() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            app().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Registers the media store, resets the process-wide state the screens share, and grants the media permissions. */
    static void freshApp(boolean granted) {
        if (store != null) store.shutdown();
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        new MediaFileUtil(app());
        AppData.recentItems.clear();
        AppData.images.clear();
        AppData.videos.clear();
        AppData.mediaItems.clear();
        AppData.urlQueue.clear();
        AppData.currentIndex = 0;
        AppData.nativeAd = null;
        AppData.quickBlockPending = true;
        AppData.quickBlock = null;
        ExApplication.updateChecked = false;
        AppOpenManager.shouldShowAd = false;
        if (granted) shadowOf(app()).grantPermissions(MEDIA_PERMISSIONS);
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A small JPEG of one colour, as a downloaded photo's bytes. */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Inserts a file into the media store as the app does, under the given gallery folder. */
    static Uri addMedia(File folder, String name, String mime, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put("relative_path", folder.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", name);
        values.put("mime_type", mime);
        values.put("date_added", System.currentTimeMillis() / 1000);
        Uri collection = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = app().getContentResolver().insert(collection, values);
        try (OutputStream out = app().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }
}
