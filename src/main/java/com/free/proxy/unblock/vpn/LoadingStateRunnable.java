package com.free.proxy.unblock.vpn;

/**
 * Marks the screen shown; the loading screen stays while the launch ad is pending.
 */
class LoadingStateRunnable implements Runnable {
    private final MainActivity activity;

    LoadingStateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.screenShown = true;
        if (activity.adPending)
            activity.showLoading();
        else
            activity.hideLoading();
    }
}
