package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: tapping an activity on the home screen starts it on the hub and opens its control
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
        // The screen hands over to the control screen when its icon's zoom has run.
        HubJobs.await("the control screen", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadowOf(starting).peekNextStartedActivityForResult() != null;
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
        View powerOff = list.getChildAt(watchTv - list.getFirstVisiblePosition()).findViewById(R.id.ActivityPowerOffLayout);
        HubScreensSupport.shown(powerOff);
        TabletJobs.tap(powerOff);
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
