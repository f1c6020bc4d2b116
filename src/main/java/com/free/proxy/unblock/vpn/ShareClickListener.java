/*
 * Forwards each click on whatever view it is set on to MainActivity.shareApp, without reading the
 * clicked view itself.
 */
package com.free.proxy.unblock.vpn;

import android.view.View;

/**
 * Opens the share chooser.
 */
class ShareClickListener implements View.OnClickListener {
    private final MainActivity activity;

    ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareApp();
    }
}
