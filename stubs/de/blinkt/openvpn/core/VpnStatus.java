// Stand-in for the OpenVPN engine: hands its state and byte counts to the registered listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final List<aa> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<v> byteCountListeners = new CopyOnWriteArrayList<>();
    private static long lastIn;
    private static long lastOut;

    public static void a(aa listener) {
        stateListeners.add(listener);
    }

    public static void b(aa listener) {
        stateListeners.remove(listener);
    }

    public static void a(v listener) {
        byteCountListeners.add(listener);
    }

    public static void b(v listener) {
        byteCountListeners.remove(listener);
    }

    public static void a(String state, String msg, int localizedResId, w level) {
        Log.i("VpnStatus", state + " " + msg);
        for (aa listener : stateListeners)
            listener.a(state, msg, localizedResId, level);
    }

    public static void a(int resId) {
        Log.e("VpnStatus", "error, resource " + resId);
    }

    public static void a(long in, long out) {
        for (v listener : byteCountListeners)
            listener.a(in, out, in - lastIn, out - lastOut);
        lastIn = in;
        lastOut = out;
    }
}
