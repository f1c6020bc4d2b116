/*
 * Runs MainActivity end to end on Robolectric against a local ApiServer, which each test starts
 * and stops. Most tests begin with LaunchMainActivity.launch, which waits for registration, the
 * profile import and the saved settings. launchAndConnect also feeds back the VPN permission
 * result and runs the engine's service. Engine events are injected through VpnStatus, dialogs are
 * read and clicked through ShadowAlertDialog, and intents are taken from the activity's shadow one
 * at a time, so each getNext call consumes one intent.
 */
package com.free.proxy.unblock.vpn;

import static android.os.Looper.getMainLooper;
import static com.free.proxy.unblock.vpn.LaunchMainActivity.controller;
import static com.free.proxy.unblock.vpn.LaunchMainActivity.idle;
import static com.free.proxy.unblock.vpn.LaunchMainActivity.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;

import com.free.proxy.unblock.vpn.util.AccountStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context is used to reach the same preferences, ProfileManager and
     * notification manager that the activity uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The field is set to null by a test that stops the server itself, so the cleanup below
     * doesn't stop it a second time.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start("18580");
    }

    @After
    public void stop() {
        if (server != null)
            server.stop(0);
        // controller is the static one left by the last launch, so the activity from this test is
        // paused before the next test starts.
        if (controller != null)
            controller.pause();
    }

    /**
     * The first click asks for VPN permission through an activity for result. Returning RESULT_OK
     * sends the flow on to StartVpnThread, whose intent is then run on the service, and finally
     * the bound service must reach vpnService.
     */
    private MainActivity launchAndConnect() throws Exception {
        MainActivity activity = launch();
        activity.connectButton.performClick();
        // getNextStartedActivityForResult also removes that request, so later checks in a test see
        // only newer requests.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        LaunchMainActivity.runStartedService();
        idle(() -> activity.vpnService != null);
        return activity;
    }

    /**
     * Reads the text of notification id 1. Posting again under the same id replaces the old one,
     * so only the latest state can be seen.
     */
    private String notificationText() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The looper is turned after the click so that work the button posts has run before the
     * asserts.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A fresh install has no stored username, so launch registers one. The asserted values are the
     * ones the test server hands out.
     */
    @Test
    public void firstLaunchRegistersAnAccount() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.accountStore.getString("username").startsWith("user-"));
        assertEquals("free", activity.accountStore.getString("vpnGroup"));
        assertEquals("127.0.0.1", activity.accountStore.getString("serverIp"));
        assertEquals("Not connected", activity.statusLabel.getText().toString());
    }

    /**
     * With the server gone, the registration request throws. Its toString ends up in the error
     * dialog, and no username is stored because the username is written last.
     */
    @Test
    public void registrationFailsWithoutTheServer() throws Exception {
        server.stop(0);
        server = null;
        MainActivity activity = launch();
        assertEquals("", activity.accountStore.getString("username"));
        assertTrue(dialogMessage().contains("ConnectException"));
    }

    /**
     * A stored username makes launch keep it as is. The profile still comes from the imported
     * vpnfree.ovpn, and the config settings are saved for the next launch.
     */
    @Test
    public void laterLaunchImportsTheProfileAndSavesTheSettings() throws Exception {
        new AccountStore(app).putString("username", "known");
        MainActivity activity = launch();
        assertEquals("known", activity.accountStore.getString("username"));
        VpnProfile profile = ProfileManager.getInstance(app).getProfileByName("vpnfree");
        assertEquals("127.0.0.1:1194", profile.remoteHost + ":" + profile.remotePort);
        assertTrue(profile.useUdp && !profile.useTcp);
        // adInterval comes back as the string "30", so the JSON must have held it as a string.
        assertEquals("30", activity.appPrefs.getString("adInterval", null));
        // The next launch applies them.
        controller.pause();
        // This second launch reads the connectAdUnitId that the first launch saved from the
        // server's config.
        assertEquals("server-connect-interstitial", launch().connectAdUnitId);
    }

    /**
     * After the connect flow, the labels come from StatusUpdateRunnable, and the change to
     * connected posts the "Connected" notification.
     */
    @Test
    public void connectShowsConnected() throws Exception {
        MainActivity activity = launchAndConnect();
        assertEquals("Connected", activity.statusLabel.getText().toString());
        assertEquals("Disconnect", activity.connectButton.getText().toString());
        assertEquals("127.0.0.1", activity.vpnIpLabel.getText().toString());
        assertEquals(StatusUpdateRunnable.localAddress(), activity.localIpLabel.getText().toString());
        assertEquals("Connected", notificationText());
    }

    /**
     * Clicking while connected disconnects. connectTime goes back to 0, and the change away from
     * connected posts "Disconnected".
     */
    @Test
    public void disconnectShowsNotConnected() throws Exception {
        MainActivity activity = launchAndConnect();
        activity.connectButton.performClick();
        assertEquals(0, activity.vpnService.connectTime);
        assertEquals("Not connected", activity.statusLabel.getText().toString());
        assertEquals("Connect", activity.connectButton.getText().toString());
        assertEquals("Disconnected", notificationText());
    }

    @Test
    public void trafficShowsTheByteCountsAndTheConnectionTime() throws Exception {
        MainActivity activity = launchAndConnect();
        // launchAndConnect's idle turns 2 seconds after the service starts; adding these 63 gives
        // 65 seconds, shown as 00:01:05.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(63));
        // The byte update reaches ByteCountRunnable, which writes both sizes and the elapsed time.
        VpnStatus.updateByteCount(3000000L, 2000L);
        assertEquals(Formatter.formatFileSize(app, 3000000L), activity.downloadLabel.getText().toString());
        assertEquals(Formatter.formatFileSize(app, 2000L), activity.uploadLabel.getText().toString());
        assertEquals("00:01:05", activity.connectionTimeLabel.getText().toString());
    }

    /**
     * A profile with an empty remoteHost fails checkProfile. The message appears in a dialog and
     * no permission request is made. The dialog's OK clears "connecting", so once the host is
     * back, the next click does request permission.
     */
    @Test
    public void profileWithoutRemoteHostGivesConfigError() throws Exception {
        MainActivity activity = launch();
        ProfileManager.getInstance(app).getProfileByName("vpnfree").remoteHost = "";
        activity.connectButton.performClick();
        assertEquals(app.getString(R.string.no_remote_host), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(DialogInterface.BUTTON_POSITIVE);
        ProfileManager.getInstance(app).getProfileByName("vpnfree").remoteHost = "127.0.0.1";
        activity.connectButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent != null);
    }

    /**
     * While "connecting" is true, a click starts nothing. An AUTH_FAILED state from the engine
     * ends the attempt, after which a click asks for permission again.
     */
    @Test
    public void toggleWhileConnectingChangesNothingUntilTheAttemptFails() throws Exception {
        MainActivity activity = launch();
        activity.appPrefs.edit().putBoolean("connecting", true).commit();
        activity.connectButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Connecting…", activity.statusLabel.getText().toString());
        VpnStatus.updateStateString("AUTH_FAILED", "", 0, ConnectionStatus.LEVEL_AUTH_FAILED);
        activity.connectButton.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
    }

    /**
     * Sends a granted result with request code 70 straight to onActivityResult. That rebuilds
     * vpnProfile from the stored portIndex: index 3 gives 443 over UDP, 4 gives 45000 over TCP,
     * and 12 gives 80 over TCP.
     */
    @Test
    public void portIndexChoosesPortAndProtocol() throws Exception {
        MainActivity activity = launch();
        String[][] cases = {{"3", "443", "udp"}, {"4", "45000", "tcp"}, {"12", "80", "tcp"}};
        for (String[] c : cases) {
            activity.appPrefs.edit().putInt("portIndex", Integer.parseInt(c[0])).commit();
            activity.onActivityResult(70, Activity.RESULT_OK, null);
            // Each case's index is used as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], activity.vpnProfile.remotePort);
            assertEquals(c[0], c[2].equals("udp"), activity.vpnProfile.useUdp);
            assertEquals(c[0], c[2].equals("tcp"), activity.vpnProfile.useTcp);
        }
        // userAndGroup is the stored username, a space, and the group, here "free".
        assertEquals(activity.accountStore.getString("username") + " free", activity.vpnProfile.userAndGroup);
    }

    /**
     * A FATAL state shows the fatal error dialog. A WAIT state whose message is "Cannot open TUN"
     * sets tunFailed and shows the TUN error dialog.
     */
    @Test
    public void engineErrorsShowAMessage() throws Exception {
        MainActivity activity = launch();
        VpnStatus.updateStateString("FATAL", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(app.getString(R.string.fatal_error), dialogMessage());
        VpnStatus.updateStateString("WAIT", "Cannot open TUN", 0, ConnectionStatus.LEVEL_START);
        assertTrue(activity.tunFailed);
        assertEquals(app.getString(R.string.tun_error), dialogMessage());
    }

    /**
     * The share view opens a chooser whose text holds the store id. In the share prompt,
     * BUTTON_NEGATIVE is Share, which opens the chooser again, and BUTTON_POSITIVE is Not now,
     * which only closes the dialog.
     */
    @Test
    public void shareOpensTheChooser() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.free.proxy.unblock.vpn"));
        activity.showShareDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.showShareDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The null shows that Not now started nothing, since the chooser before it was already
        // consumed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * In the rate prompt, BUTTON_NEGATIVE is Rate it. The first click opens the market URI. With
     * checkActivities on, an intent that no activity resolves can't start, so the second click
     * falls back to the web listing, which the added browser entry resolves.
     */
    @Test
    public void rateOpensTheStoreElseTheWebPage() throws Exception {
        MainActivity activity = launch();
        activity.showRateDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.free.proxy.unblock.vpn", shadowOf(activity).getNextStartedActivity().getDataString());
        // Without a store app, the web listing opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.free.proxy.unblock.vpn"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.showRateDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsShowAtLaunchResumeAndConnect() throws Exception {
        // A probability of 101 is stored for the launch ad and the banner so that both rolls pass
        // at launch.
        app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("launchAdProb", 101).putInt("bannerProb", 101).commit();
        MainActivity activity = launch();
        // At this point the launch ad has been shown or has failed, and either way the loading
        // screen is gone.
        assertFalse(activity.launchInterstitial.isLoaded());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(activity.findViewById(R.id.bannerLayout), activity.bannerAd.getParent());
        // The resume ad is loaded on pause and shown on start.
        activity.resumeAdProb = 101;
        // Pausing and stopping loads the resume ad. Starting and resuming then shows it, and after
        // that the field is null again.
        controller.pause().stop();
        idle(() -> true);
        assertTrue(activity.resumeInterstitial.isLoaded());
        controller.start().resume();
        idle(() -> true);
        assertNull(activity.resumeInterstitial);
        // The connect ad holds the back press while it is open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        activity.connectAdProb = 101;
        activity.connectButton.performClick();
        // While the connect ad is open, AdManager.handleBackPressed consumes the back press and
        // the activity stays. Once the ad has closed, back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(() -> true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * showInterstitialIfReady(0) is true once more than adInterval has passed since the last show.
     * It is false again right after a show, even with the reloaded ad ready, and true after
     * another 31 seconds.
     */
    @Test
    public void connectAdWaitsForTheInterval() throws Exception {
        MainActivity activity = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(activity.showInterstitialIfReady(0));
        // This waits until AdManager has loaded its next ad, so the false below comes from the
        // interval and not from a missing ad.
        idle(activity.adManager::isInterstitialReady);
        assertFalse(activity.showInterstitialIfReady(0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(activity.showInterstitialIfReady(0));
    }
}
