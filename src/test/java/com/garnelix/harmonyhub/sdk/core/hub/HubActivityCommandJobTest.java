package com.garnelix.harmonyhub.sdk.core.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;

import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start an activity, press and release one of its commands, power off. The stand-in sees
 * each request, and the SDK's current activity follows the hub's replies and events.
 */
@RunWith(RobolectricTestRunner.class)
public class HubActivityCommandJobTest {

    private HubStandIn standIn;
    private IHub hub;

    @Before
    public void setUp() throws Exception {
        standIn = HubStandIn.start();
    }

    @After
    public void tearDown() {
        HubJobs.disconnect(hub);
        standIn.stop();
    }

    @Test
    public void startActivityFireCommandAndPowerOff() throws Exception {
        hub = HubJobs.connect(HubJobs.discover());
        IHarmonyActivity watchTv = hub.getConfigManager().getActivityFromId("31000001");

        // The empty callback ignores the reply. Completion is judged by polling
        // getCurrentActivity, which await does while idling the main looper where the SDK posts
        // its events.
        hub.startActivity(new RequestCallback() { }, watchTv);
        HubJobs.await("Watch TV to be current", 10000, () -> hub.getCurrentActivity() != null);
        assertEquals("31000001", standIn.currentActivity());
        assertEquals("31000001", hub.getCurrentActivity().getId());

        ICommand volumeUp = watchTv.getCommandFromId("VolumeUp");
        // a quick tap: press, hold and release fired at once still reach the hub in that order
        hub.fireCommand(volumeUp, ICommand.CommandState.Press);
        hub.fireHoldCommand(volumeUp);
        hub.fireReleaseCommand(volumeUp);
        HubJobs.await("the press, hold and release", 5000, () -> holdActions().size() == 3);
        assertEquals("press", holdActions().get(0).get("status").getAsString());
        assertEquals("hold", holdActions().get(1).get("status").getAsString());
        assertEquals("release", holdActions().get(2).get("status").getAsString());
        assertEquals("41000002", JsonParser.parseString(holdActions().get(2).get("action").getAsString())
                .getAsJsonObject().get("deviceId").getAsString());

        hub.stopCurrentActivity(new RequestCallback() { }, hub.getCurrentActivity());
        HubJobs.await("power off", 10000, () -> hub.getCurrentActivity() == null);
        assertEquals("-1", standIn.currentActivity());
        assertNotNull(standIn.awaitRequest("activityengine?runactivity", 0));
        assertNull(hub.getCurrentActivity());
    }

    private List<com.google.gson.JsonObject> holdActions() {
        List<com.google.gson.JsonObject> list = new ArrayList<>();
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction")) {
                list.add(r.params);
            }
        }
        return list;
    }
}
