package com.garnelix.harmonyhub.ui.bluetooth;

import static com.garnelix.harmonyhub.common.CloudTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.IPDevicePairingJobTest;
import com.garnelix.harmonyhub.ui.StartHarmonyActivity;
import com.garnelix.harmonyhub.ui.StartStopActivityJobTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * Pairing a Bluetooth device through the hub (the hub stand-in's Bluetooth list), the hub
 * connected from the app's start with the cloud stand-in running. An activity started from the
 * home screen with a console that the hub reports as not paired opens its control screen and then
 * the pairing instructions, the device's page from the cloud; the console needs a PIN, so pairing
 * goes on to the PIN screen and, with its PIN, to the success screen. A device the hub cannot pair
 * ends on the failure screen once the pairing window is over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class BluetoothDevicePairingJobTest {

    private HubStandIn hub;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        // the hub's data with a game console (the Bluetooth list's, not yet paired) and an
        // activity that uses it
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonObject userConfig = config.getAsJsonObject("userConfig");
        userConfig.getAsJsonArray("device").add(JsonParser.parseString(userConfig.getAsJsonArray("device").get(0).toString()
                .replace("41000001", "41000005").replace("Living Room TV", "Game Console").replace("LT-55", "Playstation 3")));
        userConfig.getAsJsonArray("activity").add(JsonParser.parseString(userConfig.getAsJsonArray("activity").get(0).toString()
                .replace("31000001", "31000003").replace("Watch TV", "Play Game").replace("41000001", "41000005")));
        cloud = CloudTestSupport.startCloud();
        hub = HubStandIn.start(config);
        CloudTestSupport.connectFromTheStart();
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.closeAll(hub, cloud);
    }

    private static Intent pairing(Class<? extends Activity> screen, String deviceId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("key:BTDeviceModelNumber", "Playstation 3")
                .putExtra("key:BTDeviceID", deviceId);
    }

    /** The screen that the given one starts next, as the app starts it. */
    private static Intent next(Activity screen) throws Exception {
        HubJobs.await("the next screen", 20000, () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void consoleOfAStartingActivityPairsWithItsPin() throws Exception {
        HomeContainerActivity home = open(HomeContainerActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.ActivityListview);
        int game = StartStopActivityJobTest.rowOf(list, "Play Game");
        list.performItemClick(list.getAdapter().getView(game, null, list), game, 0);
        open(StartHarmonyActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        // The hub answers the start that the activity's console is to be paired (the app opens
        // the pairing instructions at once) and starts the activity; the start screen then hands
        // the console on to the control screen once its icon's zoom has run.
        Intent control = IPDevicePairingJobTest.next(ControlActivity.class);
        assertEquals("41000005", control.getStringExtra("key:BTDeviceID"));
        assertTrue(control.getBooleanExtra("key:BTDeviceAvailable", false));
        ControlActivity controls = open(ControlActivity.class, control);
        Intent toInstructions = next(controls);
        assertEquals(BluetoothPairingDynamicInstruction.class.getName(), toInstructions.getComponent().getClassName());

        BluetoothPairingDynamicInstruction instructions = open(BluetoothPairingDynamicInstruction.class, toInstructions);
        WebView page = instructions.findViewById(R.id.web_view);
        HubJobs.await("the device's instructions", 10000, () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // the device's page with the FAQ entry for this console in place of its marker
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("put it in pairing mode")
                && shown.contains("Playstation 3</h2><p>Hold the device's pairing button"));
        // the page has rendered, as a WebView reports it (Robolectric renders none)
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        HubScreensSupport.pageReadable(page);
        // and shows, in its room (Robolectric gives a WebView no size) above its Continue
        assertTrue(page.isShown());
        HubScreensSupport.shown((View) page.getParent());
        HubScreensSupport.shown(instructions.findViewById(R.id.BLE_inst_footer));
        Intent toPin = next(instructions);
        assertEquals(BluetoothPinRequestActivity.class.getName(), toPin.getComponent().getClassName());
        BluetoothPinRequestActivity pin = open(BluetoothPinRequestActivity.class, toPin);
        EditText field = pin.findViewById(R.id.BTPIN_EditText);
        field.setText("0000");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        HubJobs.await("the PIN at the hub", 5000, () -> hub.received().stream()
                .anyMatch(r -> r.cmd.endsWith("bluetoothPairing") && r.params.has("pin")));

        BluetoothPairingActivity retry = open(BluetoothPairingActivity.class, next(pin));
        Intent toSuccess = next(retry);
        assertEquals(BluetoothPairingSuccessfulActivity.class.getName(), toSuccess.getComponent().getClassName());
        BluetoothPairingSuccessfulActivity success =
                open(BluetoothPairingSuccessfulActivity.class, toSuccess);
        String info = ((TextView) success.findViewById(R.id.BTPAIRSUCCESS_Info)).getText().toString();
        assertTrue(info, info.contains(success.getString(R.string.BTPS3_Title)));
    }

    @Test
    public void deviceTheHubCannotPairEndsOnTheFailureScreen() throws Exception {
        BluetoothPairingActivity pair = open(BluetoothPairingActivity.class,
                pairing(BluetoothPairingActivity.class, "41000009"));
        assertNotNull(hub.awaitRequest("bluetoothPairing", 5000));
        // The app keeps retrying within its pairing window; past it, the next failure is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Intent toFailure = next(pair);
        assertEquals(BluetoothPairingUnsuccessfulActivity.class.getName(), toFailure.getComponent().getClassName());
        BluetoothPairingUnsuccessfulActivity failure =
                open(BluetoothPairingUnsuccessfulActivity.class, toFailure);
        String info = ((TextView) failure.findViewById(R.id.BTPAIRUNSUCCESS_Info)).getText().toString();
        assertTrue(info, info.contains(failure.getString(R.string.BTPS3_Title)));
    }
}
