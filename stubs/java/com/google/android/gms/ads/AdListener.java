// Stand-in for Google Mobile Ads (not served in a form the app can use): it never fills.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
