package com.garnelix.harmonyhub.sdk.core.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connect to the discovered hub on the transport its info calls for (WebSocket for
 * current firmware, XMPP for older) and read its configuration into the SDK's objects.
 */
@RunWith(RobolectricTestRunner.class)
public class HubConnectJobTest {

    private HubStandIn standIn;
    private IHub hub;

    @After
    public void tearDown() {
        HubJobs.disconnect(hub);
        standIn.stop();
    }

    @Test
    public void connectsOverWebSocketAndReadsTheConfiguration() throws Exception {
        standIn = HubStandIn.start();
        hub = HubJobs.connect(HubJobs.discover());

        assertEquals(101, hub.getHubInfo().getConnectionType());
        assertEquals("websocket", standIn.awaitRequest("engine?config", 0).transport);
        assertConfigRead(hub);
        // a home-control device's maker is the type of its gateway
        assertEquals("acmeclimate", hub.getConfigManager().getHCDeviceFromId("nest-thermo-1").getManufacturerName());
    }

    @Test
    public void connectsOverXmppWhenTheHubFirmwareCallsForIt() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // The hub's current_fw_version is the only change from the default config, so the switch
        // to XMPP follows from the firmware version the discovered hub reports.
        config.getAsJsonObject("hub").addProperty("current_fw_version", "4.4.20");
        standIn = HubStandIn.start(config);
        hub = HubJobs.connect(HubJobs.discover());

        assertEquals(100, hub.getHubInfo().getConnectionType());
        assertEquals("xmpp", standIn.awaitRequest("engine?config", 0).transport);
        assertConfigRead(hub);
    }

    @Test
    public void hubWithAnEmptyGatewayListStillHasItsHomeControlDevicesRead() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // The gateway list is replaced by an empty JSON object. assertConfigRead still requires
        // every named device, so reading must not depend on gateways being present.
        config.getAsJsonObject("haConfig").add("gateways", new JsonObject());
        standIn = HubStandIn.start(config);
        hub = HubJobs.connect(HubJobs.discover());

        assertConfigRead(hub);
    }

    /**
     * Activity names are compared as a sorted set, so order does not matter but exactly these two
     * must be present. The device names only need to include the five listed, so extra devices
     * pass.
     */
    private static void assertConfigRead(IHub hub) {
        Set<String> activities = new TreeSet<>();
        for (IHarmonyActivity activity : hub.getConfigManager().getActivities()) {
            activities.add(activity.getName());
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Listen to Music", "Watch TV")), activities);

        Set<String> devices = new TreeSet<>();
        for (IDevice device : hub.getConfigManager().getDevices()) {
            devices.add(device.getName());
        }
        assertTrue(devices.toString(), devices.containsAll(java.util.Arrays.asList("Living Room TV",
                "Stereo Receiver", "Kitchen Speaker", "Floor Lamp", "Hallway Thermostat")));

        // VolumeUp of activity 31000001 must keep its label and the device id 41000002 it targets.
        Command volumeUp = (Command) hub.getConfigManager().getActivityFromId("31000001").getCommandFromId("VolumeUp");
        assertEquals("Volume Up", volumeUp.getLabel());
        assertEquals("41000002", volumeUp.getDeviceID());
    }

    @Test
    public void aDeviceWhoseAddedDateHasNoOffsetIsRead() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // Only the first device's added date is replaced, with a /Date(millis)/ value that has no
        // offset part; the test passes if the configuration is still read in full.
        config.getAsJsonObject("userConfig").getAsJsonArray("device").get(0).getAsJsonObject()
                .addProperty("deviceAddedDate", "/Date(1400000000000)/");
        standIn = HubStandIn.start(config);
        hub = HubJobs.connect(HubJobs.discover());

        assertConfigRead(hub);
    }
}
