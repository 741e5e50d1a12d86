package com.garnelix.harmonyhub.sdk.core.discovery;

import static org.junit.Assert.assertEquals;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubJobs;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Discovery, pointed at this machine, finds the hub stand-in and reports its info. */
@RunWith(RobolectricTestRunner.class)
public class HubDiscoveryJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = HubStandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void discoveryFindsTheHubAndReportsNameIdAndAddress() throws Exception {
        // Fails here unless a hub was found with no discovery error; only the first hub found is
        // checked.
        HubInfo info = HubJobs.discover();

        assertEquals("Living Room", info.getName());
        assertEquals(standIn.hubInfo().get("uuid").getAsString(), info.getUID());
        assertEquals("19340001", info.getRemoteId());
        assertEquals("127.0.0.1", info.getHostAddress());
        // a value holding ':' comes back whole
        assertEquals("http://127.0.0.1:8480/Discovery/Discovery.svc", info.getDiscoveryServerUri());
    }
}
