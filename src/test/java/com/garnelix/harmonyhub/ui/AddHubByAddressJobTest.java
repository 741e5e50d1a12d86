/*
 * Tests the manual-address hub screen against a local HubStandIn that is started before each test
 * and stopped after it. Each test types an address and clicks Connect through connectTo. The
 * pairing test then polls for the started connecting-screen intent, checks that the hub was asked
 * for getProvisionInfo and became the session's active hub, and builds the connecting screen to
 * wait for the home screen. The refusal test feeds four bad addresses in turn and checks that each
 * adds one toast with the invalid-address text and starts no screen.
 */
package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The manual-address screen asks the hub at 127.0.0.1 for its details, takes it as
 * the active hub and opens the connecting screen for it; an empty or malformed address is refused
 * with the screen's message and nothing reaches the hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class AddHubByAddressJobTest {

    private HubStandIn hub;
    private ActivityController<HubIPManualActivity> controller;
    private HubIPManualActivity screen;
    private ActivityController<ConnectingToHubActivity> connectingScreen;

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        controller = Robolectric.buildActivity(HubIPManualActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // connectingScreen is only built by the pairing test; the finally stops the hub even
            // if closing a screen throws.
            HubScreensSupport.close(controller, connectingScreen);
        } finally {
            hub.stop();
        }
    }

    /**
     * Results of the click (a toast or a started intent) are checked afterwards, so callers either
     * idle the main looper or poll with await.
     */
    private void connectTo(String address) {
        ((EditText) screen.findViewById(R.id.HUBIP_Ipaddres)).setText(address);
        screen.findViewById(R.id.HUBIP_Connect).performClick();
    }

    @Test
    public void addressOfTheHubFindsAndPairsWithIt() throws Exception {
        HubScreensSupport.bindHarmonyService();
        HubScreensSupport.splash();
        connectTo("127.0.0.1");
        // A one-element array lets the lambda keep the intent it found, since a lambda only
        // captures effectively final locals; getNextStartedActivity consumes the intent, so it
        // must be kept on the poll that sees it.
        Intent[] next = new Intent[1];
        HubScreensSupport.await("the connecting screen", 10000,
                () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertEquals(ConnectingToHubActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("ooh_connection", false));
        assertNotNull(hub.awaitRequest("getProvisionInfo", 1000));
        IHub added = ((Session) screen.getApplication()).getActiveHub();
        // The active hub's UID must equal the uuid the HubStandIn reports, which shows the session
        // took the details of the hub at that address.
        assertEquals(hub.hubInfo().get("uuid").getAsString(), added.getHubInfo().getUID());

        // the connecting screen connects to the hub at that address and goes on to the home screen
        connectingScreen = Robolectric.buildActivity(ConnectingToHubActivity.class, next[0]).setup();
        Intent[] home = new Intent[1];
        HubScreensSupport.await("the home screen", 20000,
                () -> (home[0] = shadowOf(connectingScreen.get()).getNextStartedActivity()) != null);
        assertEquals(HomeContainerActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(added.isConnected());
    }

    @Test
    public void emptyOrMalformedAddressIsRefused() throws Exception {
        // An empty text, three parts, an octet above 255 and a host name; each must fail the
        // screen's check.
        String[] addresses = {"", "127.0.0", "256.1.1.1", "hub.local"};
        for (int i = 0; i < addresses.length; i++) {
            String address = addresses[i];
            connectTo(address);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(address, i + 1, ShadowToast.shownToastCount());
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_Text);
            assertEquals(address, screen.getString(R.string.HUBIP_InvalidIP), message.getText().toString());
            assertNull(address, shadowOf(screen).getNextStartedActivity());
        }
        // The pause gives any request sent off the main thread time to arrive before the hub's
        // received list is checked for emptiness.
        Thread.sleep(300);
        assertTrue(hub.received().isEmpty());
    }
}
