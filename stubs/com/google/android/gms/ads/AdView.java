// Stand-in for the Google Mobile Ads SDK's banner AdView, which is not served here: an empty view
// that takes its place in the layout and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
