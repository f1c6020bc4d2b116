// Stand-in for the OpenVPN engine: the listener of its connection state.
package de.blinkt.openvpn.core;

public interface aa {
    void a(String state, String msg, int localizedResId, w level);
}
