package ph.talrolor.instasave.util;

import android.app.Activity;

/**
 * What every screen but the splash and the shared-link screen gets when it is created.
 */
public class AppUtils {
    /** Makes the gallery folders the screen works in. */
    public static void setupActivity(Activity activity) {
        new MediaFileUtil(activity);
    }

    /** Loads the interstitial the screen may show. */
    public static void prepareActivity(Activity activity) {
        AppData.loadInterstitialAd(activity);
    }
}
