// Stand-in for the Flurry analytics SDK: logs what the app reports.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class b {
    public static void a(boolean logEnabled) {
        Log.i("Flurry", "logging " + logEnabled);
    }

    public static void a(Context context, String apiKey) {
        Log.i("Flurry", "session for " + apiKey);
    }

    public static void b(String event) {
        Log.i("Flurry", "event " + event);
    }
}
