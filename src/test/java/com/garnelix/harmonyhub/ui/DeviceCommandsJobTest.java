package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.widget.dragdrop.CommandCellAdapter;

import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: a device picked on the home screen's devices tab opens its command screen, with its
 * d-pad, number pad and the rest of its commands on command pages; a command tapped there goes
 * to that device. The title bar's back arrow leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsJobTest {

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
    public void pickTheTvAndSendOneOfItsCommands() throws Exception {
        final IHub hub = HomeJobs.connect();
        HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View tv = HomeJobs.deviceRow(home, "Living Room TV");
        tv.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceOrderedCommandsActivity.class.getName(), open.getComponent().getClassName());
        DeviceOrderedCommandsActivity commands = Robolectric.buildActivity(DeviceOrderedCommandsActivity.class, open)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The TV's d-pad and number pad have their own pages; its other commands fill the command
        // pages, sorted as the app sorts them.
        assertTrue(commands.findViewById(R.id.CTRL_DPadUpImgBtn).isEnabled());
        assertTrue(commands.findViewById(R.id.CTRL_Num5Txt1).isEnabled());
        GridView page = firstCommandPage(commands.findViewById(R.id.CommandTab2));
        List<String> ids = new ArrayList<>();
        for (Command c : ((CommandCellAdapter) page.getAdapter()).getCommands()) {
            ids.add(c.getID());
        }
        assertTrue(ids.toString(), ids.contains("ChannelUp") && ids.contains("Play"));

        View cell = page.getChildAt(ids.indexOf("ChannelUp"));
        long down = SystemClock.uptimeMillis();
        int x = cell.getLeft() + cell.getWidth() / 2;
        int y = cell.getTop() + cell.getHeight() / 2;
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        HubJobs.await("ChannelUp pressed and released", 5000, () -> sent("ChannelUp") == 2);

        // The title bar's back arrow leaves the command screen.
        commands.findViewById(R.id.left_command_layout).performClick();
        assertTrue(commands.isFinishing());
    }

    private static GridView firstCommandPage(View view) {
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof CommandCellAdapter
                && view.getId() != R.id.dpadGrid) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = firstCommandPage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int sent(String command) {
        int n = 0;
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction")) {
                com.google.gson.JsonObject a = JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
                if (a.has("command") && command.equals(a.get("command").getAsString())
                        && "41000001".equals(a.get("deviceId").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }
}
