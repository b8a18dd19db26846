// Stand-in for Google Mobile Ads (not served in a form the app can use): it never fills.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
