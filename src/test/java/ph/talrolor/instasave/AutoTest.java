/*
 * Tests of the shared-link screen, each started from a plain-text send intent whose link names a
 * post code. setUp builds a folder tree with one folder per post under posts and serves it from a
 * stub server that the fetch setting points at, so each code maps to that post's files. Tests wait
 * until a result layout becomes visible, then read the saved bytes back through the media store
 * and compare them with the fixed arrays. Where a case needs it, the test itself sets the shared
 * state in AppData and AppOpenManager.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.AppOpenManager;
import ph.talrolor.instasave.util.MediaDownloader;
import ph.talrolor.instasave.util.MediaPost;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AutoTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    StubServer server;
    /**
     * The arrays only need to survive the round trip; stored files are compared to them byte for
     * byte.
     */
    final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    final byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
        File post = data.newFolder("posts", "PostA");
        Files.write(new File(post, "photo.jpg").toPath(), photo);
        Files.write(new File(post, "clip.mp4").toPath(), clip);
        Files.write(new File(data.newFolder("posts", "PostB"), "pic.bmp").toPath(), photo);
        // gone.jpg is made a directory, not a file, which gives PostC an entry whose download the
        // tests expect to fail alongside kept.jpg.
        data.newFolder("posts", "PostC", "gone.jpg");
        // PostC already exists from the line above, so this file is written by path instead of
        // through newFolder.
        Files.write(new File(data.getRoot(), "posts/PostC/kept.jpg").toPath(), photo);
        server = new StubServer(data.getRoot());
        // The trailing slash is dropped because the fetcher appends the link's path, which starts
        // with one.
        System.setProperty("instasave.posts", server.url().replaceAll("/$", ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<AutoActivity> sharing(String code) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/" + code + "/?igsh=abc");
        return Robolectric.buildActivity(AutoActivity.class, intent);
    }

    private AutoActivity share(String code) {
        return sharing(code).setup().get();
    }

    /**
     * Finds the newest row with that folder and file name, asserts that one exists, and reads the
     * file its _data column points at.
     */
    private static byte[] stored(android.net.Uri collection, String bucket, String name) throws Exception {
        try (Cursor cursor = TestSupport.app().getContentResolver().query(collection, null,
                "bucket_display_name = ? AND _display_name = ?", new String[]{bucket, name}, "date_added DESC")) {
            assertTrue(bucket + "/" + name + " is in the store", cursor.moveToFirst());
            return Files.readAllBytes(new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).toPath());
        }
    }

    @Test
    public void sharedPostLinkDownloadsItsPhotoAndVideoIntoTheGallery() throws Exception {
        // Only create runs here, so the watcher is attached before start and resume and records
        // every count text set after them.
        ActivityController<AutoActivity> controller = sharing("PostA").create();
        AutoActivity auto = controller.get();
        List<String> counts = new ArrayList<>();
        ((TextView) auto.findViewById(R.id.txt_nooffiles)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                counts.add(s.toString());
            }
        });
        controller.start().postCreate(null).resume().visible();
        TestSupport.idleUntil(() -> auto.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);

        // PostA has two files, so the counter must read exactly 1/2 then 2/2; a repeated or extra
        // text fails the equality.
        assertEquals(Arrays.asList("1/2", "2/2"), counts);
        // The photo lands in the image folder and the clip in the video folder, each named as on
        // the server.
        assertArrayEquals(photo, stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "PInsta Image", "photo.jpg"));
        assertArrayEquals(clip, stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "PInsta Video", "clip.mp4"));

        auto.findViewById(R.id.btnView).performClick();
        assertEquals(MyDownloadActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auto.isFinishing());
    }

    @Test
    public void postThatDoesNotExistShowsNotFound() {
        AutoActivity auto = share("Missing");
        TestSupport.idleUntil(() -> auto.findViewById(R.id.llurlnotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, auto.findViewById(R.id.lldownloading).getVisibility());
    }

    @Test
    public void sharingTheSameLinkAgainShowsOnlyTheAdLayout() {
        AutoActivity first = share("PostB");
        TestSupport.idleUntil(() -> first.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);
        // Cleared between the two shares; PostB is already saved, so the second screen must skip
        // fetching and downloading and show only llAD.
        AppOpenManager.shouldShowAd = false;
        AutoActivity again = share("PostB");
        TestSupport.idleUntil(() -> again.findViewById(R.id.llAD).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.llFetching).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lldownloading).getVisibility());
    }

    @Test
    public void textWithoutAPostLinkSaysThereIsNothingNewToDownload() {
        // Text with no link at all: the message layout shows at once, with no idling needed.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at noon");
        AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, intent).setup().get();
        ViewGroup message = auto.findViewById(R.id.llAD);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Nothing new to download: share a post link that is not downloaded yet.", ((TextView) message.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, auto.findViewById(R.id.llFetching).getVisibility());
    }

    @Test
    public void aFailedDownloadIsDroppedAndTheNextOneStillRuns() throws Exception {
        AutoActivity auto = share("PostC");
        TestSupport.idleUntil(() -> auto.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);
        // kept.jpg is still stored after gone.jpg fails, and the queue is drained once the screen
        // is done.
        assertArrayEquals(photo, stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "PInsta Image", "kept.jpg"));
        assertTrue(AppData.urlQueue.isEmpty());
    }

    @Test
    public void aMalformedQueuedLinkFailsAndTheNextOneStillRuns() throws Exception {
        // Queued ahead of the shared link; with no "http" in it, UrlFetcher reports a failure, and
        // PostB must still be saved.
        AppData.urlQueue.add("not a link");
        AutoActivity auto = share("PostB");
        TestSupport.idleUntil(() -> auto.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);
        assertArrayEquals(photo, stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "PInsta Video", "pic.bmp"));
    }

    @Test
    public void aLinkWhoseFetchFoundNothingIsFetchedAgainWhenSharedAgain() throws Exception {
        AutoActivity first = share("Later");
        // The Later folder doesn't exist yet, so the first share ends on not-found.
        TestSupport.idleUntil(() -> first.findViewById(R.id.llurlnotFound).getVisibility() == View.VISIBLE);
        Files.write(new File(data.newFolder("posts", "Later"), "late.jpg").toPath(), photo);
        AppOpenManager.shouldShowAd = false;
        // The folder now exists; sharing the same link must fetch again instead of treating it as
        // already handled.
        AutoActivity again = share("Later");
        TestSupport.idleUntil(() -> again.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);
        assertArrayEquals(photo, stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "PInsta Image", "late.jpg"));
    }

    @Test
    public void aListOfSeveralPostsSavesEachUnderItsOwnName() throws Exception {
        ArrayList<MediaPost> posts = new ArrayList<>();
        for (String link : new String[]{"PostA/photo.jpg", "PostC/kept.jpg"}) {
            // server.url() ends with a slash, so media/ is appended directly; imageUrl and url
            // name the same file and videoUrl is empty.
            posts.add(new MediaPost(null, null, null, server.url() + "media/" + link, "image", "", server.url() + "media/" + link));
        }
        List<String> done = new ArrayList<>();
        // The name post.jpg is passed for every item, yet each file must be stored under its own
        // server name.
        new MediaDownloader(TestSupport.app(), "post.jpg", "jpg", new MediaDownloader.DownloadListener() {
            public void onProgress(int position, int percent) {
            }

            public void onComplete(int position, String path) {
                done.add(path);
            }

            public void onFailed(int position) {
                done.add("failed");
            }
        }).startDownload(posts);
        // Waits only for the first callback of either kind, then expects both rows to be in the
        // store.
        TestSupport.idleUntil(() -> !done.isEmpty());
        assertArrayEquals(photo, stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "PInsta Image", "photo.jpg"));
        assertArrayEquals(photo, stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "PInsta Image", "kept.jpg"));
    }

    @Test
    public void extensionOutsideTheImageListGoesTheVideoWay() throws Exception {
        AutoActivity auto = share("PostB");
        TestSupport.idleUntil(() -> auto.findViewById(R.id.lldcompleted).getVisibility() == View.VISIBLE);
        // A .bmp name isn't treated as an image extension, so the file goes to the video folder
        // and the video collection.
        assertArrayEquals(photo, stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "PInsta Video", "pic.bmp"));
    }
}
