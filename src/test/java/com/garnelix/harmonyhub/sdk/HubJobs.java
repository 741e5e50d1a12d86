package com.garnelix.harmonyhub.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.transport.ConnectionHandler;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The steps the app takes with the SDK, shared by the job tests: point discovery at this machine,
 * discover the hub stand-in, build the hub from what was found and connect to it.
 */
public final class HubJobs {

    private HubJobs() {
    }

    /** Waits for a condition while letting the main looper run (the SDK posts its events there). */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sets the discovery probe address (as the start command and tests do) and discovers one hub. */
    public static HubInfo discover() throws Exception {
        SDKManager.getContext().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.1").commit();
        final List<HubInfo> found = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            IDiscovery discovery = SDKManager.getFactory().getDiscoveryImp("Wi-Fi");
            discovery.startDiscovery(new IDiscoveryObserver() {
                @Override
                public void onItemFound(HubInfo hubInfo) {
                    found.add(hubInfo);
                }

                @Override
                public void onDiscoveryError(String msg, String errorKey, boolean hasMore) {
                    errors.add(msg);
                }
            }, null, null);
            try {
                await("a hub to be found", 10000, () -> !found.isEmpty() || !errors.isEmpty());
            } finally {
                discovery.stopDiscovery();
            }
            // E0003: the reply port is held by another discovery on this machine; try again
            if (!found.isEmpty() || !errors.remove("E0003") || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(500);
        }
        assertTrue("no hub found (port 5446 busy or discovery errors " + errors + ")", !found.isEmpty() && errors.isEmpty());
        return found.get(0);
    }

    /** Builds the hub of the discovered info with its connection and connects on the hub's local transport. */
    public static IHub connect(HubInfo hubInfo) throws Exception {
        return connect(SDKManager.getFactory().getHub(hubInfo));
    }

    /** Gives the hub its connection and connects on the hub's local transport. */
    public static IHub connect(IHub hub) throws Exception {
        ((BaseHub) hub).setConnection(new ConnectionHandler(hub));
        final HarmonyMessage[] result = new HarmonyMessage[1];
        final boolean[] ok = new boolean[1];
        hub.connect(new RequestCallback() {
            @Override
            public void onComplete(int event, HarmonyMessage msg) {
                ok[0] = true;
                result[0] = msg;
            }

            @Override
            public void onError(int event, HarmonyMessage msg) {
                result[0] = msg;
            }
        }, Utils.getLocalTransport(hub.getHubInfo().getFWVersion()), false);
        await("the connection", 20000, () -> result[0] != null);
        assertTrue("connect failed: " + result[0], ok[0]);
        return hub;
    }

    /** Ends a connection a test made (none if it got no hub), so that nothing of it outlives the test. */
    public static void disconnect(IHub hub) {
        if (hub != null) {
            hub.disconnect();
        }
    }
}
