package com.garnelix.harmonyhub.ui.settings.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HomeJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import hubstandin.HubStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the settings jobs: connect to the hub stand-in the way the app does (the hub
 * carries its stored model), make it the session's hub, open the menu and pick entries in the
 * lists of the menu and its screens.
 */
public final class SettingsJobs {

    private SettingsJobs() {
    }

    static Session session() {
        return (Session) RuntimeEnvironment.getApplication();
    }

    /** Discovers the stand-in, connects as ConnectToHub does and makes it the active hub. */
    static IHub connect() throws Exception {
        // The app binds its notification service once it has a hub.
        HubScreensSupport.bindHarmonyService();
        return HomeJobs.connect();
    }

    /** The activities a test opened, ended by end(). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the home screen and taps its title bar's menu icon, as a user opens the menu. */
    public static MenuActivity openMenu() {
        HomeContainerActivity home = open(Robolectric.buildActivity(HomeContainerActivity.class));
        TabletJobs.tap(home.getHomeTitleBar().getLeftLayout());
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertNotNull("the menu icon opened nothing", menu);
        return open(Robolectric.buildActivity(MenuActivity.class, menu));
    }

    static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Ends the activities the test opened, the hub's connection, then the stand-in. */
    public static void end(HubStandIn standIn) throws Exception {
        try {
            HubScreensSupport.close(opened.toArray(new ActivityController<?>[0]));
        } finally {
            opened.clear();
            if (standIn != null) standIn.stop();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown on top of the menu's container. */
    public static Fragment top(FragmentActivity activity) {
        idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertTrue(!shown.isEmpty());
        return shown.get(shown.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        Fragment fragment = top(activity);
        assertTrue("shown: " + fragment, type.isInstance(fragment));
        return (T) fragment;
    }

    /**
     * Touches the top page where it shows each view (its text or blank space), a second after the
     * last tap (the menu lists ignore quicker ones): the page takes each touch, so nothing below
     * it opens a page or a screen.
     */
    static void touchTakenByPage(FragmentActivity activity, View... views) {
        Fragment page = top(activity);
        // the screens started before (the home starts its help screen) are left out
        shadowOf(activity).clearNextStartedActivities();
        for (View view : views) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            TabletJobs.touch(view);
            assertSame(page, top(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Taps, where it shows, the row of the top screen's list (R.id.MENU_List or the given list) whose text is label. */
    static void pick(FragmentActivity activity, int listId, String label) {
        // The lists ignore taps less than a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View root = top(activity).getView();
        assertNotNull(root);
        ListView list = root.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.MENU_MenuText) != null
                    ? row.findViewById(R.id.MENU_MenuText)
                    : row.findViewById(R.id.RESETBTN_ActivityName);
            String shown = text.getText().toString();
            if (shown.equals(label)) {
                TabletJobs.tapRow(list, i);
                return;
            }
            seen.append(shown).append(" | ");
        }
        fail("no row \"" + label + "\" in " + seen);
    }

    public static void pick(FragmentActivity activity, String label) {
        pick(activity, R.id.MENU_List, label);
    }

    /** The label of a menu entry: index 1 of its typed array, as the menus show it. */
    public static String label(FragmentActivity activity, int entryArrayId) {
        android.content.res.TypedArray entry = activity.getResources().obtainTypedArray(entryArrayId);
        try {
            return entry.getString(1);
        } finally {
            entry.recycle();
        }
    }

    static String text(View root, int rowId) {
        return ((TextView) root.findViewById(rowId).findViewById(R.id.value)).getText().toString();
    }

    /** Waits for a condition reached on another thread while the main looper runs. */
    static void await(String what, long timeoutMs, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
