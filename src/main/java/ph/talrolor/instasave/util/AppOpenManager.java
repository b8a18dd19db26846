/*
 * Manages an app open ad that is shown when the app returns to the foreground. The constructor
 * reads the ad unit id, registers for activity callbacks and process lifecycle events, and starts
 * the first load. Activity callbacks keep currentActivity pointing at the most recent activity,
 * and the ad is shown on it. The process ON_START event calls showAdIfAvailable. Each show ends in
 * a dismissal or failure callback that drops the used ad and loads another. The static flags are
 * shared with other classes, and canShowAd tells onActivityCreated whether to run its activity
 * setup.
 */
package ph.talrolor.instasave.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import ph.talrolor.instasave.R;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks,LifecycleObserver{
    /**
     * Static, so every instance uses the ad unit id read from the openad string resource by the
     * most recent constructor call.
     */
    private static String adUnitId;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Application application;
    /**
     * Null until a load succeeds and again after each show ends, which is what makes isAdAvailable
     * false and lets loadAd request a fresh ad.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Set by the created, started, resumed and save-state callbacks and cleared on destroy;
     * showAdIfAvailable presents the ad on this activity.
     */
    private Activity currentActivity;
    private long loadTime = 0;
    /**
     * Public statics: isShowingAd is true from the moment the ad appears until it is dismissed,
     * and shouldShowAd is set false after each show attempt or when no ad is held.
     */
    public static boolean isShowingAd = false;
    public static boolean shouldShowAd = true;
    boolean canShowAd = true;

    public AppOpenManager(Application application) {
        this.application = application;
        adUnitId=application.getResources().getString(R.string.openad);
        // Registration happens here, so activities created before this constructor runs are only
        // picked up at their next started, resumed or save-state callback.
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        loadAd();
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Returns early while an ad is held, so the calls from the constructor, the dismissal and
        // failure callbacks and the no-ad branch don't replace an unused ad.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Records the load moment in epoch milliseconds.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AppOpenAd.load(
                application, adUnitId,
                buildAdRequest(),
                1,
                loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
            // Shows only when an ad has loaded and none is on screen already.
            if (!isShowingAd && isAdAvailable()) {
                // Stays false until the dismissal or failure callback sets it back, so
                // onActivityCreated skips activity setup while this is showing.
                canShowAd = false;
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                shouldShowAd = false;
                                // Dropping the shown ad turns isAdAvailable false, so the loadAd
                                // call below fetches a new one instead of returning early.
                                appOpenAd = null;
                                isShowingAd = false;
                                canShowAd = true;
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Failure mirrors dismissal but leaves isShowingAd untouched,
                                // since onAdShowedFullScreenContent never ran.
                                shouldShowAd = false;
                                appOpenAd = null;
                                canShowAd = true;
                                loadAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowingAd = true;
                            }
                        };
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);

            } else {
                // No ad to show: a load is requested for the next foreground event, and canShowAd
                // is restored so activity setup proceeds.
                loadAd();
                canShowAd= true;
                shouldShowAd = false;
                }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity=activity;
        if (canShowAd){
            // Setup is skipped for activities whose local class name, the name relative to the app
            // package, equals SplashActivity or AutoActivity ignoring case.
            if (!currentActivity.getLocalClassName().equalsIgnoreCase("SplashActivity") && !currentActivity.getLocalClassName().equalsIgnoreCase("AutoActivity")){
                AppUtils.setupActivity(currentActivity);
                AppUtils.prepareActivity(currentActivity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity=activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity=activity;
    }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        currentActivity=activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference whichever activity is destroyed; the next started or resumed
        // callback sets it again.
        currentActivity=null;
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, not
     * for each activity, and the generated adapter routes it to this method.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Local class names keep any subpackage, so this compares against act.SplashActivity,
        // ignoring case.
        if (!currentActivity.getLocalClassName().equalsIgnoreCase("act.SplashActivity")){
            showAdIfAvailable();
        }
    }
}
