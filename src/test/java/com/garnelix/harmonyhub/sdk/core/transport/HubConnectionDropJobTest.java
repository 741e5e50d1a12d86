package com.garnelix.harmonyhub.sdk.core.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.ITransport;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub drops the connection; the SDK reports the loss (hub not connected, error code of
 * the closed link) and connects again when the next command goes out, which then reaches the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class HubConnectionDropJobTest {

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
    public void reportsTheDropAndReconnects() throws Exception {
        hub = HubJobs.connect(HubJobs.discover());

        standIn.dropConnections();
        HubJobs.await("the loss to be reported", 10000, () -> !hub.isConnected() && hub.getErrorCode() != null);
        assertEquals("1000", hub.getErrorCode());

        ICommand mute = hub.getConfigManager().getActivityFromId("31000001").getCommandFromId("Mute");
        hub.fireCommand(mute, ICommand.CommandState.PressRelease);
        HubJobs.await("the command after reconnecting", 10000,
                () -> standIn.awaitRequest("engine?holdAction", 0) != null);
        assertTrue(hub.isConnected());
    }

    /**
     * The app connects its kept connection again while the link is open (ConnectionHelper's
     * in-home connection): the open socket is reused, and a drop after that is still reported and
     * the connection can be ended (no close message is left waiting for a taker).
     */
    @Test
    public void reportsTheDropAfterConnectingAnOpenLinkAgain() throws Exception {
        hub = SDKManager.getFactory().getHub(HubJobs.discover());
        ConnectionHandler connection = new ConnectionHandler(hub);
        ((BaseHub) hub).setConnection(connection);
        int transportType = Utils.getLocalTransport(hub.getHubInfo().getFWVersion());
        assertTrue(connection.connect(transportType));
        ITransport transport = connection.getConnection();
        assertTrue(connection.connect(transportType));
        assertSame(transport, connection.getConnection());

        standIn.dropConnections();
        HubJobs.await("the loss to be reported", 10000, () -> !hub.isConnected());
    }

    /** On the hub's XMPP transport too, connecting an open link again reuses it. */
    @Test
    public void connectingAnOpenXmppLinkAgainReusesIt() throws Exception {
        hub = SDKManager.getFactory().getHub(HubJobs.discover());
        ConnectionHandler connection = new ConnectionHandler(hub);
        ((BaseHub) hub).setConnection(connection);
        assertTrue(connection.connect(100));
        ITransport transport = connection.getConnection();
        assertTrue(connection.connect(100));
        assertSame(transport, connection.getConnection());
    }
}
