/*
 * Tests call the public entry points of helper classes directly, outside any screen. The transport
 * scheduler is given dynamic-proxy collaborators that log each call into the shared calls list.
 * Other tests cover the Glide URI loader, the sign-in store reading its shared preferences, and
 * the checker drawable's bitmap pixels, which need native graphics mode. They also cover the
 * app-open manager as a lifecycle observer, MediaItem parcelling and equality, and MediaUtils'
 * media store and network helpers. JUnit makes a new instance for each test, so calls starts empty
 * every time.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.gallery.MediaUtils;
import app.transport.TransportScheduler;
import app.uri.UriLoader;
import auth.signin.SignInAccountStore;
import ph.talrolor.instasave.util.AppOpenManager;
import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.MediaItem;
import ui.checkered.CheckerDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicCallsTest {
    /**
     * Each entry is "Type.method", or "Type.method(second argument)" when the call had more than
     * one argument.
     */
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.freshApp(true);
    }

    /** An implementation of the interface that records each call and runs critical sections. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // For example, persist(context, event) is logged as "EventStore.persist(<event>)" and
            // schedule(context, 1) as "WorkScheduler.schedule(1)". Calls with one argument or none
            // log only the name.
            calls.add(type.getSimpleName() + "." + method.getName() + (args == null ? "" : args.length > 1 ? "(" + args[1] + ")" : ""));
            if (method.getName().equals("runCriticalSection")) {
                // The critical section runs at once on the calling thread, so the persisting and
                // scheduling inside it really happen before schedule returns.
                return ((SynchronizationGuard.CriticalSection<?>) args[0]).execute();
            }
            // Methods returning boolean get false and void methods get null. Methods returning
            // objects get answer, so the registry hands out the backend and the backend's decorate
            // returns the decorated event.
            return method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() ? null : answer;
        });
    }

    @Test
    public void transportSchedulerPersistsARegisteredBackendsDecoratedEventAndReportsAnUnregisteredOne() {
        TransportContext context = TransportContext.builder().setBackendName("cct").build();
        EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1).setUptimeMillis(2)
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[]{1})).build();
        EventInternal decorated = event.toBuilder().addMetadata("decorated", "yes").build();
        TransportBackend backend = recorder(TransportBackend.class, decorated);
        List<Exception> results = new ArrayList<>();

        // Running the executor inline keeps schedule synchronous, so results is filled before the
        // assertions read it.
        new TransportScheduler(Runnable::run, recorder(BackendRegistry.class, backend), recorder(WorkScheduler.class, null),
                recorder(EventStore.class, null), recorder(SynchronizationGuard.class, null))
                .schedule(context, event, results::add);
        assertEquals(1, results.size());
        // The callback is given null when the event was stored without error.
        assertNull(results.get(0));
        assertTrue(calls.toString(), calls.contains("EventStore.persist(" + decorated + ")"));
        assertTrue(calls.toString(), calls.contains("WorkScheduler.schedule(1)"));
        assertTrue(calls.toString(), calls.contains("SynchronizationGuard.runCriticalSection"));

        results.clear();
        // A registry that answers null has no backend for "cct". The scheduler must then report an
        // IllegalArgumentException through the callback instead of throwing.
        new TransportScheduler(Runnable::run, recorder(BackendRegistry.class, null), recorder(WorkScheduler.class, null),
                recorder(EventStore.class, null), recorder(SynchronizationGuard.class, null))
                .schedule(context, event, results::add);
        assertTrue(results.get(0) instanceof IllegalArgumentException);
    }

    @Test
    public void uriLoaderIsRegisteredWithGlideForMediaStoreVideoThumbnails() {
        Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3);
        List<ModelLoader<Uri, ?>> loaders = Glide.get(TestSupport.app()).getRegistry().getModelLoaders(video);
        // Glide's registry must list UriLoader first for a video content URI.
        assertTrue(loaders.get(0) instanceof UriLoader);

        UriLoader loader = new UriLoader(TestSupport.app());
        // Image-collection URIs are not handled, so this loader applies only to the video
        // collection.
        assertFalse(loader.handles(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3)));
        Options defaultFrame = new Options().set(VideoDecoder.TARGET_FRAME, -1L);
        assertNotNull(loader.buildLoadData(video, 96, 96, defaultFrame));
        // Load data is built only with the defaultFrame option at 96×96. A different target frame
        // gives null.
        assertNull(loader.buildLoadData(video, 96, 96, new Options().set(VideoDecoder.TARGET_FRAME, 5L)));
        // A 1000×1000 request gives null with the same frame option.
        assertNull(loader.buildLoadData(video, 1000, 1000, defaultFrame));
    }

    @Test
    public void signInAccountStoreReadsTheSavedDefaultAccount() {
        SignInAccountStore store = SignInAccountStore.getInstance(TestSupport.app());
        // This is the preference file and key layout the store reads from: a default id, then
        // "googleSignInAccount:<id>".
        android.content.SharedPreferences prefs = TestSupport.app().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        assertNull(store.getDefaultAccount());
        // The default id points to a value that is not valid JSON, and the store must return null
        // rather than throw.
        prefs.edit().putString("defaultGoogleSignInAccount", "42").putString("googleSignInAccount:42", "{not json").commit();
        assertNull(store.getDefaultAccount());
        prefs.edit().putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"ann@mail.example\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"x42\",\"grantedScopes\":[\"email\"]}").commit();
        // Once the same key holds a well-formed JSON account, the store returns it with its email.
        assertEquals("ann@mail.example", store.getDefaultAccount().getEmail());
    }

    @Test
    public void checkerDrawableAlternatesSquaresInRowsAndColumns() {
        CheckerDrawable checker = new CheckerDrawable(TestSupport.app());
        // Each square is 5 dp converted to pixels with the display density. The pattern is three
        // squares wide and two tall.
        int size = (int) (TestSupport.app().getResources().getDisplayMetrics().density * 5);
        Bitmap pattern = checker.createPattern(size * 3, size * 2);
        int light = pattern.getPixel(0, 0), dark = pattern.getPixel(size, 0);
        assertEquals(0xFFFFFFFF, light);
        assertEquals(-3421237, dark);
        // Rows alternate as well as columns: the square below the first light one is dark, and the
        // diagonal is light again.
        assertEquals(dark, pattern.getPixel(0, size));
        assertEquals(light, pattern.getPixel(size, size));
        // A zero width gives null instead of a bitmap.
        assertNull(checker.createPattern(0, size));

        checker.setBounds(0, 0, size * 3, size * 2);
        Bitmap drawn = Bitmap.createBitmap(size * 3, size * 2, Bitmap.Config.ARGB_8888);
        checker.draw(new Canvas(drawn));
        // When drawn into its bounds, the third column of the first row is light again and the
        // same column in the second row is dark, so the pattern repeats across the canvas.
        assertEquals(light, drawn.getPixel(size * 2, 0));
        assertEquals(dark, drawn.getPixel(size * 2, size));
    }

    @Test
    public void onStartReachesAppOpenManagerThroughItsGeneratedLifecycleAdapter() {
        AppOpenManager manager = new AppOpenManager(TestSupport.app());
        ThanksActivity started = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // The flag is set after the activity is already started, so the observer's start handling
        // is what must clear it.
        AppOpenManager.shouldShowAd = true;
        // A started lifecycle brings a new observer up to date: ON_CREATE, then ON_START.
        started.getLifecycle().addObserver(manager);
        assertFalse(AppOpenManager.shouldShowAd);
        // No ad has been loaded in the test, so none is available.
        assertFalse(manager.isAdAvailable());
    }

    @Test
    public void mediaItemSurvivesAParcelOpensItsFileAndEqualsByNameIgnoringCase() throws Exception {
        // Two distinct bytes are written so the stream read back from the copy's URI can be
        // compared exactly.
        Uri uri = TestSupport.addMedia(MediaFileUtil.videoDir, "a.mp4", "video/mp4", new byte[]{4, 2});
        String path = new File(MediaFileUtil.videoDir, "a.mp4").getAbsolutePath();
        MediaItem item = new MediaItem(ContentUris.parseId(uri), path, "A.mp4", true);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The position is rewound so createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        MediaItem copy = MediaItem.CREATOR.createFromParcel(parcel);
        assertEquals(ContentUris.parseId(uri), copy.getId());
        assertEquals(path, copy.getPath());
        assertEquals(uri, copy.getUri());
        try (InputStream in = TestSupport.app().getContentResolver().openInputStream(copy.getUri())) {
            assertArrayEquals(new byte[]{4, 2}, in.readAllBytes());
        }
        // When the video flag is false, the URI is built in the images collection from the given
        // id, here 7.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), new MediaItem(7, "/p/a.jpg", "a.jpg", false).getUri());
        // Equality ignores id, path and the video flag and compares only names, without regard to
        // case: "A.mp4" equals "a.MP4".
        assertEquals(item, new MediaItem(9, "/q/b.jpg", "a.MP4", false));
        // Same id, path and flag but a different name is not equal.
        assertNotEquals(item, new MediaItem(7, path, "b.mp4", true));
    }

    @Test
    public void mediaUtilsAddsToAndDeletesFromTheMediaStoreAndSeesTheNetwork() {
        File clip = new File(MediaFileUtil.videoDir, "c.mp4");
        MediaUtils.addToMediaStore(TestSupport.app(), clip, "video/mp4", MediaFileUtil.videoDir.getAbsolutePath());
        // Video inserts go to the "external_primary" video collection.
        assertTrue(MediaUtils.lastInsertedUri.toString().startsWith(MediaStore.Video.Media.getContentUri("external_primary").toString()));
        File photo = new File(MediaFileUtil.imageDir, "p.jpg");
        MediaUtils.addToMediaStore(TestSupport.app(), photo, "image/jpeg", MediaFileUtil.imageDir.getAbsolutePath());
        try (Cursor cursor = TestSupport.app().getContentResolver().query(MediaUtils.lastInsertedUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The inserted image row records the "PInsta Image" bucket and the file's absolute
            // path in the _data column.
            assertEquals("PInsta Image", cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name")));
            assertEquals(photo.getAbsolutePath(), cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        }

        MediaUtils.deleteFromMediaStore(TestSupport.app(), clip, "video/*");
        MediaUtils.deleteFromMediaStore(TestSupport.app(), clip, "image/*");
        assertNull(MediaFileUtil.getContentUri(TestSupport.app(), clip));
        assertNotNull(MediaFileUtil.getContentUri(TestSupport.app(), photo));

        // Robolectric's connectivity starts out connected, so the check is true until both mobile
        // and Wi-Fi are set to DISCONNECTED.
        assertTrue(MediaUtils.isNetworkAvailable(TestSupport.app()));
        ConnectivityManager manager = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(MediaUtils.isNetworkAvailable(TestSupport.app()));
    }
}
