package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.tablet.ui.TabletSyncHubActivity;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Harmony setup, Sync, "Sync now": the hub checks its firmware and syncs with the account;
 * the sync screen reports the sync done and the settings close.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    @Test
    public void manualSyncSyncsTheHubAndReportsDone() throws Exception {
        standIn = HubStandIn.start();
        // No activity is started here: the sync runs with the hub only connected.
        SettingsJobs.connect();
        MenuActivity menu = SettingsJobs.openMenu();
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_HarmonySetup));
        // The first pick opens the Harmony setup list; this one picks its sync entry.
        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_ManualSyn));
        ManualSyncFragment manualSync = top(menu, ManualSyncFragment.class);
        // the page takes the touches on its texts: the Harmony setup rows below open nothing
        SettingsJobs.touchTakenByPage(menu, manualSync.getView().findViewById(R.id.MANUALSYNC_WelcomeText),
                manualSync.getView().findViewById(R.id.MANUALSYNC_LasySync_Value));

        TabletJobs.tap(manualSync.getView().findViewById(R.id.MANUALSYNC_SyncNowBtn));
        // Robolectric does not open the started screen; the test takes its intent and opens it
        // below.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TabletSyncHubActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Session.mSelfSync);

        // Opened through SettingsJobs.open so that end closes it with the menu.
        TabletSyncHubActivity sync = SettingsJobs.open(Robolectric.buildActivity(TabletSyncHubActivity.class, started));
        // The sync runs off the main thread; the await keeps idling the looper until the screen
        // finishes itself.
        SettingsJobs.await("the sync to end", 20000, sync::isFinishing);
        assertEquals(1035, shadowOf(sync).getResultCode());
        assertFalse(Session.mSelfSync);
        // A zero wait: the sync screen has finished, so the requests it made are expected to be
        // recorded already.
        assertNotNull(standIn.awaitRequest("firmware?check", 0));
        // The hub has no newer firmware: nothing is downloaded.
        assertNull(standIn.awaitRequest("firmware?update", 0));
        assertEquals(1, standIn.settings.syncs());

        // Hands the sync screen's result code back to the menu as Android would; the idle lets the
        // menu handle it and finish.
        shadowOf(menu).receiveResult(started, 1035, null);
        SettingsJobs.idle();
        assertTrue(menu.isFinishing());
    }
}
