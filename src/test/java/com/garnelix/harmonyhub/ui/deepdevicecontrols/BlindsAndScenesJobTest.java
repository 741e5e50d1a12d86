package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

/**
 * The blind's screen opens the blind by dragging its handle to the top, and
 * the light scenes' and the covering scenes' screens (opened by the scene icon of the lights' and
 * the blinds' rows) run a scene; the hub stand-in receives each and the app's devices take the
 * states the hub reports. The scenes' rearrange mode moves a scene by its handle; its close button
 * ends it, the back button the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BlindsAndScenesJobTest {

    private static final String BLIND = "blind-1";

    private HubStandIn standIn;
    private ActivityController<DeepDeviceContainerActivity> screen;
    private ActivityController<HomeContainerActivity> home;

    @Before
    public void setUp() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // the blind starts closed: its handle is at the bottom of the screen
        config.getAsJsonObject("automationState").getAsJsonObject(BLIND).addProperty("position", 0);
        standIn = HubScreensSupport.connectPhone(config);
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, home);
    }

    @Test
    public void openTheBlind() throws Exception {
        DeepDeviceContainerActivity activity = openTheBlindsScreen();
        IHCDevice blind = device(BLIND);

        // the handle is the last row of the blind: a finger on it where it shows, drawn up to just
        // below the title bar and the top row, then lifted
        ViewGroup slats = activity.findViewById(R.id.blinds);
        Rect handle = HubScreensSupport.shown(slats.getChildAt(slats.getChildCount() - 1));
        float top = slats.getChildAt(0).getHeight() + activity.findViewById(R.id.header).getHeight() + 10;
        HubScreensSupport.swipe(activity, handle.exactCenterX(), handle.exactCenterY(), handle.exactCenterX(), top);
        int position = setState(BLIND).get("position").getAsInt();
        assertTrue("the blind goes up: " + position, position > 100);
        HubScreensSupport.await("the hub's report of the blind's position", 5000,
                () -> blind.getDeviceStatus() == IDevice.DeviceStatus.Current && blind.getString("position", "").equals(String.valueOf(position)));
    }

    @Test
    public void runALightScene() throws Exception {
        // A second light scene, for a row to move in rearrange mode.
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonObject bright = new JsonObject();
        bright.addProperty("name", "Bright");
        bright.addProperty("sceneDeviceType", "lamp");
        config.getAsJsonObject("haConfig").getAsJsonObject("scenes2").add("scene-bright", bright);
        HubScreensSupport.closeAndStop(standIn);
        standIn = HubScreensSupport.connectPhone(config);
        HomeJobs.signedIn();
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        TabletJobs.tap(HomeJobs.deviceRow(home.get(), "Lights").findViewById(R.id.scene_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        DeepDeviceContainerActivity activity = screen.get();
        ListView scenes = activity.findViewById(R.id.scenes_listview);
        HubScreensSupport.await("the scene list", 5000, () -> scenes.getAdapter() != null && scenes.getCount() > 2);
        int relax = names(scenes).indexOf("Relax");
        scenes.performItemClick(scenes.getChildAt(relax), relax, scenes.getItemIdAtPosition(relax));

        HubStandIn.Received run = standIn.awaitRequest("activityengine?runactivity", 5000);
        assertEquals("scene-relax", run.params.get("activityId").getAsString());
        IHCDevice light = device("hue-light-1");
        HubScreensSupport.await("the hub's report of the scene's light state", 5000,
                () -> light.getState().optBoolean("on") && light.getState().optInt("brightness") == 60);

        // Rearrange mode (the list's footer): the second row, held by its handle, goes where the first is.
        List<String> order = names(scenes);
        ImageView close = activity.findViewById(R.id.cancel);
        assertFalse(close.isShown());
        TabletJobs.tap(scenes.getChildAt(scenes.getChildCount() - 1));
        View handle = scenes.getChildAt(1).findViewById(R.id.drag_handler);
        Rect first = HubScreensSupport.shown(scenes.getChildAt(0));
        Rect held = HubScreensSupport.shown(handle);
        long t = SystemClock.uptimeMillis();
        handle.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, held.exactCenterX(), held.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 50));
        // The system's drag events, as the window gets them from the drag begun by the hold.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            handle.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(first.exactCenterX()).setY(first.exactCenterY()).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(order.get(1), order.get(0)), names(scenes));

        // The close button leaves rearrange mode; the back button closes the screen.
        assertNotNull(close.getDrawable());
        TabletJobs.tap(close);
        assertEquals(View.GONE, scenes.getChildAt(0).findViewById(R.id.drag_handler).getVisibility());
        assertFalse(close.isShown());
        ImageView back = activity.findViewById(R.id.DDC_icon_back);
        assertNotNull(back.getDrawable());
        TabletJobs.tap(back);
        assertTrue(activity.isFinishing());
    }

    /** The names of the scene list's rows, as shown. */
    private static List<String> names(ListView scenes) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < scenes.getChildCount(); i++) {
            TextView name = scenes.getChildAt(i).findViewById(R.id.scene_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void runACoveringScene() throws Exception {
        openCoveringScenes();
        ListView scenes = screen.get().findViewById(R.id.scenes_listview);
        HubScreensSupport.await("the covering scene list", 5000, () -> scenes.getAdapter() != null && scenes.getChildCount() > 1);
        TabletJobs.touch(scenes.getChildAt(1));

        HubStandIn.Received run = standIn.awaitRequest("activityengine?runactivity", 5000);
        assertEquals("scene-blinds-open", run.params.get("activityId").getAsString());
        IHCDevice blind = device(BLIND);
        HubScreensSupport.await("the hub's report of the scene's blind position", 5000,
                () -> blind.getString("position", "").equals("255"));
    }

    /** The covering scenes' screen, made anew as when the phone is turned, lists the scenes again. */
    @Test
    public void coveringScenesScreenTurnedListsItsScenesAgain() throws Exception {
        openCoveringScenes();

        screen.recreate();
        ListView scenes = screen.get().findViewById(R.id.scenes_listview);
        HubScreensSupport.await("the covering scene list", 5000, () -> scenes.getAdapter() != null && scenes.getChildCount() > 1);
    }

    /** Opens the blinds' scenes from the home screen's scene icon. */
    private void openCoveringScenes() {
        HomeJobs.signedIn();
        home = Robolectric.buildActivity(HomeContainerActivity.class).setup();
        TabletJobs.tap(HomeJobs.deviceRow(home.get(), "Blinds").findViewById(R.id.scene_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
    }

    private static IHCDevice device(String id) {
        return ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getConfigManager().getHCDeviceFromId(id);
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

    /** The blind's own screen, opened from its group, once the hub has reported the blind's state. */
    private DeepDeviceContainerActivity openTheBlindsScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeepDeviceContainerActivity.class)
                .putExtra("pref:device_id", BLIND)
                .putExtra("pref:device_type", "Covering")
                .putExtra("pref:parent_id", "group-blinds");
        screen = Robolectric.buildActivity(DeepDeviceContainerActivity.class, open).setup();
        DeepDeviceContainerActivity activity = screen.get();
        IHCDevice blind = device(BLIND);
        HubScreensSupport.await("the blind's state", 5000, () -> blind.getDeviceStatus() == IDevice.DeviceStatus.Current);
        return activity;
    }

    @Test
    public void closeTheBlindByDrawingItsHandlePastTheBottom() throws Exception {
        DeepDeviceContainerActivity activity = openTheBlindsScreen();
        ViewGroup slats = activity.findViewById(R.id.blinds);
        Rect handle = HubScreensSupport.shown(slats.getChildAt(slats.getChildCount() - 1));
        float top = slats.getChildAt(0).getHeight() + activity.findViewById(R.id.header).getHeight() + 10;
        HubScreensSupport.swipe(activity, handle.exactCenterX(), handle.exactCenterY(), handle.exactCenterX(), top);
        assertTrue(setState(BLIND).get("position").getAsInt() > 0);

        // the raised handle drawn down below its resting place, to just above the bottom bar, and lifted:
        // the blind is fully closed
        standIn.received().clear();
        int[] raised = new int[2];
        slats.getChildAt(slats.getChildCount() - 1).getLocationInWindow(raised);
        float bottom = activity.getWindowManager().getDefaultDisplay().getHeight()
                - activity.getResources().getDimensionPixelSize(R.dimen.blinds_bottom) - 2;
        HubScreensSupport.swipe(activity, handle.exactCenterX(), raised[1] + 2, handle.exactCenterX(), bottom);
        assertEquals(0, setState(BLIND).get("position").getAsInt());
    }
}
