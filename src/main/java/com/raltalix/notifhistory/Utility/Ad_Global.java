package com.raltalix.notifhistory.Utility;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds the ad-unit ids and puts the banner into a screen's ad spot.
 */
public class Ad_Global {
    public static String AD_Full = "ca-app-pub-3940256099942544/1033173712";
    public static String AD_Banner = "ca-app-pub-3940256099942544/6300978111";

    public static void loadBannerAd(Activity activity, RelativeLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_Banner);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
