package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import com.google.gson.JsonObject;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * The connecting screen, opened for the hub picked in the hub list, connects to the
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

    /**
     * From the app's start, the hub (below the cloud's minimum firmware) is
     * offered 4.16.312, a 4.1x that the older loader fetches (its progress names no hub type): the
     * connecting screen shows the download with the generic label, the hub ends on the new
     * firmware and the home opens.
     */
    @Test
    public void firmwareOfferAtConnectIsInstalledAndRunsToHome() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        config.getAsJsonObject("firmware").addProperty("newVersion", "4.16.312");
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            ConnectingToHubActivity connecting = connectingFromTheStart(config);
            TextView step = connecting.findViewById(R.id.CONNHUB_CurrentStep);
            Set<String> stepsShown = new TreeSet<>();
            HubScreensSupport.await("the home screen", 60000, () -> {
                stepsShown.add(step.getText().toString());
                Intent next = shadowOf(connecting).getNextStartedActivity();
                return next != null && HomeContainerActivity.class.getName().equals(next.getComponent().getClassName());
            });
            assertTrue(stepsShown.toString(), stepsShown.contains(connecting.getString(R.string.FWUPDATE_StepDownload)));
            assertEquals("4.16.312", hub.settings.firmwareVersion());
            assertEquals("4.16.312", ((Session) connecting.getApplication()).getActiveHub().getHubInfo().getFWVersion());
        } finally {
            CloudTestSupport.closeAll(null, cloud);
        }
    }

    /**
     * From the app's start, a hub below the cloud's minimum firmware, with a remote
     * that updates with it, that can't update over the air is sent to the update-by-computer screen;
     * a touch on its support link gives the browser a page that loads from the cloud stand-in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hubThatCannotUpdateOverTheAirIsSentToUpdateByComputer() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 2);
        config.getAsJsonObject("firmware").addProperty("canUpdateOta", false);
        config.getAsJsonArray("pairedRemotes").get(0).getAsJsonObject().addProperty("EquadID", "16417");
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            ConnectingToHubActivity connecting = connectingFromTheStart(config);
            Intent[] next = new Intent[1];
            HubScreensSupport.await("the update or home screen", 20000, () -> {
                next[0] = shadowOf(connecting).getNextStartedActivity();
                return next[0] != null && !HarmonyMainActivity.class.getName().equals(next[0].getComponent().getClassName());
            });
            assertEquals(FWUpdateByPCActivity.class.getName(), next[0].getComponent().getClassName());
            FWUpdateByPCActivity byComputer = CloudTestSupport.open(FWUpdateByPCActivity.class, next[0]);
            IPDevicePairingJobTest.touchWords(byComputer.findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt4));
            Intent browser;
            while ((browser = shadowOf(byComputer).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(browser.getAction())) { }
            assertNotNull("no browser opened", browser);
            assertTrue(CloudTestSupport.page(browser.getDataString()).contains("Customer support"));
        } finally {
            CloudTestSupport.closeAll(null, cloud);
        }
    }

    /** The hub stand-in restarted on the given data, and from the app's start a touch on its row in the hub list. */
    private ConnectingToHubActivity connectingFromTheStart(JsonObject config) throws Exception {
        hub.stop();
        hub = HubStandIn.start(config);
        HarmonyMainActivity main = CloudTestSupport.hubListFromTheStart();
        TabletJobs.tapRow(main.findViewById(R.id.HUBLIST_HubsList), 0);
        return CloudTestSupport.open(ConnectingToHubActivity.class, shadowOf(main).getNextStartedActivity());
    }
}
