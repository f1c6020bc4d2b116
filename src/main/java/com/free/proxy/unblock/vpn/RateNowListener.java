package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The rate prompt's "Rate it": opens the store listing.
 */
class RateNowListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    RateNowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openStoreListing();
    }
}
