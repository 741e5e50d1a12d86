package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.widget.dragdrop.CommandCellAdapter;
import com.garnelix.harmonyhub.widget.dragdrop.EmptyZone;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A device picked on the home screen's devices tab opens its command screen, with its
 * d-pad, number pad and the rest of its commands on command pages; a command tapped there goes
 * to that device. The title bar's back arrow leaves the screen. A direction
 * command put in a free cell of the control screen's dark command page shows its arrow there.
 * Play and Pause on that page are drawn unlike each other, each with its word readable.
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
        HomeJobs.connect();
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commandImagesShowOnACommandPage() throws Exception {
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // in edit mode (which shows the first command page) a free cell, touched, opens the
        // command picker: Command, the TV, its Direction Left
        controls.onEdit();
        HomeJobs.drawAfterASecond(controls);
        GridView page = controls.getDragLayer().getGridViews().get(0);
        int free = 0;
        while (!(page.getChildAt(free) instanceof EmptyZone)) {
            free++;
        }
        TabletJobs.touch(page.getChildAt(free));
        ShadowActivity.IntentForResult picker = shadowOf(controls).getNextStartedActivityForResult();
        SelectCmdTypeActivity select = Robolectric.buildActivity(SelectCmdTypeActivity.class, picker.intent).setup().get();
        TabletJobs.touch(select.findViewById(R.id.ADDCOMM_MapCommBtn));
        ListView devices = select.findViewById(R.id.DEVLIST_List);
        int tv = 1;
        while (!"Living Room TV".contentEquals(((TextView) devices.getChildAt(tv).findViewById(R.id.DEVLIST_DisplayName)).getText())) {
            tv++;
        }
        TabletJobs.tapRow(devices, tv);
        GridView commands = select.findViewById(R.id.DEVCMDLST_Grid);
        int at = 0;
        while (!"DirectionLeft".equals(((Command) commands.getAdapter().getItem(at)).getID())) {
            at++;
        }
        commands.setSelection(at);
        HomeJobs.drawAfterASecond(select);
        View left = commands.getChildAt(at - commands.getFirstVisiblePosition());
        assertEquals("Direction Left", ((TextView) left.findViewById(R.id.command)).getText().toString());
        TabletJobs.touch(left);
        shadowOf(controls).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // editing ends (the title bar's cross): the arrow's outline, the outermost pixels that it
        // draws along each row, contrasts 3:1 or more with the page
        TabletJobs.touch(controls.findViewById(R.id.right_command_layout));
        HomeJobs.drawAfterASecond(controls);
        View arrow = page.getChildAt(free).findViewById(R.id.dump_command_image);
        Rect box = HubScreensSupport.shown(arrow);
        Bitmap seen = HubScreensSupport.drawn(controls);
        Bitmap below = HubScreensSupport.drawnWithout(controls, arrow);
        double least = 0;
        for (int y = box.top; y < box.bottom; y++) {
            int first = box.left;
            int last = box.right - 1;
            while (first <= last && seen.getPixel(first, y) == below.getPixel(first, y)) {
                first++;
            }
            while (last > first && seen.getPixel(last, y) == below.getPixel(last, y)) {
                last--;
            }
            for (int x = first; x <= last; x += Math.max(1, last - first)) {
                double contrast = HubScreensSupport.contrast(seen.getPixel(x, y), below.getPixel(x, y));
                least = least == 0 ? contrast : Math.min(least, contrast);
            }
        }
        assertTrue("the Direction Left arrow shows on the command page, contrast " + least + ":1", least >= 3);
        // Play and Pause, on the same page, are drawn unlike each other, each with its word readable
        List<String> ids = new ArrayList<>();
        for (Command c : ((CommandCellAdapter) page.getAdapter()).getCommands()) {
            ids.add(c.getID());
        }
        Bitmap play = wordReads(controls, seen, page.getChildAt(ids.indexOf("Play")), "Play");
        Bitmap pause = wordReads(controls, seen, page.getChildAt(ids.indexOf("Pause")), "Pause");
        assertTrue("Play and Pause are drawn alike", !play.sameAs(pause));
    }

    /** The image of a command cell as the screen shows it, which must carry its word (HubScreensSupport.wordOnShape). */
    private static Bitmap wordReads(Activity screen, Bitmap seen, View cell, String id) {
        View image = cell.findViewById(R.id.dump_command_image);
        Rect box = HubScreensSupport.shown(image);
        HubScreensSupport.wordOnShape(id, seen, HubScreensSupport.drawnWithout(screen, image), box);
        return Bitmap.createBitmap(seen, box.left, box.top, box.width(), box.height());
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
                com.google.gson.JsonObject action = JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
                if (action.has("command") && command.equals(action.get("command").getAsString())
                        && "41000001".equals(action.get("deviceId").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }
}
