package com.garnelix.harmonyhub.ui.fastsetup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import hubstandin.HubStandIn;

/**
 * Job: fast setup through the setup page. Partial setup resumes the setup of an unfinished hub
 * (the hub stand-in): the app asks the hub for its provisioning, loads the setup page for it in
 * the setup web view, and the page's messages reach the app through the bridge: "loaded" makes the
 * app's JavaScript side ready, and the page's hub request goes to the hub, its answer back to the
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class FastSetupPageJobTest {

    private HubStandIn hub;
    private ActivityController<PartialSetupActivity> partialSetup;

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        // an unfinished hub: it has no account yet
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.getAsJsonObject("hub").addProperty("accountId", "");
        hub = HubStandIn.start(config);
    }

    @After
    public void tearDown() {
        if (partialSetup != null) {
            partialSetup.close();
        }
        hub.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the page does to talk to the app: it navigates to an hsdk: address. */
    private static void pageSends(SetupWebView page, String json) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "hsdk://" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partialSetupLoadsThePageAndThePageReachesTheHub() throws Exception {
        Session session = (Session) RuntimeEnvironment.getApplication();
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), PartialSetupActivity.class)
                .putExtra("ip", "127.0.0.1")
                .putExtra("name", "Living Room")
                .putExtra("uuid", "5f2c0a5e-0b1d-4c3e-9a7f-000000000001");
        partialSetup = Robolectric.buildActivity(PartialSetupActivity.class, resume).setup();

        SetupWebView page = session.getJavaScriptInterface().getWebView();
        ShadowWebView shadowPage = shadowOf(page);
        waitFor(() -> shadowPage.getLastLoadedUrl() != null && shadowPage.getLastLoadedUrl().contains("127.0.0.1"));
        assertNotNull(hub.awaitRequest("getProvisionInfo", 5000));

        pageSends(page, "{\"type\":\"notify\",\"event\":\"loaded\",\"err\":null,\"data\":{}}");
        assertTrue(session.getJavaScriptInterface().isJavaScriptReady());

        pageSends(page, "{\"type\":\"request\",\"id\":\"page-1\",\"data\":{\"what\":\"hubRequest\","
                + "\"data\":{\"url\":\"http://127.0.0.1:8088\",\"timeout\":\"5000\",\"headers\":{},"
                + "\"data\":\"{\\\"id\\\":7,\\\"cmd\\\":\\\"connect.ping\\\"}\",\"dataEncrypt\":\"no\",\"responseType\":\"json\"}}}");
        assertNotNull(hub.awaitRequest("connect.ping", 5000));
        waitFor(() -> shadowPage.getLastLoadedUrl().startsWith("javascript:HsdkBridge.callback("));
    }
}
