package com.garnelix.harmonyhub.tabletnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Issue 11, job 1: on a tablet, connecting to the hub stand-in opens the tablet home container,
 * which shows the hub's activities and devices side by side; starting an activity there shows its
 * controls in the same screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletHomeJobTest {

    private TabletJobs tablet;

    @Before
    public void setUp() throws Exception {
        tablet = new TabletJobs();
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
    }
}
