package ph.talrolor.instasave.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.util.ArrayList;

import app.gallery.MediaUtils;
import ph.talrolor.instasave.R;

/**
 * State shared by the screens of one process, and the ad calls they share.
 */
public class AppData {
    public static String storagePath;
    public static ArrayList<MediaItem2> recentItems = new ArrayList<>();
    public static ArrayList<MediaItem2> images = new ArrayList<>();
    public static ArrayList<MediaItem2> videos = new ArrayList<>();
    /** The list a preview pages through, and the item it shows. */
    public static ArrayList<MediaItem2> mediaItems = new ArrayList<>();
    public static int currentIndex;
    public static ArrayList<String> urlQueue = new ArrayList<>();
    public static NativeAd nativeAd;
    public static InterstitialAd interstitialAd;
    /** True until a remote config fetch succeeds. */
    public static boolean quickBlockPending = true;
    public static String quickBlock;
    /** Set once per process when the app starts. */
    public static String sessionId;

    /** Ads are asked for only while a network is up. */
    public static boolean canShowAds(Context context) {
        return MediaUtils.isNetworkAvailable(context);
    }

    public static void populateNativeAd(Context context, NativeAd ad, NativeAdView adView) {
        adView.setNativeAd(ad);
    }

    /** Loads a native ad into the shared cache that the screens show. */
    public static void loadNativeAd(Context context) {
        new AdLoader.Builder(context, context.getString(R.string.nt))
                .forNativeAd(ad -> nativeAd = ad)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static void loadAds(Context context) {
        loadNativeAd(context);
        loadInterstitialAd(context);
    }

    public static void preloadAd(Context context) {
        loadNativeAd(context);
    }

    public static void loadInterstitialAd(Context context) {
        if (interstitialAd != null) return;
        InterstitialAd.load(context, context.getString(R.string.it), new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /** Shows the loaded interstitial once, then loads the next one. */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        }
        loadInterstitialAd(activity);
    }

    public static void scanFile(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
