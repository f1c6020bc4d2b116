/*
 * Adds a banner ad to bannerLayout when the banner roll passes, then loads it and keeps it in
 * bannerAd. When the roll fails, no view is added and bannerAd is left untouched.
 */
package com.free.proxy.unblock.vpn;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Puts the banner ad on the screen when its roll passes.
 */
class SetupUiRunnable implements Runnable {
    private final MainActivity activity;

    SetupUiRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The tests store a bannerProb of 101 so that this roll passes.
        if (activity.rollAd(activity.bannerProb)) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.bannerAdUnitId);
            ((ViewGroup) activity.findViewById(R.id.bannerLayout)).addView(adView);
            adView.loadAd((new AdRequest.Builder()).build());
            activity.bannerAd = adView;
        }
    }
}
