package com.free.proxy.unblock.vpn;

import android.net.Uri;
import android.os.AsyncTask;

import de.blinkt.openvpn.core.ProfileManager;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Imports an .ovpn file into the engine's profile manager, named after the file.
 * file:///android_asset/ stands for the app's assets.
 */
class ProfileImportTask extends AsyncTask<Uri, Void, VpnProfile> {
    private final MainActivity activity;

    ProfileImportTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected VpnProfile doInBackground(Uri... uris) {
        String path = uris[0].getPath();
        // "/android_asset/" is 15 characters long, so substring(15) leaves the asset's own path,
        // such as "vpnfree.ovpn"; any other URI is opened through the content resolver.
        try (InputStream in = path.startsWith("/android_asset/") ? activity.getAssets().open(path.substring(15)) : activity.getContentResolver().openInputStream(uris[0]);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            VpnProfile profile = new VpnProfile();
            profile.name = uris[0].getLastPathSegment().replace(".ovpn", "");
            while (scanner.hasNextLine()) {
                // A blank line splits into [""], which matches neither keyword and is skipped.
                String[] words = scanner.nextLine().trim().split("\\s+");
                // The first remote line gives the host and port, proto gives tcp or udp.
                if (words[0].equals("remote") && profile.remoteHost == null) {
                    profile.remoteHost = words[1];
                    profile.remotePort = words.length > 2 ? words[2] : "1194";
                } else if (words[0].equals("proto")) {
                    // "udp", "udp4" and "udp6" set UDP, and anything else, such as "tcp-client",
                    // sets TCP. The two flags always stay opposite.
                    profile.useUdp = words[1].startsWith("udp");
                    profile.useTcp = !profile.useUdp;
                }
            }
            return profile;
        } catch (Exception ex) {
            // Any failure, including a keyword line with no value after it, gives null, so no
            // profile is added.
            return null;
        }
    }

    @Override
    protected void onPostExecute(VpnProfile profile) {
        if (profile != null)
            ProfileManager.getInstance(activity).addProfile(profile);
    }
}
