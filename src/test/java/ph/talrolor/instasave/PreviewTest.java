/*
 * Robolectric tests for the image and video preview screens, driven through their buttons. Each
 * test starts from TestSupport.freshApp(true), which registers an empty media store and clears the
 * shared AppData lists and index. previewOfThreeImages then fills the store and AppData.mediaItems
 * and sets AppData.currentIndex before it builds the activity. That order matters because the
 * first assertions read the title and pager straight after setup. The checks look at AppData, the
 * views, the started intents, toasts and dialogs, and the media store rows and files.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.MediaItem2;
import ph.talrolor.instasave.util.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(true);
    }

    /**
     * Kept as a field so a test can drive pause, stop and destroy on the same activity that
     * previewOfThreeImages built and returned.
     */
    ActivityController<ImagePreviewActivity> controller;

    /**
     * Inserts a.jpg, b.jpg and c.jpg in that order, so the index passed in picks the starting
     * image: 0 is a.jpg, 1 is b.jpg and 2 is c.jpg.
     */
    private ImagePreviewActivity previewOfThreeImages(int index) throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            // One byte of content is enough, because the assertions only look at names, ids, URIs
            // and whether the row and file still exist.
            Uri uri = TestSupport.addMedia(MediaFileUtil.imageDir, name, "image/jpeg", new byte[]{1});
            // The id is parsed from the inserted content URI, so the item's getUri later resolves
            // to the same store row that the delete and share tests check.
            AppData.mediaItems.add(new MediaItem2(ContentUris.parseId(uri), new File(MediaFileUtil.imageDir, name).getAbsolutePath(), name));
        }
        AppData.currentIndex = index;
        return (controller = Robolectric.buildActivity(ImagePreviewActivity.class).setup()).get();
    }

    private static String title(ImagePreviewActivity preview) {
        return ((TextView) preview.findViewById(R.id.txtImgName)).getText().toString();
    }

    @Test
    public void nextMovesThePageAndTitleAndStopsAtTheLast() throws Exception {
        ImagePreviewActivity preview = previewOfThreeImages(0);
        assertEquals("a.jpg", title(preview));
        // Three clicks from index 0 with three items go to 1, then 2, and the third must not move
        // past the last item. The index, title and pager page all stay at 2.
        for (int i = 0; i < 3; i++) preview.findViewById(R.id.btnNext).performClick();
        assertEquals(2, AppData.currentIndex);
        assertEquals("c.jpg", title(preview));
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        // Three clicks back from 2 reach 0 after two clicks, and the third must leave the index at
        // the first item.
        for (int i = 0; i < 3; i++) preview.findViewById(R.id.btnPrev).performClick();
        assertEquals(0, AppData.currentIndex);
        assertEquals("a.jpg", title(preview));
    }

    @Test
    public void deleteAsksThenRemovesTheImageFromTheStoreAndTheList() throws Exception {
        ImagePreviewActivity preview = previewOfThreeImages(1);
        // The reference is taken before deleting, because once the list shrinks, index 1 holds
        // c.jpg.
        MediaItem2 doomed = AppData.mediaItems.get(1);
        preview.findViewById(R.id.btnDelete).performClick();
        // The delete click only opens a confirmation dialog. Nothing is removed until its confirm
        // button is clicked on the next line.
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertEquals(2, AppData.mediaItems.size());
        assertFalse(AppData.mediaItems.contains(doomed));
        // A query on the deleted item's URI must return no rows, so the store row is gone as well
        // as the list entry and the file.
        try (Cursor cursor = preview.getContentResolver().query(doomed.getUri(), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertFalse(new File(doomed.path).exists());
        assertEquals("Image Deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        // Measuring the pager after the removal checks that it can lay out the shortened list
        // without throwing.
        preview.findViewById(R.id.view_pager).measure(0, 0);
    }

    @Test
    public void slideshowAdvancesEverySecondAndStopsAtTheLast() throws Exception {
        // Starting at index 1 of 3, the slideshow can take only one step, to c.jpg, and must then
        // stop by itself.
        ImagePreviewActivity preview = previewOfThreeImages(1);
        preview.findViewById(R.id.btnPlay).performClick();
        assertTrue(preview.playing);
        // idleUntil lets real time pass between looper runs, with a 15 s limit, so timed steps can
        // fire. It returns as soon as playing turns false.
        TestSupport.idleUntil(() -> !preview.playing);
        assertEquals(2, AppData.currentIndex);
        assertEquals("c.jpg", title(preview));
        // Once the slideshow has stopped, the button background goes back to the play drawable.
        assertEquals(R.drawable.btnplay_selector, shadowOf(preview.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backStopsARunningSlideshowInsteadOfLeaving() throws Exception {
        ImagePreviewActivity preview = previewOfThreeImages(0);
        preview.findViewById(R.id.btnPlay).performClick();
        // The first back press only stops the slideshow. The screen finishes only on the second
        // press.
        preview.onBackPressed();
        assertFalse(preview.playing);
        assertFalse(preview.isFinishing());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void leavingTheScreenStopsTheSlideshow() throws Exception {
        ImagePreviewActivity preview = previewOfThreeImages(0);
        preview.findViewById(R.id.btnPlay).performClick();
        // After destroy, waiting 1.5 s of real time and then idling gives a one-second step its
        // chance to run. The index staying at 0 shows that no step was left scheduled.
        controller.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppData.currentIndex);
    }

    @Test
    public void shareRepostAndGridCarryTheCurrentImage() throws Exception {
        // Index 2 is c.jpg, and share, repost and grid must all carry its URI.
        ImagePreviewActivity preview = previewOfThreeImages(2);
        Uri uri = AppData.mediaItems.get(2).getUri();
        preview.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and the image URI is that inner
        // intent's EXTRA_STREAM.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.btnrepost).performClick();
        // The repost target app is not installed under Robolectric, so the test expects a toast
        // and a market link for the package instead.
        assertEquals("You need to install Instagram App First!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.instagram.android", shadowOf(preview).getNextStartedActivity().getDataString());

        preview.findViewById(R.id.btngrid).performClick();
        Intent grid = shadowOf(preview).getNextStartedActivity();
        assertEquals(CreateGridActivity.class.getName(), grid.getComponent().getClassName());
        // The grid screen receives the URI as a string extra under "uri", not as a Uri parcelable.
        assertEquals(uri.toString(), grid.getStringExtra("uri"));
    }

    @Test
    public void videoPreviewPlaysTheVideosUriAndTogglesPlayPause() throws Exception {
        Uri uri = TestSupport.addMedia(MediaFileUtil.videoDir, "clip.mp4", "video/mp4", new byte[]{1});
        AppData.mediaItems.add(new VideoItem(ContentUris.parseId(uri), new File(MediaFileUtil.videoDir, "clip.mp4").getAbsolutePath(), "1000", "clip.mp4"));
        ActivityController<VideoPreviewActivity> video = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        VideoPreviewActivity preview = video.get();
        VideoView view = preview.findViewById(R.id.videoview);
        assertEquals(uri.toString(), shadowOf(view).getVideoURIString());
        // addMedia picked the video collection because the mime type starts with "video", so the
        // URI the view plays lies under the external video collection.
        assertTrue(uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));

        preview.findViewById(R.id.btnPlay).performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.btnpause_selector, shadowOf(preview.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());
        // Advancing the clock 300 ms lets the scheduled progress update run. The played position
        // is still zero, so the left label reads 00:00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:00:00", ((TextView) preview.findViewById(R.id.tvLeftSeek)).getText().toString());
        preview.findViewById(R.id.btnPlay).performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.btnplay_selector, shadowOf(preview.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());

        preview.findViewById(R.id.btnShare).performClick();
        assertEquals("video/*", ((Intent) shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Playback is started again before destroy, so the final assertion shows that tearing down
        // the screen, not the pause, removes the progress callback.
        preview.findViewById(R.id.btnPlay).performClick();
        video.pause().stop().destroy();
        assertFalse(preview.handler.hasCallbacks(preview.progressRunnable));
    }

    @Test
    public void formatTimeGivesHoursMinutesAndSecondsWithTwoDigitMinutesAndSeconds() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s. With true the hours are padded to "01",
        // and with false they stay "1".
        assertEquals("01:02:05", VideoPreviewActivity.formatTime(3725000, true));
        assertEquals("1:02:05", VideoPreviewActivity.formatTime(3725000, false));
        // 59999 ms truncates to 59 s rather than rounding up to a minute.
        assertEquals("00:00:59", VideoPreviewActivity.formatTime(59999, true));
        // 36000000 ms is exactly 10 h, which already has two digits.
        assertEquals("10:00:00", VideoPreviewActivity.formatTime(36000000, true));
    }
}
