package com.garnelix.harmonyhub.ui.tablet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * With Watch TV running, the tablet home's full-screen d-pad, number pad and gesture view send
 * their device commands (pressed and released) to the hub stand-in, and so does a touch on a
 * command slot of the d-pad page. On a 1024x600 tablet the number pad's "0" shows its digit, and a
 * touch at its centre sends 0; there the d-pad page's PageUp key, found by its word, sends PageUp,
 * and the PageDown key, which Watch TV lacks, looks disabled: it is told from a live key at a
 * glance, and the white words read on both. So is an arrow without a command from a live one,
 * whose mark shows on its face. On the gesture pad a swipe more down than across sends Channel
 * Down, a held swipe that the screen takes over is released, and with the TV a Wii a straight drag
 * moves its cursor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletControlsJobTest {

    /** Each method's stand-in tells a config version of its own: the app's hub database outlives a method. */
    private static int runs;
    private TabletJobs tablet;
    /** The stand-in's data: it serves it to the app as the app connects. */
    private JsonObject config;

    @Before
    public void setUp() throws Exception {
        // Watch TV with the TV's Back (the d-pad page's first slot) and PageUp among its navigation commands
        config = HubScreensSupport.watchTvWithNavigation("Back", "PageUp");
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + runs++);
        tablet = new TabletJobs(config);
    }

    @After
    public void tearDown() throws Exception {
        tablet.end();
        // the app hands out the events of the hub's disconnect now: left posted, they would stay
        // queued in its EventManager and hold back the next method's events behind them
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dpadNumberPadAndGestureSendTheirCommands() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        TabletHomeContainer home = controller.get();

        TabletJobs.press(home.findViewById(R.id.CTRL_DPadUpImgBtn), 10, 10);
        tablet.assertPressedAndReleased("DirectionUp", "41000001");
        // the d-pad page's first command slot, touched where it shows
        TabletJobs.tap(home.findViewById(R.id.position_top));
        // the pages' scroll view hands a touch on to them 105 ms late
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tablet.assertPressedAndReleased("Back", "41000001");
        TabletJobs.press(home.findViewById(R.id.CTRL_Num1Txt1), 10, 10);
        tablet.assertPressedAndReleased("1", "41000001");

        // a tap on the gesture view sends the activity's tap command (Select for Watch TV)
        TabletJobs.tap(home.findViewById(R.id.CTRL_Gesture));
        shadowOf(Looper.getMainLooper()).idle();
        TabletJobs.press(home.findViewById(R.id.CTRL_GestureLayout), 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tablet.assertPressedAndReleased("Select", "41000001");
    }

    @Test
    public void aSteepDiagonalSwipeDownSendsChannelDown() throws Exception {
        View pad = gesturePad();
        // down by 150 and right by 100: more down than across
        swipe(pad, 100, 100, 200, 250, 0, MotionEvent.ACTION_UP);
        tablet.assertPressedAndReleased("ChannelDown", "41000001");
    }

    @Test
    public void aHeldSwipeTheScreenTakesOverIsReleased() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        // the user's gestures: a held swipe up sends Channel Up, as the swipe up does, so holding it repeats it
        IHarmonyActivity watchTv = tablet.hub.getConfigManager().getActivityFromId("31000001");
        Command channelUp = (Command) watchTv.getCommandFromId("ChannelUp");
        GestureCommand held = new GestureCommand(tablet.hub.getHubUID(), "HoldSwipeUp", 7, watchTv.getId(), channelUp.getDeviceID(), channelUp);
        held.setEdited(true);
        CustomizationDao.insertCustomizedGestures(tablet.hub.getHubUID(), watchTv, new ArrayList<>(Collections.singletonList(held)));
        TabletJobs.tap(controller.get().findViewById(R.id.CTRL_Gesture));
        shadowOf(Looper.getMainLooper()).idle();
        // the finger swipes up and rests, so the hold starts; then the screen takes the touch over
        swipe(controller.get().findViewById(R.id.CTRL_GestureLayout), 100, 300, 100, 150, 300, MotionEvent.ACTION_CANCEL);
        HubScreensSupport.await("Channel Up released", 5000, () -> tablet.standIn().received().stream().anyMatch(r ->
                r.cmd.endsWith("engine?holdAction") && r.params.toString().contains("ChannelUp")
                        && "release".equals(r.params.get("status").getAsString())));
    }

    @Test
    public void aStraightDragMovesTheWiiCursor() throws Exception {
        // the TV is a Wii: Watch TV, which turns it on, drives the Wii's cursor from the gesture pad
        JsonObject tv = config.getAsJsonObject("userConfig").getAsJsonArray("device").get(0).getAsJsonObject();
        tv.addProperty("type", "GameConsole");
        tv.addProperty("model", "Wii");
        View pad = gesturePad();
        // the pad sets the cursor as it opens, and again as the controls show it
        HubScreensSupport.await("the cursor set", 5000, () -> cursorReports() == 2);
        // straight across: only x changes
        swipe(pad, 100, 100, 250, 100, 0, MotionEvent.ACTION_UP);
        HubScreensSupport.await("the cursor moved", 5000, () -> cursorReports() > 2);
    }

    /** Watch TV started on the tablet home, and its gesture pad shown. */
    private View gesturePad() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        TabletJobs.tap(controller.get().findViewById(R.id.CTRL_Gesture));
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.CTRL_GestureLayout);
    }

    /** A finger put down at (x0, y0), drawn to (x1, y1) in three steps, resting there for rest ms, and then ended by the last action. */
    private static void swipe(View pad, int x0, int y0, int x1, int y1, int rest, int last) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 3; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 3, y0 + (y1 - y0) * i / 3, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rest));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80 + rest, last, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The cursor reports the stand-in received. */
    private long cursorReports() {
        return tablet.standIn().received().stream().filter(r -> r.cmd.endsWith("bthid.report")).count();
    }

    @Test
    @Config(qualifiers = "w1024dp-h600dp-land-mdpi")
    // drawn natively: the legacy graphics mode leaves the keys' shape placeholders undrawn
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zeroOnASmallerTabletShowsAndSendsZero() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        View zero = controller.get().findViewById(R.id.CTRL_Num0);
        // the key shows its digit over it
        ArrayList<View> digit = new ArrayList<>();
        ((View) zero.getParent()).findViewsWithText(digit, "0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, digit.size());
        assertTrue(HubScreensSupport.shown(zero).contains(HubScreensSupport.shown(digit.get(0))));
        // a touch at the key's centre reaches it, not a page drawn over the pad's bottom row
        TabletJobs.touch(zero);
        // the pages' scroll view hands a touch on to them 105 ms late
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tablet.assertPressedAndReleased("0", "41000001");
        // the d-pad page's PageDown key (Watch TV has none) looks unlike the live PageUp key at a
        // glance: their faces, each drawn at a corner away from its word, contrast 2:1 or more
        Bitmap screen = HubScreensSupport.drawn(controller.get());
        Rect up = HubScreensSupport.shown(controller.get().findViewById(R.id.CTRL_DPADPageUpImgBtn));
        Rect down = HubScreensSupport.shown(controller.get().findViewById(R.id.CTRL_DPADPageDownImgBtn));
        int live = screen.getPixel(up.left + 2, up.top + 2);
        int dim = screen.getPixel(down.left + 2, down.top + 2);
        double apart = HubScreensSupport.contrast(live, dim);
        assertTrue("the disabled PageDown key is told from the live PageUp key, contrast " + apart + ":1", apart >= 2);
        // and the white words read on both faces
        double white = Math.min(HubScreensSupport.contrast(Color.WHITE, live), HubScreensSupport.contrast(Color.WHITE, dim));
        assertTrue("the white words read on the keys, contrast " + white + ":1", white >= 4.5);
        // so is the Left arrow (Watch TV has no DirectionLeft) from the live Up arrow: their faces
        // around their marks, each drawn a quarter in from a corner; the Up arrow's mark, drawn at
        // its centre, shows 3:1 or more on its face
        Rect upArrow = HubScreensSupport.shown(controller.get().findViewById(R.id.CTRL_DPadUpImgBtn));
        Rect leftArrow = HubScreensSupport.shown(controller.get().findViewById(R.id.CTRL_DPadLeftImgBtn));
        int liveFace = screen.getPixel(upArrow.left + upArrow.width() / 4, upArrow.top + upArrow.height() / 4);
        int dimFace = screen.getPixel(leftArrow.left + leftArrow.width() / 4, leftArrow.top + leftArrow.height() / 4);
        apart = HubScreensSupport.contrast(liveFace, dimFace);
        assertTrue("the Left arrow without a command is told from the live Up arrow, contrast " + apart + ":1", apart >= 2);
        double mark = HubScreensSupport.contrast(screen.getPixel(upArrow.centerX(), upArrow.centerY()), liveFace);
        assertTrue("the Up arrow's mark shows on its face, contrast " + mark + ":1", mark >= 3);
        // the PageUp key, found by its word and touched where the word shows
        ArrayList<View> word = new ArrayList<>();
        controller.get().getWindow().getDecorView().findViewsWithText(word, "Page up", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, word.size());
        TabletJobs.touch(word.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tablet.assertPressedAndReleased("PageUp", "41000001");
    }
}
