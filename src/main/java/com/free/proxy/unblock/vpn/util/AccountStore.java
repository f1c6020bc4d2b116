package com.free.proxy.unblock.vpn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account registered with the app's server, kept in preferences of its own.
 */
public class AccountStore {
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    // An unset key gives "".
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
