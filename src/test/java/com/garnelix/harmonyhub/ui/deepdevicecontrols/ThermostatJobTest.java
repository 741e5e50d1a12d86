package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HomeJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The thermostat's and the water heater's screens, opened from their rows in the
 * phone's devices tab, show their mode as the hub reports it, set the set point by a drag on the dial
 * (between the dial's ends; past its top it stops at the dial's highest temperature) and change the
 * mode; the hub stand-in receives each change.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobTest {

    private static final String THERMOSTAT = "nest-thermo-1";
    private static final String WATER_HEATER = "heater-1";

    private HubStandIn standIn;
    private ActivityController<HomeContainerActivity> home;
    private ActivityController<DeepDeviceContainerActivity> screen;

    @Before
    public void setUp() throws Exception {
        standIn = HubScreensSupport.connectPhone(null);
        HomeJobs.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, home);
    }

    @Test
    public void raiseTheSetPointAndChangeTheMode() throws Exception {
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        screen = HomeJobs.openDevice(home.get(), "Hallway Thermostat");
        DeepDeviceContainerActivity activity = screen.get();
        IHCDevice thermostat = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(THERMOSTAT);
        HubScreensSupport.await("the thermostat's state", 5000, () -> thermostat.getDeviceStatus() == IDevice.DeviceStatus.Current);
        View modeSegment = activity.findViewById(R.id.segmentbar).findViewWithTag(1);
        TextView mode = modeSegment.findViewById(R.id.segment_state);
        HubScreensSupport.await("the screen to show the heating mode", 5000, () -> "heat".contentEquals(mode.getText()));

        // a drag on the dial where the screen shows it, up to the dial's middle: the set point halfway
        // between the dial's ends, 50 F and 90 F, is 70 F (the device's temperatures are Celsius)
        Rect dial = HubScreensSupport.shown(activity.findViewById(R.id.temp_control));
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.exactCenterX(), dial.bottom - dial.height() / 4f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, dial.exactCenterX(), dial.exactCenterY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, dial.exactCenterX(), dial.exactCenterY(), 0));
        assertEquals((70 - 32) * 5 / 9f, setState(THERMOSTAT, "heatTargetTemp", 1).get("heatTargetTemp").getAsFloat(), 0.01);

        // the mode picker: cool
        modeSegment.performClick();
        HubScreensSupport.await("the mode picker", 5000, () -> activity.findViewById(R.id.options) != null);
        option(activity, "cool").performClick();
        assertEquals("cool", setState(THERMOSTAT, "mode", 1).get("mode").getAsString());
        HubScreensSupport.await("the hub's report of the cooling mode", 5000,
                () -> thermostat.getDeviceStatus() == IDevice.DeviceStatus.Current && "cool".equals(thermostat.getString("mode", "")));
        HubScreensSupport.await("the screen to show the cooling mode", 5000, () -> "cool".contentEquals(mode.getText()));
    }

    @Test
    public void raiseTheWaterTemperatureAndChangeTheMode() throws Exception {
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        screen = HomeJobs.openDevice(home.get(), "Water Heater");
        IHCDevice heater = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(WATER_HEATER);
        DeepDeviceContainerActivity activity = screen.get();
        View segments = activity.findViewById(R.id.segmentbar);
        TextView mode = segments.findViewWithTag(1).findViewById(R.id.segment_state);
        HubScreensSupport.await("the screen to show the heat pump mode", 5000, () -> "heatPumpOnly".contentEquals(mode.getText()));
        assertEquals("off", ((TextView) segments.findViewWithTag(2).findViewById(R.id.segment_state)).getText().toString());

        // a drag up past the top of the dial stops at the device's highest temperature, 60 C (140 F)
        dragPastTheTop(activity.findViewById(R.id.temp_control), MotionEvent.ACTION_UP);
        assertEquals(60, setState(WATER_HEATER, "heatTargetTemp", 1).get("heatTargetTemp").getAsFloat(), 0.01);

        segments.findViewWithTag(1).performClick();
        HubScreensSupport.await("the mode picker", 5000, () -> activity.findViewById(R.id.options) != null);
        option(activity, activity.getString(R.string.WATERHEATER_MODE_EnergySaver)).performClick();
        assertEquals("energySaver", setState(WATER_HEATER, "mode", 1).get("mode").getAsString());
        HubScreensSupport.await("the hub's report of the energy saver mode", 5000,
                () -> heater.getDeviceStatus() == IDevice.DeviceStatus.Current && "energySaver".equals(heater.getString("mode", "")));
        assertEquals("energySaver", mode.getText().toString());
    }

    /** The picker's option with the given text. */
    private static Button option(DeepDeviceContainerActivity activity, String text) {
        for (int id : new int[] {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five}) {
            Button button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    /** The n-th change of the given key that the hub stand-in received for the device. */
    private JsonObject setState(String device, String key, int n) throws Exception {
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("change " + n + " of " + key + " at the hub " + standIn.received(), 5000, () -> {
            int seen = 0;
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                if (r.cmd.endsWith("automation?setState") && state != null && state.has(device)
                        && state.getAsJsonObject(device).has(key) && ++seen == n) {
                    found[0] = state.getAsJsonObject(device);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A drag on the water heater's dial that ends in a cancel (a parent takes the gesture) still sets the temperature. */
    @Test
    public void aCancelledDragOnTheWaterHeaterSetsTheTemperature() throws Exception {
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        screen = HomeJobs.openDevice(home.get(), "Water Heater");
        DeepDeviceContainerActivity activity = screen.get();
        TextView mode = activity.findViewById(R.id.segmentbar).findViewWithTag(1).findViewById(R.id.segment_state);
        HubScreensSupport.await("the screen to show the heat pump mode", 5000, () -> "heatPumpOnly".contentEquals(mode.getText()));

        dragPastTheTop(activity.findViewById(R.id.temp_control), MotionEvent.ACTION_CANCEL);
        assertEquals(60, setState(WATER_HEATER, "heatTargetTemp", 1).get("heatTargetTemp").getAsFloat(), 0.01);
    }

    /** A finger on the middle of the dial, drawn up past its top; the gesture ends with endAction. */
    private static void dragPastTheTop(View dial, int endAction) {
        long t = SystemClock.uptimeMillis();
        float x = dial.getWidth() / 2f;
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, dial.getHeight() / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, -200, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, endAction, x, -200, 0));
    }
}
