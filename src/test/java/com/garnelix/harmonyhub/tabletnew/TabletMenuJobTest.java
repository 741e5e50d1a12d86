package com.garnelix.harmonyhub.tabletnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.tablet.ui.TabletSyncHubActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The tablet home's menu button opens the menu beside the home; its Edit entry
 * hands the chosen editor back to the home (editing the activities panel), and the manual sync
 * entry opens the sync screen, which syncs the hub stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletMenuJobTest {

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
    public void menuEntriesOpenAndSyncSyncsTheHub() throws Exception {
        ActivityController<TabletHomeContainer> homeScreen = tablet.home();
        TabletHomeContainer home = homeScreen.get();

        MenuActivity menu = openMenu(homeScreen);
        TabletJobs.tapEntry(menu, R.array.MENUITEM_Edit);
        TabletJobs.tapEntry(menu, R.array.SETTINGS_ActivityScreen);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        backFromMenu(homeScreen, menu);
        assertTrue(home.isEditMode());
        assertEquals(home.getString(R.string.tap_edit_activity),
                ((TextView) home.findViewById(R.id.home_tab_activities)).getText().toString());
        // the title bar's close button ends the editing
        home.getTitleBar().getLeftLayout().performClick();
        assertFalse(home.isEditMode());

        menu = openMenu(homeScreen);
        TabletJobs.tapEntry(menu, R.array.MENUITEM_HarmonySetup);
        TabletJobs.tapEntry(menu, R.array.SETTINGS_ManualSyn);
        // the sync page keeps its wider panel (setbackgroundTransparent): the part the menu shows is touched
        TabletJobs.tapShown(menu.findViewById(R.id.MANUALSYNC_SyncNowBtn));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(TabletSyncHubActivity.class.getName(), started.getComponent().getClassName());
        Activity sync = tablet.open(TabletSyncHubActivity.class, started).get();
        HubScreensSupport.await("the sync to end", 20000, sync::isFinishing);
        assertEquals(1035, shadowOf(sync).getResultCode());
        assertEquals(1, tablet.standIn().settings.syncs());
        // no cloud runs here: a failed post of a log event is not logged as an error, posted and
        // failing again, each time asking the hub for its log
        long logReads = tablet.standIn().received().stream().filter(r -> r.cmd.endsWith("sys.logread")).count();
        assertTrue("the hub was asked for its log " + logReads + " times", logReads < 5);
    }

    /**
     * Edit gestures, picked in the menu's Edit list with Listen to Music running (Watch TV types
     * on a keyboard, where the gestures move its cursor), opens the gesture list
     * beside the controls; a gesture cleared in the command picker is saved by the title bar's cross,
     * and the list opens again with its reset button now that the activity has saved gestures.
     */
    @Test
    public void editGesturesTwice() throws Exception {
        ActivityController<TabletHomeContainer> homeScreen = tablet.home();
        tablet.startActivity(homeScreen, "Listen to Music", "31000002");
        TabletHomeContainer home = homeScreen.get();
        for (int time = 1; time <= 2; time++) {
            MenuActivity menu = openMenu(homeScreen);
            TabletJobs.tapEntry(menu, R.array.MENUITEM_Edit);
            TabletJobs.tapEntry(menu, R.array.SETTINGS_EditGestureMapping);
            backFromMenu(homeScreen, menu);
            assertTrue(home.isEditMode());
            assertEquals(time == 2, home.findViewById(R.id.gesture_reset).isShown());
            if (time == 1) {
                // the switches show the two- and the one-finger gestures; the first gesture is
                // cleared in the command picker that a tap on it opens
                ListView gestures = home.findViewById(R.id.GSTHNT_GestureList);
                String oneFinger = commands(gestures);
                TabletJobs.touch(home.findViewById(R.id.GSTHNT_TwoFingBtn));
                assertNotEquals(oneFinger, commands(gestures));
                TabletJobs.touch(home.findViewById(R.id.GSTHNT_OneFingBtn));
                assertEquals(oneFinger, commands(gestures));
                TabletJobs.touch(gestures.getChildAt(0));
                ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
                Activity picker = tablet.open(SelectCmdTypeActivity.class, pick.intent).get();
                picker.findViewById(R.id.ADDCOM_clear_gesture).performClick();
                assertTrue(picker.isFinishing());
                shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
            }
            home.getTitleBar().getLeftLayout().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(home.isEditMode());
        }
    }

    /** The commands that the gesture list's rows show. */
    private static String commands(ListView gestures) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < gestures.getChildCount(); i++) {
            TextView command = gestures.getChildAt(i).findViewById(R.id.GSTHNT_CmdName);
            shown.append(command == null ? "" : command.getText()).append(';');
        }
        return shown.toString();
    }

    private Intent menuIntent;
    private ActivityController<MenuActivity> menuScreen;

    /** The home comes back from behind the menu with the menu's result. */
    private void backFromMenu(ActivityController<TabletHomeContainer> homeScreen, MenuActivity menu) {
        menuScreen.close();
        homeScreen.restart();
        shadowOf(homeScreen.get()).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        homeScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the title bar's menu button and opens the menu it starts over the home, as wide as the
     * home's left panel.
     */
    private MenuActivity openMenu(ActivityController<TabletHomeContainer> homeScreen) {
        TabletHomeContainer home = homeScreen.get();
        TabletJobs.tap(home.getTitleBar().getLeftLayout());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(TabletHomeContainer.KEY_MENU, started.requestCode);
        menuIntent = started.intent;
        homeScreen.pause().stop();
        menuScreen = tablet.open(MenuActivity.class, started.intent);
        MenuActivity menu = menuScreen.get();
        assertEquals(home.findViewById(R.id.left_fragment).getLayoutParams().width,
                menu.findViewById(R.id.menu_container).getLayoutParams().width);
        return menu;
    }
}
