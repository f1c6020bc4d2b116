/*
 * Ends the app through the activity's exitApp when the error dialog's button is clicked; neither
 * the dialog nor which button was pressed is looked at.
 */
package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The error message's OK: the app ends.
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    ErrorDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitApp();
    }
}
