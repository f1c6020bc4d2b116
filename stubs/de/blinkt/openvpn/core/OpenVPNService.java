// Stand-in for the OpenVPN engine's VPN service: no tunnel, no traffic. Started with a profile, it
// reports connecting to the profile's host and port, then connected; stopped, not connected.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.free.proxy.unblock.vpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String EXTRA_PROFILE_NAME = "de.blinkt.openvpn.profileName";
    public long connectTime;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.getInstance(this).getProfileByName(intent.getStringExtra(EXTRA_PROFILE_NAME));
        VpnStatus.updateStateString("CONNECTING", profile.remoteHost + ":" + profile.remotePort + (profile.useUdp ? " udp" : " tcp"), 0, ConnectionStatus.LEVEL_START);
        connectTime = SystemClock.elapsedRealtime();
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        VpnStatus.updateByteCount(0L, 0L);
        return START_NOT_STICKY;
    }

    // The management of the running connection; in this stand-in the service itself.
    public OpenVPNService getManagement() {
        return this;
    }

    // Stops the connection.
    public void stopVPN() {
        connectTime = 0;
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
