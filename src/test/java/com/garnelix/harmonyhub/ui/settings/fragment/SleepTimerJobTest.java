package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.ui.fragment.MenuFragment;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With an activity running, the sleep timer menu sends the hub the chosen time; once the
 * hub reports the timer, the menu offers to cancel it, and cancelling clears it on the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    @Test
    public void settingSendsTheTimerAndCancellingClearsIt() throws Exception {
        standIn = HubStandIn.start();
        // The sleep timer is set while an activity runs, so the hub must be connected and
        // "31000001" started first.
        final IHub hub = SettingsJobs.connect();
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000001"));
        // Polls, idling the main looper, until the hub reports a current activity.
        SettingsJobs.await("an activity to run", 10000, () -> hub.getCurrentActivity() != null);
        MenuActivity menu = SettingsJobs.openMenu();
        String sleepTimer = SettingsJobs.label(menu, R.array.MENUITEM_SleepTimer);

        pick(menu, sleepTimer);
        top(menu, SleepTimerFragment.class);
        // Choosing an entry sends the request and closes the sleep timer page, leaving the menu on
        // top.
        pick(menu, menu.getString(R.string.MENU_SleepTimer_item, "2"));
        top(menu, MenuFragment.class);
        // The "2" entry arrives as interval 120, and the next line's count of more than 7000
        // seconds left fits 120 minutes (7200 seconds) less the time since.
        assertEquals(120, standIn.awaitRequest("setsleeptimer", 5000).params.get("interval").getAsInt());
        assertTrue(standIn.settings.sleepSecondsLeft() > 7000);
        // The app picks the hub's timer up on its own, so this waits for the session's countdown
        // instead of asserting it at once.
        SettingsJobs.await("the app to count the hub's timer down",
                10000, () -> SettingsJobs.session().isSleepTimerAlive());

        pick(menu, sleepTimer);
        top(menu, SleepTimerFragment.class);
        // Once a timer runs, the same page offers the cancel entry, found by its label.
        pick(menu, menu.getString(R.string.MENU_SleepCancel));
        SettingsJobs.await("the cancel", 5000, () -> standIn.settings.sleepTimerId() == -1);
        SettingsJobs.await("the app to stop counting", 10000, () -> !SettingsJobs.session().isSleepTimerAlive());
        assertFalse(SettingsJobs.session().isSleepTimerAlive());
    }
}
