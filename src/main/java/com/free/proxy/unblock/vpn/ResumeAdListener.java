package com.free.proxy.unblock.vpn;

import com.google.android.gms.ads.AdListener;

/**
 * The resume ad: once it is closed, or fails to load, the next pause loads a new one.
 */
class ResumeAdListener extends AdListener {
    private final MainActivity activity;

    ResumeAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.resumeInterstitial = null;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.resumeInterstitial = null;
    }
}
