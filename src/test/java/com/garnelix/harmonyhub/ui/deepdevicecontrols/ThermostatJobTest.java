package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
 * Home control job 2: the thermostat's screen shows its mode as the hub reports it, raises the
 * heating set point (a drag past the top of the dial stops at the dial's highest temperature)
 * and changes the mode; the hub stand-in receives each change.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobTest {

    private static final String THERMOSTAT = "nest-thermo-1";

    private HubStandIn standIn;
    private ActivityController<DeepDeviceContainerActivity> screen;

    @Before
    public void setUp() throws Exception {
        standIn = HubStandIn.start();
        HubScreensSupport.bindHarmonyService();
        Session session = (Session) RuntimeEnvironment.getApplication();
        session.setPhoneType(false);
        session.setActiveHub(HubJobs.connect(HubJobs.discover()));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        HubScreensSupport.stopDiscovery();
        standIn.stop();
    }

    @Test
    public void raiseTheSetPointAndChangeTheMode() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeepDeviceContainerActivity.class)
                .putExtra("pref:device_id", THERMOSTAT)
                .putExtra("pref:device_type", "Thermostat");
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, open).setup();
        DeepDeviceContainerActivity activity = screen.get();
        IHCDevice thermostat = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(THERMOSTAT);
        HubScreensSupport.await("the thermostat's state", 5000, () -> thermostat.getDeviceStatus() == IDevice.DeviceStatus.Current);
        View modeSegment = activity.findViewById(R.id.segmentbar).findViewWithTag(1);
        TextView mode = modeSegment.findViewById(R.id.segment_state);
        HubScreensSupport.await("the screen to show the heating mode", 5000, () -> "heat".contentEquals(mode.getText()));

        // a drag up past the top of the dial: the set point stops at the dial's top, 90 F (the
        // device's temperatures are Celsius)
        View dial = activity.findViewById(R.id.temp_control);
        long t = SystemClock.uptimeMillis();
        float x = dial.getWidth() / 2f;
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, dial.getHeight() / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, -200, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, -200, 0));
        assertEquals((90 - 32) * 5 / 9f, setState("heatTargetTemp", 1).get("heatTargetTemp").getAsFloat(), 0.01);

        // the mode picker: cool
        modeSegment.performClick();
        HubScreensSupport.await("the mode picker", 5000, () -> activity.findViewById(R.id.options) != null);
        Button cool = null;
        for (int id : new int[] {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five}) {
            Button b = activity.findViewById(id);
            if ("cool".contentEquals(b.getText())) {
                cool = b;
            }
        }
        assertTrue("cool is offered", cool != null);
        cool.performClick();
        assertEquals("cool", setState("mode", 1).get("mode").getAsString());
        HubScreensSupport.await("the hub's report of the cooling mode", 5000,
                () -> thermostat.getDeviceStatus() == IDevice.DeviceStatus.Current && "cool".equals(thermostat.getString("mode", "")));
        HubScreensSupport.await("the screen to show the cooling mode", 5000, () -> "cool".contentEquals(mode.getText()));
    }

    /** The n-th change of the given key that the hub stand-in received for the thermostat. */
    private JsonObject setState(String key, int n) throws Exception {
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("change " + n + " of " + key + " at the hub " + standIn.received(), 5000, () -> {
            int seen = 0;
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                if (r.cmd.endsWith("automation?setState") && state != null && state.has(THERMOSTAT)
                        && state.getAsJsonObject(THERMOSTAT).has(key) && ++seen == n) {
                    found[0] = state.getAsJsonObject(THERMOSTAT);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
