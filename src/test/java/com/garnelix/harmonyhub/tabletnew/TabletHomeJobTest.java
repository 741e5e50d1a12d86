package com.garnelix.harmonyhub.tabletnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.ui.HomeJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a tablet, connecting to the hub stand-in opens the tablet home container, which shows the
 * hub's activities and devices side by side; starting an activity there shows its controls in the
 * same screen. A device's command pages, opened from the devices panel, show whole and send each
 * touched command pressed and released. Slid over the activities panel, the centre pane hides it
 * behind the page's ground, and there it takes the touches on its ground too. The blinds' scene
 * icon lists their covering scenes in the centre pane.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletHomeJobTest {

    /** Each method's stand-in tells a config version of its own: the app's hub database outlives a method. */
    private static int runs;
    private TabletJobs tablet;

    @Before
    public void setUp() throws Exception {
        // the hub's two activities and twelve more like Watch TV (a new config version): the
        // activities panel's rows reach below the device pages
        JsonObject config = HomeJobs.watchTvUpTo(14);
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + runs++);
        tablet = new TabletJobs(config);
    }

    @After
    public void tearDown() throws Exception {
        tablet.end();
    }

    @Test
    public void tabletHomeShowsActivitiesAndDevicesSideBySide() throws Exception {
        assertTrue(((Session) RuntimeEnvironment.getApplication()).isTablet());
        ActivityController<TabletHomeContainer> home = tablet.home();
        TabletHomeContainer screen = home.get();
        ListView activities = screen.findViewById(R.id.ActivityListview);
        ExpandableListView devices = screen.findViewById(R.id.device_listview);
        assertTrue(activities.isShown());
        assertTrue(devices.isShown());
        TabletJobs.rowOf(activities, "Listen to Music");
        // the devices panel, collapsed beside the activities, shows each device of the hub as its icon
        ExpandableListAdapter panel = devices.getExpandableListAdapter();
        boolean tv = false;
        for (int i = 0; i < panel.getGroupCount(); i++) {
            if ("Living Room TV".equals(((IDevice) panel.getGroup(i)).getName())) {
                tv = panel.getGroupView(i, false, null, devices).findViewById(R.id.device_icon).getVisibility() == View.VISIBLE;
            }
        }
        assertTrue(tv);
        // its rows show no text (the name and state are the expanded panel's)
        for (int i = 0; i < devices.getChildCount(); i++) {
            for (int id : new int[] {R.id.device_name, R.id.device_state}) {
                TextView text = devices.getChildAt(i).findViewById(id);
                assertTrue(!text.isShown() || text.getText().length() == 0);
            }
        }
        View footer = screen.findViewById(R.id.footer_tabs);
        assertTrue(footer == null || !footer.isShown());

        tablet.startActivity(home, "Watch TV", "31000001");
        assertTrue(screen.findViewById(R.id.footer_tabs).isShown());
        assertTrue(activities.isShown());
        assertTrue(devices.isShown());
        assertEquals(screen, ((Session) RuntimeEnvironment.getApplication()).getAndroidActivity());

        openTv(devices);

        // the TV's command pages in the centre pane: "8", the last slot of a row on the third page,
        // and "4", the last cell of the second page
        GridView pages = screen.findViewById(R.id.command_id);
        ArrayList<View> eight = new ArrayList<>();
        pages.findViewsWithText(eight, "8", View.FIND_VIEWS_WITH_TEXT);
        View last = pages.getChildAt(1).findViewById(R.id.position_11);
        assertEquals("4", ((TextView) last.findViewById(R.id.cmdTxtVw_11)).getText().toString());
        String[] commands = {"8", "4"};
        View[] cells = {(View) eight.get(0).getParent(), last};
        for (int i = 0; i < cells.length; i++) {
            // each slot shows whole, square as its layout makes it
            assertEquals(cells[i].getHeight(), HubScreensSupport.shown(cells[i]).width());
            TabletJobs.tap(cells[i]);
            // the pages' scroll view hands a touch on to them 105 ms late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            tablet.assertPressedAndReleased(commands[i], "41000001");
        }
    }

    @Test
    // drawn natively: the legacy graphics mode leaves the rows' shape placeholders undrawn
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openedDeviceHidesTheActivitiesPanelBelowIt() throws Exception {
        TabletHomeContainer screen = tablet.home().get();
        openTv(screen.findViewById(R.id.device_listview));
        // the centre pane has slid over the activities panel: there, around the TV's command
        // cells, the user sees the page's own ground, not the panel's rows
        Rect over = new Rect(HubScreensSupport.shown(screen.findViewById(R.id.left_fragment)));
        View grid = screen.findViewById(R.id.command_id);
        assertTrue(over.intersect(HubScreensSupport.shown(grid)));
        Bitmap below = HubScreensSupport.drawnWithout(screen, grid);
        String ground = Integer.toHexString(screen.getColor(R.color.tablet_bg));
        for (int x = over.left; x < over.right; x++) {
            for (int y = over.top; y < over.bottom; y++) {
                assertEquals("the pane's ground at " + x + "," + y, ground, Integer.toHexString(below.getPixel(x, y)));
            }
        }
        // and it takes a touch there, just below the grid, over a hidden activity row: the panels
        // stay as they were
        View[] panes = {screen.findViewById(R.id.middle_fragment), screen.findViewById(R.id.right_fragment)};
        float[] slid = {panes[0].getTranslationX(), panes[1].getTranslationX()};
        Rect page = HubScreensSupport.shown(grid);
        ListView activities = screen.findViewById(R.id.ActivityListview);
        Rect list = HubScreensSupport.shown(activities);
        int x = over.centerX(), y = over.bottom;
        assertTrue("an activity row below", activities.pointToPosition(x - list.left, y - list.top) >= 0);
        TabletJobs.press(screen.getWindow().getDecorView(), x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the centre pane's slide", slid[0], panes[0].getTranslationX(), 0);
        assertEquals("the devices panel's slide", slid[1], panes[1].getTranslationX(), 0);
        assertEquals("the device page", page, HubScreensSupport.shown(grid));
    }

    /** The blinds' scene icon lists their covering scenes in the centre pane. */
    @Test
    public void blindsSceneIconListsTheirCoveringScenes() throws Exception {
        TabletHomeContainer screen = tablet.home().get();
        ExpandableListView devices = screen.findViewById(R.id.device_listview);
        TabletJobs.tapShown(deviceRow(devices, "Living Room TV").findViewById(R.id.device_icon));
        // the panel opens out, and its rows show their scene icons
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabletJobs.tapShown(deviceRow(devices, "Blinds").findViewById(R.id.scene_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        HubScreensSupport.await("the covering scene list", 5000, () -> {
            ListView scenes = screen.findViewById(R.id.scenes_listview);
            return scenes != null && scenes.getAdapter() != null && scenes.getChildCount() > 1;
        });
    }

    /**
     * A touch on the collapsed devices panel expands it (the centre pane slides left); the TV's
     * row is then dragged into sight and touched: its command pages open in the centre pane.
     */
    private static void openTv(ExpandableListView devices) {
        TabletJobs.tapShown(deviceRow(devices, "Living Room TV").findViewById(R.id.device_icon));
        TabletJobs.drag(devices, 400);
        View row = deviceRow(devices, "Living Room TV");
        HubScreensSupport.shown(row.findViewById(R.id.device_icon));
        TabletJobs.tap(row);
    }

    /** The group row of the devices panel that shows the device, or null while it is out of sight. */
    private static View deviceRow(ExpandableListView devices, String name) {
        for (int i = 0; i < devices.getChildCount(); i++) {
            long at = devices.getExpandableListPosition(devices.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    && name.equals(((IDevice) devices.getExpandableListAdapter()
                            .getGroup(ExpandableListView.getPackedPositionGroup(at))).getName())) {
                return devices.getChildAt(i);
            }
        }
        return null;
    }
}
