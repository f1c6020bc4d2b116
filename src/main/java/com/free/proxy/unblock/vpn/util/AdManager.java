package com.free.proxy.unblock.vpn.util;

import android.content.Context;
import android.text.format.Time;

import com.free.proxy.unblock.vpn.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The connect interstitial. It is loaded at once and again after each show; the time of each show
 * is kept as "interstitialLastShow", which showInterstitialIfReady checks against adInterval.
 */
public class AdManager extends AdListener {
    private final MainActivity activity;
    private final InterstitialAd interstitial;
    private boolean open;

    public AdManager(MainActivity activity) {
        this.activity = activity;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.connectAdUnitId);
        interstitial.setAdListener(this);
        reloadAd();
    }

    public void reloadAd() {
        if (!interstitial.isLoaded())
            interstitial.loadAd((new AdRequest.Builder()).build());
    }

    public boolean isInterstitialReady() {
        return interstitial.isLoaded();
    }

    public void showInterstitial() {
        // The same clock as showInterstitialIfReady reads.
        Time time = new Time();
        time.setToNow();
        activity.getApplicationContext().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("interstitialLastShow", time.toMillis(true)).commit();
        interstitial.show();
    }

    // The back press is consumed while the ad is open.
    public boolean handleBackPressed() {
        return open;
    }

    @Override
    public void onAdOpened() {
        open = true;
    }

    @Override
    public void onAdClosed() {
        open = false;
        activity.onAdFailed();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
