/*
 * Launches HomeActivity after a fresh app, with the "isFirstt" preference preset by launch(). It
 * checks the recent-downloads strip, the first-run notice, back-press timing, the ad state and
 * what each control starts. Media is placed in the app's image and video folders through
 * TestSupport before launch. The strip's contents are read both from its adapter and from
 * AppData's shared lists. Tests wait with TestSupport.idleUntil wherever the strip or its
 * thumbnails fill in after later looper work.
 */
package ph.talrolor.instasave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ph.talrolor.instasave.grid.GridCreationActivity;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaFileUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() {
        TestSupport.freshApp(true);
    }

    private HomeActivity launch(boolean firstRun) {
        // commit() stores the first-run flag before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("isFirstt", firstRun).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stripShowsDownloadedImagesNewestFirstAndATapOpensThePreview() throws Exception {
        TestSupport.addMedia(MediaFileUtil.imageDir, "old.jpg", "image/jpeg", TestSupport.jpeg(Color.RED));
        // Sleeping over a second makes the two files' saved times differ, which the newest-first
        // checks rely on.
        Thread.sleep(1100);
        TestSupport.addMedia(MediaFileUtil.imageDir, "new.jpg", "image/jpeg", TestSupport.jpeg(Color.BLUE));
        // The video shows that the strip lists images only: two items, not three.
        TestSupport.addMedia(MediaFileUtil.videoDir, "clip.mp4", "video/mp4", new byte[]{3});
        HomeActivity home = launch(false);
        RecyclerView strip = home.findViewById(R.id.rv_recent);
        TestSupport.idleUntil(() -> strip.getAdapter() != null && strip.findViewHolderForAdapterPosition(1) != null);

        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("new.jpg", AppData.recentItems.get(0).name);
        assertEquals("old.jpg", AppData.recentItems.get(1).name);
        // The thumbnails load through the media store's thumbnail query, which finds none, then the item itself.
        for (int i = 0; i < 2; i++) {
            ImageView thumb = strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumb);
            TestSupport.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
            int pixel = ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(10, 10);
            // Position 0 is new.jpg (blue, blue channel 255) and position 1 is old.jpg (red, blue
            // channel 0); the delta of 8 allows for JPEG rounding.
            assertEquals(i == 0 ? 255 : 0, Color.blue(pixel), 8);
        }
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping position 1 points the shared index at that item before the preview opens.
        assertEquals(1, AppData.currentIndex);
        assertEquals("old.jpg", AppData.mediaItems.get(AppData.currentIndex).name);
    }

    @Test
    public void theStripShowsOnceSomethingIsSavedAfterAnEmptyLoad() throws Exception {
        // This test keeps the controller so it can pause and resume the same activity later.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView strip = home.get().findViewById(R.id.rv_recent);
        TestSupport.idleUntil(() -> strip.getVisibility() == View.GONE);
        TestSupport.addMedia(MediaFileUtil.imageDir, "saved.jpg", "image/jpeg", new byte[]{1});
        // The pause and resume cycle must reload the strip now that an image exists.
        home.pause().resume();
        TestSupport.idleUntil(() -> strip.getAdapter() != null);
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void contentScrollsSoThePrivacyLinkCanBeReached() {
        HomeActivity home = launch(false);
        View privacy = home.findViewById(R.id.txtPrivacy);
        // The privacy link sits two levels below the scroll view.
        ScrollView content = (ScrollView) ((View) privacy.getParent()).getParent();
        content.fullScroll(View.FOCUS_DOWN);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(privacy.getGlobalVisibleRect(shown));
        // After scrolling to the bottom, the link's whole height must be visible, not clipped.
        assertEquals(privacy.getHeight(), shown.height());
    }

    @Test
    public void withNoDownloadsTheStripHides() {
        HomeActivity home = launch(false);
        TestSupport.idleUntil(() -> home.findViewById(R.id.rv_recent).getVisibility() == View.GONE);
    }

    @Test
    public void firstRunNoticeIsClearedByItsConfirm() {
        launch(true);
        SweetAlertDialog notice = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Confirming the notice stores the first-run flag as false.
        notice.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).getBoolean("isFirstt", true));
    }

    @Test
    public void backTwiceWithinASecondOpensThanks() {
        HomeActivity home = launch(false);
        // The first back press starts nothing; a second one within a second opens ThanksActivity
        // and finishes home.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertEquals(ThanksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceMoreThanASecondApartStays() {
        HomeActivity home = launch(false);
        home.onBackPressed();
        // Advancing the looper clock 1100 ms lets the one-second window lapse, so the second press
        // counts as a first one again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void nativeAdLoadReportsNoFillAndItsContainerStaysHidden() {
        HomeActivity home = launch(false);
        TestSupport.idleUntil(() -> true);
        // No ad loads in this environment, so the native container stays gone and the shared ad
        // fields stay empty.
        assertEquals(View.GONE, home.findViewById(R.id.ntv).getVisibility());
        assertNull(AppData.nativeAd);
        assertNull(AppData.interstitialAd);
        assertFalse(ExApplication.appOpenManager.isAdAvailable());
    }

    /**
     * Names what a click started: the class for an explicit intent, "chooser" for ACTION_CHOOSER,
     * otherwise the data URI.
     */
    private String opened(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName()
                : next.getAction().equals(Intent.ACTION_CHOOSER) ? "chooser" : next.getDataString();
    }

    @Test
    public void controlsStartWhatTheirCodeBuilds() {
        HomeActivity home = launch(false);
        assertEquals(HelpActivity.class.getName(), opened(home, R.id.txtHowTo));
        assertEquals("market://details?id=" + home.getPackageName(), opened(home, R.id.lay_rate));
        assertEquals("https://policy.example/p/quick-save-privacy-policy.html", opened(home, R.id.txtPrivacy));
        assertEquals(GridCreationActivity.class.getName(), opened(home, R.id.lay_grid));

        home.findViewById(R.id.openInsta).performClick();
        // With Instagram not installed, the control only shows this toast.
        assertEquals("Instagram application not install", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.lay_more).performClick();
        // The more dialog is read only after the looper runs, once the dialog is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.txtMoreApp).performClick();
        assertEquals("market://search?q=pub:Example Studio", shadowOf(home).getNextStartedActivity().getDataString());
        more.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        more.findViewById(R.id.rvBack).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(more.isShowing());

        assertEquals(MyDownloadActivity.class.getName(), opened(home, R.id.lay_downloads));
        // Opening downloads also finishes the home screen.
        assertTrue(home.isFinishing());
    }
}
