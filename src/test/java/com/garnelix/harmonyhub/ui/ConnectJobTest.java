package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6, job 3: the connecting screen, opened for the hub picked in the hub list, connects to the
 * hub stand-in and opens the home screen, which lists the hub's activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class ConnectJobTest {

    private HubStandIn hub;
    private ActivityController<HarmonyMainActivity> list;
    private ActivityController<ConnectingToHubActivity> connectingScreen;
    private ActivityController<HomeContainerActivity> homeScreen;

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
            HubScreensSupport.close(list, connectingScreen, homeScreen);
        } finally {
            hub.stop();
        }
    }

    @Test
    public void connectingScreenConnectsAndOpensHome() throws Exception {
        list = Robolectric.buildActivity(HarmonyMainActivity.class).setup();
        HarmonyMainActivity main = list.get();
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        HubScreensSupport.await("the stand-in in the hub list", 10000,
                () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
        hubs.performItemClick(null, 0, 0);

        connectingScreen = Robolectric.buildActivity(ConnectingToHubActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity connecting = connectingScreen.get();
        Intent[] home = new Intent[1];
        HubScreensSupport.await("the home screen", 20000,
                () -> (home[0] = shadowOf(connecting).getNextStartedActivity()) != null);
        assertEquals(HomeContainerActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(((Session) connecting.getApplication()).getActiveHub().isConnected());

        // the home screen lists the activities of the connected hub (its last row is the list's footer)
        homeScreen = Robolectric.buildActivity(HomeContainerActivity.class, home[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView activities = homeScreen.get().findViewById(R.id.ActivityListview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < activities.getAdapter().getCount() - 1; i++) {
            TextView name = activities.getAdapter().getView(i, null, activities).findViewById(R.id.ActivityName);
            shown.add(name.getText().toString());
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList("Listen to Music", "Watch TV"), shown);
    }
}
