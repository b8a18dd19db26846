/*
 * Runs the home screen. Its buttons lead to the download, grid, help and store screens, and it
 * asks for media-read permissions on every resume; once they are granted, a background task loads
 * a horizontal strip of recent media from one gallery folder. Network monitoring drives a second
 * flow: when connectivity arrives, the update-check runnable polls each second until a session id
 * exists, then may run an update check and register the device token with the backend. A native ad
 * is shown from a cached copy or loaded on demand. A dialog fragment offers back, more-apps,
 * policy and share actions through static button fields that are set when its view is inflated.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import adapters.RecentAdapter;

import ph.talrolor.instasave.grid.GridCreationActivity;
import ph.talrolor.instasave.permissions.PermissionHelper;
import ph.talrolor.instasave.permissions.PermissionListener;
import ph.talrolor.instasave.service.APIClient;
import ph.talrolor.instasave.service.APIService;
import ph.talrolor.instasave.service.MasterTemplateDataModel;
import ph.talrolor.instasave.service.NetworkStateReceiver;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.MediaFileUtil;
import ph.talrolor.instasave.util.MediaItem2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity
        implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Set in onCreate. The static openDeveloperPage and the dialog fragment's share text reach the
     * activity through this field, so they need onCreate to have run first.
     */
    public static HomeActivity instance;
    /**
     * These four buttons are assigned in PrivacyDialogFragment.onCreateView and compared by
     * reference in its onClick. They are static because that nested class is static and has no
     * outer instance.
     */
    static Button backButton;
    static Button moreAppsButton;
    static Button policyButton;
    static Button shareButton;
    /**
     * The default shared preferences, assigned in onCreate. getToken, isUpdateAvailable and the
     * first-run dialog read or write through them.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * Holds the last non-null response body received by insertUserId.
     */
    static MasterTemplateDataModel masterTemplateData;
    private static APIService apiService;
    ImageView instaLogo;
    RecyclerView recyclerView;
    Cursor cursor;
    RecentAdapter adapter;
    AdLoader adLoader;
    String[] permissions;
    PermissionHelper.PermissionDialogBuilder permissionConfig;
    /**
     * Read from the isEnabled preference in onCreate.
     */
    boolean enabled;
    private NetworkStateReceiver networkReceiver;
    /**
     * True for one second after the first back press; onBackPressed exits only while it is set.
     */
    boolean backPressedOnce = false;
    String permissionMessage = "We Need Storage & Camera Permissions to access your photos edit for you!";

    /**
     * This handler is created with the activity on the UI thread, so it is bound to the main
     * looper and the runnable below runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Polls once a second until AppData.sessionId is set. Each networkAvailable call posts it
     * again after a second, so several chains can be pending at once; removeCallbacks in the found
     * branch drops any other pending copy.
     */
    Runnable updateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppData.sessionId != null) {

                handler.removeCallbacks(this);
                // The update check is skipped once ExApplication.updateChecked is true. Token
                // registration happens only when a token is stored and the isUpdateKey preference
                // is true.
                if (!ExApplication.updateChecked) {
                    ExApplication.checkForUpdate(HomeActivity.this);
                }

                // getToken returns the empty string when no token_id was ever stored, so this test
                // skips registration in that case.
                if (!getToken().equalsIgnoreCase("")) {
                    if (isUpdateAvailable()) {
                        // Runtime exceptions thrown while the request is set up are swallowed, so
                        // they do not propagate out of the runnable on the UI thread.
                        try {
                            // Insert User ID
                            insertUserId(getToken(), HomeActivity.this);
                        } catch (RuntimeException runtimeException) {
                        }
                    }
                }
            } else {
                // No session yet, so the same runnable is scheduled to try again in one second.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Appends every media row in the given bucket to AppData.recentItems, newest first by
     * date_added. It does not clear the list; LoadImagesTask.onPreExecute does that before this
     * runs from doInBackground.
     */
    private void loadFolderImages(String folder) {
        // In the resume flow, initHelper runs in the grant callback before the task that calls
        // this method is started.
        Uri collection = MediaFileUtil.getMediaUri();
        int i = 0;
        // The cursor is kept in the field and is closed once its rows are read.
        cursor = getContentResolver()
                .query(
                        collection,
                        null,
                        "bucket_display_name = ? ",
                        new String[]{folder},
                        "date_added DESC");

        if (cursor != null && cursor.getCount() > 0) {

            // Rows are counted with i rather than by testing the result of moveToNext. With 3
            // rows, the loop reads positions 0, 1 and 2 and stops when i reaches 3.
            while (i < cursor.getCount()) {
                cursor.moveToNext();
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // lacks that column.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                AppData.recentItems.add(new MediaItem2(id, path, title));
                i++;
            }
        }
        if (cursor != null) cursor.close();
    }

    /**
     * Opens the store's publisher search through the market scheme. If no app handles that scheme,
     * the ActivityNotFoundException branch opens the matching web page instead. It uses the static
     * instance, so it only works after onCreate has set it.
     */
    public static void openDeveloperPage() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:Example Studio"));
        try {
            instance.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio"));
            instance.startActivity(intent);
        }
    }

    /**
     * Constructs MediaFileUtil; the new object is not kept.
     */
    void initHelper() {
        new MediaFileUtil(this);
    }

    /**
     * Returns the stored token_id, or the empty string when none exists.
     */
    public String getToken() {
        return prefs.getString("token_id", "");
    }

    /**
     * Sends the token, the device's ANDROID_ID and a "MODEL : PRODUCT : API level" string to the
     * backend asynchronously. For example, model X1, product p1 and SDK 34 give "X1 : p1 : API
     * 34". Nothing is sent while AppData.sessionId is null.
     */
    public void insertUserId(String token, final Activity activity) {
        if (AppData.sessionId != null) {
            apiService = APIClient.getClient().create(APIService.class);
            String android_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String model = android.os.Build.MODEL;
            String brand = android.os.Build.PRODUCT;
            int v = android.os.Build.VERSION.SDK_INT;
            String device_info = model + " : " + brand + " : API " + v;

            // On Android, Retrofit delivers these callbacks on the main thread by default. A
            // response with a body sets the update key from its error flag, while a transport
            // failure sets the key to true.
            apiService.insertId(token,
                    android_id,
                    device_info).enqueue(new Callback<MasterTemplateDataModel>() {
                @Override
                public void onResponse(Call<MasterTemplateDataModel> call, Response<MasterTemplateDataModel> response) {
                    // A non-successful HTTP response has a null body, so it leaves
                    // masterTemplateData and the update key unchanged.
                    if (response.body() != null) {
                        MasterTemplateDataModel data = response.body();
                        masterTemplateData = data;

                        ExApplication.setUpdateKey(masterTemplateData.getError());
                    }
                }

                @Override
                public void onFailure(Call<MasterTemplateDataModel> call, Throwable t) {
                    ExApplication.setUpdateKey(true);
                }
            });
        }
    }

    /**
     * Asks the package manager for a launch intent; the result is null when the package is absent
     * or has no launcher activity.
     */
    public boolean isInstagramInstalled(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        return packageManager.getLaunchIntentForPackage("com.instagram.android") != null;
    }

    /**
     * Reads isUpdateKey, which is false when it was never written.
     */
    public Boolean isUpdateAvailable() {
        return prefs.getBoolean("isUpdateKey", false);
    }

    /**
     * Registers for the platform connectivity broadcast. It is called from startNetworkMonitoring
     * and again from each onResume, while onPause unregisters.
     */
    public void registerNetworkReceiver(Context context) {
        context.registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Creates a fresh receiver and casts the context to the listener interface, so the context
     * passed in must implement NetworkStateReceiverListener; here it is always the activity
     * itself.
     */
    public void startNetworkMonitoring(Context context) {
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.addListener((NetworkStateReceiver.NetworkStateReceiverListener) context);

        registerNetworkReceiver(context);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException unless this same receiver object is
     * currently registered on the context.
     */
    public void stopNetworkMonitoring(Context context) {
        context.unregisterReceiver(networkReceiver);
    }

    /**
     * Each connectivity callback refreshes the quick block and schedules the polling runnable.
     * Exceptions from either step are swallowed.
     */
    @Override
    public void networkAvailable() {
        try {
            ExApplication.fetchQuickBlock(HomeActivity.this);
            handler.postDelayed(updateCheckRunnable, 1000);
        } catch (Exception ignore) {
        }

    }

    @Override
    public void networkUnavailable() {

    }

    /**
     * Two presses within one second open ThanksActivity and finish this screen. A single press
     * only sets the flag and shows a toast, and a new handler clears the flag after 1000 ms.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            startActivity(new Intent(this, ThanksActivity.class));
            finish();
            return;

        }
        backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 1000);
    }

    /**
     * Dispatches by view id for the click listeners attached in onCreate. intent is reused by
     * several branches.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {

            case R.id.btnView:
                Intent i = new Intent(this, MyDownloadActivity.class);
                startActivity(i);
                finish();
                break;
            // Downloads and grid both go through the permission helper; MediaFileUtil is set up
            // and the next screen started only on grant. Downloads finishes this activity, while
            // grid leaves it on the back stack.
            case R.id.lay_downloads:
                PermissionHelper.requestPermissions(
                        HomeActivity.this,
                        permissions,
                        permissionMessage,
                        permissionConfig,
                        new PermissionListener() {
                            @Override
                            public void onPermissionDenied(Context context, ArrayList<String> deniedPermissions) {
                                Toast.makeText(
                                        context, permissionMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionGranted() {
                                initHelper();
                                Intent i1 = new Intent(HomeActivity.this, MyDownloadActivity.class);
                                startActivity(i1);
                                finish();
                            }
                        });
                break;
            case R.id.lay_grid:
                PermissionHelper.requestPermissions(
                        HomeActivity.this,
                        permissions,
                        permissionMessage,
                        permissionConfig,
                        new PermissionListener() {
                            @Override
                            public void onPermissionDenied(Context context, ArrayList<String> deniedPermissions) {
                                Toast.makeText(
                                        context, permissionMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionGranted() {
                                initHelper();
                                Intent i = new Intent(HomeActivity.this, GridCreationActivity.class);
                                startActivity(i);
                            }
                        });
                break;
            // Tries the store app through the market scheme and falls back to the web details page
            // when no activity handles it.
            case R.id.lay_rate:
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anf) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
                    startActivity(intent);
                }
                break;
            // Shows PrivacyDialogFragment through the framework fragment manager, not the support
            // one.
            case R.id.lay_more:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                DialogFragment newFragment = new PrivacyDialogFragment();
                newFragment.show(ft, "txn_tag");

                break;
            case R.id.txtPrivacy:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/p/quick-save-privacy-policy.html"));
                startActivity(intent);
                break;
            case R.id.txtHowTo:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;

            // Launches the external app by package name. On success, it returns before the toast.
            // Any exception while launching shows the generic "wrong" string, and a missing
            // package shows its own message.
            case R.id.openInsta:
                String message;
                if (isInstagramInstalled(this)) {
                    try {
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent1);
                        return;
                    } catch (Exception ignore) {

                        message = getResources().getString(R.string.wrong);
                    }
                } else {
                    message = "Instagram application not install";
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate and stays on this window for its
        // whole life.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        super.onCreate(savedInstanceState);
        // prefs must be set before anything below reads it, including getToken inside the runnable
        // that network monitoring can schedule.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        setContentView(R.layout.homenew);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The permission set depends on API level. Level 33 and up asks for the three granular
        // media permissions, levels 30 to 32 (above Q, which is 29) ask for read storage only, and
        // 29 or below ask for read and write storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO};
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        permissionConfig = new PermissionHelper.PermissionDialogBuilder()
                .setInfoTitle("Info")
                .setWarningTitle("Warning");

        // instance is assigned before monitoring starts, so the static helpers and the dialog
        // fragment can reach this activity.
        instance = this;
        startNetworkMonitoring(this);
        recyclerView = findViewById(R.id.rv_recent);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        instaLogo = findViewById(R.id.imgInstaLogo);
        findViewById(R.id.txtHowTo).setOnClickListener(this);
        findViewById(R.id.lay_rate).setOnClickListener(this);
        findViewById(R.id.lay_grid).setOnClickListener(this);
        findViewById(R.id.lay_downloads).setOnClickListener(this);
        findViewById(R.id.lay_more).setOnClickListener(this);
        findViewById(R.id.txtPrivacy).setOnClickListener(this);
        findViewById(R.id.openInsta).setOnClickListener(this);
        enabled = prefs.getBoolean("isEnabled", false);

        //home native ad
        View nativeAdLayout = findViewById(R.id.ntv);
        // This cast requires the ntv view in the homenew layout to be a NativeAdView.
        NativeAdView nativeAdView = (NativeAdView) nativeAdLayout;
        // When ads are allowed, a cached AppData.nativeAd is shown at once. Otherwise a loader
        // requests one and reveals the layout only when it arrives. When ads are not allowed, the
        // layout is hidden.
        if (AppData.canShowAds(this)) {
            if (AppData.nativeAd != null) {
                AppData.populateNativeAd(this, AppData.nativeAd, nativeAdView);
                nativeAdLayout.setVisibility(View.VISIBLE);
            } else {
                adLoader =
                        new AdLoader.Builder(this, getResources().getString(R.string.nt))
                                .forNativeAd(
                                        new NativeAd.OnNativeAdLoadedListener() {
                                            @Override
                                            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                                nativeAdLayout.setVisibility(View.VISIBLE);
                                                AppData.populateNativeAd(HomeActivity.this, unifiedNativeAd, nativeAdView);
                                            }
                                        })
                                .withAdListener(
                                        new AdListener() {
                                            // Each click on the loaded ad makes the same loader
                                            // request a fresh ad.
                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                                adLoader.loadAd(new AdRequest.Builder().build());
                                            }
                                        })
                                .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AppData.loadAds(this);
        } else {
            nativeAdLayout.setVisibility(View.GONE);
        }
        // isFirstt stays true until the dialog's confirm button is pressed, so the notice shows on
        // every creation until it is confirmed. commit writes the flag synchronously.
        if (prefs.getBoolean("isFirstt", true)) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Image/Video Not Download?")
                    .setContentText(
                            "If Instagram accounts is private then our app can't download that images/videos.\nSo, Don't give us a negative review for that.\nWelcome to our app!")
                    .setConfirmText("Yes, I Got It!")
                    .setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    prefsEditor.putBoolean("isFirstt", false).commit();
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                    .show();
        }
    }

    /**
     * Unregisters the receiver that onCreate or onResume registered.
     */
    @Override
    protected void onPause() {
        stopNetworkMonitoring(this);

        super.onPause();
    }

    /**
     * Re-registers the receiver and asks for permissions again on every resume. Each grant starts
     * a new LoadImagesTask, which rebuilds the recent list from scratch.
     */
    @Override
    protected void onResume() {
        registerNetworkReceiver(this);

        super.onResume();
        try {
            PermissionHelper.requestPermissions(
                    HomeActivity.this,
                    permissions,
                    permissionMessage,
                    permissionConfig,
                    new PermissionListener() {
                        @Override
                        public void onPermissionDenied(Context context, ArrayList<String> deniedPermissions) {
                            Toast.makeText(
                                    context, permissionMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionGranted() {
                            initHelper();
                            new LoadImagesTask().execute();
                        }
                    });
        } catch (IllegalArgumentException
                 | ActivityNotFoundException
                 | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A full-screen dialog with a banner ad and four buttons. Its click handler tells the buttons
     * apart by comparing the clicked view with the static fields of the outer class.
     */
    public static class PrivacyDialogFragment extends DialogFragment implements View.OnClickListener {
        AdView adView;

        @Override
        public void onClick(View view) {
            Intent intent;
            if (view == backButton) {
                dismiss();
            } else if (view == moreAppsButton) {
                // Delegates to the static store helper, which depends on HomeActivity.instance.
                openDeveloperPage();
            } else if (view == policyButton) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/p/quick-save-privacy-policy.html"));
                startActivity(intent);
            } else if (view == shareButton) {
                // Builds a plain-text share carrying the app's store link and sends it through a
                // chooser titled with the app name.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
                String sAux =
                        "Install " + getString(R.string.app_name) + "\nAnd download Photos|Videos from Instagram! Download from https://play.google.com/store/apps/details?id="
                                + HomeActivity.instance.getPackageName() + "&hl=en \n Share App with your Friends!";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(
                        Intent.createChooser(
                                i, "Share " + getResources().getString(R.string.app_name)));
            }
        }

        /**
         * The MY_DIALOG style is applied here, before the dialog is created.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
        }

        /**
         * Inflates the layout, starts a banner request and stores each button in the outer class's
         * static fields before making this fragment their click listener.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.privacy_fragment, container, false);
            adView = rootView.findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            backButton = rootView.findViewById(R.id.rvBack);
            moreAppsButton = rootView.findViewById(R.id.txtMoreApp);
            backButton.setOnClickListener(this);
            policyButton = rootView.findViewById(R.id.txtPolicy);
            shareButton = rootView.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
            policyButton.setOnClickListener(this);
            moreAppsButton.setOnClickListener(this);
            return rootView;
        }

        /**
         * Stretches the dialog window to fill the parent. getDialog returns null when the fragment
         * is not shown as a dialog, hence the check.
         */
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Rebuilds the recent-media list off the UI thread and shows the strip only when it has items.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {

        SweetAlertDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Setup is skipped while finishing. Otherwise the shared list is cleared, or created
            // if null, on the UI thread before doInBackground appends to it.
            if (!isFinishing()) {
                progressDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(R.color.colorPrimary);
                progressDialog.setTitleText("Loading");
                progressDialog.setCancelable(false);
                if (AppData.recentItems != null) {
                    AppData.recentItems.clear();
                } else {
                    AppData.recentItems = new ArrayList<>();
                }
            }
        }

        protected Boolean doInBackground(Void... params) {

            // Reads only the media bucket named "PInsta Image".
            loadFolderImages("PInsta Image");
            return true;
        }

        /**
         * Runs on the UI thread. A non-empty result attaches a new RecentAdapter and shows the
         * strip, and an empty one hides it.
         */
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!isFinishing()) {
                if (AppData.recentItems.size() > 0) {
                    adapter = new RecentAdapter(HomeActivity.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
