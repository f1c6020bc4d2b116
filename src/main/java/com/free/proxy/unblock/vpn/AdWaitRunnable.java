package com.free.proxy.unblock.vpn;

/**
 * Waits for the launch ad a second at a time: shows it once loaded, gives up at 0.
 */
class AdWaitRunnable implements Runnable {
    private final MainActivity activity;
    private final int secondsLeft;

    AdWaitRunnable(MainActivity activity, int secondsLeft) {
        this.activity = activity;
        this.secondsLeft = secondsLeft;
    }

    @Override
    public void run() {
        if (!activity.adPending)
            return;
        if (activity.launchInterstitial != null && activity.launchInterstitial.isLoaded())
            activity.launchInterstitial.show();
        else if (secondsLeft > 0)
            activity.postponeAdLoad(secondsLeft - 1);
        else
            activity.skipLaunchAd();
    }
}
