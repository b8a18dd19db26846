/*
 * Tests the downloads screen, whose image and video tabs are filled from media added through
 * TestSupport. It checks list order, cell size, which preview each tap opens, the reload after a
 * deletion, the empty view, the back button and the rate dialog's timing. Taps are checked through
 * the shared AppData lists the activity fills and the intents it starts. One test swaps the
 * AsyncTask executor for a list, so the loading work only runs after the activity is destroyed.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaFileUtil;
import s8.RateDialogConfig;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {
    @Before
    public void setUp() {
        TestSupport.freshApp(true);
    }

    private MyDownloadActivity open() {
        return Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
    }

    /**
     * Waits for an adapter and a bound view at count-1, so every expected cell exists; count must
     * be at least 1, since 0 would ask for position -1.
     */
    private static RecyclerView listed(MyDownloadActivity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    @Test
    public void tabsListImagesAndVideosNewestFirstAndATapOpensThePreview() throws Exception {
        TestSupport.addMedia(MediaFileUtil.imageDir, "first.jpg", "image/jpeg", new byte[]{1});
        TestSupport.addMedia(MediaFileUtil.videoDir, "clip.mp4", "video/mp4", new byte[]{3});
        // The sleep separates the saved times so second.jpg is the newest image.
        Thread.sleep(1100);
        TestSupport.addMedia(MediaFileUtil.imageDir, "second.jpg", "image/jpeg", new byte[]{2});
        MyDownloadActivity downloads = open();

        RecyclerView images = listed(downloads, R.id.rc_image, 2);
        assertEquals(2, images.getAdapter().getItemCount());
        // The image grid has three columns, so each cell is a third of the list width, within 1 px
        // for rounding.
        assertEquals(images.getWidth() / 3, images.findViewHolderForAdapterPosition(0).itemView.getWidth(), 1);
        assertEquals("second.jpg", AppData.images.get(0).name);
        assertEquals("first.jpg", AppData.images.get(1).name);
        RecyclerView videos = listed(downloads, R.id.rc_video, 1);
        assertEquals(1, videos.getAdapter().getItemCount());

        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        assertEquals("first.jpg", AppData.mediaItems.get(AppData.currentIndex).name);

        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(VideoPreviewActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        // A video tap fills mediaItems with media store video URIs.
        assertTrue(AppData.mediaItems.get(0).getUri().toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void afterAPreviewDeletesTheTabShowsOneCellFewerAndEachCellOpensItsOwnItem() throws Exception {
        TestSupport.addMedia(MediaFileUtil.imageDir, "first.jpg", "image/jpeg", new byte[]{1});
        TestSupport.addMedia(MediaFileUtil.imageDir, "second.jpg", "image/jpeg", new byte[]{2});
        ActivityController<MyDownloadActivity> controller = Robolectric.buildActivity(MyDownloadActivity.class).setup();
        RecyclerView images = listed(controller.get(), R.id.rc_image, 2);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After tapping position 0, the other item's name is kept to check that the reloaded list
        // opens it.
        String kept = AppData.mediaItems.get(1).name;
        // Pausing and stopping mirrors leaving the list for the preview, so the restart below
        // returns to it.
        controller.pause().stop();

        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        preview.get().findViewById(R.id.btnDelete).performClick();
        // Confirming the delete dialog must finish the preview.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(preview.get().isFinishing());
        preview.pause().stop().destroy();
        // Restart, start and resume bring the list back as after pressing back from the preview.
        controller.restart().start().resume();

        TestSupport.idleUntil(() -> images.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, images.getAdapter().getItemCount());
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(kept, AppData.mediaItems.get(AppData.currentIndex).name);
    }

    @Test
    public void leavingBeforeTheListsLoadDoesNotCrash() {
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The activity is destroyed before any queued load runs; the queued tasks then run to
        // completion, and the test passes if nothing throws.
        Robolectric.buildActivity(MyDownloadActivity.class).setup().pause().stop().destroy();
        while (!queued.isEmpty()) queued.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNothingDownloadedTheEmptyViewShows() {
        MyDownloadActivity downloads = open();
        // The empty view is found as a sibling of the image list in its parent.
        TestSupport.idleUntil(() -> downloads.findViewById(R.id.rc_image) != null
                && ((View) downloads.findViewById(R.id.rc_image).getParent()).findViewById(R.id.noDataFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, downloads.findViewById(R.id.rc_image).getVisibility());
    }

    @Test
    public void backReturnsHome() {
        MyDownloadActivity downloads = open();
        downloads.findViewById(R.id.btnBack).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        assertTrue(downloads.isFinishing());
    }

    @Test
    public void rateDialogWaitsForTwoLaunchesAndThreeVisits() {
        // The rate config is set up once before the three visits.
        RateDialogConfig.init(TestSupport.app());
        for (int visit = 1; visit <= 3; visit++) {
            open();
            // Each visit advances 1.5 s so any delayed dialog has had time to show; only visit 3
            // may show an AlertDialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean shown = dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
            assertEquals("visit " + visit, visit == 3, shown);
        }
    }
}
