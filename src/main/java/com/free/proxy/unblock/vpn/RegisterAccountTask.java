package com.free.proxy.unblock.vpn;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Registers a new account with the app's server, then sets up the main screen.
 */
class RegisterAccountTask extends AsyncTask<String, Void, String> {
    private final MainActivity activity;

    RegisterAccountTask(MainActivity activity) {
        this.activity = activity;
    }

    // GETs the path below api_url and gives the body.
    static String get(Context context, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + path).openConnection();
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    // Gives null on success, else the reason it failed.
    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject account = new JSONObject(get(activity, "register"));
            // The username goes last, so a failed registration leaves none stored.
            for (String key : new String[]{"vpnGroup", "serverIp", "username"})
                activity.accountStore.putString(key, account.getString(key));
            return null;
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null)
            activity.setupMainScreen();
        else
            activity.showErrorMessage(error);
    }
}
