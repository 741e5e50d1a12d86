package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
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
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HomeJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
 * Home control job 3: the lock's screen, opened from its row in the phone's devices tab, unlocks
 * and locks the front door by sliding; the hub stand-in receives each change and the screen's lock
 * status follows the hub's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobTest {

    private static final String LOCK = "lock-front-1";

    private HubStandIn standIn;
    private ActivityController<HomeContainerActivity> home;
    private ActivityController<DeepDeviceContainerActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The phone's devices tab lists locks under the hub's automatic group of locks.
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.getAsJsonObject("haConfig").getAsJsonObject("groups").add("all-locks-group", JsonParser.parseString(
                "{\"name\": \"Locks\", \"deviceIds\": [\"" + LOCK + "\"], \"sceneIds\": [], \"auto\": true}"));
        standIn = HubScreensSupport.connectPhone(config);
        HomeJobs.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, home);
    }

    @Test
    public void unlockAndLockTheFrontDoor() throws Exception {
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeJobs.deviceRow(home.get(), "Locks").performClick();
        screen = HomeJobs.openDevice(home.get(), "Front Door");
        DeepDeviceContainerActivity activity = screen.get();
        HubScreensSupport.await("the lock's screen", 5000, () -> activity.findViewById(R.id.seekBar) != null);
        IHCDevice lock = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(LOCK);
        HubScreensSupport.await("the lock's state", 5000, () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current);
        View image = activity.findViewById(R.id.DDC_LockImage);
        HubScreensSupport.await("the screen to show the door locked", 5000, () -> shows(image, R.drawable.locked_white));

        View slider = activity.findViewById(R.id.seekBar);
        slide(activity, slider, slider.getWidth() - 5, 2);
        assertEquals(false, setState(1).get("locked").getAsBoolean());
        HubScreensSupport.await("the screen to show the door unlocked", 5000, () -> shows(image, R.drawable.unlocked_green));
        HubScreensSupport.await("the hub's report of the unlocked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && !lock.getState().optBoolean("locked"));

        slide(activity, slider, 2, slider.getWidth() - 2);
        assertEquals(true, setState(2).get("locked").getAsBoolean());
        HubScreensSupport.await("the hub's report of the locked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && lock.getState().optBoolean("locked"));
        HubScreensSupport.await("the screen to show the door locked again", 5000, () -> shows(image, R.drawable.locked_white));
    }

    private static boolean shows(View image, int drawable) {
        return image.getBackground() != null && shadowOf(image.getBackground()).getCreatedFromResId() == drawable;
    }

    /**
     * A long press on the slider where the screen shows it, then a drag to the given point (from the
     * slider's left) and release, as a finger does.
     */
    private static void slide(Activity activity, View slider, float from, float to) {
        // A moment first, as between two slides: 100 ms after a slide the slider puts itself back
        // in its parent (SeekAnim.onEnd).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Rect bar = HubScreensSupport.shown(slider);
        long t = SystemClock.uptimeMillis();
        float y = bar.exactCenterY();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.left + from, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.left + (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, bar.left + to, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, bar.left + to, y, 0));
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
