/*
 * Robolectric test of the path from SplashActivity to the hub list when discovery finds no hub,
 * and on through the troubleshooting screen to a rescan that finds one. setUp points discovery at
 * this machine and sets "pref:firstentry" to false. The hub server is started only halfway
 * through, so the first discovery has to time out. Each screen is built from the intent the
 * previous one started. The three controllers are kept in fields so tearDown can close them before
 * stopping the hub.
 */
package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsBTPairingActivity;

import hubstandin.HubStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start, when no hub answers the hub list's discovery within its
 * time, the app opens its discovery troubleshooting screen; rescanning from there, after the hub
 * stand-in has started, finds it. The list shows its set-up tip and its title bar, whose help opens the
 * troubleshooting screen and whose back arrow leaves; "Connect manually" opens the Bluetooth pairing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class NoHubAnswersJobTest {

    /**
     * Stays null until the test starts it after the troubleshooting checks, so tearDown stops it
     * only if it was started.
     */
    private HubStandIn hub;
    /**
     * Fields rather than locals, so tearDown can close whichever screens were built, even after a
     * failed assertion.
     */
    private ActivityController<HarmonyMainActivity> list;
    private ActivityController<HubDiscoveryTroubleshootActivity> help;
    private ActivityController<HarmonyMainActivity> listAgain;

    @Before
    public void setUp() {
        HubScreensSupport.probeThisMachine();
        // commit() writes synchronously, so the preference is in place before the splash reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block stops the hub even if closing a screen throws.
        try {
            HubScreensSupport.close(list, help, listAgain);
        } finally {
            if (hub != null) {
                hub.stop();
            }
        }
    }

    @Test
    public void troubleshootingThenRescanFindsTheHub() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, FirstStartJobTest.launcherIntent()).setup().get();
        // Four seconds of main-looper time lets the splash reach the point where it starts its
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        list = Robolectric.buildActivity(HarmonyMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HarmonyMainActivity main = list.get();
        // discovery may be restarted from another thread, which starts its 30 s wait anew
        Intent[] next = new Intent[1];
        HubScreensSupport.await("the troubleshooting screen", 10000, () -> {
            // Each round advances 31 seconds, one more than the 30 s wait, so even a wait that
            // started over runs out within the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // The assignment inside the condition keeps the intent for the assertion below, and
            // the polling stops at the first started activity.
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(HubDiscoveryTroubleshootActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(main.findViewById(R.id.HUBLIST_SetupTip).isShown());
        assertTrue(main.findViewById(R.id.HUBLIST_Setup).isShown());
        // The right title-bar command is the help button; the troubleshooting intent it starts is
        // popped here and dropped.
        tap(main.findViewById(R.id.right_command_layout));
        assertEquals(HubDiscoveryTroubleshootActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The left title-bar command is the back arrow, which finishes the hub list.
        tap(main.findViewById(R.id.left_command_layout));
        assertTrue(main.isFinishing());
        // The troubleshooting screen is built from the intent that the discovery timeout started,
        // not from the one the help tap started.
        help = Robolectric.buildActivity(HubDiscoveryTroubleshootActivity.class, next[0]).setup();
        Activity troubleshoot = help.get();
        Button manually = troubleshoot.findViewById(R.id.HDISCTBST_ConnectManually);
        assertEquals(troubleshoot.getString(R.string.HDISCTBST_ConnectManually), manually.getText().toString());
        tap(manually);
        assertEquals(WiFiDiagnosticsBTPairingActivity.class.getName(),
                shadowOf(troubleshoot).getNextStartedActivity().getComponent().getClassName());

        // Started only now, so the first discovery could not have found it.
        hub = HubStandIn.start();
        troubleshoot.findViewById(R.id.HDISCTBST_RescanBtn).performClick();
        // Rescan starts a new hub list instead of scanning on this screen.
        Intent rescan = shadowOf(troubleshoot).getNextStartedActivity();
        assertEquals(HarmonyMainActivity.class.getName(), rescan.getComponent().getClassName());
        listAgain = Robolectric.buildActivity(HarmonyMainActivity.class, rescan).setup();
        Activity again = listAgain.get();
        ListView hubs = again.findViewById(R.id.HUBLIST_HubsList);
        // The list fills in asynchronously, so the test polls until the adapter has at least one
        // row instead of checking once.
        HubScreensSupport.await("the stand-in in the hub list", 10000,
                () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
    }

    /** Taps a view the user sees. */
    private static void tap(View view) {
        // Visibility is asserted first because performClick fires on a hidden view as well, so a
        // tap on a view the user cannot see would pass unnoticed.
        assertTrue(view.isShown());
        view.performClick();
    }
}
