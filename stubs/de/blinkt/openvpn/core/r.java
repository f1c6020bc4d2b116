// Stand-in for the OpenVPN engine's profile manager: the profiles of one application, in memory.
package de.blinkt.openvpn.core;

import android.content.Context;

import com.free.proxy.unblock.vpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

public class r {
    private static r instance;
    private final Context context;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    private r(Context context) {
        this.context = context;
    }

    public static synchronized r a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new r(application);
        return instance;
    }

    public VpnProfile a(String name) {
        return profiles.get(name);
    }

    public void a(VpnProfile profile) {
        profiles.put(profile.name, profile);
    }

    // Forgets the last connected profile; this stand-in keeps none.
    public static void b(Context context) {
    }

    // Sets the profile to start at boot; this stand-in starts none at boot.
    public static void a(Context context, String profileUUID) {
    }
}
