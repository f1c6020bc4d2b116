/*
 * Sends a click on the connect button to toggleConnection(true), which connects, or disconnects
 * while connected.
 */
package com.free.proxy.unblock.vpn;

import android.view.View;

/**
 * Connects, or disconnects while connected.
 */
class ConnectClickListener implements View.OnClickListener {
    private final MainActivity activity;

    ConnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleConnection(true);
    }
}
