package com.garnelix.harmonyhub.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.ui.bluetooth.BlueToothNonceActivity;
import com.garnelix.harmonyhub.ui.fastsetup.PartialSetupActivity;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupUnabletoConnectFragment;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import hubstandin.HubStandIn;

/**
 * Job: set up a new hub over Bluetooth. With Bluetooth off, the steps screen has it turned on
 * first. The steps screen pairs with the hub stand-in over
 * Robolectric's Bluetooth shadows, reads its UID and the Wi-Fi networks it sees, the network
 * screen preselects the phone's network, and joining with its password makes the hub join it and
 * the app go on to the hub's IP (the setup page comes next). The setup page gets the hub's nonce
 * through the nonce screen, which pairs with the hub again.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupHubOverBluetoothJobTest {

    private HubBluetoothBench bench;
    private HubStandIn hubOnWifi;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        HubBluetoothBench.phoneOnWifi("HomeNet");
        bench = new HubBluetoothBench();
        hubOnWifi = HubStandIn.start();
    }

    @After
    public void tearDown() {
        bench.close();
        hubOnWifi.stop();
    }

    /** Pairs through the steps screen; the network screen preselects the phone's network. */
    private SetupWiFiPasswordActivity pairAndChooseNetwork() {
        SetupWiFiPasswordActivity network = bench.pairAndOpenNetworkScreen();
        HubBluetoothBench.waitFor(() -> "HomeNet".contentEquals(
                ((TextView) network.findViewById(R.id.STPCURNW_HomeNetworkName)).getText()));
        return network;
    }

    private JsonObject lastJoinRequest() {
        JsonObject join = null;
        for (JsonObject command : bench.hub.received()) {
            if (command.get("cmd").getAsString().equals("wifi.connect") && command.has("data")) {
                join = command;
            }
        }
        return join;
    }

    @Test
    public void bluetoothOffIsTurnedOnFirst() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        SetupBTPairingActivity steps = bench.open(Robolectric.buildActivity(SetupBTPairingActivity.class)).get();
        Intent toTurnOn = shadowOf(steps).getNextStartedActivity();
        assertEquals(SetupTurnOnBluethoothActivity.class.getName(), toTurnOn.getComponent().getClassName());

        SetupTurnOnBluethoothActivity turnOn =
                bench.open(Robolectric.buildActivity(SetupTurnOnBluethoothActivity.class, toTurnOn)).get();
        assertEquals(turnOn.getString(R.string.STPTURN_Title),
                turnOn.getTitleBar().getTitleTextview().getText().toString());
        turnOn.findViewById(R.id.STPTURN_EnableBtn).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(turnOn).getNextStartedActivity().getAction());

        // The user allows it: Bluetooth comes on, and the steps screen opens again to pair.
        shadowOf(adapter).setEnabled(true);
        turnOn.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        HubBluetoothBench.waitFor(turnOn::isFinishing);
        assertEquals(SetupBTPairingActivity.class.getName(),
                shadowOf(turnOn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newHubJoinsThePhonesNetwork() throws Exception {
        SetupWiFiPasswordActivity network = pairAndChooseNetwork();
        assertEquals("5f2c0a5e-0b1d-4c3e-9a7f-000000000001",
                ((com.garnelix.harmonyhub.common.Session) network.getApplication()).getSetupHubUID());

        ((EditText) network.findViewById(R.id.STPCURNW_PasswordEditText)).setText("correct horse");
        network.findViewById(R.id.STPCURNW_JoinButton).performClick();

        // The hub joins, the app checks the hub is reachable on the phone's network, reads its
        // setup state and controller, and asks for its IP to open the setup page.
        HubBluetoothBench.waitFor(() -> bench.hub.received().stream()
                .filter(c -> c.get("cmd").getAsString().equals("rf.info")).count() == 1);
        assertEquals("HomeNet", bench.hub.joinedNetwork().get("ssid").getAsString());
        assertEquals("correct horse", lastJoinRequest().getAsJsonObject("data").get("password").getAsString());
        assertNotNull(hubOnWifi.awaitRequest("connect.ping", 5000));
        // With the hub's IP the app goes on to the setup page and drops the Bluetooth link.
        HubBluetoothBench.waitFor(() -> BluetoothManager.getBluetoothSocket() == null);
    }

    /** What the setup page does to talk to the app: it navigates to an hsdk: address. */
    private static void pageSends(SetupWebView page, String json) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "hsdk://" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The setup page of a hub on the network asks for the hub's nonce: the nonce screen pairs with
     * the hub over Bluetooth, reads it and hands it to the page.
     */
    @Test
    public void setupPageGetsTheHubsNonceOverBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PartialSetupActivity host = bench.open(Robolectric.buildActivity(PartialSetupActivity.class,
                new Intent(app, PartialSetupActivity.class).putExtra("ip", "127.0.0.1")
                        .putExtra("name", "Living Room")
                        .putExtra("uuid", "5f2c0a5e-0b1d-4c3e-9a7f-000000000001"))).get();
        SetupWebView page = ((Session) app).getJavaScriptInterface().getWebView();
        pageSends(page, "{\"type\":\"notify\",\"event\":\"loaded\",\"err\":null,\"data\":{}}");
        pageSends(page, "{\"type\":\"request\",\"id\":\"page-2\",\"data\":{\"what\":\"hubNonce\"}}");

        Intent toNonce = shadowOf(host).getNextStartedActivity();
        assertEquals(BlueToothNonceActivity.class.getName(), toNonce.getComponent().getClassName());
        BlueToothNonceActivity nonce = bench.open(Robolectric.buildActivity(BlueToothNonceActivity.class, toNonce)).get();
        bench.hubFound();
        HubBluetoothBench.waitFor(nonce::isFinishing);
        String answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:HsdkBridge.callback(null,")
                && answer.contains("\"btNonce\":\"b7e1c2d4\"") && answer.contains("page-2"));
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() {
        SetupWiFiPasswordActivity network = pairAndChooseNetwork();
        EditText password = network.findViewById(R.id.STPCURNW_PasswordEditText);

        // A blank password never reaches the hub.
        password.setText("   ");
        network.findViewById(R.id.STPCURNW_JoinButton).performClick();
        HubBluetoothBench.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(lastJoinRequest());

        // A wrong one reaches it, the hub refuses, and the unable-to-connect screen names the network.
        password.setText("wrong");
        network.findViewById(R.id.STPCURNW_JoinButton).performClick();
        HubBluetoothBench.waitFor(() -> network.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_switch) instanceof SetupUnabletoConnectFragment);
        assertNull(bench.hub.joinedNetwork());
        TextView message = network.findViewById(R.id.STPUNACON_HomeNetorkUnText);
        assertTrue(message.getText().toString().contains("HomeNet"));
    }
}
