package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The share prompt's "Not now": closes it.
 */
class ShareLaterListener implements DialogInterface.OnClickListener {
    ShareLaterListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
