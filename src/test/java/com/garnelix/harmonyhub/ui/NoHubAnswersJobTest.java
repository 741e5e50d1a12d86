package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;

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
 * Issue 6, job 4: when no hub answers the hub list's discovery within its time, the app opens its
 * discovery troubleshooting screen; rescanning from there, after the hub stand-in has started,
 * finds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class NoHubAnswersJobTest {

    private HubStandIn hub;
    private ActivityController<HarmonyMainActivity> list;
    private ActivityController<HubDiscoveryTroubleshootActivity> help;
    private ActivityController<HarmonyMainActivity> listAgain;

    @Before
    public void setUp() {
        HubScreensSupport.probeThisMachine();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
    }

    @After
    public void tearDown() throws Exception {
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
        list = Robolectric.buildActivity(HarmonyMainActivity.class).setup();
        HarmonyMainActivity main = list.get();
        // discovery may be restarted from another thread, which starts its 30 s wait anew
        Intent[] next = new Intent[1];
        HubScreensSupport.await("the troubleshooting screen", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(HubDiscoveryTroubleshootActivity.class.getName(), next[0].getComponent().getClassName());
        help = Robolectric.buildActivity(HubDiscoveryTroubleshootActivity.class, next[0]).setup();
        Activity troubleshoot = help.get();

        hub = HubStandIn.start();
        troubleshoot.findViewById(R.id.HDISCTBST_RescanBtn).performClick();
        Intent rescan = shadowOf(troubleshoot).getNextStartedActivity();
        assertEquals(HarmonyMainActivity.class.getName(), rescan.getComponent().getClassName());
        listAgain = Robolectric.buildActivity(HarmonyMainActivity.class, rescan).setup();
        Activity again = listAgain.get();
        ListView hubs = again.findViewById(R.id.HUBLIST_HubsList);
        HubScreensSupport.await("the stand-in in the hub list", 10000,
                () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
    }
}
