package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The rate prompt's "Not now": closes it.
 */
class RateLaterListener implements DialogInterface.OnClickListener {
    RateLaterListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
