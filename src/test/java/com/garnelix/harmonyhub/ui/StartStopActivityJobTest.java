package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tapping an activity on the home screen starts it on the hub and opens its control
 * screen; its power-off button on the home screen stops it, and home shows no running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartStopActivityJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = HomeJobs.start();
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
    }

    @Test
    public void startFromHomeThenPowerOff() throws Exception {
        final IHub hub = HomeJobs.connect();
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = home.findViewById(R.id.ActivityListview);
        int watchTv = rowOf(list, "Watch TV");
        list.performItemClick(list.getAdapter().getView(watchTv, null, list), watchTv, 0);
        Intent start = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(StartHarmonyActivity.class.getName(), start.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<StartHarmonyActivity> startController =
                Robolectric.buildActivity(StartHarmonyActivity.class, start).setup();
        StartHarmonyActivity starting = startController.get();
        HubJobs.await("the start to reach the hub", 10000, () -> "31000001".equals(standIn.currentActivity()));
        // The screen hands over to the control screen when its icon's zoom has run (the home's own
        // start opened the remote's pairing help: the stand-in's remote gateway has no device).
        HubJobs.await("the control screen", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return controlStarted(starting);
        });
        Intent control = shadowOf(starting).getNextStartedActivityForResult().intent;
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        startController.destroy();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class, control).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31000001", controls.getCurrentActivity().getId());

        // Back on the home screen, the running activity's row has the power-off button.
        HubJobs.await("the hub to report Watch TV", 10000, () -> hub.getCurrentActivity() != null);
        HomeJobs.drawAfterASecond(home);
        // A touch at the centre of its row (where the name is; the power-off sits at the row's end) opens its controls, and it keeps running.
        TabletJobs.tapRow(list, watchTv);
        assertEquals(ControlActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("31000001", standIn.currentActivity());
        View powerOff = list.getChildAt(watchTv - list.getFirstVisiblePosition()).findViewById(R.id.ActivityPowerOffLayout);
        TabletJobs.touch(powerOff);
        Intent stop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(StopHarmonyActivity.class.getName(), stop.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<StopHarmonyActivity> stopController =
                Robolectric.buildActivity(StopHarmonyActivity.class, stop).setup();
        // The stop goes out after the screen's three seconds to cancel.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        HubJobs.await("power off", 10000, () -> hub.getCurrentActivity() == null);
        assertEquals("-1", standIn.currentActivity());
        assertNotNull(standIn.awaitRequest("runactivity", 0));
        assertNull(hub.getCurrentActivity());
        stopController.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(watchTv, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ActivityPowerOffLayout).getVisibility());
    }

    /**
     * A start or stop that the hub leaves unanswered is left by the screen's close (shown after 30
     * seconds). An activity with a lock among its safety devices (Listen to Music, in the stand-in's
     * data): once it runs, a dialog names the lock whose state the app waits for, and its button
     * closes it; the hub reports the lock once it has reached it, so a minute on no lock is unreachable.
     * With a second lock (Cellar Bolt) watched too, the same holds a minute after the activity's stop.
     */
    @Test
    public void closeAHangingStartOrStopAndTheLockStatus() throws Exception {
        // The app's database outlives a test of this class: a new config version has it read the config anew.
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.addProperty("configVersion", 4);
        JsonObject cellar = config.getAsJsonObject("haConfig").getAsJsonObject("devices").getAsJsonObject("lock-front-1").deepCopy();
        cellar.addProperty("name", "Cellar Bolt");
        config.getAsJsonObject("haConfig").getAsJsonObject("devices").add("lock-cellar-1", cellar);
        config.getAsJsonObject("automationState").add("lock-cellar-1", config.getAsJsonObject("automationState").get("lock-front-1").deepCopy());
        config.getAsJsonObject("safetyDevices").getAsJsonArray("31000002").add("lock-cellar-1");
        standIn.stop();
        standIn = HomeJobs.start(config);
        IHub hub = HomeJobs.connect();
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.ActivityListview);

        // The hub reaches the locks only once the test has seen the dialog, however slow the machine.
        standIn.holdLocks(true);
        StartHarmonyActivity starting = start(home, list, "Listen to Music");
        HubJobs.await("the control screen", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return controlStarted(starting);
        });
        Robolectric.buildActivity(ControlActivity.class, shadowOf(starting).getNextStartedActivityForResult().intent).setup();
        HubJobs.await("the lock status dialog", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog locks = ShadowDialog.getLatestDialog();
        assertEquals("Front Door", ((TextView) shown(locks.findViewById(R.id.device1))).getText().toString());
        TabletJobs.tap(shown(locks.findViewById(R.id.close)));
        assertFalse(locks.isShowing());
        standIn.holdLocks(false);
        IHCDevice frontDoor = hub.getConfigManager().getHCDeviceFromId("lock-front-1");
        HubJobs.await("the hub to report the lock", 10000, () -> frontDoor.getDeviceStatus() == IDevice.DeviceStatus.Current);
        noLockUnreachableAMinuteOn();

        // Watch TV, and then quitting Listen to Music from the menu (its second row), while the hub does not answer
        standIn.setBusy(true);
        StartHarmonyActivity hanging = start(home, list, "Watch TV");
        assertFalse(hanging.findViewById(R.id.STARTACTIVITY_MenuClose).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(hanging.isFinishing());
        touchClose(hanging.findViewById(R.id.STARTACTIVITY_MenuClose));
        assertTrue(hanging.isFinishing());
        TabletJobs.tap(shown(home.getHomeTitleBar().getLeftLayout()));
        ActivityController<MenuActivity> menuController = Robolectric.buildActivity(MenuActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MenuActivity menu = menuController.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView entries = menu.findViewById(R.id.MENU_List);
        TabletJobs.tap(shown(entries.getChildAt(1)));
        Intent stop = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(StopHarmonyActivity.class.getName(), stop.getComponent().getClassName());
        StopHarmonyActivity stopping = Robolectric.buildActivity(StopHarmonyActivity.class, stop).setup().get();
        assertFalse(stopping.findViewById(R.id.STOPACTIVITY_MenuClose).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(stopping.isFinishing());
        touchClose(stopping.findViewById(R.id.STOPACTIVITY_MenuClose));
        assertTrue(stopping.isFinishing());

        // The hub answers again: quitting Listen to Music, both locks are watched; once the hub has reached them, the dialog closes and a minute on neither is unreachable
        standIn.setBusy(false);
        standIn.holdLocks(true);
        TabletJobs.tap(shown(entries.getChildAt(1)));
        ActivityController<StopHarmonyActivity> stopped = Robolectric.buildActivity(StopHarmonyActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup();
        HubJobs.await("the stop", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return stopped.get().isFinishing();
        });
        stopped.destroy();
        menuController.pause().resume();
        HubJobs.await("the lock status dialog", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != locks && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog both = ShadowDialog.getLatestDialog();
        assertEquals("Cellar Bolt", ((TextView) shown(both.findViewById(R.id.device2_optional))).getText().toString());
        standIn.holdLocks(false);
        HubJobs.await("the hub to report both locks", 10000, () -> !both.isShowing());
        noLockUnreachableAMinuteOn();
    }

    /** 62 s of the test's clock on, no dialog tells of a lock that could not be reached. */
    private static void noLockUnreachableAMinuteOn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.title);
            assertFalse(dialog.isShowing() && title != null && title.getText().toString().startsWith("Unable to reach"));
        }
    }

    /** Taps the activity's row on the home screen and opens the start screen it asks for. */
    private static StartHarmonyActivity start(HomeContainerActivity home, ListView list, String name) {
        TabletJobs.tap(shown(list.getChildAt(rowOf(list, name) - list.getFirstVisiblePosition())));
        return Robolectric.buildActivity(StartHarmonyActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Touches the close where it shows whole, in art that stands out on the screen's light background (not the white cross). */
    private static void touchClose(ImageView close) {
        assertNotEquals(R.drawable.cross_white, shadowOf(close.getDrawable()).getCreatedFromResId());
        TabletJobs.touch(close);
    }

    /** The latest screen opened is the control screen. */
    private static boolean controlStarted(StartHarmonyActivity starting) {
        ShadowActivity.IntentForResult next = shadowOf(starting).peekNextStartedActivityForResult();
        return next != null && new ComponentName(starting, ControlActivity.class).equals(next.intent.getComponent());
    }

    private static View shown(View view) {
        HubScreensSupport.shown(view);
        return view;
    }

    public static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.ActivityName);
            if (name.contentEquals(text.getText())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
