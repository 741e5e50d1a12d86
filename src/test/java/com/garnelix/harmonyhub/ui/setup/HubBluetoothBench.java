package com.garnelix.harmonyhub.ui.setup;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hubstandin.HubBluetoothSide;

/**
 * The radio between the phone and the hub stand-in's Bluetooth side, on Robolectric's Bluetooth
 * shadows: the adapter is on, the discovery finds the hub, and once the app has opened its socket
 * the hub side serves it. Also sets the phone's Wi-Fi SSID.
 */
public final class HubBluetoothBench {

    static final String HUB_ADDRESS = "00:11:22:33:44:55";

    public final HubBluetoothSide hub;
    /** The screens opened here; they end on close, which takes back their SDK observers. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public HubBluetoothBench() throws IOException {
        this(null);
    }

    /** @param hubAddress the address the hub gets on the network it joins; null for the data file's */
    HubBluetoothBench(String hubAddress) throws IOException {
        this(hubAddress, null);
    }

    /** @param onNetwork the network the hub is on already (a hub set up before); null for none */
    public HubBluetoothBench(String hubAddress, String onNetwork) throws IOException {
        PendingEvents.dropAll();
        JsonObject identity = new JsonObject();
        identity.addProperty("uuid", "5f2c0a5e-0b1d-4c3e-9a7f-000000000001");
        identity.addProperty("accountId", "2001");
        identity.addProperty("email", "owner@example.com");
        JsonObject data = HubBluetoothSide.loadData(HubBluetoothSide.DEFAULT_DATA);
        if (hubAddress != null) {
            data.addProperty("ipAddress", hubAddress);
        }
        if (onNetwork != null) {
            data.addProperty("onNetwork", onNetwork);
        }
        hub = new HubBluetoothSide(identity, data);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The phone drops its Bluetooth link (the app keeps it in statics) and the hub stops serving. */
    public void close() {
        screens.forEach(ActivityController::close);
        BluetoothManager.unPair();
        BluetoothManager.close();
        hub.stop();
    }

    public static void phoneOnWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The discovery that the app started finds the hub, and the hub serves the app's socket. */
    public void hubFound() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HUB_ADDRESS);
        shadowOf(device).setName("HarmonyHub");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(() -> BluetoothManager.getBluetoothSocket() != null
                && BluetoothManager.getBluetoothSocket().isConnected());
        ShadowBluetoothSocket socket = shadowOf(BluetoothManager.getBluetoothSocket());
        hub.serve(socket.getOutputStreamSink(), new ToApp(socket));
    }

    /**
     * The steps screen pairs with the hub, reads its UID and networks, and opens the network
     * screen; that screen is started from the intent the steps screen gave.
     */
    SetupWiFiPasswordActivity pairAndOpenNetworkScreen() {
        ActivityController<SetupBTPairingActivity> steps =
                open(Robolectric.buildActivity(SetupBTPairingActivity.class));
        ListView stepList = steps.get().findViewById(R.id.stepList);
        if (stepList.getAdapter().getCount() != 2) {
            throw new AssertionError("steps: " + stepList.getAdapter().getCount());
        }
        hubFound();
        waitFor(() -> shadowOf(steps.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(steps.get()).getNextStartedActivity();
        if (!SetupWiFiPasswordActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("next: " + next);
        }
        return open(Robolectric.buildActivity(SetupWiFiPasswordActivity.class, next)).get();
    }

    /** Opens a screen as Android does; it ends on close. */
    <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup();
    }

    /** Runs the main looper until the condition holds (the app's Bluetooth requests run on threads). */
    public static void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The hub's replies into the socket. A pipe refuses writes once its last reading thread has
     * ended ("Read end dead"), and the app reads each reply on a new thread; the reader is reset
     * before each reply, as a radio link has no reading thread.
     */
    private static final class ToApp extends OutputStream {
        private final OutputStream feeder;
        private final PipedInputStream appSide;

        ToApp(ShadowBluetoothSocket socket) {
            feeder = socket.getInputStreamFeeder();
            try {
                appSide = (PipedInputStream) BluetoothManager.getBluetoothSocket().getInputStream();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        private void clearReader() {
            try {
                Field readSide = PipedInputStream.class.getDeclaredField("readSide");
                readSide.setAccessible(true);
                readSide.set(appSide, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void write(int b) throws IOException {
            clearReader();
            feeder.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            clearReader();
            feeder.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            feeder.flush();
        }
    }
}
