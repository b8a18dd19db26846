/*
 * Shows a splash progress animation for five seconds, then tries an app-open ad and arms the
 * progress button. A tap asks for storage or media permissions, with the set chosen by API level.
 * Once they are granted, it creates the app folders under external storage and opens the help
 * screen on first use or the home screen otherwise, then finishes. A denial only shows a toast, so
 * the user can tap again.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dd.CircularProgressButton;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.permissions.PermissionListener;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.AppOpenManager;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences prefs;
    String[] permissions;
    /**
     * Shown by PermissionHelper when it explains the request, and as a toast when permissions are
     * denied.
     */
    String permissionMessage = "We Need Storage & Camera Permissions to access your photos to make Slideshow Video!";
    PermissionHelper.PermissionDialogBuilder permissionDialog;
    Handler handler = new Handler();
    private void animateProgress(final CircularProgressButton circularButton1) {
        // Counts 1 to 100 over 5000 ms with easing at both ends, matching the 5000 ms wait before
        // the button becomes tappable.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.setDuration(5000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Integer val = (Integer) animation.getAnimatedValue();
                circularButton1.setProgress(val);
            }
        });
        valueAnimator.start();
    }

    void createFolders() {
        // Sets the shared storage root that the rest of the app reads, so this must run before any
        // screen that saves media.
        AppData.storagePath = Environment.getExternalStorageDirectory() + "/PInstaSave";
        File fileparent = new File(AppData.storagePath);
        if (!fileparent.exists()) {
            // mkdir creates one level only, so the root must exist before the three subfolders
            // below.
            fileparent.mkdir();
        }
        File file=new File(AppData.storagePath + "/9Grid Albums");
        // mkdir returns false both when the folder already exists and when it can't be made; in
        // either case it is called once more.
        if (!file.mkdir()) {
            file.mkdir();
        }
        File file2=new File(AppData.storagePath + "/PInsta Image");
        if (!file2.mkdir()) {
            file2.mkdir();
        }
        File file3=new File(AppData.storagePath + "/PInsta Video");
        if (!file3.mkdir()) {
            file3.mkdir();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the screen stays on during the splash.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // API 33 and up use the per-type media permissions; API 30 to 32 need read access only;
        // API 29 and below also request write access for the folders made in createFolders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        else
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        permissionDialog = new PermissionHelper.PermissionDialogBuilder()
                .setInfoTitle("Info")
                .setWarningTitle("Warning");

        // Starts loading the interstitial early, with the application context so the load does not
        // hold this activity.
        AppData.loadInterstitialAd(getApplicationContext());
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final CircularProgressButton circularButton1 =  findViewById( R.id.circularButton1);
        circularButton1.setIndeterminateProgressMode(true);
        animateProgress(circularButton1);
        // For the first 5000 ms taps do nothing, because the click listener is attached only
        // inside this callback.
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        AppOpenManager appOpenManager = ExApplication.appOpenManager;
                        if(appOpenManager!=null){
                            appOpenManager.showAdIfAvailable();
                        }
                        circularButton1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PermissionHelper.requestPermissions(SplashActivity.this, permissions, permissionMessage, permissionDialog, new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        createFolders();
                                        // The "isHelpshowp" flag decides the first screen: help
                                        // until it is set, home afterwards.
                                        if(!prefs.getBoolean("isHelpshowp",false)){
                                            startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                                        }else{
                                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                                        }
                                        // Finishing keeps the splash off the back stack.
                                        finish();
                                    }
                                    @Override
                                    public void onPermissionDenied(Context context, ArrayList<String> deniedPermissions) {
                                        Toast.makeText(context, permissionMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                },5000);
    }




    @Override
    protected void onDestroy() {
        // Drops the pending 5000 ms callback so it does not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
