package com.garnelix.harmonyhub.tabletnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.AsyncRequestObserver;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.StartHarmonyActivity;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The steps the tablet job tests share: a tablet connected to the hub stand-in through the hub
 * list, its home container, an activity started there, presses on its views and what the stand-in
 * received.
 */
public final class TabletJobs {

    /** The qualifiers of the tablet-sized test device. */
    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    private final HubStandIn standIn;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    public IHub hub;

    /** Starts the hub stand-in and the app as each start does (the splash tells it that it runs on a tablet). */
    public TabletJobs() throws Exception {
        this(HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG));
    }

    /** As {@link #TabletJobs()}, with a stand-in of this configuration. */
    public TabletJobs(com.google.gson.JsonObject config) throws Exception {
        standIn = HubStandIn.start(config);
        HubScreensSupport.bindHarmonyService();
        HubScreensSupport.splash();
    }

    public HubStandIn standIn() {
        return standIn;
    }

    /**
     * Picks the stand-in in the hub list and connects to it, as a tablet does; returns the screen
     * the connection opens: the tablet home container.
     */
    public ActivityController<TabletHomeContainer> home() throws Exception {
        HubScreensSupport.probeThisMachine();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
        boolean[] state = new boolean[1];
        IAsyncRequestObserver observer = new AsyncRequestObserver() {
            @Override
            public void onComplete(SDKManager.EventType eventType, AsyncEventMessage eventMessage) {
                state[0] = true;
            }
        };
        SDKManager.registerAsyncObserver(SDKManager.EventType.ActivityStop, observer, false);
        ActivityController<HarmonyMainActivity> mainScreen = open(HarmonyMainActivity.class, null);
        HarmonyMainActivity main = mainScreen.get();
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        HubScreensSupport.await("the stand-in in the hub list", 10000,
                () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
        hubs.performItemClick(null, 0, 0);
        ActivityController<ConnectingToHubActivity> connectingScreen =
                open(ConnectingToHubActivity.class, shadowOf(main).getNextStartedActivity());
        Activity connecting = connectingScreen.get();
        Intent[] home = new Intent[1];
        HubScreensSupport.await("the home screen", 20000,
                () -> (home[0] = shadowOf(connecting).getNextStartedActivity()) != null);
        assertEquals(TabletHomeContainer.class.getName(), home[0].getComponent().getClassName());
        // both screens finish as the home opens: Android ends them
        assertTrue(main.isFinishing() && connecting.isFinishing());
        connectingScreen.close();
        mainScreen.close();
        opened.clear();
        hub = ((Session) RuntimeEnvironment.getApplication()).getActiveHub();
        ActivityController<TabletHomeContainer> screen = open(TabletHomeContainer.class, home[0]);
        // the hub tells its activity state (nothing runs: a stop) after the connection; the home reloads on it
        HubScreensSupport.await("the hub's activity state", 10000, () -> state[0]);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivityStop, observer);
        return screen;
    }

    /** The row of the activities panel that shows the activity's name. */
    public static int rowOf(ListView activities, String name) {
        for (int i = 0; i < activities.getAdapter().getCount() - 1; i++) {
            TextView text = activities.getAdapter().getView(i, null, activities).findViewById(R.id.ActivityName);
            if (name.contentEquals(text.getText())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Taps the activity in the home's activities panel (open at the start): the start screen it
     * opens starts the activity on the hub and hands its result back to the home container.
     */
    public void startActivity(ActivityController<TabletHomeContainer> home, String name, String id) throws Exception {
        TabletHomeContainer screen = home.get();
        ListView activities = screen.findViewById(R.id.ActivityListview);
        activities.performItemClick(null, rowOf(activities, name), 0);
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(StartHarmonyActivity.class.getName(), start.intent.getComponent().getClassName());
        home.pause().stop();
        ActivityController<StartHarmonyActivity> startScreen = open(StartHarmonyActivity.class, start.intent);
        Activity starting = startScreen.get();
        HubScreensSupport.await(name + " running on the hub", 20000, () -> id.equals(standIn.currentActivity()));
        HubScreensSupport.await("the start screen to finish", 20000, starting::isFinishing);
        startScreen.close();
        opened.remove(startScreen);
        home.restart();
        shadowOf(screen).receiveResult(start.intent, shadowOf(starting).getResultCode(), shadowOf(starting).getResultIntent());
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches, where the menu shows it, the row of the menu list on top of the menu screen whose
     * text is the label of the entry (index 1 of its typed array, as the menus show it).
     */
    public static void tapEntry(MenuActivity menu, int entryArrayId) {
        // the menu lists ignore taps less than a second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TypedArray entry = menu.getResources().obtainTypedArray(entryArrayId);
        String label = entry.getString(1);
        entry.recycle();
        List<Fragment> shown = menu.getSupportFragmentManager().getFragments();
        ListView list = shown.get(shown.size() - 1).getView().findViewById(R.id.MENU_List);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.MENU_MenuText)).getText())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    /** Taps the list's row at the position where the list shows it, scrolled into sight first if it is not. */
    public static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        assertTrue("row " + position + " of " + list + " is shown", row != null);
        HubScreensSupport.shown(row);
        tap(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen and keeps its controller, so that the end of the test ends it. */
    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Ends the screens opened, the app's hub connection and discovery, and the stand-in. */
    public void end() throws Exception {
        try {
            HubScreensSupport.close(opened.toArray(new ActivityController<?>[0]));
        } finally {
            standIn.stop();
        }
    }

    /** A quick tap on the view at (x, y): the app sends the press and the release 200 ms later. */
    public static void press(View view, int x, int y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** A tap at the centre of the view, given to its window as a finger gives it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        press(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** A tap where the user sees the view whole, given to its window as a finger gives it. */
    public static void touch(View view) {
        HubScreensSupport.shown(view);
        tap(view);
    }

    /** A tap at the centre of the part of the view that its window shows. */
    public static void tapShown(View view) {
        Rect shown = new Rect();
        assertTrue(view + " shows", view.getGlobalVisibleRect(shown));
        press(view.getRootView(), shown.centerX(), shown.centerY());
    }

    /**
     * A finger drawn slowly up over the view's centre by dy and lifted, given to its window once
     * the screen has settled: a list scrolls by it.
     */
    public static void drag(View view, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2 + dy / 2;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the stand-in received the command pressed and released, sent to the device. */
    public void assertPressedAndReleased(String command, String deviceId) throws Exception {
        try {
            HubJobs.await(command + " pressed and released", 5000, () -> statuses(command, deviceId).size() >= 2);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the stand-in received " + standIn.received());
        }
        assertEquals(Arrays.asList("press", "release"), statuses(command, deviceId).subList(0, 2));
    }

    private List<String> statuses(String command, String deviceId) {
        List<String> list = new ArrayList<>();
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction")) {
                com.google.gson.JsonObject action = JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
                if (action.has("command") && command.equals(action.get("command").getAsString())
                        && deviceId.equals(action.get("deviceId").getAsString())) {
                    list.add(r.params.get("status").getAsString());
                }
            }
        }
        return list;
    }
}
