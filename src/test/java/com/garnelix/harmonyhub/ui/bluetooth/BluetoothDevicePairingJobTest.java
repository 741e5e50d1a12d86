package com.garnelix.harmonyhub.ui.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.notification.HarmonyService;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hubstandin.HubStandIn;

/**
 * Job: pairing a Bluetooth device through the hub (the hub stand-in's Bluetooth list). A console
 * that needs a PIN goes from the pairing screen to the PIN screen and, with its PIN, to the
 * success screen; the connecting screen then pairs it and closes. A device the hub cannot pair
 * ends on the failure screen once the pairing window is over.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicePairingJobTest {

    private HubStandIn hub;
    /** The screens opened; they end after each test, which takes back their SDK observers. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        hub = HubStandIn.start();
        // The app binds its notification service once connected; Robolectric hands out its binder.
        HarmonyService service = Robolectric.setupService(HarmonyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HarmonyService.class), service.onBind(null));
        HubScreensSupport.connectActive();
    }

    @After
    public void tearDown() {
        screens.forEach(ActivityController::close);
        hub.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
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
    public void consolePairsWithItsPin() throws Exception {
        BluetoothPairingActivity pair = open(BluetoothPairingActivity.class,
                pairing(BluetoothPairingActivity.class, "41000005"));
        Intent toPin = next(pair);
        assertEquals(BluetoothPinRequestActivity.class.getName(), toPin.getComponent().getClassName());

        BluetoothPinRequestActivity pin = open(BluetoothPinRequestActivity.class, toPin);
        EditText field = pin.findViewById(R.id.BTPIN_EditText);
        field.setText("0000");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        HubJobs.await("the PIN at the hub", 5000, () -> hub.received().stream()
                .anyMatch(r -> r.cmd.endsWith("bluetoothPairing") && r.params.has("pin")));
        Intent again = next(pin);
        // The first pairing screen asked twice (on create and on resume); the answer to its
        // second attempt reaches it too, then it ends as Android ends a finished screen.
        next(pair);
        screens.remove(0).close();

        BluetoothPairingActivity retry = open(BluetoothPairingActivity.class, again);
        Intent toSuccess = next(retry);
        assertEquals(BluetoothPairingSuccessfulActivity.class.getName(), toSuccess.getComponent().getClassName());
        BluetoothPairingSuccessfulActivity success =
                open(BluetoothPairingSuccessfulActivity.class, toSuccess);
        String info = ((TextView) success.findViewById(R.id.BTPAIRSUCCESS_Info)).getText().toString();
        assertTrue(info, info.contains(success.getString(R.string.BTPS3_Title)));

        BluetoothConnectingActivity connecting = open(BluetoothConnectingActivity.class,
                pairing(BluetoothConnectingActivity.class, "41000005"));
        assertTrue(((TextView) connecting.findViewById(R.id.BTCONN_InfoOne)).getText().toString()
                .contains(connecting.getString(R.string.BTPS3_Title)));
        HubJobs.await("the connecting screen to close", 20000, connecting::isFinishing);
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
