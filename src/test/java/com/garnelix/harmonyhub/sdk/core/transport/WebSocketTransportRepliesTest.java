package com.garnelix.harmonyhub.sdk.core.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reply handling the jobs rest on, over the hub's WebSocket: a reply with an error code, a
 * message that is not JSON, and a request the hub times out on.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTransportRepliesTest {

    private HubStandIn standIn;
    private BaseHub hub;

    @Before
    public void setUp() throws Exception {
        standIn = HubStandIn.start();
        hub = (BaseHub) HubJobs.connect(HubJobs.discover());
    }

    @After
    public void tearDown() {
        HubJobs.disconnect(hub);
        standIn.stop();
    }

    @Test
    public void replyWithErrorCodeGoesToTheCallersOnError() throws Exception {
        final HarmonyMessage[] error = new HarmonyMessage[1];
        // Only onError is overridden, so a success reply would leave error[0] null and the wait
        // below would fail on its timeout.
        hub.doRunActivityRule(new RequestCallback() {
            @Override
            public void onError(int event, HarmonyMessage msg) {
                error[0] = msg;
            }
        }, "99999999", "start");

        HubJobs.await("the error reply", 5000, () -> error[0] != null);
        assertEquals("404", error[0].statusCode);
        assertFalse(error[0].isSuccess);
        assertTrue(hub.isConnected());
    }

    @Test
    public void malformedMessageIsSkippedAndTheLinkKeepsWorking() throws Exception {
        // A truncated JSON text is pushed down the link. The next request must still get its own
        // reply, with configVersion 3, and the hub must stay connected.
        standIn.sendRaw("{\"id\":\"1\",\"code\":");

        HarmonyMessage digest = hub.request(new Request("connect.statedigest?get", -100), null);
        assertTrue(digest.toString(), digest.isSuccess);
        assertEquals(3, digest.getInt("configVersion", -1));
        assertTrue(hub.isConnected());
    }

    @Test
    public void requestTheHubTimesOutOnGivesRequestTimeout() throws Exception {
        standIn.setBusy(true);

        HarmonyMessage reply = hub.request(new Request("connect.statedigest?get", -100), null);
        assertEquals("E0102", reply.statusCode);
        assertFalse(reply.isSuccess);
    }
}
