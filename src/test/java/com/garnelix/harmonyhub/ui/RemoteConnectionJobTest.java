package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * A hub that the app connected to before, with its token, is out of reach on the local
 * network (discovery finds nothing, its address does not answer). The hub list shows it as away;
 * picking it connects remotely, its token refreshed at the cloud, through the cloud's relay to
 * the hub, and an activity started from home reaches the hub that way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class RemoteConnectionJobTest {
    private CloudStandIn cloud;
    private HubStandIn hub;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        hub = HubStandIn.start();
        // nothing answers discovery or a connection at this address
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.2").commit();
        // the hub as the app kept it after an earlier connection with the cloud's token
        HubInfo known = new HubInfo(new Gson().<Map<String, Object>>fromJson(LaterStartJobTest.storedHub(),
                new TypeToken<Map<String, Object>>() { }.getType()));
        known.setHostAddress("127.0.0.2");
        known.setIsOohEnabled(true);
        known.setAuthBaseUrl(cloud.httpsAuthority());
        known.setAuthToken("hub-access-19340001");
        known.setRefreshToken("hub-refresh-19340001");
        DBManager.insertHubInfo(known);
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.closeAll(hub, cloud);
    }

    @Test
    public void hubOutOfReachConnectsRemotelyThroughTheRelay() throws Exception {
        ConnectingToHubActivity connecting = CloudTestSupport.connectFromTheStart();
        assertEquals("Connecting to Living Room remotely…",
                ((TextView) connecting.findViewById(R.id.CONNHUB_HubName)).getText().toString());
        assertTrue(cloud.requests.toString(), cloud.requests.contains("POST /oauth2/token"));
        assertTrue(cloud.requests.toString(), cloud.requests.contains("WSS /cloudapi/connect"));

        HomeContainerActivity home = CloudTestSupport.open(HomeContainerActivity.class,
                new Intent(connecting, HomeContainerActivity.class));
        ListView activities = home.findViewById(R.id.ActivityListview);
        int watchTv = StartStopActivityJobTest.rowOf(activities, "Watch TV");
        activities.performItemClick(activities.getAdapter().getView(watchTv, null, activities), watchTv, 0);
        CloudTestSupport.open(StartHarmonyActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        waitFor("the start to reach the hub", () -> "31000001".equals(hub.currentActivity()));
    }
}
