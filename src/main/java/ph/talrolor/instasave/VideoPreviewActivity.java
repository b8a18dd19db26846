/*
 * Plays one video from the shared list AppData.mediaItems, at AppData.currentIndex, in a VideoView
 * with a seek bar, elapsed and total time labels, and play/pause, delete, share and Instagram
 * repost buttons, plus an optional native ad. onCreate binds the views and click listeners, then
 * calls setupVideo, which loads the URI and installs the prepared and completion listeners. While
 * the video plays, progressRunnable refreshes the bar and the elapsed label every 100 ms through
 * the handler, and each pause path removes it from the handler. Deleting a video either goes
 * through the ContentResolver, with a system permission prompt whose result retries the delete, or
 * deletes the file directly; on success the item leaves the shared list and the activity closes.
 */
package ph.talrolor.instasave;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;

import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaItem2;
import ph.talrolor.instasave.util.AdState;

@SuppressLint("NewApi")
@SuppressWarnings(value = {"deprecation", "WrongConstant"})
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView leftSeekText;
    private TextView rightSeekText;
    private VideoView videoView;
    Button btnPlay, btnPrev, btnNext, btnBack, btnDelete, btnRepost, btnShare;
    // Created with no arguments in onCreate, so it posts to the main thread's looper, and the
    // runnable can update views directly.
    Handler handler;

    // Copies the VideoView position in milliseconds into the seek bar and the left label. This
    // works because onPrepared sets the bar's maximum to the duration in the same unit.
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            seekBar.setProgress(position);
            leftSeekText.setText(formatTime(position, true));
            // Reposting itself keeps the loop alive, so exactly one
            // removeCallbacks(progressRunnable) is needed to stop it. Pausing without that call
            // leaves the label ticking.
            handler.postDelayed(progressRunnable, 100L);
        }
    };
    SeekBar seekBar;
    private TextView nameText;
    AdLoader adLoader;
    private AdState adState = new AdState();

    // Takes the extension from the path text and looks up its type, so "/x/clip.mp4" gives "mp4"
    // and then "video/mp4". An unknown extension gives null.
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    // Converts milliseconds to "H:MM:SS". Minutes and seconds are always two digits. Hours are not
    // wrapped, and padHours adds a leading zero only below 10 hours. For example, 3725000 ms gives
    // "01:02:05" with padHours, or "1:02:05" without it.
    public static String formatTime(int millis, boolean padHours) {
        // Seconds are millis minus the whole minutes, truncated, so 59999 ms gives minutes 0,
        // seconds 59999/1000 = 59, and "00:00:59"; the leftover 999 ms is dropped.
        return (padHours && millis / 3600000 < 10 ? "0" : "") +
                        (millis / 3600000) +
                        ":" +
                        ((millis / 60000) % 60 < 10 ?

                                "0" : "") +
                        ((millis / 60000) % 60) +
                        ":" +

                        ((millis - (((millis / 60000) * 60) * 1000)) / 1000 < 10 ? "0" : "") +
                        ((millis - (((millis / 60000) * 60) * 1000)) / 1000);
    }

    // Requires currentIndex to be a valid index when the list is non-empty. With an empty list
    // only a toast appears, and no listeners are installed.
    private void setupVideo() {
        if (AppData.mediaItems.size() > 0) {
            videoView.setVideoURI(AppData.mediaItems.get(AppData.currentIndex).getUri());
            nameText.setText(AppData.mediaItems.get(AppData.currentIndex).name);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    int duration = mediaPlayer.getDuration();
                    rightSeekText.setText("" + VideoPreviewActivity.formatTime(duration, true));
                    // Playback and the bar both start at 100 ms, not 0, so the bar and the video
                    // agree before the first play.
                    videoView.seekTo(100);
                    seekBar.setMax(duration);
                    seekBar.setProgress(100);
                }
            });
            // On reaching the end, the view rewinds to the same 100 ms start point. The label
            // reads "00:00:00" because 100 ms truncates to zero seconds.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stops the progress loop first, so it cannot overwrite the rewound bar
                    // position.
                    handler.removeCallbacks(progressRunnable);
                    videoView.pause();
                    seekBar.setProgress(100);
                    videoView.seekTo(100);
                    leftSeekText.setText(formatTime(seekBar.getProgress(), true));
                    btnPlay.setBackgroundResource(R.drawable.btnplay_selector);
                }
            });
            return;
        }
        Toast.makeText(this, "No Video Found!", Toast.LENGTH_SHORT).show();
    }

    // Chooses by isPlaying rather than by the button icon. The first progress tick is delayed 100
    // ms after start.
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
            btnPlay.setBackgroundResource(R.drawable.btnplay_selector);
            return;
        }
        videoView.start();
        btnPlay.setBackgroundResource(R.drawable.btnpause_selector);
        handler.postDelayed(progressRunnable, 100L);
    }

    // Sends the item's content Uri as EXTRA_STREAM with a generic video type, and the text body
    // goes along as EXTRA_TEXT through a system chooser.
    public void shareVideo() {
        String shareBody = "Install " + getString(R.string.app_name) + "\nAnd Download Photo/Videos From Instagram. \nInstall from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
        Uri uri = AppData.mediaItems.get(AppData.currentIndex).getUri();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareBody) ? "" : shareBody);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Photo Frame"));
        } catch (Exception e) {
        }
    }

    // Removes the entry at currentIndex rather than searching for mediaItem, so callers must pass
    // the item at currentIndex.
    public void deleteVideo(MediaItem2 mediaItem) {
        if (Build.VERSION.SDK_INT > 28) {
            try {
                // On scoped storage, deleting media owned by another app throws
                // RecoverableSecurityException instead of deleting.
                this.getContentResolver().delete(mediaItem.getUri(), null, null);
                AppData.mediaItems.remove(AppData.currentIndex);
                Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            } catch (SecurityException e) {
                PendingIntent pendingIntent = null;
                // Inside this branch SDK_INT is at least 29, so this check always passes and only
                // a non-recoverable SecurityException is rethrown.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (e instanceof RecoverableSecurityException) {
                        // The exception carries the system's confirmation PendingIntent. Launching
                        // its IntentSender shows the user the prompt.
                        pendingIntent = ((RecoverableSecurityException) e).getUserAction().getActionIntent();
                    } else {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                } else {
                    throw new RuntimeException(e.getMessage(), e);
                }

                // Ask the user for permission to delete; the result comes back in onActivityResult
                IntentSender sender = pendingIntent.getIntentSender();
                try {
                    // Request code 221 must match the check in onActivityResult, or the approved
                    // delete is never retried.
                    startIntentSenderForResult(sender, 221, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e1) {
                    e1.printStackTrace();
                }
                return;
            } catch (
                    NullPointerException e) {

            }

        } else {

            // On older versions the file is deleted by its path directly. AppData.scanFile is then
            // given the same path, which is no longer present, before the list entry is removed.
            if (new File(mediaItem.path).delete()) {
                Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
                AppData.scanFile(this, new File(mediaItem.path), "video/mp4");
                AppData.mediaItems.remove(AppData.currentIndex);
            } else {
                // On failure the list is left untouched and the activity stays open, because of
                // the return below.
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error?").setContentText("Error to delete video file!").setConfirmText("Close!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (!isFinishing()) {
                            sweetAlertDialog.dismiss();
                        }
                    }
                }).show();
                return;
            }
        }
        // Reached after the legacy path deletes successfully.
        onBackPressed();
    }

    // Instagram is detected by asking for its launch intent. setPackage limits the send to that
    // app, so no chooser appears.
    public void repostToInstagram() {
        Intent share;

        try {
            if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                String path = AppData.mediaItems.get(AppData.currentIndex).path;
                share = new Intent(Intent.ACTION_SEND);
                // The type comes from the file path's extension, while the stream is the item's
                // Uri.
                share.setType(getMimeType(path));

                share.putExtra(Intent.EXTRA_STREAM, AppData.mediaItems.get(AppData.currentIndex).getUri());
                share.setPackage("com.instagram.android");
                startActivity(share);
            } else {
                Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
                // Without Instagram, a store link opens instead. If nothing handles the market
                // scheme, the catch below shows the toast.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(marketIntent);

            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();

        }


    }

    // If the user declines the prompt, resultCode is not RESULT_OK, so nothing is retried and the
    // item stays listed.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The retry uses whatever item currentIndex points to at that moment, so the index must
        // not change while the permission prompt is open.
        if (resultCode == RESULT_OK && requestCode == 221) {
            deleteVideo(AppData.mediaItems.get(AppData.currentIndex));
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    // Delete, Share and Repost first pause with the same three steps togglePlayback uses. This
    // keeps the progress loop and the play icon in step with the video.
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnDelete:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    btnPlay.setBackgroundResource(R.drawable.btnplay_selector);
                }
                // The item is looked up when the user confirms, not when the dialog opens.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Are you sure?").setContentText("Won't be able to recover this file!").setConfirmText("Yes,delete it!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (!isFinishing()) {
                            sweetAlertDialog.dismiss();
                        }
                        // Dismissing is skipped once the activity is finishing, but the delete
                        // still runs.
                        deleteVideo(AppData.mediaItems.get(AppData.currentIndex));
                    }
                }).show();
                return;
            case R.id.btnPlay:
                togglePlayback();
                return;
            case R.id.btnShare:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    btnPlay.setBackgroundResource(R.drawable.btnplay_selector);
                }
                shareVideo();
                return;
            case R.id.btnrepost:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    handler.removeCallbacks(progressRunnable);
                    btnPlay.setBackgroundResource(R.drawable.btnplay_selector);
                }
                repostToInstagram();
                return;
            default:
                return;
        }
    }


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_preview);

        // The view with id ntv must be a NativeAdView in this layout, or this cast throws
        // ClassCastException.
        final View parent = findViewById(R.id.ntv);
        final NativeAdView nativeAdView = (NativeAdView) parent;

        if (AppData.canShowAds(this)) {
            // An ad already cached in AppData.nativeAd is shown right away; otherwise a new one is
            // loaded for this screen.
            if (AppData.nativeAd != null) {
                AppData.populateNativeAd(this, AppData.nativeAd, nativeAdView);
                parent.setVisibility(View.VISIBLE);
            } else { //not cached
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nt))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                parent.setVisibility(View.VISIBLE);
                                AppData.populateNativeAd(VideoPreviewActivity.this, nativeAd, nativeAdView);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // A click on the loaded ad starts another request on the same
                                // loader. When it arrives, onNativeAdLoaded fills the same view
                                // again.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());

            }
            // Runs whenever ads are allowed, whether or not an ad was cached.
            AppData.preloadAd(this);
        } else {
            parent.setVisibility(View.GONE);
        }


        // The handler and every view field are assigned before setupVideo, which uses videoView,
        // nameText and the listeners that reference seekBar and btnPlay.
        this.handler = new Handler();
        this.videoView = findViewById(R.id.videoview);
        this.seekBar = findViewById(R.id.seekBar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.leftSeekText = findViewById(R.id.tvLeftSeek);
        this.rightSeekText = findViewById(R.id.tvRightSeek);
        this.nameText = findViewById(R.id.txtVideoName);
        this.btnPlay = findViewById(R.id.btnPlay);
        this.btnPrev = findViewById(R.id.btnPrev);
        this.btnNext = findViewById(R.id.btnNext);
        this.btnBack = findViewById(R.id.btnBack);
        this.btnDelete = findViewById(R.id.btnDelete);
        this.btnRepost = findViewById(R.id.btnrepost);
        this.btnShare = findViewById(R.id.btnShare);
        // btnPrev and btnNext get this listener too, but onClick has no case for them, so they
        // fall to the default case.
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnrepost).setOnClickListener(this);
        setupVideo();
    }

    // Dragging the bar changes only the bar, because none of these methods seeks the video. While
    // playing, the next tick resets the bar to the real position.
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the loop stops with the activity and does not touch its views
        // after destruction.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }
}
