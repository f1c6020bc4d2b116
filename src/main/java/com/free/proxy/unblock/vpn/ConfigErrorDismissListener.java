package com.free.proxy.unblock.vpn;

import android.content.DialogInterface;

/**
 * The config error's OK: the connect attempt is dropped, so Connect works again.
 */
class ConfigErrorDismissListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    ConfigErrorDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveBoolean("connecting", false);
        activity.refreshStatus();
    }
}
