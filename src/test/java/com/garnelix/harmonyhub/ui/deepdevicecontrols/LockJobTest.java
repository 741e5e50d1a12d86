package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
 * The lock's screen, opened from its row in the phone's devices tab, locks
 * and unlocks the front door by sliding, and so does a slide on its row; the hub stand-in receives
 * each change and the screen's lock status follows the hub's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobTest {

    /**
     * The lock's device id, shared by the group's deviceIds, the starting state, the config
     * manager lookup and the setState filter.
     */
    private static final String LOCK = "lock-front-1";

    private HubStandIn standIn;
    private ActivityController<HomeContainerActivity> home;
    private ActivityController<DeepDeviceContainerActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The phone's devices tab lists locks under the hub's automatic group of locks.
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // The group JSON is built by joining strings around LOCK, so its only device is the same
        // id the test looks up, and its name is the row label the test clicks.
        config.getAsJsonObject("haConfig").getAsJsonObject("groups").add("all-locks-group", JsonParser.parseString(
                "{\"name\": \"Locks\", \"deviceIds\": [\"" + LOCK + "\"], \"sceneIds\": [], \"auto\": true}"));
        // Starting unlocked means the first image the screen shows must be unlocked_green, and a
        // slide to the right end must lock the door.
        config.getAsJsonObject("automationState").getAsJsonObject(LOCK).addProperty("locked", false);
        standIn = HubScreensSupport.connectPhone(config);
        HomeJobs.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, home);
    }

    @Test
    public void lockAndUnlockTheFrontDoor() throws Exception {
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        HomeJobs.deviceRow(home.get(), "Locks").performClick();
        // The Locks row is clicked first, so the Front Door entry that openDevice looks for
        // belongs to that group.
        screen = HomeJobs.openDevice(home.get(), "Front Door");
        DeepDeviceContainerActivity activity = screen.get();
        HubScreensSupport.await("the lock's screen", 5000, () -> activity.findViewById(R.id.seekBar) != null);
        IHCDevice lock = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager()
                .getHCDeviceFromId(LOCK);
        // Current means the hub's reply to the screen's state request is in, so the image checked
        // next reflects the configured unlocked state.
        HubScreensSupport.await("the lock's state", 5000, () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current);
        View image = activity.findViewById(R.id.DDC_LockImage);
        HubScreensSupport.await("the screen to show the door unlocked", 5000, () -> shows(image, R.drawable.unlocked_green));
        // The title bar's top is recorded before any slide so that it can be compared after both
        // slides.
        int titleTop = HubScreensSupport.shown(activity.findViewById(R.id.title_bar)).top;

        View slider = activity.findViewById(R.id.seekBar);
        // From 2 px in to 2 px short of the right end, a full slide toward the locked side.
        HubScreensSupport.slide(activity, slider, 2, slider.getWidth() - 2);
        assertEquals(true, setState(1).get("locked").getAsBoolean());
        // The hub's report is awaited before the image, so the locked image is checked only after
        // the locked state has come back from the hub.
        HubScreensSupport.await("the hub's report of the locked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && lock.getState().optBoolean("locked"));
        HubScreensSupport.await("the screen to show the door locked", 5000, () -> shows(image, R.drawable.locked_white));

        // Starts 5 px from the right end and ends 2 px in, reversing the first slide; the
        // resulting command is the second lock change.
        HubScreensSupport.slide(activity, slider, slider.getWidth() - 5, 2);
        assertEquals(false, setState(2).get("locked").getAsBoolean());
        HubScreensSupport.await("the screen to show the door unlocked again", 5000, () -> shows(image, R.drawable.unlocked_green));
        HubScreensSupport.await("the hub's report of the unlocked door", 5000,
                () -> lock.getDeviceStatus() == IDevice.DeviceStatus.Current && !lock.getState().optBoolean("locked"));
        // the slide bar, back in its place, leaves the title bar at the top
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Runs after 200 ms of main-looper time has been let through, so that anything pending on
        // the looper has run before the title bar's top is compared.
        assertEquals(titleTop, HubScreensSupport.shown(activity.findViewById(R.id.title_bar)).top);

        // back in the devices tab, a slide to the right end of the lock's row locks the door
        screen.close();
        // Cleared after its close, so the screen controller that tearDown receives is null rather
        // than one that is already closed.
        screen = null;
        View row = HomeJobs.deviceRow(home.get(), "Front Door");
        // Uses the same 2 px margins as the screen's locking slide; setState(3) applies because
        // the count covers every lock command since the test began.
        HubScreensSupport.slide(home.get(), row, 2, row.getWidth() - 2);
        assertEquals(true, setState(3).get("locked").getAsBoolean());
    }

    private static boolean shows(View image, int drawable) {
        // Compares the resource id the background drawable was created from; returns false while
        // there is no background, so the await keeps polling.
        return image.getBackground() != null && shadowOf(image.getBackground()).getCreatedFromResId() == drawable;
    }

    /** The n-th lock change that the hub stand-in received. */
    private JsonObject setState(int n) throws Exception {
        // A one-element array lets the lambda record the match, since a lambda can only capture
        // effectively final locals.
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("lock change " + n + " at the hub " + standIn.received(), 5000, () -> {
            // Restarts at zero on each poll, so each pass recounts the whole received list from
            // the start. For example, with lock, light and lock commands received, n = 2 selects
            // the third entry.
            int seen = 0;
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                // Because && short-circuits, ++seen runs only for setState commands that carry the
                // lock, so commands for other devices don't count.
                if (r.cmd.endsWith("automation?setState") && state != null && state.has(LOCK) && ++seen == n) {
                    found[0] = state.getAsJsonObject(LOCK);
                }
            }
            // Returns false until the n-th lock command is present, and HubJobs.await keeps
            // waiting up to 5000 ms; its description embeds the received list for the failure
            // message.
            return found[0] != null;
        });
        return found[0];
    }
}
