package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.settings.fragment.MooseheadHelpFragment;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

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
 * Connected to the hub stand-in, the home screen lists its activities and, on the devices
 * tab, its devices.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // The hub's data with ten activities: its two and eight more like Watch TV (a new config version).
        standIn = HomeJobs.start(HomeJobs.watchTvUpTo(10));
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
    }

    @Test
    public void homeListsTheHubsActivitiesAndDevices() throws Exception {
        HomeJobs.connect();
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView activities = home.findViewById(R.id.ActivityListview);
        List<String> shown = new ArrayList<>();
        // The last row is the list's "edit activities" footer.
        for (int i = 0; i < activities.getAdapter().getCount() - 1; i++) {
            TextView name = activities.getAdapter().getView(i, null, activities).findViewById(R.id.ActivityName);
            shown.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Listen to Music", "Watch TV", "Watch TV 10", "Watch TV 3", "Watch TV 4", "Watch TV 5",
                "Watch TV 6", "Watch TV 7", "Watch TV 8", "Watch TV 9"), sorted(shown));
        // The footer starts the edit mode, which shows the button that adds an activity below the list.
        View addActivity = home.findViewById(R.id.setupEdit);
        assertFalse(addActivity.isShown());
        TabletJobs.tapRow(activities, activities.getCount() - 1);
        TabletJobs.touch(addActivity);
        assertTrue(shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("key:SetupURL").contains("startScreen=addActivity"));

        home.findViewById(R.id.home_tab_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView devices = home.findViewById(R.id.device_listview);
        shown.clear();
        for (int i = 0; i < devices.getExpandableListAdapter().getGroupCount(); i++) {
            TextView name = devices.getExpandableListAdapter().getGroupView(i, false, null, devices)
                    .findViewById(R.id.device_name);
            shown.add(name.getText().toString());
        }
        // The hub's devices, with its thermostat and water heater (home-control devices shown beside them)
        // and its light and blind groups; its speakers stand as one group under their maker's name.
        assertEquals(Arrays.asList("Blinds", "Hallway Thermostat", "Lights", "Living Room TV", "Sonos",
                "Stereo Receiver", "Water Heater"), sorted(shown));
        // The same in the devices tab, with its "Add group".
        devices.setSelection(devices.getCount() - 1);
        HomeJobs.drawAfterASecond(home);
        TabletJobs.tap(devices.getChildAt(devices.getChildCount() - 1));
        View addGroup = home.findViewById(R.id.addGroupLayout);
        HubScreensSupport.shown(addGroup);
        assertEquals("Add group", ((TextView) home.findViewById(R.id.addgroup_textView)).getText().toString());
        TabletJobs.tap(addGroup);
        assertTrue(shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("key:SetupURL").contains("startScreen=groups"));
    }

    /**
     * A stored hub that cannot be restored (a Harmony Link) sends the home screen back to the
     * splash screen; once it is gone, the help broadcast finds nothing of it left to answer.
     */
    @Test
    public void homeClosedForAHubNotRestoredAnswersNoHelpBroadcast() {
        Session session = (Session) RuntimeEnvironment.getApplication();
        session.getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString("pref:HubType", IHub.HubType.HARMONY_LINK.getID()).putString("pref:HubJSON", "{}").commit();
        session.deserializeHub();
        ActivityController<HomeContainerActivity> home = Robolectric.buildActivity(HomeContainerActivity.class).create();
        assertTrue(home.get().isFinishing());
        home.destroy();

        LocalBroadcastManager.getInstance(session).sendBroadcast(new Intent(MooseheadHelpFragment.ACTION_SHOW_HELP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In edit mode an activity held and dragged to the list's top edge scrolls the list up by a
     * few pixels at each move of the finger, not by rows.
     */
    @Test
    public void anActivityDraggedToTheTopEdgeScrollsTheListByPixels() throws Exception {
        // A config version newer than the one the app may keep from the other case.
        standIn.stop();
        JsonObject config = HomeJobs.watchTvUpTo(10);
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        standIn = HomeJobs.start(config);
        HomeJobs.connect();
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView activities = home.findViewById(R.id.ActivityListview);
        // The footer starts the edit mode, with the list scrolled to its end.
        TabletJobs.tapRow(activities, activities.getCount() - 1);
        int first = activities.getFirstVisiblePosition();
        int top = activities.getChildAt(1).getTop();
        Rect held = HubScreensSupport.shown(activities.getChildAt(1));
        long t = SystemClock.uptimeMillis();
        activities.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, held.exactCenterX(), held.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The drag begun by the hold takes the finger from the window; the window gets the system's drag events.
        activities.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, held.exactCenterX(), held.exactCenterY(), 0));
        Rect list = HubScreensSupport.shown(activities);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION}) {
            activities.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(list.exactCenterX()).setY(list.top + 20).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(first, activities.getFirstVisiblePosition());
        assertEquals(top + 10, activities.getChildAt(1).getTop());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
