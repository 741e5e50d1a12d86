package com.garnelix.harmonyhub.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cloud.CloudStandIn;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.FirstStartJobTest;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.SplashActivity;
import com.garnelix.harmonyhub.ui.bluetooth.BlueToothNonceActivity;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetUpActivity;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetupPageJobTest;
import com.garnelix.harmonyhub.ui.fastsetup.PartialSetupActivity;
import com.garnelix.harmonyhub.ui.fragment.HarmonyExpressFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupUnabletoConnectFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupWiFiPasswordFragment;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Set up a new hub over Bluetooth, from the welcome screen. The pairing screen pairs with the
 * hub stand-in over Robolectric's Bluetooth shadows and reads its UID and the Wi-Fi networks it
 * sees; the network screen preselects the phone's network, refuses a blank password, shows the
 * hub's refusal of a wrong one, and with the right one the hub joins the network; the setup page
 * then leads to fast setup, whose sign-in gives the page the hub's address. With Bluetooth
 * off, the steps screen (SetupBTPairingActivity, as the hub list opens it) has it turned on first.
 * The setup page gets the hub's nonce through the nonce screen, which pairs with the hub again.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupHubOverBluetoothJobTest {

    private HubBluetoothBench bench;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HubBluetoothBench.phoneOnWifi("HomeNet");
        bench = new HubBluetoothBench();
    }

    @After
    public void tearDown() {
        bench.close();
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

    /**
     * The first connect to the hub fails (the phone's radio is off as it connects); back on the
     * progress view looks again, and the same hub, found again, is paired.
     */
    @Test
    public void hubFoundAgainAfterAFailedConnectIsPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        SetupBTPairingActivity steps = bench.open(Robolectric.buildActivity(SetupBTPairingActivity.class)).get();
        BluetoothDevice hub = adapter.getRemoteDevice(HubBluetoothBench.HUB_ADDRESS);
        shadowOf(hub).setName("HarmonyHub");
        shadowOf(adapter).setEnabled(false);
        steps.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hub));
        HubBluetoothBench.waitFor(() -> ShadowDialog.getLatestDialog() != null && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> t.getName().startsWith("Connecting to BT device")));

        shadowOf(adapter).setEnabled(true);
        ShadowDialog.getLatestDialog().onBackPressed();
        steps.onBackPressed();
        bench.hubFound();
        HubBluetoothBench.waitFor(() -> shadowOf(steps).peekNextStartedActivity() != null);
        assertEquals(SetupWiFiPasswordActivity.class.getName(),
                shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A new user's route: "SET UP A NEW HUB" on the welcome screen, where the start arrives; the
     * pairing screen pairs with the hub, and its network screen preselects the phone's network.
     * After the join, fast setup opens and the new user signs in.
     */
    @Test
    public void newHubSetUpFromTheWelcomeScreenJoinsThePhonesNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HarmonyMainActivity main = welcomeScreen();
        // the pairing screen looks for the hub over Bluetooth and finds it
        main.findViewById(R.id.WELCOME_Setup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bench.hubFound();
        frames(() -> shown(main) instanceof SetupWiFiPasswordFragment
                && "HomeNet".contentEquals(((TextView) main.findViewById(R.id.STPCURNW_HomeNetworkName)).getText()));
        assertEquals("5f2c0a5e-0b1d-4c3e-9a7f-000000000001", ((Session) app).getSetupHubUID());

        // A blank password never reaches the hub; a wrong one does, and the hub refuses it.
        EditText password = main.findViewById(R.id.STPCURNW_PasswordEditText);
        password.setText("   ");
        main.findViewById(R.id.STPCURNW_JoinButton).performClick();
        frames(() -> ShadowToast.getLatestToast() != null);
        assertNull(lastJoinRequest());
        password.setText("wrong");
        main.findViewById(R.id.STPCURNW_JoinButton).performClick();
        frames(() -> shown(main) instanceof SetupUnabletoConnectFragment);
        assertNull(bench.hub.joinedNetwork());
        assertTrue(((TextView) main.findViewById(R.id.STPUNACON_HomeNetorkUnText)).getText().toString().contains("HomeNet"));

        // Entering the password again: the hub joins the phone's network with it.
        main.findViewById(R.id.STPUNACON_ReEnterPasswordButton).performClick();
        frames(() -> shown(main) instanceof SetupWiFiPasswordFragment
                && "HomeNet".contentEquals(((TextView) main.findViewById(R.id.STPCURNW_HomeNetworkName)).getText()));
        ((EditText) main.findViewById(R.id.STPCURNW_PasswordEditText)).setText("correct horse");
        main.findViewById(R.id.STPCURNW_JoinButton).performClick();
        frames(() -> bench.hub.joinedNetwork() != null);
        assertEquals("HomeNet", bench.hub.joinedNetwork().get("ssid").getAsString());
        assertEquals("correct horse", lastJoinRequest().getAsJsonObject("data").get("password").getAsString());

        // The setup page, loaded when setup began, reports ready and answers the app's questions
        // about the hub: fast setup opens, and the new user's sign-in reaches the page with the
        // hub's address.
        CloudStandIn cloud = CloudTestSupport.startCloud();
        try {
            SetupWebView page = ((Session) app).getJavaScriptInterface().getWebView();
            frames(() -> shadowOf(page).getLastLoadedUrl() != null);
            pageSends(page, "{\"type\":\"notify\",\"event\":\"loaded\",\"err\":null,\"data\":{}}");
            FastSetupPageJobTest.pageAnswers(page, FastSetupPageJobTest.newHubAnswers(cloud), main::isFinishing);
            Intent toFastSetup = shadowOf(main).getNextStartedActivity();
            assertEquals(FastSetUpActivity.class.getName(), toFastSetup.getComponent().getClassName());
            FastSetUpActivity fastSetup = bench.open(Robolectric.buildActivity(FastSetUpActivity.class, toFastSetup)).get();
            Intent signIn = shadowOf(fastSetup).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
            // the sign-in runs the looper without moving the clock: frames no longer wait for it
            ShadowChoreographer.setPaused(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            FastSetupPageJobTest.newUserSignsIn(bench.open(Robolectric.buildActivity(LoginActivity.class, signIn)).get());
            frames(() -> shadowOf(page).getLastLoadedUrl().contains("home.signIn"));
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"hubIP\":\"127.0.0.1\""));
        } finally {
            cloud.stop();
        }
    }

    /**
     * Setup from the welcome screen finds a Harmony Express over Bluetooth: the express screen
     * opens, and its "Get the app", touched where it shows, opens the store's page of that app.
     */
    @Test
    public void expressHubFoundOffersItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        HarmonyMainActivity main = welcomeScreen();
        TabletJobs.tap(main.findViewById(R.id.WELCOME_Setup));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothDevice express = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(express).setName("HarmonyExpress Hub");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, express));
        frames(() -> shown(main) instanceof HarmonyExpressFragment);

        View getApp = main.findViewById(R.id.harmonyExpress_playStore);
        TabletJobs.touch(getApp);
        assertEquals("market://details?id=com.example.expressapp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The app's start on a phone with Bluetooth: the launcher screen opens the welcome screen. */
    private HarmonyMainActivity welcomeScreen() {
        // animation frames follow the clock: the welcome screen's buttons take clicks once its
        // animations have run
        ShadowChoreographer.setPaused(true);
        // a phone with Bluetooth: setup goes over it
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        SplashActivity splash = bench.open(Robolectric.buildActivity(SplashActivity.class, FirstStartJobTest.launcherIntent())).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HarmonyMainActivity main = bench.open(Robolectric.buildActivity(HarmonyMainActivity.class,
                shadowOf(splash).getNextStartedActivity())).get();
        frames(() -> main.findViewById(R.id.WELCOME_Setup).hasOnClickListeners());
        return main;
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

    /**
     * Runs the app frame by frame until the condition holds: with animation frames following the
     * clock, the main thread's messages wait for the next frame once a screen changes.
     */
    private static void frames(BooleanSupplier condition) {
        for (int frame = 0; !condition.getAsBoolean(); frame++) {
            if (frame > 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Fragment shown(HarmonyMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
    }

    /** A password with letters beyond ASCII reaches the hub whole over Bluetooth. */
    @Test
    public void passwordWithAccentedLettersReachesTheHubWhole() {
        SetupWiFiPasswordActivity network = bench.pairAndOpenNetworkScreen();
        TextView name = network.findViewById(R.id.STPCURNW_HomeNetworkName);
        HubBluetoothBench.waitFor(() -> "HomeNet".contentEquals(name.getText()));
        ((EditText) network.findViewById(R.id.STPCURNW_PasswordEditText)).setText("mot de passe d\u00e9j\u00e0 vu");
        network.findViewById(R.id.STPCURNW_JoinButton).performClick();
        HubBluetoothBench.waitFor(() -> lastJoinRequest() != null);
        assertEquals("mot de passe d\u00e9j\u00e0 vu", lastJoinRequest().getAsJsonObject("data").get("password").getAsString());
    }
}
