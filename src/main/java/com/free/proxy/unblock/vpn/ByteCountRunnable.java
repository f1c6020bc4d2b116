/*
 * Shows the byte counts the engine reports, formatted for the locale, and the time since the
 * connection came up. The seconds are (now − connectTime) / 1000 on the elapsedRealtime clock, so
 * 65000 ms gives 65 and formatDuration shows 00:01:05. The time is skipped while no service is
 * bound or connectTime is 0.
 */
package com.free.proxy.unblock.vpn;

import android.os.SystemClock;
import android.text.format.Formatter;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Shows the engine's byte counts and the time since the connection came up.
 */
class ByteCountRunnable implements Runnable {
    private final MainActivity activity;
    private final long in;
    private final long out;

    ByteCountRunnable(MainActivity activity, long in, long out) {
        this.activity = activity;
        this.in = in;
        this.out = out;
    }

    @Override
    public void run() {
        activity.downloadLabel.setText(Formatter.formatFileSize(activity, in));
        activity.uploadLabel.setText(Formatter.formatFileSize(activity, out));
        OpenVPNService service = activity.vpnService;
        if (service != null && service.connectTime > 0)
            activity.connectionTimeLabel.setText(activity.formatDuration((SystemClock.elapsedRealtime() - service.connectTime) / 1000L));
    }
}
