/*
 * Sets up app-wide services when the process starts: Mobile Ads, an AppOpenManager, default shared
 * preferences, rate-dialog config, Firebase Remote Config and a Glide loader for Uri sources.
 * Static helpers then use that state from activities. fetchQuickBlock copies the remote "quick_bl"
 * value into AppData.quickBlock. checkForUpdate asks the update service only once that value is
 * set, and shows the update dialog at most once per process. The static members rely on onCreate
 * having run first, since prefs and remoteConfig are assigned only there.
 */
package ph.talrolor.instasave;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.InputStream;
import java.util.UUID;

import app.uri.UriLoader;

import ph.talrolor.instasave.service.APIClient;
import ph.talrolor.instasave.service.APIService;
import ph.talrolor.instasave.service.Check;
import ph.talrolor.instasave.service.FirebaseModel;
import ph.talrolor.instasave.util.AppData;
import ph.talrolor.instasave.util.AppOpenManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import s8.RateDialogConfig;

public class ExApplication extends Application {
  @SuppressLint("StaticFieldLeak")
  private static ExApplication instance;
  public static AppOpenManager appOpenManager;

  @SuppressLint("StaticFieldLeak")
  private static FirebaseRemoteConfig remoteConfig;

  @SuppressLint("StaticFieldLeak")
  static Context appContext;

  public static APIService apiService;
  public static final String TAG = ExApplication.class.getSimpleName();
  static FirebaseModel updateResponse;
  /**
   * Set by showUpdateDialog whether or not a dialog was shown, so later responses never show it
   * again in this process.
   */
  public static boolean updateChecked = false;
  static Check updateCheck;

  SharedPreferences.Editor prefsEditor;
  static SharedPreferences prefs;

  static FirebaseRemoteConfig getRemoteConfig() {
    return remoteConfig;
  }

  /**
   * Fetches only while AppData.quickBlockPending is true; success clears the flag, so later calls
   * skip the fetch, while a failure leaves it set for the next call to retry. The listener is
   * bound to the activity and is dropped if that activity stops first.
   */
  public static void fetchQuickBlock(Activity activity) {
    if (AppData.quickBlockPending) remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
      @Override
      public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
          AppData.quickBlockPending = false;
          AppData.quickBlock = getRemoteConfig().getString("quick_bl");
        }
      }
    });

  }

  /**
   * Defaults to true when the key has never been written.
   */
  public static boolean isNotificationEnabled() {
    return prefs.getBoolean("notification", true);
  }

  /**
   * commit writes synchronously on the calling thread.
   */
  public static void setUpdateKey(boolean isUpdateKey) {
    SharedPreferences.Editor e = prefs.edit();
    e.putBoolean("isUpdateKey", isUpdateKey);
    e.commit();
  }

  public static void saveTokenId(String token_id) {
    SharedPreferences.Editor e = prefs.edit();
    e.putString("token_id", token_id);
    e.commit();
  }

  /**
   * A fresh APIService is built on each call. The request goes out only once AppData.quickBlock is
   * non-null; error responses, empty bodies and network failures end silently.
   */
  public static void checkForUpdate(final Activity activity) {
    apiService = APIClient.getClient().create(APIService.class);

    if (AppData.quickBlock != null && apiService != null) {
      apiService.updateCheck(activity.getPackageName()).enqueue(new Callback<FirebaseModel>() {
        @Override
        public void onResponse(Call<FirebaseModel> call, Response<FirebaseModel> response) {
          if (response.body() != null) {
            updateResponse = response.body();
            if (!updateResponse.getError()) {
              updateCheck = updateResponse.getCheck();
              if (!updateChecked) {
                showUpdateDialog(updateCheck, activity);
              }
            }
          }
        }

        @Override
        public void onFailure(Call<FirebaseModel> call, Throwable t) {

        }
      });
    }
  }

  /**
   * A dialog appears only when the reported version code is above 58. A force update hides both
   * dismiss buttons, and with setCancelable(false) the update button is then the only way out.
   */
  static void showUpdateDialog(Check check, Activity activity) {
    if (check.getVersionCode() > 58) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      View view = LayoutInflater.from(activity).inflate(R.layout.updatecheck, null, false);
      builder.setView(view);
      AlertDialog dialog = builder.create();
      TextView appName = view.findViewById(R.id.appname);
      TextView message = view.findViewById(R.id.message);
      Button update = view.findViewById(R.id.d_update);
      Button no = view.findViewById(R.id.d_no);
      Button later = view.findViewById(R.id.d_later);
      message.setText(check.getUpdateMessage());
      if (check.getForceUpdate() == 1) {
        later.setVisibility(View.GONE);
        no.setVisibility(View.GONE);
      } else {
        later.setVisibility(View.VISIBLE);
        no.setVisibility(View.VISIBLE);
      }
      // When isNewApp is 1 the dialog names the new app and offers "Install Now!"; otherwise it
      // keeps the current name and "Update Now!".
      appName.setText(check.getIsNewApp() == 1 ? check.getNewAppName() : check.getAppname());
      update.setText(check.getIsNewApp() == 1 ? "Install Now!" : "Update Now!");
      final String newAppUrl = check.getNewAppLink();
      no.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      later.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      update.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // If no activity can open the link, the error is swallowed and the dialog is still
            // dismissed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                (newAppUrl)));
          } catch (ActivityNotFoundException e) {
          }
          dialog.dismiss();
        }
      });
      // A transparent window background leaves only the inflated layout's own background visible.
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.setCancelable(false);

      // A finishing activity gets no dialog, yet updateChecked below is still set.
      if (!activity.isFinishing()) {
        dialog.show();
      }
    }
    updateChecked = true;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext so secondary dex files load before onCreate runs.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = this;
    instance = this;
    // A new random id is made once per process start.
    AppData.sessionId = UUID.randomUUID().toString();

    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus status) {
      }
    });
    appOpenManager = new AppOpenManager(this);
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefsEditor = prefs.edit();
    RateDialogConfig.init(getApplicationContext());
    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseApp.initializeApp(this);
    // Fetched values are reused for at least 3600 seconds, so fetchAndActivate within that hour
    // returns cached config.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    // prepend places UriLoaderFactory ahead of Glide's built-in loaders for Uri to InputStream.
    Glide.get(this).getRegistry().prepend(Uri.class, InputStream.class, new UriLoader.UriLoaderFactory(this));
  }
}
