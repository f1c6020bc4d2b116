// Stand-in for the OpenVPN engine: hands its state and byte counts to the registered listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static long lastIn;
    private static long lastOut;

    // The listener of the connection state.
    public interface StateListener {
        void updateState(String state, String msg, int localizedResId, ConnectionStatus level);
    }

    // The listener of the byte counts.
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /**
     * Unlike the library, which skips a listener already added and at once hands a new one the
     * last state, this stub adds duplicates and reports nothing until the next update.
     */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void updateStateString(String state, String msg, int localizedResId, ConnectionStatus level) {
        Log.i("VpnStatus", state + " " + msg);
        for (StateListener listener : stateListeners)
            listener.updateState(state, msg, localizedResId, level);
    }

    public static void logError(int resId) {
        Log.e("VpnStatus", "error, resource " + resId);
    }

    public static void updateByteCount(long in, long out) {
        for (ByteCountListener listener : byteCountListeners)
            listener.updateByteCount(in, out, in - lastIn, out - lastOut);
        lastIn = in;
        lastOut = out;
    }
}
