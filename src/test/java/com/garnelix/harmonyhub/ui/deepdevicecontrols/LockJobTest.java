package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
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
 * Home control job 3: the lock's screen unlocks and locks the front door by sliding; the hub
 * stand-in receives each change and the screen's lock status follows the hub's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobTest {

    private static final String LOCK = "lock-front-1";

    private HubStandIn standIn;
    private ActivityController<DeepDeviceContainerActivity> screen;

    @Before
    public void setUp() throws Exception {
        standIn = HubScreensSupport.connectPhone(null);
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen);
    }

    @Test
    public void unlockAndLockTheFrontDoor() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeepDeviceContainerActivity.class)
                .putExtra("pref:device_id", LOCK)
                .putExtra("pref:device_type", "Lock");
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, open).setup();
        DeepDeviceContainerActivity activity = screen.get();
        HubScreensSupport.await("the lock's screen", 5000, () -> activity.findViewById(R.id.seekBar) != null);
        IHCDevice lock = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(LOCK);
        HubScreensSupport.await("the lock's state", 5000, () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current);
        View image = activity.findViewById(R.id.DDC_LockImage);
        HubScreensSupport.await("the screen to show the door locked", 5000, () -> shows(image, R.drawable.locked_white));

        View slider = activity.findViewById(R.id.seekBar);
        slide(slider, slider.getWidth() - 5, 2);
        assertEquals(false, setState(1).get("locked").getAsBoolean());
        HubScreensSupport.await("the screen to show the door unlocked", 5000, () -> shows(image, R.drawable.unlocked_green));
        HubScreensSupport.await("the hub's report of the unlocked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && !lock.getState().optBoolean("locked"));

        slide(slider, 2, slider.getWidth() - 2);
        assertEquals(true, setState(2).get("locked").getAsBoolean());
        HubScreensSupport.await("the hub's report of the locked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && lock.getState().optBoolean("locked"));
        HubScreensSupport.await("the screen to show the door locked again", 5000, () -> shows(image, R.drawable.locked_white));
    }

    private static boolean shows(View image, int drawable) {
        return image.getBackground() != null && shadowOf(image.getBackground()).getCreatedFromResId() == drawable;
    }

    /** A long press on the slider, then a drag to the given point and release, as a finger does. */
    private static void slide(View slider, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The n-th lock change that the hub stand-in received. */
    private JsonObject setState(int n) throws Exception {
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("lock change " + n + " at the hub " + standIn.received(), 5000, () -> {
            int seen = 0;
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                if (r.cmd.endsWith("automation?setState") && state != null && state.has(LOCK) && ++seen == n) {
                    found[0] = state.getAsJsonObject(LOCK);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
