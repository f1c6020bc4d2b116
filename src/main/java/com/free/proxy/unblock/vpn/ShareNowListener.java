/*
 * Dialog click handler that calls MainActivity.shareApp on each click; the dialog and button index
 * passed in are not read, so the same instance fits any button.
 */
package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The share prompt's "Share": opens the share chooser.
 */
class ShareNowListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    ShareNowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.shareApp();
    }
}
