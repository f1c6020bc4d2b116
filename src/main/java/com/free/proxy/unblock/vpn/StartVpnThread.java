/*
 * Asks Android to start the engine's OpenVPNService from a separate thread. The profile is passed
 * by name only, so the service looks it up itself and vpnProfile must be set beforehand.
 */
package com.free.proxy.unblock.vpn;

import android.content.Intent;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Starts the VPN engine's service with the activity's profile.
 */
class StartVpnThread extends Thread {
    private final MainActivity activity;

    StartVpnThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_NAME, activity.vpnProfile.name);
        activity.startService(intent);
    }
}
