// Stand-in for Google Mobile Ads (not served in a form the app can use): it never fills.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
