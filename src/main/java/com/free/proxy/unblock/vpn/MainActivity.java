/*
 * Drives the single-screen VPN client. onCreate reads the "MyPrefs" preferences and the account
 * store, then either registers an account or sets up the main screen, which imports a bundled
 * profile when no "vpnfree" profile exists. A tap on connect runs toggleConnection, connect,
 * setVpnProfile, startConnection and prepareVpn, which asks for system VPN consent; the answer
 * comes back through onActivityResult to prepareProfile, which fills in host, port and protocol
 * and starts the VPN thread. The "connected" and "connecting" preference flags hold the shared
 * connection state: toggleConnection and connect read them, and updateState rewrites them from
 * OpenVPN status callbacks. onResume binds the OpenVPN service and registers the status listeners,
 * onPause removes both, and interstitial and banner ads are gated by percentages read from
 * preferences.
 */
package com.free.proxy.unblock.vpn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.free.proxy.unblock.vpn.util.AccountStore;
import com.free.proxy.unblock.vpn.util.AdManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements VpnStatus.StateListener, VpnStatus.ByteCountListener {

    private boolean unusedFlag = false;
    /**
     * Set only when a "chown" root command exits with code 0, so prepareVpn stops repeating the
     * chown once one has succeeded in this activity instance.
     */
    private boolean chownApplied = false;
    /**
     * Request code for the system VPN consent screen. prepareVpn also passes it straight to
     * onActivityResult when no consent is needed.
     */
    private static final int REQUEST_VPN_PERMISSION = 70;
    /**
     * Under this request code, onActivityResult reads a profile UUID from the result extras.
     */
    private static final int REQUEST_PROFILE_SELECT = 92;
    private static final int RESERVED_REQUEST_CODE = 231;

    public static final String PACKAGE_NAME = "com.free.proxy.unblock.vpn";

    int unusedCounter = 0;
    public static final String SHORTCUT_PROFILE_NAME_EXTRA = "vpnfree.openvpn.shortcutProfileName";
    public static final String SHORTCUT_PROFILE_UUID_EXTRA = "vpnfree.openvpn.shortcutProfileUUID";
    public static final String SHOW_NO_LOG_WINDOW_EXTRA = "vpnfree.openvpn.showNoLogWindow";
    public static final String PREFS_NAME = "MyPrefs";
    /**
     * skipLaunchAd hides the loading screen and refreshes status only while this is true.
     */
    public boolean screenShown = false;
    public boolean adPending = true;
    /**
     * Set by updateState when a status message contains "Cannot open TUN".
     */
    public boolean tunFailed = false;
    /**
     * While true, onAdFailed calls toggleConnection(true). toggleConnection clears it at its end,
     * and showInterstitialIfReady clears it on paths that show no ad.
     */
    private boolean pendingDisconnect = false;
    public InterstitialAd resumeInterstitial;
    public AdManager adManager;
    /**
     * The bound OpenVPN service. It is nulled whenever onPause or onDestroy unbinds, so
     * toggleConnection checks it for null before stopping the VPN.
     */
    protected OpenVPNService vpnService;
    public AccountStore accountStore;

    /**
     * A new instance is made in each onResume, and onPause and onDestroy unbind it and null it.
     */
    private ServiceConnection serviceConnection;
    /**
     * The profile being connected. setVpnProfile sets it, and prepareProfile fetches it again by
     * the name "vpnfree".
     */
    VpnProfile vpnProfile;

    String username;
    // Encodes both the protocol (by parity) and the entry in ports (by index / 2)
    int portIndex;

    /**
     * portIndex / 2 selects an entry, so with six ports and two protocols the in-range values of
     * portIndex run from 0 to 11.
     */
    String[] ports = {"80", "443", "45000", "4500", "5555", "8000"};
    Button connectButton;
    WebView webView;
    TextView statusLabel;
    TextView vpnIpLabel;
    /**
     * True between onResume and onPause. showInterstitialIfReady shows an ad only while it is
     * true.
     */
    boolean resumed;
    /**
     * Percentages for rollAd, overridden by loadRemoteConfig. Because rollAd compares strictly,
     * 100 passes on rolls 1 to 99, which is 99 times in 100.
     */
    int resumeAdProb = 100;

    TextView connectionTimeLabel;
    TextView localIpLabel;
    TextView downloadLabel;

    boolean legacyFlag = false;
    TextView uploadLabel;

    public InterstitialAd launchInterstitial;
    int connectAdProb = 100;
    /**
     * Created in onCreate before setupMainScreen, whose maybeShowLaunchAd is the first caller of
     * rollAd.
     */
    Random random;
    String launchAdUnitId = "YOUR_LAUNCH_AD_UNIT_ID";
    /**
     * The "MyPrefs" file. It holds the connection flags, portIndex, ad percentages, ad unit ids,
     * adInterval and interstitialLastShow.
     */
    SharedPreferences appPrefs;
    int launchAdProb = 100;
    String resumeAdUnitId = "YOUR_RESUME_AD_UNIT_ID";
    public String connectAdUnitId = "YOUR_CONNECT_AD_UNIT_ID";
    AdView bannerAd;
    String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    int bannerProb = 100;
    SharedPreferences defaultPrefs;

    /**
     * Looked up by the name "vpnfree". A null result makes setupMainScreen import the bundled
     * asset profile.
     */
    private VpnProfile defaultProfile;

    /**
     * loadRemoteConfig overwrites these under the keys "shareProb" and "rateProb".
     */
    int shareProb = 5;
    int rateProb = 5;
    boolean unusedEnabled = true;
    int unusedIndex = 0;

    /**
     * Converts density-independent pixels to pixels using the screen density. For example, 10 dp
     * at a density of 2.75 gives 27.5, which becomes 27.
     */
    public static int dpToPx(float dp, Context context) {
        // The result is truncated, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds the view's getTop() to that of each ancestor until the parent is the root view. For a
     * view with top 10 inside a parent with top 40 whose parent is the root, the result is 10 + 40
     * = 50.
     */
    private int getTopOffset(View view) {
        if (view.getParent() == view.getRootView())
            return view.getTop();
        else
            return view.getTop() + getTopOffset((View) view.getParent());
    }

    /**
     * Formats a second count as zero-padded HH:MM:SS. For 3725: hours = 1, minutes = 125 / 60 = 2,
     * seconds = 125 % 60 = 5, giving "01:02:05". Under 60 seconds, 42 gives "00:00:42", and past
     * 99 hours the hour field grows, so 360000 gives "100:00:00".
     */
    String formatDuration(long seconds) {
        if (seconds >= 60L) {
            int hours = (int) (seconds / 3600L);
            int minutes = (int) (seconds % 3600L / 60L);
            int remainingSeconds = (int) (seconds % 3600L % 60L);
            return (new StringBuilder()).append(hours > 9 ? "" : "0").append(hours).append(':').append(minutes > 9 ? "" : "0").append(minutes).append(':').append(remainingSeconds > 9 ? "" : "0").append(remainingSeconds).toString();
        } else {
            return (new StringBuilder()).append("00:00:").append(seconds > 9L ? "" : "0").append(seconds).toString();
        }
    }

    /**
     * ProfileImportTask does the import asynchronously, so the profile may not exist yet when this
     * returns.
     */
    private void downloadConfig(Uri uri) {
        new ProfileImportTask(this).execute(uri);
    }

    /**
     * Setting the profile starts the connection chain at once. The caller must pass a profile that
     * is not null, because prepareVpn calls checkProfile on it.
     */
    private void setVpnProfile(VpnProfile profile) {
        vpnProfile = profile;
        startConnection();
    }

    /**
     * Always uses notification id 1, so each call replaces the previous notification. Tapping it
     * opens MainActivity, and FLAG_CANCEL_CURRENT replaces any earlier pending intent. The success
     * flag only chooses the small icon, and any exception is swallowed, so nothing is shown.
     */
    final void showNotification(Boolean success, String title, String message) {
        try {
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(this))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message);
            if (success) {
                builder.setSmallIcon(R.drawable.ic_connected);
            } else {
                builder.setSmallIcon(R.drawable.ic_disconnected);
            }
            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
            final NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            notificationManager.notify(1, builder.build());
        } catch (Exception ex) {
        }
    }

    /**
     * commit() writes synchronously, so the value is on disk before the next read of appPrefs.
     */
    void saveBoolean(String preferenceKey, boolean value) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean(preferenceKey, value);
        editor.commit();
    }

    /**
     * When flag is true, it first rolls connectAdProb for an interstitial. It then branches on the
     * flags: if "connected", it disconnects; if neither flag is set, it connects; if only
     * "connecting" is set, it changes nothing. The status display is refreshed in every case.
     */
    void toggleConnection(boolean flag) {
        if (rollAd(connectAdProb) && flag)
            showInterstitialIfReady(0);


        // Both flags are cleared before the VPN is stopped, so the NOTCONNECTED callback that
        // follows finds them already false and writes nothing.
        if (appPrefs.getBoolean("connected", false)) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("connected", false);
            editor.putBoolean("connecting", false);
            editor.commit();
            try {
                ProfileManager.setConntectedVpnProfileDisconnected(this);
                if (vpnService != null && vpnService.getManagement() != null)
                    vpnService.getManagement().stopVPN();

            } catch (Exception ex) {
            }
            try {
                FlurryAgent.logEvent("Disconnect");
            } catch (Exception ex) {
            }
        } else if (!appPrefs.getBoolean("connected", false) && !appPrefs.getBoolean("connecting", false)) {
            connect();
            try {
                FlurryAgent.logEvent("Connect");
            } catch (Exception ex) {
            }
        } else if (!appPrefs.getBoolean("connected", false) && appPrefs.getBoolean("connecting", false)) ;
        refreshStatus();
        pendingDisconnect = false;
    }

    /**
     * Returns false only when no activity can handle the intent. Other exceptions still propagate.
     */
    private boolean startActivitySafely(Intent intent) {
        boolean success = false;
        try {
            startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
        }
        return success;
    }

    private boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0. "1.2"
     * against "1.10" compares 2 < 10 and returns true, while "1.0" against "1" is equal and
     * returns false. A part that is not a number throws, which is caught, and the result is false.
     */
    private boolean isVersionLower(String newVersion, String oldVersion) {
        try {
            String[] split1 = newVersion.split("\\.");
            String[] split2 = oldVersion.split("\\.");
            int count = Math.max(split1.length, split2.length);
            for (int index = 0; index < count; index++) {
                int num1 = index < split1.length ? Integer.parseInt(split1[index]) : 0;
                int num2 = index < split2.length ? Integer.parseInt(split2[index]) : 0;
                if (num1 < num2) {
                    return true;
                }
                if (num1 > num2) {
                    return false;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Runs the command through su -c and blocks the calling thread until su exits. If su cannot be
     * launched or the wait is interrupted, only a stack trace is printed.
     */
    private void runRootCommand(String command) {
        ProcessBuilder processBuilder = new ProcessBuilder("su", "-c", command);
        try {
            int result = processBuilder.start().waitFor();
            if (result == 0 && command.startsWith("chown"))
                chownApplied = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveString(String preferenceKey, String value) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString(preferenceKey, value);
        editor.commit();
    }

    // Rolls a number from 1 to 100 and checks it against the given percentage
    final boolean rollAd(int percent) {
        // The roll runs from 1 to 100 and must be strictly below percent. So 5 passes on rolls 1
        // to 4, and a percent of 1 or less never passes.
        return 1 + random.nextInt(100) < percent;

    }

    /**
     * The current field values act as defaults when a key is absent. The stored keys differ from
     * the field names: the ad unit ids are under "launchIntId", "resumeIntId", "connectIntId" and
     * "bannerId".
     */
    private void loadRemoteConfig() {
        try {
            connectAdProb = appPrefs.getInt("connectAdProb", connectAdProb);
            resumeAdProb = appPrefs.getInt("resumeAdProb", resumeAdProb);
            launchAdProb = appPrefs.getInt("launchAdProb", launchAdProb);
            bannerProb = appPrefs.getInt("bannerProb", bannerProb);
            launchAdUnitId = appPrefs.getString("launchIntId", launchAdUnitId);
            resumeAdUnitId = appPrefs.getString("resumeIntId", resumeAdUnitId);
            connectAdUnitId = appPrefs.getString("connectIntId", connectAdUnitId);
            bannerAdUnitId = appPrefs.getString("bannerId", bannerAdUnitId);
            shareProb = appPrefs.getInt("shareProb", shareProb);
            rateProb = appPrefs.getInt("rateProb", rateProb);
        } catch (Exception ex) {
        }

    }

    /**
     * Fills the "vpnfree" profile from the account store and the stored portIndex. Even parity
     * means TCP and odd means UDP, and portIndex / 2 chooses the port. For example, portIndex 3
     * gives UDP on ports[1] = "443", and portIndex 5 gives UDP on "4500".
     */
    private void prepareProfile() {
        vpnProfile = ProfileManager.getInstance(this).getProfileByName("vpnfree");
        try {
            // userAndGroup is the username and the vpnGroup joined by one space. The password is
            // set empty.
            vpnProfile.userAndGroup = (new StringBuilder()).append(accountStore.getString("username")).append(" ").append(accountStore.getString("vpnGroup")).toString();
            vpnProfile.password = "";
            vpnProfile.remoteHost = accountStore.getString("serverIp");
            portIndex = appPrefs.getInt("portIndex", 0);
            boolean flag = portIndex % 2 == 0;
            int i = portIndex / 2;
            if (flag) {
                vpnProfile.useTcp = true;
                vpnProfile.useUdp = false;
            } else {
                vpnProfile.useTcp = false;
                vpnProfile.useUdp = true;
            }
            try {
                vpnProfile.remotePort = ports[i];
            } catch (Exception ignored) {
                vpnProfile.useTcp = true;
                vpnProfile.useUdp = false;
                vpnProfile.remotePort = "80";
            }
        } catch (Exception ex) {
            showErrorMessage(ex.getMessage());
        }
        // onSetupComplete and StartVpnThread run whether or not the profile fill-in succeeded.
        onSetupComplete();
        (new StartVpnThread(this)).start();
    }

    /**
     * On API 21 and above, this also removes the task from recents. It then finishes and ends the
     * process.
     */
    @TargetApi(21)
    final void exitApp() {
        try {
            if (Build.VERSION.SDK_INT >= 21)
                finishAndRemoveTask();
            finish();
            System.exit(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * The loading screen stays up while RegisterAccountTask runs in the background.
     */
    private void registerAccount() {
        showLoading();
        new RegisterAccountTask(this).execute();
    }

    /**
     * Starts SetupTask and the launch-ad roll, then resets both connection flags to false, so the
     * first tap after start connects. A stale "connected" flag from an earlier run would otherwise
     * make that tap a disconnect.
     */
    final void setupMainScreen() {
        new SetupTask(this).execute();
        maybeShowLaunchAd();
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("connecting", false);
        editor.putBoolean("connected", false);
        editor.commit();
        ProfileManager.getInstance(getApplicationContext());
        defaultProfile = ProfileManager.getInstance(getApplicationContext()).getProfileByName("vpnfree");
        // The import runs asynchronously, so the view lookups below do not wait for it.
        if (defaultProfile == null)
            downloadConfig(Uri.parse("file:///android_asset/vpnfree.ovpn"));
        connectButton = findViewById(R.id.connectVpnButton);
        statusLabel = findViewById(R.id.lbStatus);
        connectionTimeLabel = findViewById(R.id.lbConnectionTime);
        localIpLabel = findViewById(R.id.lbLocalIP);
        vpnIpLabel = findViewById(R.id.lbVPNIP);
        downloadLabel = findViewById(R.id.lbDownload);
        uploadLabel = findViewById(R.id.lbUpload);
        findViewById(R.id.shareLayout).setOnClickListener(new ShareClickListener(this));
        connectButton.setOnClickListener(new ConnectClickListener(this));
    }

    /**
     * Tries the market: URI first and falls back to the https store page when no app handles
     * market links.
     */
    final void openStoreListing() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse((new StringBuilder()).append("market://details?id=").append(PACKAGE_NAME).toString()));
        if (!startActivitySafely(intent))
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(PACKAGE_NAME).toString())));
    }

    /**
     * Posts SetupUiRunnable to the UI thread.
     */
    private void refreshUiAsync() {
        runOnUiThread(new SetupUiRunnable(this));
    }

    /**
     * Sets "connecting" before anything else, so a second call made before a state callback
     * arrives is ignored.
     */
    public void connect() {
        if (!appPrefs.getBoolean("connecting", false) && !appPrefs.getBoolean("connected", false)) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("connecting", true);
            editor.commit();
            defaultProfile = ProfileManager.getInstance(getApplicationContext()).getProfileByName("vpnfree");
            setVpnProfile(defaultProfile);
        }
    }

    /**
     * resId is a string resource chosen by VpnProfile.checkProfile. ConfigErrorDismissListener
     * handles OK.
     */
    void showErrorDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.config_error_found);
        builder.setMessage(resId);
        builder.setPositiveButton(android.R.string.ok, new ConfigErrorDismissListener(this));
        builder.show();
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        try {
            runOnUiThread(new ByteCountRunnable(this, in, out));
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure to build or show the dialog, for example after the activity is gone, is
     * swallowed.
     */
    void showErrorMessage(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Super VPN");
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, new ErrorDismissListener(this));
            builder.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void updateState(String state, String msg, int localizedResId, ConnectionStatus level) {
        try {
            // Failure levels clear both flags when "connected" or "connecting" was set.
            // LEVEL_CONNECTED always sets "connected" and clears "connecting".
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED || level == ConnectionStatus.UNKNOWN_LEVEL || level == ConnectionStatus.LEVEL_AUTH_FAILED) {
                if (appPrefs.getBoolean("connected", false) || appPrefs.getBoolean("connecting", false)) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putBoolean("connected", false);
                    editor.putBoolean("connecting", false);
                    editor.commit();
                }
            } else if (level == ConnectionStatus.LEVEL_CONNECTED) {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("connected", true);
                editor.putBoolean("connecting", false);
                editor.commit();
            }
            // A state string containing "FATAL" posts FatalErrorRunnable. The status is refreshed
            // on every callback.
            if (state.contains("FATAL"))
                runOnUiThread(new FatalErrorRunnable(this));
            refreshStatus();
            // The TUN failure is recognised by matching the message text. It sets tunFailed before
            // posting TunErrorRunnable.
            if (msg.contains("Cannot open TUN")) {
                tunFailed = true;
                runOnUiThread(new TunErrorRunnable(this));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only forwards to prepareVpn.
     */
    void startConnection() {
        prepareVpn();
    }

    // Shows the interstitial only when one is ready and the configured interval has passed
    public boolean showInterstitialIfReady(int i) {
        boolean success = true;
        try {
            int adIntervalSeconds = 180;
            Time time = new Time();
            time.setToNow();
            try {
                // When "adInterval" is missing, "30" is parsed, so the 180-second value stays only
                // when the stored text is not an integer.
                adIntervalSeconds = Integer.parseInt(appPrefs.getString("adInterval", "30"));
            } catch (Exception ignored) {
            }
            // If the last show time is absent it reads 0, so the elapsed time since the epoch
            // always exceeds the interval. For example, with the last show 40 seconds ago and an
            // interval of 30, the ad is shown.
            if (adManager != null && adManager.isInterstitialReady() && TimeUnit.MILLISECONDS.toSeconds(time.toMillis(true) - appPrefs.getLong("interstitialLastShow", 0L)) > adIntervalSeconds) {
                showLoading();
                try {
                    if (resumed) {
                        try {
                            FlurryAgent.logEvent("Ad Show");
                        } catch (Exception ignored) {
                        }
                        adManager.showInterstitial();
                    } else {
                        pendingDisconnect = false;
                        hideLoading();
                    }
                } catch (Exception ignored) {
                    pendingDisconnect = false;
                    onAdFailed();
                }
            } else {
                success = false;
            }
        } catch (Exception ignored) {
            pendingDisconnect = false;
            onAdFailed();
            success = false;
        }
        return success;
    }

    /**
     * A profile error from checkProfile shows a dialog and stops. Otherwise VpnService.prepare
     * returns null when consent was already granted, and then onActivityResult runs directly with
     * RESULT_OK, so prepareProfile runs synchronously.
     */
    void prepareVpn() {
        int errorCode = vpnProfile.checkProfile(this);
        if (errorCode != R.string.no_error_found) {
            showErrorDialog(errorCode);
        } else {
            Intent vpnIntent = VpnService.prepare(this);
            // These two options are read from the default preferences, not from appPrefs.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean useCm9Fix = prefs.getBoolean("useCM9Fix", false);
            boolean loadTunModule = prefs.getBoolean("loadTunModule", false);
            if (loadTunModule) {
                // Both root commands block this thread until su exits. Only a zero exit of the
                // chown sets chownApplied.
                runRootCommand("insmod /system/lib/modules/tun.ko");
            }
            if (useCm9Fix && !chownApplied) {
                runRootCommand("chown system /dev/tun");
            }
            if (vpnIntent != null) {
                VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                try {
                    startActivityForResult(vpnIntent, REQUEST_VPN_PERMISSION);
                } catch (ActivityNotFoundException ex) {
                    // When the device has no consent activity, it logs the error and ends the
                    // process.
                    VpnStatus.logError(R.string.no_vpn_support_image);
                    onSetupComplete();
                    finish();
                    System.exit(0);
                }
            } else onActivityResult(REQUEST_VPN_PERMISSION, Activity.RESULT_OK, null);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, so the caller needs one. The runnable gets
     * secondsLeft after 1000 ms.
     */
    public void postponeAdLoad(int secondsLeft) {
        (new Handler()).postDelayed(new AdWaitRunnable(this, secondsLeft), 1000L);
    }

    // No-op hook called after profile setup
    void onSetupComplete() {

    }

    /**
     * The positive button is "Not now" (RateLaterListener), and the negative button is "Rate it"
     * (RateNowListener).
     */
    void showRateDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle((new StringBuilder()).append("Love using ").append(getString(R.string.app_name)).toString());
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setMessage((new StringBuilder()).append("If you enjoy using ").append(getString(R.string.app_name)).append(", please take a moment to rate us with a 5-stars. Thank you!").toString());
        alertDialog.setPositiveButton("Not now", new RateLaterListener(this));
        alertDialog.setNegativeButton("Rate it", new RateNowListener(this));
        alertDialog.show();
    }

    /**
     * The positive button is "Not now" (ShareLaterListener), and the negative button is "Share"
     * (ShareNowListener).
     */
    void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sharing is caring");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage((new StringBuilder()).append("Share ").append(getString(R.string.app_name)).append(" with your friends. Thank you!").toString());
        builder.setPositiveButton("Not now", new ShareLaterListener(this));
        builder.setNegativeButton("Share", new ShareNowListener(this));
        builder.show();
    }

    /**
     * Hides the loading screen and asks AdManager to reload. If a disconnect is waiting on the ad,
     * toggleConnection(true) runs, which rolls for an interstitial again before toggling.
     */
    public void onAdFailed() {
        try {
            hideLoading();
            if (adManager != null) {
                adManager.reloadAd();
            }
            if (pendingDisconnect) {
                toggleConnection(true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Callers on the OpenVPN callback threads can use this because the work is posted to the UI
     * thread.
     */
    public void refreshStatus() {
        runOnUiThread(new StatusUpdateRunnable(this));
    }

    void shareApp() {
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra("android.intent.extra.SUBJECT", "UnblockVpn");
        sharingIntent.putExtra("android.intent.extra.TEXT", "Unblock Vpn unblocks websites and apps, secures your internet connection when using public wifi hotspots.\nGet it for free on Android!\n\nhttps://play.google.com/store/apps/details?id=com.free.proxy.unblock.vpn");
        startActivity(Intent.createChooser(sharingIntent, "Share Unblock Vpn"));
    }

    /**
     * Posts LoadingStateRunnable to the UI thread.
     */
    public void refreshLoadingState() {
        runOnUiThread(new LoadingStateRunnable(this));
    }

    /**
     * Errors are swallowed here but not in hideLoading, which throws if the view is absent.
     */
    void showLoading() {
        try {
            findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    void hideLoading() {
        findViewById(R.id.loadingScreen).setVisibility(View.GONE);
    }

    /**
     * If the launch roll passes, it loads the ad and starts a 10-second countdown through
     * postponeAdLoad. Otherwise the launch ad is skipped at once, and the loading screen shown
     * above is removed there.
     */
    void maybeShowLaunchAd() {
        showLoading();
        if (rollAd(launchAdProb)) {
            loadLaunchAd();
            postponeAdLoad(10);
        } else
            skipLaunchAd();
    }

    /**
     * It always clears adPending, but removes the loading screen only once screenShown is true.
     */
    public void skipLaunchAd() {
        try {
            adPending = false;
            if (screenShown) {
                findViewById(R.id.loadingScreen).setVisibility(View.GONE);
                refreshStatus();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call makes a new InterstitialAd, and LaunchAdListener receives its load and close
     * events.
     */
    public void loadLaunchAd() {
        try {
            launchInterstitial = new InterstitialAd(this);
            launchInterstitial.setAdUnitId(launchAdUnitId);
            launchInterstitial.setAdListener(new LaunchAdListener(this));
            AdRequest request = (new AdRequest.Builder()).build();
            launchInterstitial.loadAd(request);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_PERMISSION) {
            if (resultCode == RESULT_OK) {
                prepareProfile();
            } else if (resultCode == RESULT_CANCELED) {
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                        ConnectionStatus.LEVEL_NOTCONNECTED);
                finish();
                System.exit(0);
            }
        } else if (requestCode == REQUEST_PROFILE_SELECT) {
            String profileUUID = data.getStringExtra("vpnfree.openvpn.profileUUID");
            ProfileManager.get(this, profileUUID);
        }
    }

    @Override
    public void onBackPressed() {
        if (adManager == null || !adManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables HTTP keep-alive for HttpURLConnection in the whole process.
        System.setProperty("http.keepAlive", "false");
        setContentView(R.layout.fragment_connection);
        try {
            random = new Random();
        } catch (Exception ignored) {
        }
        accountStore = new AccountStore(this);
        appPrefs = this.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        loadRemoteConfig();

        try {
            username = accountStore.getString("username");
        } catch (Exception ex) {
            showErrorMessage(ex.getMessage());
        }
        adManager = new AdManager(this);
        refreshUiAsync();
        refreshLoadingState();

        if (username.isEmpty()) {
            registerAccount();
        } else {
            setupMainScreen();
        }
        try {
            FlurryAgent.setLogEnabled(false);
            new FlurryAgent.Builder().build(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
                vpnService = null;
            }
        } catch (Exception ignored) {
        }
        if (adManager != null) {
            adManager.onDestroy();
            adManager = null;
        }
        accountStore = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (resumeAdProb != 0 && resumeInterstitial == null)
            loadResumeAd();
        if (bannerAd != null) {
            bannerAd.pause();
            bannerAd.setEnabled(false);
        }
        try {
            VpnStatus.removeStateListener(this);
            VpnStatus.removeByteCountListener(this);
        } catch (Exception ignored) {
        }
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
                vpnService = null;
            }
        } catch (Exception ignored) {
        }
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (bannerAd != null) {
            bannerAd.resume();
            bannerAd.setEnabled(true);
        }
        if (adManager != null) {
            adManager.onResume();
        }
        try {
            serviceConnection = new VpnServiceConnection(this);
            try {
                VpnStatus.addStateListener(this);
                VpnStatus.addByteCountListener(this);
            } catch (Exception ignored) {
            }
            Intent serviceIntent = new Intent(this, OpenVPNService.class);
            serviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            refreshStatus();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adManager != null) {
            adManager.onStart();
        }
        if (rollAd(resumeAdProb)) {
            showResumeAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adManager != null) {
            adManager.onStop();
        }
        try {
            if (vpnService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Replaces any earlier resume interstitial with a new one. ResumeAdListener receives its
     * events.
     */
    public void loadResumeAd() {
        try {
            resumeInterstitial = new InterstitialAd(this);
            resumeInterstitial.setAdUnitId(resumeAdUnitId);
            resumeInterstitial.setAdListener(new ResumeAdListener(this));
            AdRequest request = (new AdRequest.Builder()).build();
            resumeInterstitial.loadAd(request);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing when no ad exists or it has not finished loading.
     */
    public void showResumeAd() {
        if (resumeInterstitial != null && resumeInterstitial.isLoaded()) {
            resumeInterstitial.show();
        }
    }
}
