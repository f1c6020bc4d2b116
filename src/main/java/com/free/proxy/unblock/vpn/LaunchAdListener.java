package com.free.proxy.unblock.vpn;

import com.google.android.gms.ads.AdListener;

/**
 * The launch ad: once it is closed, or fails to load, the main screen shows.
 */
class LaunchAdListener extends AdListener {
    private final MainActivity activity;

    LaunchAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.skipLaunchAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.skipLaunchAd();
    }
}
