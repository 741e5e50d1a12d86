package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.widget.dragdrop.EmptyZone;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * While editing the control screen, a free cell opens the command picker; its sequence
 * list shows the hub's sequences, the one picked lands in the cell, and tapping it runs the
 * sequence on the hub; saved, it is still in its cell and runs when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencesJobTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickASequenceAndRunIt() throws Exception {
        // the hub stand-in has a paired remote, so the command picker offers its sequences
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        controls.onEdit();
        // Edit mode scrolls the command pages to the first one.
        HomeJobs.drawAfterASecond(controls);
        GridView page = controls.getDragLayer().getGridViews().get(0);
        int free = -1;
        for (int i = 0; i < page.getChildCount() && free < 0; i++) {
            if (page.getChildAt(i) instanceof EmptyZone) {
                free = i;
            }
        }
        assertTrue("a free cell", free >= 0);
        page.getChildAt(free).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(controls).getNextStartedActivityForResult();
        assertEquals(SelectCmdTypeActivity.class.getName(), picker.intent.getComponent().getClassName());

        SelectCmdTypeActivity select = Robolectric.buildActivity(SelectCmdTypeActivity.class, picker.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // each page of the picker hides the one below: Command's device list the first page, a device's commands the list
        View first = select.getSupportFragmentManager().getFragments().get(0).getView();
        TabletJobs.touch(select.findViewById(R.id.ADDCOMM_MapCommBtn));
        HubScreensSupport.unseen(select, first);
        View devices = select.getSupportFragmentManager().getFragments().get(1).getView();
        TabletJobs.tapRow(devices.findViewById(R.id.DEVLIST_List), 1);
        HubScreensSupport.unseen(select, devices);
        // Back, twice, returns to the first page
        select.onBackPressed();
        select.onBackPressed();
        TabletJobs.touch(select.findViewById(R.id.ADDCOM_MapSeqBtn));
        ListView sequences = select.findViewById(R.id.DEVLIST_List);
        // Row 0 is the list's header; the hub's one sequence follows it, its name readable on the row's art.
        View movieNight = sequences.getChildAt(1);
        assertEquals("Movie Night", ((TextView) movieNight.findViewById(R.id.SEQLIST_DisplayName)).getText().toString());
        HubScreensSupport.readable(select, movieNight.findViewById(R.id.SEQLIST_DisplayName));
        sequences.performItemClick(movieNight, 1, 1);
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        shadowOf(controls).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        // The title bar's cross ends editing and saves the layout.
        TabletJobs.touch(controls.findViewById(R.id.right_command_layout));
        HomeJobs.drawAfterASecond(controls);

        page = controls.getDragLayer().getGridViews().get(0);
        TabletJobs.touch(page.getChildAt(free));
        HubScreensSupport.await("the sequence to reach the hub", 5000, () -> sequenceRuns() == 1);

        // The back arrow leaves the screen. Opened again, past its first two pages (a finger swipes
        // from the right to the left twice), it shows the saved command page with the sequence in
        // its cell, and a touch runs the sequence.
        TabletJobs.touch(controls.findViewById(R.id.left_command_layout));
        assertTrue(controls.isFinishing());
        controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            HomeJobs.nextPage(controls);
        }
        assertFalse("the command page is kept", controls.getDragLayer().getGridViews().isEmpty());
        page = controls.getDragLayer().getGridViews().get(0);
        assertEquals("Movie Night", ((TextView) page.getChildAt(free).findViewById(R.id.dump_command_text)).getText().toString());
        TabletJobs.touch(page.getChildAt(free));
        HubScreensSupport.await("the sequence to run again", 5000, () -> sequenceRuns() == 2);
    }

    /** The runs of the sequence Movie Night that the hub stand-in received. */
    private int sequenceRuns() {
        int runs = 0;
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction")) {
                JsonObject action = JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
                if (action.has("sequenceId") && "51000001".equals(action.get("sequenceId").getAsString())) {
                    runs++;
                }
            }
        }
        return runs;
    }
}
