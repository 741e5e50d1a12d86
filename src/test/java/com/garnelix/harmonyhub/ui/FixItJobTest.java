package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On the Fix It tab of the control screen, marking the TV's power and then its input as
 * wrong sends the hub the correcting request for that device.
 */
@RunWith(RobolectricTestRunner.class)
public class FixItJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = HomeJobs.start();
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
    }

    @Test
    public void fixPowerAndInputOfTheTv() throws Exception {
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // Runs the work the activity posted while starting, so the Fix It tab exists before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();

        TabletJobs.tap(controls.findViewById(R.id.CTRL_FixIT));
        shadowOf(Looper.getMainLooper()).idle();
        GridView devices = controls.findViewById(R.id.FIXIT_GridView);
        // The row is built anew by the adapter at the TV's position, so its buttons carry that
        // row's device.
        View tv = devices.getAdapter().getView(rowOfTv(devices), null, devices);

        tv.findViewById(R.id.FIXIT_PowerBtn).performClick();
        // Waits up to 5000 ms; a null result means the request never arrived, which the next
        // assert reports.
        HubStandIn.Received power = standIn.awaitRequest("engine?helpSync", 5000);
        assertNotNull("the power fix reaches the hub", power);
        assertEquals("41000001", power.params.get("deviceId").getAsString());
        assertEquals("Power", power.params.get("state").getAsString());

        tv.findViewById(R.id.FIXIT_InputBtn).performClick();
        // Both fixes share one command, so the test waits until two have arrived rather than for
        // the command itself.
        HubJobs.await("the input fix", 5000, () -> helpSyncs() == 2);
        // Indexes the full received list; the await above ensures the index is not -1.
        HubStandIn.Received input = standIn.received().get(lastHelpSync());
        assertEquals("41000001", input.params.get("deviceId").getAsString());
        assertEquals("Input", input.params.get("state").getAsString());
        assertEquals("Hdmi1", input.params.get("value").getAsString());
    }

    /**
     * Returns the first row whose device text contains "Living Room TV", and fails the test if no
     * row matches.
     */
    private static int rowOfTv(GridView devices) {
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            if (((android.widget.TextView) row.findViewById(R.id.FIXIT_DeviceInfo)).getText().toString()
                    .contains("Living Room TV")) {
                return i;
            }
        }
        throw new AssertionError("the TV is not listed");
    }

    private int helpSyncs() {
        int n = 0;
        for (HubStandIn.Received r : standIn.received()) {
            // Matches on the end of the command, so any prefix before `engine?helpSync` still
            // counts.
            if (r.cmd.endsWith("engine?helpSync")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Keeps the index of the latest helpSync; with requests [helpSync, other, helpSync] it returns
     * 2, and -1 if there is none.
     */
    private int lastHelpSync() {
        int last = -1;
        for (int i = 0; i < standIn.received().size(); i++) {
            if (standIn.received().get(i).cmd.endsWith("engine?helpSync")) {
                last = i;
            }
        }
        return last;
    }
}
