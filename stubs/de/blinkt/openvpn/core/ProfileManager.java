// Stand-in for the OpenVPN engine's profile manager: the profiles of one application, in memory.
package de.blinkt.openvpn.core;

import android.content.Context;

import com.free.proxy.unblock.vpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;
    private final Context context;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    private ProfileManager(Context context) {
        this.context = context;
    }

    public static synchronized ProfileManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new ProfileManager(application);
        return instance;
    }

    public VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.name, profile);
    }

    // Forgets the last connected profile; this stand-in keeps none. The spelling is the library's.
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }

    // The profile of the given UUID; this stand-in's profiles have none, so none is found.
    public static VpnProfile get(Context context, String profileUUID) {
        return null;
    }
}
