/*
 * Fetches the server's config JSON and writes every key into appPrefs, where loadRemoteConfig
 * reads it on the next launch. After that, the activity may ask for a rating or a share. Integers
 * are stored as ints and every other value as its string form, so a JSON "30" is read back with
 * getString.
 */
package com.free.proxy.unblock.vpn;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fetches the server's settings into appPrefs, where loadRemoteConfig reads them on the next
 * launch, then may ask for a rating or a share.
 */
class SetupTask extends AsyncTask<String, Void, Void> {
    private final MainActivity activity;

    SetupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            JSONObject config = new JSONObject(RegisterAccountTask.get(activity, "config"));
            SharedPreferences.Editor editor = activity.appPrefs.edit();
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = config.get(key);
                // JSON longs, doubles and booleans fail this check and end up as strings.
                if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else
                    editor.putString(key, value.toString());
            }
            // Nothing is written unless the loop finishes, because commit comes last; a failed
            // fetch or parse leaves the old settings as they were.
            editor.commit();
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs whether or not the fetch worked. The share roll happens only when the rate
        // roll fails, so at most one prompt appears.
        if (activity.rollAd(activity.rateProb))
            activity.showRateDialog();
        else if (activity.rollAd(activity.shareProb))
            activity.showShareDialog();
    }
}
