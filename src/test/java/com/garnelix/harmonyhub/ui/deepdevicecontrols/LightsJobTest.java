package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HomeJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The light's screen (opened as the devices list opens it) turns the light on,
 * sets its brightness and its colour; the hub stand-in receives each change and the screen shows
 * the state the hub reports. The lamp's row in the devices tab switches it and sets its brightness.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsJobTest {

    private HubStandIn standIn;
    private ActivityController<DeepDeviceContainerActivity> screen;
    private ActivityController<HomeContainerActivity> home;

    @Before
    public void setUp() throws Exception {
        standIn = HubScreensSupport.connectPhone(null);
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, home);
    }

    @Test
    public void turnOnDimAndColourTheLight() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeepDeviceContainerActivity.class)
                .putExtra("pref:device_id", "hue-light-1")
                .putExtra("pref:device_type", "Light")
                .putExtra("pref:parent_id", "group-lights");
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, open).setup();
        DeepDeviceContainerActivity activity = screen.get();
        HubScreensSupport.await("the light's screen", 5000, () -> activity.findViewById(R.id.light_PowerLayout) != null);

        // the screen asks the hub for the light's state; it shows it once the reply is in
        IHCDevice light = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId("hue-light-1");
        HubScreensSupport.await("the light's state", 5000, () -> light.getDeviceStatus() == IDevice.DeviceStatus.Current);

        // on
        View power = activity.findViewById(R.id.light_PowerLayout);
        power.performClick();
        JsonObject on = setState("on");
        assertEquals(true, on.get("on").getAsBoolean());
        int green = activity.getResources().getColor(R.color.device_text_green);
        HubScreensSupport.await("the screen to show the light on", 5000,
                () -> ((ColorDrawable) power.getBackground()).getColor() == green);

        // brightness: a touch released half way along the slider
        View slider = activity.findViewById(R.id.light_BrightnessControl);
        assertTrue("the slider is laid out", slider.getMeasuredWidth() > 0);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getMeasuredWidth() / 2f, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slider.getMeasuredWidth() / 2f, 5, 0));
        JsonObject dim = setState("brightness");
        assertEquals(127, dim.get("brightness").getAsInt(), 1);

        // colour: a touch released on the colour page
        View page = activity.findViewById(R.id.DDC_ColorSectorView);
        float x = page.getMeasuredWidth() / 2f;
        float y = page.getMeasuredHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        JsonObject colour = setState("color").getAsJsonObject("color");
        assertEquals("xy", colour.get("mode").getAsString());
        assertTrue(colour.getAsJsonObject("xy").has("x"));
    }

    @Test
    public void switchAndDimTheLampFromItsRow() throws Exception {
        HomeJobs.signedIn();
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeJobs.deviceRow(home.get(), "Lights").performClick();
        // a tap on the lamp's icon in its row switches it on
        TabletJobs.tap(HomeJobs.deviceRow(home.get(), "Floor Lamp").findViewById(R.id.left_coulmn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertEquals(true, setState("on").get("on").getAsBoolean());

        // a long press on the row, then a slide: the brightness where the finger lifts, 3/4 along
        View row = HomeJobs.deviceRow(home.get(), "Floor Lamp");
        HubScreensSupport.slide(home.get(), row, 10, row.getWidth() * 3 / 4);
        assertEquals(250 * 3 / 4, setState("brightness").get("brightness").getAsInt());
    }

    /** The light's state change that the hub stand-in received with the given key. */
    private JsonObject setState(String key) throws Exception {
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("the hub to receive the light's " + key + " " + standIn.received(), 5000, () -> {
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                if (r.cmd.endsWith("automation?setState") && state != null && state.has("hue-light-1")
                        && state.getAsJsonObject("hue-light-1").has(key)) {
                    found[0] = state.getAsJsonObject("hue-light-1");
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
