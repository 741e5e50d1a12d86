package com.garnelix.harmonyhub.ui.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.setup.HubBluetoothBench;
import com.garnelix.harmonyhub.ui.setup.SetupWiFiPasswordActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cloud.CloudStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Wi-Fi diagnostics: the pairing screen pairs with the hub over Bluetooth and reads its
 * state, the diagnostics screen shows the hub's network, address, firmware and signal and has the
 * hub upload its log, and the submit screen reads the hub's log and posts it to the logging
 * service (the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDiagnosticsJobTest {

    /**
     * Created only in pairAndCheck, so it stays null in the disclosure test, which is why tearDown
     * checks it before closing.
     */
    private HubBluetoothBench bench;
    private CloudStandIn cloud;
    /**
     * Holds every controller built by open, in opening order, so tearDown can close screens the
     * test has already moved past.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        HubScreensSupport.setWifi(app, true);
        HubBluetoothBench.phoneOnWifi("HomeNet");
        // Started before the splash, because the app's start loads its discovery list from the
        // cloud.
        cloud = new CloudStandIn().start(8480, 8443);
        // the app's start, which loads the cloud's discovery list (the logging service's address)
        HubScreensSupport.splash();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block closes the bench and stops the cloud even when closing a screen
        // throws.
        try {
            HubScreensSupport.close(opened.toArray(new ActivityController<?>[0]));
        } finally {
            if (bench != null) bench.close();
            cloud.stop();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        // The controller is recorded before setup, so a screen whose start throws is still in the
        // list tearDown closes.
        return controller.setup().get();
    }

    private static String text(Activity screen, int id) {
        // Casts without checking, so every id passed here must belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The event of the given code among those the logging service received, or null. */
    private JsonObject posted(String code) {
        // Holds logEvents' monitor for the whole scan, so code that locks the same list while
        // adding to it cannot change it mid-iteration.
        synchronized (cloud.logEvents) {
            // Each element is one posted batch, a JSON array of events; batches and events are
            // scanned in order, and the first event with a matching code is returned.
            for (JsonElement events : cloud.logEvents) {
                for (JsonElement event : events.getAsJsonArray()) {
                    if (code.equals(event.getAsJsonObject().get("code").getAsString())) {
                        return event.getAsJsonObject();
                    }
                }
            }
        }
        // Returning null rather than throwing lets waitFor keep polling until the event arrives.
        return null;
    }

    /** Pairs with the hub (on the given network) and opens the diagnostics screen once its checks are shown. */
    private WiFiDiagnosticsActivity pairAndCheck(String hubNetwork, int hubSignal) throws Exception {
        // The hub's network name given here decides the path: "HomeNet" matches the phone's
        // network from setUp, and any other name gives the not-same-network result.
        bench = new HubBluetoothBench(null, hubNetwork);
        Application app = RuntimeEnvironment.getApplication();
        WiFiDiagnosticsBTPairingActivity pairing = open(WiFiDiagnosticsBTPairingActivity.class,
                new Intent(app, WiFiDiagnosticsBTPairingActivity.class));
        bench.hubFound();
        // Pairing ends with the screen finishing itself, and its result code must then be 3.
        HubBluetoothBench.waitFor(pairing::isFinishing);
        assertEquals(3, shadowOf(pairing).getResultCode());

        WiFiDiagnosticsActivity check = open(WiFiDiagnosticsActivity.class, new Intent(app, WiFiDiagnosticsActivity.class));
        // Both conditions must hold in the same poll: exactly one log upload from the hub, and the
        // signal field showing the expected string, such as WIFIDIAG_Strong for HomeNet or
        // WIFIDIAG_Medium for Neighbour.
        HubBluetoothBench.waitFor(() -> bench.hub.logUploads() == 1
                && check.getString(hubSignal).equals(text(check, R.id.WIFIDIAG_HUB_WiFiStrengthStatus)));
        return check;
    }

    @Test
    public void pairCheckAndSubmitTheHubsLog() throws Exception {
        WiFiDiagnosticsActivity check = pairAndCheck("HomeNet", R.string.WIFIDIAG_Strong);
        assertEquals("127.0.0.1", text(check, R.id.WIFIDIAG_HubIPAddressStatus));
        assertEquals("4.15.250", text(check, R.id.WIFIDIAG_HubFwVersionStatus));
        assertEquals("HomeNet", text(check, R.id.WIFIDIAG_HUB_WiFiConnStatus));
        assertEquals(check.getString(R.string.WIFIDIAG_YES), text(check, R.id.WIFIDIAG_SameNwStatus));
        // On the same network Next is hidden and Send Log is offered, the reverse of what the
        // other-network test checks.
        assertEquals(View.GONE, check.findViewById(R.id.WIFI_NextBtn).getVisibility());

        check.findViewById(R.id.WIFI_SendLogBtn).performClick();
        // The click only records the intent, so the submit screen is opened by hand from it below.
        Intent submitIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(WiFiDiagnosticsSubmitHubLogActivity.class.getName(), submitIntent.getComponent().getClassName());
        assertTrue(check.isFinishing());

        WiFiDiagnosticsSubmitHubLogActivity submit = open(WiFiDiagnosticsSubmitHubLogActivity.class, submitIntent);
        // Waits for two things together: the submit screen finishing, and event E0015 reaching the
        // logging service.
        HubBluetoothBench.waitFor(() -> submit.isFinishing() && posted("E0015") != null);
        JsonObject info = posted("E0015").getAsJsonObject("info");
        // info is the assertion message, so a failure prints the whole payload; the hub details
        // must name HomeNet in JSON form.
        assertTrue(info.toString(), info.get("Hub Log").getAsString().contains("harmony.log?create"));
        assertTrue(info.toString(), info.get("Hub Details").getAsString().contains("\"Hub Network Name\":\"HomeNet\""));
    }

    @Test
    public void hubOnAnotherNetworkIsSentToChangeItsWiFi() throws Exception {
        // A hub network other than the phone's HomeNet drives the not-same-network path.
        WiFiDiagnosticsActivity check = pairAndCheck("Neighbour", R.string.WIFIDIAG_Medium);
        assertEquals("Neighbour", text(check, R.id.WIFIDIAG_HUB_WiFiConnStatus));
        assertEquals(check.getString(R.string.WIFIDIAG_NO), text(check, R.id.WIFIDIAG_SameNwStatus));
        assertEquals(View.GONE, check.findViewById(R.id.WIFI_SendLogBtn).getVisibility());
        assertEquals(check.getString(R.string.WIFIDIAG_ChangeHubWiFi), text(check, R.id.WIFI_NextBtn));

        check.findViewById(R.id.WIFI_NextBtn).performClick();
        assertEquals(SetupWiFiPasswordActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    /** Without the Bluetooth permissions the pairing screen first shows its disclosure; its accept asks for them. */
    @Test
    public void acceptingTheDisclosureAsksForThePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overrides setUp's grants for this test; no bench is created, so there is no hub to find.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        WiFiDiagnosticsBTPairingActivity pairing = open(WiFiDiagnosticsBTPairingActivity.class,
                new Intent(app, WiFiDiagnosticsBTPairingActivity.class));
        // The disclosure is the latest dialog shown while the pairing screen started.
        android.app.Dialog disclosure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(pairing.getString(R.string.prominent_disclosure_accept),
                ((TextView) disclosure.findViewById(R.id.cancel)).getText().toString());
        // The accept label is on the view with id cancel; clicking it must leave a permission
        // request recorded on the pairing screen.
        disclosure.findViewById(R.id.cancel).performClick();
        assertTrue("the accept asks for the permissions", shadowOf(pairing).getLastRequestedPermission() != null);
    }
}
