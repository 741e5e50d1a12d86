package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.widget.dragdrop.CommandCellAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * On Watch TV's control screen the d-pad (its page keys show their words), the number pad
 * (its keys show their digits), the command pages (volume and transport) and a gesture each send
 * their device command to the hub, pressed and released; the tabs and the gesture list's switches and rows are touched where they
 * show. On Listen to Music's, a zone's mute and volume buttons send the zone's device commands.
 * On Watch TV's gesture pad a swipe more down than across sends Channel Down, a held swipe that
 * the screen takes over is released, and with the TV a Wii a straight drag moves its cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlButtonsJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Watch TV with the TV's Back among its navigation commands, for the d-pad's Back key
        standIn = HomeJobs.start(HubScreensSupport.watchTvWithNavigation("Back"));
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
    }

    /**
     * From the home screen the user starts Listen to Music (no arrows: its
     * d-pad dims them all and stays hidden), goes back and starts Watch TV, given a Left here: its
     * live Left is drawn 2:1 or more lighter than its dimmed Right, each face a quarter in from a corner.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLiveArrowAfterAScreenThatDimmedIt() throws Exception {
        standIn.stop();
        JsonObject config = HubScreensSupport.watchTvWithNavigation("Back", "DirectionLeft");
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        standIn = HomeJobs.start(config);
        HomeJobs.connect();
        List<ActivityController<?>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(HomeContainerActivity.class).setup());
        Activity home = screens.get(0).get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.ActivityListview);
        ControlActivity controls = null;
        for (String name : new String[] {"Listen to Music", "Watch TV"}) {
            if (controls != null) {
                TabletJobs.touch(controls.getTitleBar().getLeftLayout());
                assertTrue("the back arrow leaves the control screen", controls.isFinishing());
            }
            TabletJobs.tapRow(list, StartStopActivityJobTest.rowOf(list, name));
            screens.add(Robolectric.buildActivity(StartHarmonyActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup());
            Activity starting = screens.get(screens.size() - 1).get();
            HubJobs.await(name + "'s control screen", 10000, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(starting).peekNextStartedActivityForResult() != null;
            });
            screens.add(Robolectric.buildActivity(ControlActivity.class, shadowOf(starting).getNextStartedActivityForResult().intent).setup());
            controls = (ControlActivity) screens.get(screens.size() - 1).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap screen = HubScreensSupport.drawn(controls);
        Rect left = HubScreensSupport.shown(controls.findViewById(R.id.CTRL_DPadLeftImgBtn));
        Rect right = HubScreensSupport.shown(controls.findViewById(R.id.CTRL_DPadRightImgBtn));
        int live = screen.getPixel(left.left + left.width() / 4, left.top + left.height() / 4);
        int dim = screen.getPixel(right.right - right.width() / 4, right.top + right.height() / 4);
        double apart = HubScreensSupport.contrast(live, dim);
        // the screens end as Android ends them, so that none hears the next test's hub
        HubScreensSupport.close(screens.toArray(new ActivityController<?>[0]));
        assertTrue("Watch TV's live Left " + Integer.toHexString(live) + " is drawn lighter than its dimmed Right "
                + Integer.toHexString(dim) + ", contrast " + apart + ":1", apart >= 2 && Color.luminance(live) > Color.luminance(dim));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachControlSendsItsCommand() throws Exception {
        HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        press(controls.findViewById(R.id.CTRL_DPadUpImgBtn), 10, 10);
        assertPressedAndReleased("DirectionUp", "41000001");
        // The d-pad's Back key shows its word readable on it; a touch on the word where it shows sends Back.
        Rect back = readableWord(controls, R.id.CTRL_DPadLayout, "Back");
        TabletJobs.press(controls.getWindow().getDecorView(), back.centerX(), back.centerY());
        assertPressedAndReleased("Back", "41000001");
        // The number pad, a page to the right: its key "1" and its Enter key show their words readable
        // in the key's middle, on its dark face, and a touch on the word where it shows reaches the key,
        // which sends 1, and Enter Watch TV's Select.
        HomeJobs.nextPage(controls);
        String[][] words = {{"1", "1"}, {"Enter", "Select"}};
        int[] keys = {R.id.CTRL_Num1Txt1, R.id.CTRL_NumEnter};
        for (int i = 0; i < keys.length; i++) {
            Rect ink = readableWord(controls, R.id.FrameNumericButtons, words[i][0]);
            Rect middle = HubScreensSupport.shown(controls.findViewById(keys[i]));
            middle.inset(middle.width() / 4, middle.height() / 4);
            assertTrue(words[i][0] + " " + ink + " lies in its key's middle " + middle, middle.contains(ink));
            TabletJobs.press(controls.getWindow().getDecorView(), ink.centerX(), ink.centerY());
            assertPressedAndReleased(words[i][1], "41000001");
        }

        GridView page = controls.getDragLayer().getGridViews().get(0);
        pressCell(page, "VolumeUp");
        assertPressedAndReleased("VolumeUp", "41000002");
        pressCell(page, "Play");
        assertPressedAndReleased("Play", "41000001");

        // Each tab, touched where it shows its art, switches to its panel.
        tapTab(controls, R.id.CTRL_Favourite);
        assertTrue(controls.findViewById(R.id.CTRL_FavouritesLayout).isShown());
        tapTab(controls, R.id.CTRL_FixIT);
        assertTrue(controls.findViewById(R.id.FIXIT_GridView).isShown());
        tapTab(controls, R.id.CTRL_Control);
        assertTrue(controls.findViewById(R.id.CTRL_DPadUpImgBtn).isShown());
        tapTab(controls, R.id.CTRL_Keyboard);
        assertEquals(KeyboardOverlay.class.getName(), shadowOf(controls).getNextStartedActivity().getComponent().getClassName());

        // The gesture panel opens on its pad (the hints show only from the hint button); a tap on
        // the pad where it shows sends the activity's tap command (Select for Watch TV), a swipe up
        // along it the swipe's (ChannelUp).
        tapTab(controls, R.id.CTRL_Gesture);
        assertFalse(controls.findViewById(R.id.GSTHNT_GestureList).isShown());
        Rect pad = HubScreensSupport.shown(controls.findViewById(R.id.CTRL_GestureLayout));
        press(controls.getWindow().getDecorView(), pad.centerX(), pad.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // (Enter sent Select before: the tap's is the second press and release)
        HubJobs.await("the tap's Select", 5000, () -> statuses("Select").size() >= 4);
        assertEquals(Arrays.asList("press", "release", "press", "release"), statuses("Select"));
        HubScreensSupport.swipe(controls, pad.centerX(), pad.bottom - 10, pad.centerX(), pad.top + 10);
        assertPressedAndReleased("ChannelUp", "41000001");
        // its icon shows in an icon's box, as the screen draws it: about as high as wide
        View icon = controls.findViewById(R.id.GestureIcon_img);
        Bitmap seen = HubScreensSupport.drawn(controls);
        Bitmap without = HubScreensSupport.drawnWithout(controls, icon);
        Rect ink = new Rect();
        for (int x = 0; x < seen.getWidth(); x++) {
            for (int y = 0; y < seen.getHeight(); y++) {
                if (seen.getPixel(x, y) != without.getPixel(x, y)) {
                    ink.union(x, y, x + 1, y + 1);
                }
            }
        }
        assertTrue("the gesture's icon is drawn " + ink.width() + "x" + ink.height() + " px",
                !ink.isEmpty() && ink.width() < 2 * ink.height() && ink.height() < 2 * ink.width());
        // a finger held on the pad sends the long press's command (Mute for Watch TV)
        long down = SystemClock.uptimeMillis();
        controls.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pad.centerX(), pad.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        controls.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, pad.centerX(), pad.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPressedAndReleased("Mute", "41000002");

        // The hint button opens the gesture list; its switches show the one- and two-finger
        // gestures, and in editing (the title bar's pencil) a touched row opens its command picker.
        TabletJobs.tap(controls.findViewById(R.id.GestureHint));
        ListView gestures = controls.findViewById(R.id.GSTHNT_GestureList);
        String oneFinger = rowText(gestures, R.id.GSTHNT_CmdName);
        TabletJobs.touch(controls.findViewById(R.id.GSTHNT_TwoFingBtn));
        assertNotEquals(oneFinger, rowText(gestures, R.id.GSTHNT_CmdName));
        TabletJobs.touch(controls.findViewById(R.id.GSTHNT_OneFingBtn));
        assertEquals(oneFinger, rowText(gestures, R.id.GSTHNT_CmdName));
        TabletJobs.tap(controls.getTitleBar().getRighttView());
        TabletJobs.touch(gestures.getChildAt(0));
        ShadowActivity.IntentForResult picker = shadowOf(controls).getNextStartedActivityForResult();
        assertEquals(SelectCmdTypeActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(rowText(gestures, R.id.GSTHNT_HintText), picker.intent.getStringExtra("gestureName"));
        // Under LongPress the list names the command the long press sent.
        assertEquals("the list shows the long press's command under LongPress", "Mute", commandUnder(gestures, "LongPress"));
        // the picker's sequence page takes a touch on its blank space, where the first page's
        // "Clear gesture" lies below: the gesture stays
        SelectCmdTypeActivity select = Robolectric.buildActivity(SelectCmdTypeActivity.class, picker.intent).setup().get();
        View clear = select.findViewById(R.id.ADDCOM_clear_gesture);
        TabletJobs.touch(select.findViewById(R.id.ADDCOM_MapSeqBtn));
        TabletJobs.tap(clear);
        assertFalse("the gesture was cleared", select.isFinishing());
    }

    /** Where the one text in the group that shows the word is drawn, failing unless it is drawn readable. */
    private static Rect readableWord(ControlActivity controls, int group, String word) {
        ArrayList<View> texts = new ArrayList<>();
        controls.findViewById(group).findViewsWithText(texts, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
        return HubScreensSupport.readable(controls, (TextView) texts.get(0));
    }

    private static void tapTab(ControlActivity controls, int tab) {
        assertNotNull("the tab shows its art", ((android.widget.ImageView) controls.findViewById(tab)).getDrawable());
        TabletJobs.touch(controls.findViewById(tab));
    }

    private static String rowText(ListView gestures, int text) {
        return ((TextView) gestures.getChildAt(0).findViewById(text)).getText().toString();
    }

    /** The command the list names beside the gesture, the list drawn up by a finger until its row shows whole. */
    private static String commandUnder(ListView gestures, String gesture) {
        for (int drags = 0; drags < 10; drags++) {
            for (int i = 0; i < gestures.getChildCount(); i++) {
                View row = gestures.getChildAt(i);
                TextView hint = row.findViewById(R.id.GSTHNT_HintText);
                Rect shown = new Rect();
                if (hint != null && gesture.equals(hint.getText().toString()) && row.getGlobalVisibleRect(shown)
                        && shown.height() == row.getHeight()) {
                    return ((TextView) row.findViewById(R.id.GSTHNT_CmdName)).getText().toString();
                }
            }
            TabletJobs.drag(gestures, 100);
        }
        throw new AssertionError(gesture + " is not a shown row");
    }

    @Test
    public void zoneButtonsSendTheirZonesCommands() throws Exception {
        // Listen to Music plays in two zones; its control screen's last page lists them. (The hub
        // carries no stored model here, so its config is read anew, not taken for the other test's.)
        final IHub hub = HubScreensSupport.connectActive();
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000002"));
        HubJobs.await("Listen to Music to run", 10000, () -> hub.getCurrentActivity() != null);
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // a finger swipes from the right to the left across the pages
        HomeJobs.nextPage(controls);
        // the first zone's (the receiver's) buttons, each showing its art
        String[] commands = {"Mute", "VolumeDown", "VolumeUp"};
        int[] ids = {R.id.zone_ctrl_mute, R.id.zone_ctrl_vol_down, R.id.zone_ctrl_vol_up};
        int[] art = {R.drawable.control_mute, R.drawable.control_volumedown, R.drawable.control_volumeup};
        for (int i = 0; i < ids.length; i++) {
            ImageView button = controls.findViewById(ids[i]);
            assertTrue(commands[i] + " shows its art", button.getDrawable() != null
                    && shadowOf(button.getDrawable()).getCreatedFromResId() == art[i]);
            TabletJobs.touch(button);
            assertPressedAndReleased(commands[i], "41000002");
        }
    }

    private void pressCell(GridView page, String commandId) throws Exception {
        View cell = cell(page, commandId);
        press(page, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
    }

    private static View cell(GridView page, String commandId) {
        List<Command> cells = ((CommandCellAdapter) page.getAdapter()).getCommands();
        for (int i = 0; i < cells.size(); i++) {
            if (commandId.equals(cells.get(i).getID())) {
                return page.getChildAt(i - page.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(commandId + " is not on the page");
    }

    /** A finger put down on a command page's Volume Up and lifted over its Play releases Volume Up, not Play. */
    @Test
    public void aFingerLiftedOverAnotherCellReleasesThePressedCommand() throws Exception {
        HomeJobs.connectWatchingTv();
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        HomeJobs.drawAfterASecond(screen.get());
        GridView page = screen.get().getDragLayer().getGridViews().get(0);
        View from = cell(page, "VolumeUp");
        View to = cell(page, "Play");

        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        HubJobs.await("Volume Up pressed", 5000, () -> !statuses("VolumeUp").isEmpty());
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertPressedAndReleased("VolumeUp", "41000002");
        assertTrue("Play was not pressed, so it is not released", statuses("Play").isEmpty());
        HubScreensSupport.close(screen);
    }

    /** A finger put down and lifted once the press went out to the hub. */
    private void press(View view, int x, int y) throws Exception {
        int before = standIn.received().size();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 1000; standIn.received().size() == before
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPressedAndReleased(String command, String deviceId) throws Exception {
        HubJobs.await(command + " pressed and released", 5000, () -> statuses(command).size() >= 2);
        assertEquals(Arrays.asList("press", "release"), statuses(command).subList(0, 2));
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction") && command.equals(action(r).get("command").getAsString())) {
                assertEquals(deviceId, action(r).get("deviceId").getAsString());
            }
        }
    }

    private List<String> statuses(String command) {
        List<String> list = new ArrayList<>();
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction") && action(r).has("command")
                    && command.equals(action(r).get("command").getAsString())) {
                list.add(r.params.get("status").getAsString());
            }
        }
        return list;
    }

    private static com.google.gson.JsonObject action(HubStandIn.Received r) {
        return JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
    }

    @Test
    public void aSteepDiagonalSwipeDownSendsChannelDown() throws Exception {
        watchingTv(HubScreensSupport.watchTvWithNavigation("Back"), 3);
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        tapTab(controls, R.id.CTRL_Gesture);
        Rect pad = HubScreensSupport.shown(controls.findViewById(R.id.CTRL_GestureLayout));
        // down by 150 and right by 100: more down than across
        HubScreensSupport.swipe(controls, pad.centerX() - 50, pad.centerY() - 75, pad.centerX() + 50, pad.centerY() + 75);
        assertPressedAndReleased("ChannelDown", "41000001");
    }

    @Test
    public void aStraightDragMovesTheWiiCursor() throws Exception {
        // the TV is a Wii: Watch TV, which turns it on, drives the Wii's cursor from the gesture pad
        JsonObject config = HubScreensSupport.watchTvWithNavigation("Back");
        JsonObject tv = config.getAsJsonObject("userConfig").getAsJsonArray("device").get(0).getAsJsonObject();
        tv.addProperty("type", "GameConsole");
        tv.addProperty("model", "Wii");
        watchingTv(config, 2);
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        tapTab(controls, R.id.CTRL_Gesture);
        // the pad sets the cursor as it shows
        HubJobs.await("the cursor set", 5000, () -> cursorReports() == 1);
        Rect pad = HubScreensSupport.shown(controls.findViewById(R.id.CTRL_GestureLayout));
        // straight across: only x changes
        HubScreensSupport.swipe(controls, pad.centerX() - 75, pad.centerY(), pad.centerX() + 75, pad.centerY());
        HubJobs.await("the cursor moved", 5000, () -> cursorReports() > 1);
    }

    /** The cursor reports the stand-in received. */
    private long cursorReports() {
        return standIn.received().stream().filter(r -> r.cmd.endsWith("bthid.report")).count();
    }

    /**
     * Watch TV run on a stand-in of this data, told as a config version of its own: the app's hub
     * database outlives a method, and the gesture pad needs the hub's stored model.
     */
    private IHub watchingTv(JsonObject config, int version) throws Exception {
        standIn.stop();
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + version);
        standIn = HomeJobs.start(config);
        return HomeJobs.connectWatchingTv();
    }

    @Test
    public void aHeldSwipeTheScreenTakesOverIsReleased() throws Exception {
        IHub hub = watchingTv(HubScreensSupport.watchTvWithNavigation("Back"), 4);
        // the user's gestures: a held swipe up sends Channel Up, as the swipe up does, so holding it repeats it
        IHarmonyActivity watchTv = hub.getConfigManager().getActivityFromId("31000001");
        Command channelUp = (Command) watchTv.getCommandFromId("ChannelUp");
        GestureCommand held = new GestureCommand(hub.getHubUID(), "HoldSwipeUp", 7, watchTv.getId(), channelUp.getDeviceID(), channelUp);
        held.setEdited(true);
        CustomizationDao.insertCustomizedGestures(hub.getHubUID(), watchTv, new ArrayList<>(Collections.singletonList(held)));
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        tapTab(controls, R.id.CTRL_Gesture);
        View pad = controls.findViewById(R.id.CTRL_GestureLayout);
        // the finger swipes up and rests, so the hold starts; then the screen takes the touch over
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_CANCEL, 100, 150, 0));
        HubJobs.await("Channel Up released", 5000, () -> statuses("ChannelUp").contains("release"));
    }

    /** A d-pad key whose touch is cancelled (a parent takes the gesture) stops and sends its release, as a lift does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCancelledTouchOnTheDpadReleasesItsCommand() throws Exception {
        // (as in zoneButtonsSendTheirZonesCommands, the hub's config is read anew, not taken for the other tests')
        HomeJobs.watchTv(HubScreensSupport.connectActive());
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity controls = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        View ok = controls.findViewById(R.id.CTRL_DPadOKImgBtn);
        long down = SystemClock.uptimeMillis();
        ok.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        HubJobs.await("Select pressed", 5000, () -> !statuses("Select").isEmpty());
        ok.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertPressedAndReleased("Select", "41000001");
        HubScreensSupport.close(screen);
    }
}
