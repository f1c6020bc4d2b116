/*
 * Stores the OpenVPNService instance in activity.vpnService when the binding comes up, and clears
 * it when the binding drops. ByteCountRunnable checks it for null, and tests wait on it after
 * connecting.
 */
package com.free.proxy.unblock.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Keeps the bound VPN service in the activity.
 */
class VpnServiceConnection implements ServiceConnection {
    private final MainActivity activity;

    VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the engine's own LocalBinder, which is what binding
        // OpenVPNService returns.
        activity.vpnService = ((OpenVPNService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.vpnService = null;
    }
}
