package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hub list (HarmonyMainActivity's HubListFragment) shows the hub stand-in that
 * discovery finds on 127.0.0.1; picking it opens the connecting screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class FindHubsJobTest {

    private HubStandIn hub;
    /**
     * Stays null if the test fails before building the screen; it is handed to
     * HubScreensSupport.close in tearDown either way.
     */
    private ActivityController<HarmonyMainActivity> screen;

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        HubScreensSupport.probeThisMachine();
        // a start after a first connection: the main screen opens on the hub list, not the welcome
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        try {
            HubScreensSupport.close(screen);
        } finally {
            hub.stop();
        }
    }

    @Test
    public void hubListShowsTheFoundHubAndPickingItConnects() throws Exception {
        screen = Robolectric.buildActivity(HarmonyMainActivity.class).setup();
        HarmonyMainActivity main = screen.get();
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        // Polls for up to 10 s, because discovery fills the adapter asynchronously.
        HubScreensSupport.await("the stand-in in the hub list", 10000, () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);

        TextView name = hubs.getAdapter().getView(0, null, hubs).findViewById(R.id.HUBLIST_HubNameTxt);
        assertEquals(hub.hubInfo().get("friendlyName").getAsString(), name.getText().toString());

        // Clicking with a null view is enough here; the shadow records the started intent instead
        // of launching the next screen.
        hubs.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConnectingToHubActivity.class.getName(), next.getComponent().getClassName());
    }
}
