package com.garnelix.harmonyhub.tabletnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import hubstandin.HubStandIn;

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
 * Issue 11, job 1: on a tablet, connecting to the hub stand-in opens the tablet home container,
 * which shows the hub's activities and devices side by side; starting an activity there shows its
 * controls in the same screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletHomeJobTest {

    private HubStandIn hub;
    private ActivityController<?>[] screens = new ActivityController<?>[3];

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        HubScreensSupport.probeThisMachine();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
        HubScreensSupport.bindHarmonyService();
        HubScreensSupport.splash();
    }

    @After
    public void tearDown() throws Exception {
        try {
            HubScreensSupport.close(screens);
        } finally {
            hub.stop();
        }
    }

    @Test
    public void tabletHomeShowsActivitiesAndDevicesSideBySide() throws Exception {
        assertTrue(((Session) RuntimeEnvironment.getApplication()).isTablet());
        HarmonyMainActivity main = (HarmonyMainActivity) (screens[0] = Robolectric.buildActivity(HarmonyMainActivity.class).setup()).get();
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        HubScreensSupport.await("the stand-in in the hub list", 10000,
                () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
        hubs.performItemClick(null, 0, 0);
        Activity connecting = (screens[1] = Robolectric.buildActivity(ConnectingToHubActivity.class,
                shadowOf(main).getNextStartedActivity()).setup()).get();
        Intent[] home = new Intent[1];
        HubScreensSupport.await("the home screen", 20000,
                () -> (home[0] = shadowOf(connecting).getNextStartedActivity()) != null);
        assertEquals(TabletHomeContainer.class.getName(), home[0].getComponent().getClassName());

        TabletHomeContainer screen = (TabletHomeContainer) (screens[2] = Robolectric.buildActivity(TabletHomeContainer.class, home[0]).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView activities = screen.findViewById(R.id.ActivityListview);
        View devices = screen.findViewById(R.id.device_listview);
        assertTrue(activities.isShown());
        assertTrue(devices.isShown());
        int watchTv = -1;
        for (int i = 0; i < activities.getAdapter().getCount() - 1; i++) {
            TextView name = activities.getAdapter().getView(i, null, activities).findViewById(R.id.ActivityName);
            if ("Watch TV".contentEquals(name.getText())) {
                watchTv = i;
            }
        }
        assertTrue(watchTv >= 0);

        // the first tap on the activities panel opens it out, the next one starts the activity
        int item = watchTv;
        HubScreensSupport.await("Watch TV running on the hub", 20000, () -> {
            activities.performItemClick(null, item, 0);
            return "31000001".equals(hub.currentActivity());
        });
        HubScreensSupport.await("the controls in the home screen", 10000,
                () -> screen.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof ControlsFragment && f.isVisible()));
        assertEquals(screen, ((Session) RuntimeEnvironment.getApplication()).getAndroidActivity());
    }
}
