package com.free.proxy.unblock.vpn;

/**
 * Shows the error of "Cannot open TUN" from the engine.
 */
class TunErrorRunnable implements Runnable {
    private final MainActivity activity;

    TunErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showErrorMessage(activity.getString(R.string.tun_error));
    }
}
