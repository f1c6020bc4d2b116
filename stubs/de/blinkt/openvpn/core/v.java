// Stand-in for the OpenVPN engine: the listener of its byte counts.
package de.blinkt.openvpn.core;

public interface v {
    void a(long in, long out, long diffIn, long diffOut);
}
