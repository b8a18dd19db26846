/*
 * Shows the downloaded images in AppData.mediaItems as swipeable pages and lets the user step
 * through, share, repost, delete, open in the grid editor or auto-play them. AppData.currentIndex
 * is the shared cursor: the pager listener, the prev/next buttons and the slideshow all move it,
 * and the share, repost, delete and grid actions read the item at it. The slideshow runs on a
 * java.util.Timer whose task hops to the UI thread, and the playing flag decides whether back only
 * ends playback or closes the screen. On newer Android, deletion goes through the content
 * resolver, with a permission round trip through onActivityResult; on older ones it deletes the
 * file directly. A native ad and an interstitial are loaded only when AppData allows ads.
 */
package ph.talrolor.instasave;

import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ph.talrolor.instasave.customview.HackyViewPager;
import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaItem2;

import l8.ImageAdapter;

public class ImagePreviewActivity extends AppCompatActivity implements  View.OnClickListener{

    ImageAdapter imageAdapter;
    TextView nameText;
    HackyViewPager viewPager;
    Handler hideHandler, uiHandler;
    LinearLayout playerPanel,topBar;
    Timer slideshowTimer;
    TimerTask slideshowTask;
    /**
     * Slideshow step in milliseconds, used both as the first delay and as the period, so the first
     * advance comes one second after play is pressed.
     */
    int slideDelay = 1000;
    /**
     * True only between a play press and stopSlideshow or the slideshow reaching the last item;
     * back, delete, share and the other actions check it to decide what to tear down.
     */
    boolean playing=false;
    AdLoader nativeAdLoader;
    /**
     * Counts prev/next presses, including presses at either end of the list that do not move the
     * page; it goes back to 0 each time it reaches 5.
     */
    int clickCount=0;
    /**
     * Posted by the panel touch listener while playing, so the top bar shown by a touch disappears
     * again two seconds later.
     */
    Runnable hideTopBarTask = new Runnable(){
        public void run(){
            topBar.setVisibility(View.GONE);
            hideHandler.removeCallbacks(hideTopBarTask);
        }
    };
    /**
     * Removes its own pending posts, then swaps the top bar out for the player panel;
     * stopSlideshow and ShowNextSlide cancel it when playback ends.
     */
    Runnable hidePanelTask = new Runnable(){
        public void run(){
            uiHandler.removeCallbacks(hidePanelTask);
            topBar.setVisibility(View.GONE);
            playerPanel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Looks up the MIME type from the path's extension through the platform map; an extension with
     * no mapping gives null.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Shares the current item as an image stream together with a promotional text that carries the
     * app name and a store link built from this package name; any exception while building or
     * starting the chooser is swallowed.
     */
    public void shareImage() {
        String shareBody = "Install " + getString(R.string.app_name) + "\n" +
                "And Download Photo/Videos From Instagram. " +
                "\n" + "Install from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
        Uri imageUri = AppData.mediaItems.get(AppData.currentIndex).getUri();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareBody) ? "" : shareBody);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setData(imageUri);
            shareIntent.setType("image/*");
            // The stream is a content uri, so the receiving app needs this flag to read it.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Photo..."));
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the given item and, on success, drops the current index from the shared list,
     * refreshes the pager and closes the screen through onBackPressed. The caller passes the item
     * at AppData.currentIndex, and the list removal relies on that.
     */
    public void deleteImage(MediaItem2 mediaItem2) {
        if (Build.VERSION.SDK_INT > 28) {
            try {
                // Above API 28, deletion goes through the MediaStore uri, because scoped storage
                // can block direct file access.
                getContentResolver().delete(mediaItem2.getUri(), null, null);
                AppData.mediaItems.remove(AppData.currentIndex);
                imageAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Image Deleted!", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } catch (SecurityException e2) {
                if (Build.VERSION.SDK_INT<29) {
                    throw new RuntimeException(e2.getMessage(), e2);
                }

                // Ask the user for permission to delete media owned by another app
                if (e2 instanceof RecoverableSecurityException) {
                    // For media this app does not own, the system supplies an intent that asks the
                    // user for consent; request code 221 brings the answer back to
                    // onActivityResult.
                    IntentSender intentSender = ((RecoverableSecurityException) e2).getUserAction().getActionIntent().getIntentSender();
                    try {
                        startIntentSenderForResult(intentSender, 221, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e1) {
                        e1.printStackTrace();
                    }
                }else{
                    throw new RuntimeException(e2.getMessage(), e2);
                }
            }catch (NullPointerException ne){
                onBackPressed();
            }

        }else{
            // API 28 and below delete by file path, then rescan the path so the media index
            // forgets the file.
            File fileToDelete = new File(mediaItem2.path);
            if (fileToDelete.delete()) {
                Toast.makeText(this,"Image Deleted!",Toast.LENGTH_SHORT).show();
                AppData.scanFile(this, new File(mediaItem2.path), "image/*");
                AppData.mediaItems.remove(AppData.currentIndex);
                imageAdapter.notifyDataSetChanged();
                onBackPressed();
            } else {
                SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                alertDialog
                        .setTitleText("Error?")
                        .setContentText("Error to delete image file!")
                        .setConfirmText("Close!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if (!isFinishing()) {
                                    sDialog.dismiss();
                                }
                            }
                        })
                        .show();
            }

        }
    }

    public void repostToInstagram() {
        try {
            // A launch intent exists only when the target app is installed, so null means it is
            // missing and the store page is opened instead.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (launchIntent != null) {
                // The type comes from the file extension, so the receiving app can tell an image
                // from a video.
                String type = getMimeType(AppData.mediaItems.get(AppData.currentIndex).path);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, AppData.mediaItems.get(AppData.currentIndex).getUri());
                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);
                return;
            }
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
            // The market scheme opens the store app; with no store app installed, startActivity
            // throws ActivityNotFoundException, which is caught below.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Can be called at any time: when nothing is playing it does nothing, so the action buttons
     * call it unconditionally before they act.
     */
    void stopSlideshow() {
        if (playing) {
            // Rebinds the pages so the adapter redraws them.
            viewPager.getAdapter().notifyDataSetChanged();
            playing = false;
            findViewById(R.id.btnPlay).setBackgroundResource(R.drawable.btnplay_selector);
            topBar.setVisibility(View.VISIBLE);
            playerPanel.setClickable(false);
            playerPanel.setVisibility(View.GONE);
            // A cancelled Timer cannot schedule again, which is why the play button builds a new
            // Timer and task each time.
            slideshowTask.cancel();
            slideshowTimer.cancel();

            if (uiHandler != null)
                uiHandler.removeCallbacks(hidePanelTask);
            if (hideHandler!= null)
                hideHandler.removeCallbacks(hideTopBarTask);

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 221 is the consent request from deleteImage; once the user has granted it, the same
        // current item is deleted again and this time the resolver call succeeds.
        if (resultCode == RESULT_OK && requestCode == 221) {
            deleteImage(AppData.mediaItems.get(AppData.currentIndex));
        }
    }

    /**
     * The first back press during a slideshow only stops it; a second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (playing)
            stopSlideshow();
        else
            finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnDelete:
                // Playback is stopped first so the timer cannot move currentIndex while the dialog
                // is open and change which item gets deleted.
                stopSlideshow();
                SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                alertDialog
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this file!")
                        .setConfirmText("Yes,delete it!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                if(!isFinishing()){
                                    sDialog.dismiss();
                                }
                                // Reads the index when the user confirms, not when the dialog
                                // opened.
                                deleteImage(AppData.mediaItems.get(AppData.currentIndex));
                            }
                        })
                        .show();
                break;
            case R.id.btnShare:
                stopSlideshow();
                shareImage();
                break;
            case R.id.btnrepost:
                stopSlideshow();
                repostToInstagram();
                break;
            case R.id.btnPrev:
                clickCount++;
                // At index 0 the page stays put, but the press still counts toward the ad below.
                if (AppData.currentIndex> 0) {
                    AppData.currentIndex --;
                    nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
                    viewPager.setCurrentItem(AppData.currentIndex);
                }
                // Every fifth navigation click shows an interstitial ad
                if(clickCount==5){
                    clickCount=0;
                    AppData.showInterstitialAd(this);
                }
                break;
            case R.id.btnNext:
                clickCount++;
                // Stops at the last index, so the cursor never leaves the list range.
                if (AppData.currentIndex < AppData.mediaItems.size() - 1) {
                    AppData.currentIndex ++;
                    nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
                    viewPager.setCurrentItem(AppData.currentIndex);
                }
                if(clickCount==5){
                    clickCount=0;
                    AppData.showInterstitialAd(this);
                }
                break;
            case R.id.btngrid:
                stopSlideshow();
                // The grid editor gets the current item's uri as a string extra keyed "uri".
                startActivity(new Intent(this, CreateGridActivity.class).putExtra("uri", AppData.mediaItems.get(AppData.currentIndex).getUri().toString()));
                break;
            case R.id.btnPlay:
                if(playing){
                    stopSlideshow();
                }else{
                    playing = true;
                    findViewById(R.id.btnPlay)
                            .setBackgroundResource(R.drawable.btnpause_selector);
                    topBar.setVisibility(View.GONE);
                    playerPanel.setVisibility(View.VISIBLE);
                    playerPanel.setClickable(true);

                    // The timer thread fires SlideshowTask every slideDelay ms until stopSlideshow
                    // or the last item cancels it.
                    slideshowTimer = new Timer();
                    slideshowTask = new SlideshowTask();
                    slideshowTimer.scheduleAtFixedRate(slideshowTask, slideDelay, slideDelay);
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);

        View adContainer = findViewById(R.id.ntv);
        NativeAdView adView =(NativeAdView)adContainer;
       // With ads allowed, a cached native ad is shown at once; otherwise a loader requests one
       // with the unit id from resources and shows the container only once an ad arrives.
       if(AppData.canShowAds(this)){
           if(AppData.nativeAd!=null){
                AppData.populateNativeAd(this,AppData.nativeAd,adView);
                adContainer.setVisibility(View.VISIBLE);
           }else{
               nativeAdLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                   @Override
                   public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                       adContainer.setVisibility(View.VISIBLE);
                       AppData.populateNativeAd(ImagePreviewActivity.this, nativeAd,adView);
                   }
               }).withAdListener(new AdListener() {
                   @Override
                   public void onAdClicked() {
                       super.onAdClicked();
                       // Clicking the ad starts a new request, so a fresh ad replaces the clicked
                       // one.
                       nativeAdLoader.loadAd(new AdRequest.Builder().build());
                   }
               }).build();
               nativeAdLoader.loadAd(new AdRequest.Builder().build());
           }
           // Preloads the interstitial that every fifth prev/next press shows.
           AppData.loadInterstitialAd(this);
        }else{
           adContainer.setVisibility(View.GONE);
        }

        // Both handlers are bound to the main looper, so their tasks touch views safely;
        // stopSlideshow checks them for null before use.
        uiHandler = new Handler();
        hideHandler = new Handler();

        playerPanel = this.findViewById(R.id.playerPanel);
        playerPanel.setOnClickListener(this);
        topBar = this.findViewById(R.id.top);
        // Any touch on the player panel brings back the top bar; while playing it is hidden again
        // after 2000 ms through hideTopBarTask.
        playerPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                topBar.setVisibility(View.VISIBLE);
                if(playing)
                    hideHandler.postDelayed(hideTopBarTask, 2000);
                // Returning false leaves the touch unconsumed, so the panel's click handling still
                // runs.
                return false;
            }
        });
        nameText = this.findViewById(R.id.txtImgName);
        viewPager = this.findViewById(R.id.view_pager);
        // Swipes change pages without going through onClick, so this listener is what keeps
        // currentIndex and the title in step with them.
        viewPager.addOnPageChangeListener(pageListener);
        this.findViewById(R.id.btngrid).setOnClickListener(this);
        this.findViewById(R.id.btnShare).setOnClickListener(this);
        this.findViewById(R.id.btnPlay).setOnClickListener(this);
        this.findViewById(R.id.btnPrev).setOnClickListener(this);
        this.findViewById(R.id.btnNext).setOnClickListener(this);
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        this.findViewById(R.id.btnDelete).setOnClickListener(this);
        this.findViewById(R.id.btnrepost).setOnClickListener(this);
        imageAdapter=new ImageAdapter(this);
        viewPager.setAdapter(imageAdapter);
        // Opens on the item picked before this screen started, which assumes currentIndex is a
        // valid position in mediaItems.
        viewPager.setCurrentItem(AppData.currentIndex);
        nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts slides to a destroyed activity.
        if (playing) slideshowTimer.cancel();
        super.onDestroy();
    }
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the shared cursor on the visible page, which the share, repost, delete and
            // grid actions read.
            AppData.currentIndex=position;
            nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
        }

    };
    /**
     * Runs on the Timer's background thread, so it only hands the work to the UI thread.
     */
    class SlideshowTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new ShowNextSlide());
        }

        class ShowNextSlide implements Runnable {
            @Override
            public void run() {

                // Advances while a next item exists. For example, with 4 items the show moves
                // 0→1→2→3, and on the tick after reaching index 3 it takes the else branch and
                // ends itself.
                if (AppData.currentIndex < AppData.mediaItems.size() - 1) {
                    viewPager.setCurrentItem(++AppData.currentIndex);
                    nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
                }
                else {
                    // Mirrors stopSlideshow's teardown, minus the adapter refresh, so the UI
                    // returns to its idle state.
                    playing = false;
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    findViewById(R.id.btnPlay)
                            .setBackgroundResource(R.drawable.btnplay_selector);
                    topBar.setVisibility(View.VISIBLE);
                    playerPanel.setClickable(false);
                    playerPanel.setVisibility(View.GONE);
                    if (uiHandler != null)
                        uiHandler.removeCallbacks(hidePanelTask);
                }

            }
        }
    }
}
