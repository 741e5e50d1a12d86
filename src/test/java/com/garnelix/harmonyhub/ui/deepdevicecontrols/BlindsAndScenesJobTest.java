package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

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
 * Home control job 4: the blind's screen opens the blind by dragging its handle to the top, and
 * the light scenes' and the covering scenes' screens (opened by the scene icon of the lights' and
 * the blinds' rows) run a scene; the hub
 * stand-in receives each and the app's devices take the states the hub reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BlindsAndScenesJobTest {

    private static final String BLIND = "blind-1";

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
    public void openTheBlind() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeepDeviceContainerActivity.class)
                .putExtra("pref:device_id", BLIND)
                .putExtra("pref:device_type", "Covering")
                .putExtra("pref:parent_id", "group-blinds");
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, open).setup();
        DeepDeviceContainerActivity activity = screen.get();
        IHCDevice blind = device(BLIND);
        HubScreensSupport.await("the blind's state", 5000, () -> blind.getDeviceStatus() == IDevice.DeviceStatus.Current);

        // the handle is the last row of the blind; a drag up as far as it goes, then release
        ViewGroup slats = activity.findViewById(R.id.blinds);
        View handle = slats.getChildAt(slats.getChildCount() - 1);
        float screenY = activity.getResources().getDisplayMetrics().heightPixels / 2f;
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(at(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, screenY, 0), 0));
        handle.dispatchTouchEvent(at(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, screenY, 0), -5000));
        handle.dispatchTouchEvent(at(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, screenY, 0), 0));
        int position = setState(BLIND).get("position").getAsInt();
        assertTrue("the blind goes up: " + position, position > 100);
        HubScreensSupport.await("the hub's report of the blind's position", 5000,
                () -> blind.getDeviceStatus() == IDevice.DeviceStatus.Current && blind.getString("position", "").equals(String.valueOf(position)));
    }

    @Test
    public void runALightScene() throws Exception {
        HomeJobs.signedIn();
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        TabletJobs.tap(HomeJobs.deviceRow(home.get(), "Lights").findViewById(R.id.scene_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        DeepDeviceContainerActivity activity = screen.get();
        ListView scenes = activity.findViewById(R.id.scenes_listview);
        HubScreensSupport.await("the scene list", 5000, () -> scenes.getAdapter() != null && scenes.getCount() > 1);
        scenes.performItemClick(scenes.getChildAt(0), 0, scenes.getItemIdAtPosition(0));

        HubStandIn.Received run = standIn.awaitRequest("activityengine?runactivity", 5000);
        assertEquals("scene-relax", run.params.get("activityId").getAsString());
        IHCDevice light = device("hue-light-1");
        HubScreensSupport.await("the hub's report of the scene's light state", 5000,
                () -> light.getState().optBoolean("on") && light.getState().optInt("brightness") == 60);
    }

    @Test
    public void runACoveringScene() throws Exception {
        HomeJobs.signedIn();
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        TabletJobs.tap(HomeJobs.deviceRow(home.get(), "Blinds").findViewById(R.id.scene_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        ListView scenes = screen.get().findViewById(R.id.scenes_listview);
        HubScreensSupport.await("the covering scene list", 5000, () -> scenes.getAdapter() != null && scenes.getChildCount() > 1);
        HubScreensSupport.shown(scenes.getChildAt(1));
        TabletJobs.tap(scenes.getChildAt(1));

        HubStandIn.Received run = standIn.awaitRequest("activityengine?runactivity", 5000);
        assertEquals("scene-blinds-open", run.params.get("activityId").getAsString());
        IHCDevice blind = device(BLIND);
        HubScreensSupport.await("the hub's report of the scene's blind position", 5000,
                () -> blind.getString("position", "").equals("255"));
    }

    private static IHCDevice device(String id) {
        return ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager().getHCDeviceFromId(id);
    }

    /** A touch at a point on the screen that is the given distance from the view's own top. */
    private static MotionEvent at(MotionEvent event, float y) {
        event.offsetLocation(0, y - event.getY());
        return event;
    }

    /** The change that the hub stand-in received for the device. */
    private JsonObject setState(String id) throws Exception {
        JsonObject[] found = new JsonObject[1];
        HubJobs.await("a change of " + id + " at the hub " + standIn.received(), 5000, () -> {
            for (HubStandIn.Received r : standIn.received()) {
                JsonObject state = r.params.getAsJsonObject("state");
                if (r.cmd.endsWith("automation?setState") && state != null && state.has(id)) {
                    found[0] = state.getAsJsonObject(id);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
