/*
 * Refreshes the status, button and address labels from the "connected" and "connecting" flags in
 * appPrefs. It posts a notification only when the connected state differs from what the status
 * label showed before this run. It works out the previous state by comparing the label's text, so
 * the label itself serves as the memory between runs.
 */
package com.free.proxy.unblock.vpn;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Shows the connection state. A change to or from connected is also posted as a notification.
 */
class StatusUpdateRunnable implements Runnable {
    private final MainActivity activity;

    StatusUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    // The device's own IPv4 address, or "-".
    static String localAddress() {
        try {
            // Walks every interface and address in the order they are listed and returns the first
            // IPv4 address that isn't loopback. If there is none, or the lookup throws, the result
            // is "-".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address.getHostAddress();
        } catch (Exception ignored) {
        }
        return "-";
    }

    @Override
    public void run() {
        // The labels are looked up by setupMainScreen.
        if (activity.statusLabel == null)
            return;
        // "connected" wins over "connecting" when both are true.
        boolean connected = activity.appPrefs.getBoolean("connected", false);
        // This compares the label's text before it is overwritten below. On the first run the
        // label holds whatever setupMainScreen put there.
        boolean wasConnected = activity.getString(R.string.connected).contentEquals(activity.statusLabel.getText());
        if (connected)
            activity.statusLabel.setText(R.string.connected);
        else if (activity.appPrefs.getBoolean("connecting", false))
            activity.statusLabel.setText(R.string.connecting);
        else
            activity.statusLabel.setText(R.string.not_connected);
        // The button label follows only "connected", so while connecting it still reads Connect.
        activity.connectButton.setText(connected ? R.string.disconnect : R.string.connect);
        // The VPN address comes from the serverIp that registration stored, not from the tunnel.
        activity.vpnIpLabel.setText(connected ? activity.accountStore.getString("serverIp") : "-");
        activity.localIpLabel.setText(localAddress());
        // For example, a label showing Connected while the flag is now false posts "Disconnected".
        // Runs with nothing changed post nothing.
        if (connected != wasConnected)
            activity.showNotification(connected, activity.getString(R.string.app_name), activity.getString(connected ? R.string.connected : R.string.disconnected));
    }
}
