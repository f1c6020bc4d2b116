package com.free.proxy.unblock.vpn;

import android.content.Context;

/**
 * A profile of the VPN engine, as imported from an .ovpn file and filled from the account.
 */
public class VpnProfile {
    public String name;
    public String userAndGroup;
    public String password;
    public String remoteHost;
    public String remotePort;
    public boolean useTcp;
    public boolean useUdp;

    public int checkProfile(Context context) {
        if (remoteHost == null || remoteHost.isEmpty())
            return R.string.no_remote_host;
        return R.string.no_error_found;
    }
}
