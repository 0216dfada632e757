// Stand-in for the Google Mobile Ads SDK's AdListener, which is not served here: the callbacks that
// the app overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
