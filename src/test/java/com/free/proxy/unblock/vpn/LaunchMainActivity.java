package com.free.proxy.unblock.vpn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * The start: MainActivity launched as Android's launcher would, on Robolectric as its host, which
 * this class plays the part of (the engine's service bound and run, the main looper turned). It
 * prints what the screen shows. With the server up: mvn -B -q test -Dtest=LaunchMainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMainActivity {
    static ServiceController<OpenVPNService> service;
    static ActivityController<MainActivity> controller;

    static MainActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.get().onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(() -> activity.statusLabel != null && activity.appPrefs.contains("adInterval")
                && ProfileManager.getInstance(activity).getProfileByName("vpnfree") != null);
        return activity;
    }

    // Turns the main looper until done (5 seconds at most), then runs what is due in 2 seconds.
    static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Runs the engine's service that the activity started (binding it is recorded as a start too).
    static void runStartedService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (int i = 0; i < 100 && (intent == null || !intent.hasExtra(OpenVPNService.EXTRA_PROFILE_NAME)); i++) {
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedService();
        }
        service.get().onStartCommand(intent, 0, 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch();
        for (int id : new int[]{R.id.lbStatus, R.id.lbVPNIP, R.id.lbLocalIP, R.id.lbDownload, R.id.lbUpload, R.id.lbConnectionTime, R.id.connectVpnButton})
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        System.out.println("account: " + activity.accountStore.getString("username"));
        System.out.println("loading screen shown: " + (activity.findViewById(R.id.loadingScreen).getVisibility() == View.VISIBLE));
    }
}
