/*
 * Shows a full-screen splash with a version label while an interstitial ad loads, then opens
 * MainActivity. Three paths lead on: the ad being closed, a 3 s delay after the ad fails to load,
 * and a 15 s timeout. Ad_Show acts as a one-shot flag. onAdLoaded clears it before showing the ad,
 * and GoToMainScreen and onDestroy clear it too, so the delayed tasks move on only while no ad is
 * showing and no other path has already run.
 */
package com.raltalix.notifhistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltalix.notifhistory.Utility.Ad_Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splash_Activity extends Activity {
    InterstitialAd interstitial;
    TextView version_name;
    private InterstitialAd interstitialAd;
    Boolean full_Ad = false;
    private int TIME_OUT = 3000;
    private Boolean isLoaded = true;
    boolean Ad_Show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Waits at most 15,000 ms for the ad; SplashTimeoutTask acts only if Ad_Show is still true
        // by then.
        new Handler().postDelayed(new SplashTimeoutTask(), 1000 * 15);
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Ad_Global.AD_Full);
        interstitialAd.loadAd(adRequest);
        Ad_Show = true;
        interstitialAd.setAdListener(new InterstitialListener());

        version_name = (TextView) findViewById(R.id.version);

        String version = "1.2";

        version_name.setText(version);
    }

    private void GoToMainScreen() {
        Ad_Show = false;
        startActivity(new Intent(Splash_Activity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Left with Back while waiting: the timeout and the ad must not open anything later.
        Ad_Show = false;
        super.onDestroy();
    }

    class InterstitialListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // Checking Ad_Show keeps an ad that loads after the timeout from appearing over
            // MainActivity. Clearing it before show() stops the pending timeout from leaving while
            // the ad is open.
            if (interstitialAd.isLoaded() && Ad_Show) {
                Ad_Show = false;
                interstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            new Handler().postDelayed(new AdLoadFailedTask(), TIME_OUT);
        }

        @Override
        public void onAdClosed() {
            // With an ad shown, this is the only path left to MainActivity, once the user
            // dismisses it.
            GoToMainScreen();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        class AdLoadFailedTask implements Runnable {

            @Override
            public void run() {
                if (Ad_Show) {
                    GoToMainScreen();
                }
            }
        }
    }

    class SplashTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (Ad_Show) {
                GoToMainScreen();
            }
        }
    }
}
