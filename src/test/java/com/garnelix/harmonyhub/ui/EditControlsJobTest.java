package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.widget.PrimaryControlView;
import com.garnelix.harmonyhub.widget.dragdrop.CommandCellAdapter;
import com.garnelix.harmonyhub.widget.dragdrop.CommandLayout;
import com.garnelix.harmonyhub.widget.dragdrop.EmptyZone;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In edit mode a command of the control screen is dragged to a free cell; when editing
 * ends (the title bar's cross) the new order is in the app's database, and resetting the layout
 * removes it again. The title bar's back arrow leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditControlsJobTest {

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
    public void dragACommandToAFreeCellAndReset() throws Exception {
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        controls.onEdit();
        // Edit mode scrolls the command pages to the first one.
        HomeJobs.drawAfterASecond(controls);
        GridView page = controls.getDragLayer().getGridViews().get(0);
        List<Command> cells = ((CommandCellAdapter) page.getAdapter()).getCommands();
        Command moved = cells.get(0);
        int free = -1;
        for (int i = cells.size() - 1; i >= 0 && free < 0; i--) {
            if (page.getChildAt(i) instanceof EmptyZone) {
                free = i;
            }
        }
        assertTrue("a free cell on the first page", free > 0);

        // Press on the first cell starts the drag; lifting over the free cell drops it there.
        View from = page.getChildAt(0);
        assertTrue(from instanceof CommandLayout);
        View to = page.getChildAt(free);
        int[] at = new int[2];
        from.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        controls.getDragLayer().dispatchTouchEvent(press);
        from.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        to.getLocationOnScreen(at);
        int x = at[0] + to.getWidth() / 2;
        int y = at[1] + to.getHeight() / 2;
        controls.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        controls.getDragLayer().dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moved, cells.get(free));

        // The title bar's cross ends editing; its back arrow then leaves the screen.
        controls.findViewById(R.id.right_command_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Command stored = find(CustomizationDao.getCustomizedButtons("31000001", "DUMP"), moved.getID());
        assertEquals(free, stored.getPosition());
        assertTrue(CustomizationDao.isCustomized("31000001"));
        controls.findViewById(R.id.left_command_layout).performClick();
        assertTrue(controls.isFinishing());

        // Resetting the layout (Settings > reset buttons) drops the stored order.
        CustomizationDao.deleteCustomizedButton("31000001");
        assertFalse(CustomizationDao.isCustomized("31000001"));
    }

    /**
     * A slider command dragged over its neighbour (the row reorders under the finger) and dropped
     * on the trash is the one that leaves the slider; its neighbour stays.
     */
    @Test
    public void aSliderCommandMovedOverItsNeighbourThenTrashedLeavesTheSlider() throws Exception {
        ControlActivity controls = editWatchTvWithMenuAndGuide(1);
        PrimaryControlView row = controls.getDragLayer().getDragController().getBaseView().getPrimaryControlView();
        Command dragged = (Command) row.getChildAt(0).getTag();
        Command neighbour = (Command) row.getChildAt(1).getTag();

        long down = SystemClock.uptimeMillis();
        touch(controls, down, MotionEvent.ACTION_DOWN, row.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 50));
        touch(controls, down, MotionEvent.ACTION_MOVE, row.getChildAt(1));
        touch(controls, down, MotionEvent.ACTION_MOVE, controls.findViewById(R.id.delete_zone));
        touch(controls, down, MotionEvent.ACTION_UP, controls.findViewById(R.id.delete_zone));
        shadowOf(Looper.getMainLooper()).idle();

        List<Command> slider = row.getAdapter().getCommands();
        assertFalse(dragged.getID() + " left the slider " + slider, slider.contains(dragged));
        assertTrue(neighbour.getID() + " stays in the slider " + slider, slider.contains(neighbour));
    }

    /**
     * A command of the first command page dragged to the d-pad page (the pages scroll back as the
     * finger holds at the screen's left edge) and dropped on the d-pad cell that Guide holds is
     * refused there, and goes back to its place.
     */
    @Test
    public void aCommandDroppedOnATakenDpadCellGoesBack() throws Exception {
        ControlActivity controls = editWatchTvWithMenuAndGuide(2);
        GridView page = controls.getDragLayer().getGridViews().get(0);
        List<Command> cells = ((CommandCellAdapter) page.getAdapter()).getCommands();
        Command moved = cells.get(1);
        View guide = controls.getDragLayer().getDpadGridView().getChildAt(2);
        assertTrue(guide instanceof CommandLayout);

        long down = SystemClock.uptimeMillis();
        touch(controls, down, MotionEvent.ACTION_DOWN, page.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(controls, down, MotionEvent.ACTION_MOVE, page.getChildAt(1));
        for (int back = 0; back < 2; back++) {
            // the numbers page, then the d-pad page; the pages scroll at most once in 2 s
            controls.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5, 100, 0));
            HomeJobs.drawAfterASecond(controls);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        HubScreensSupport.shown(guide);
        touch(controls, down, MotionEvent.ACTION_MOVE, guide);
        touch(controls, down, MotionEvent.ACTION_UP, guide);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(moved, cells.get(1));
    }

    /**
     * Watch TV's control screen in edit mode, on a hub whose Watch TV has the TV's Menu and Guide
     * too (on the slider and the d-pad page's grid); its data is this many config versions newer
     * than the stand-in's, as the app keeps the config of the version it connected to last.
     */
    private ControlActivity editWatchTvWithMenuAndGuide(int newer) throws Exception {
        standIn.stop();
        JsonObject config = HubScreensSupport.watchTvWithNavigation("Menu", "Guide");
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + newer);
        standIn = HomeJobs.start(config);
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        controls.onEdit();
        HomeJobs.drawAfterASecond(controls);
        return controls;
    }

    /** A finger's event at the middle of the view, where the screen shows it. */
    private static void touch(ControlActivity controls, long down, int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        controls.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                xy[0] + at.getWidth() / 2, xy[1] + at.getHeight() / 2, 0));
    }

    private static Command find(Commands commands, String id) {
        for (Command c : commands) {
            if (id.equals(c.getID())) {
                return c;
            }
        }
        throw new AssertionError(id + " is not stored");
    }
}
