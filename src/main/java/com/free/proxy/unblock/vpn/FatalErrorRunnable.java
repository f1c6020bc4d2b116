package com.free.proxy.unblock.vpn;

/**
 * Shows the error of a FATAL state from the engine.
 */
class FatalErrorRunnable implements Runnable {
    private final MainActivity activity;

    FatalErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showErrorMessage(activity.getString(R.string.fatal_error));
    }
}
