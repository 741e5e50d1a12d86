/*
 * Stores three customisations for the "31000001" activity: a gesture, a button layout and a
 * favourite channel. It confirms each store lists that activity, then opens the menu's Edit
 * section and uses each of its three reset screens in turn. After each reset it checks that the
 * store is empty and that the screen shows its no-activity notice. The `reset` helper finds a row
 * by activity name and taps its reset button. Between screens the back stack is popped so that the
 * next reset item can be picked from the Edit list.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Edit, reset gestures, reset button layout and reset favourites: the activity that was
 * customised is listed, and resetting it removes the stored customisation, so the defaults apply
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    /** Taps the reset button of the row of the named activity in the top reset screen. */
    private static void reset(MenuActivity menu, String activityName) {
        // Rows are built from the adapter instead of being read as the list's children, so a row
        // is found even if the list has not laid it out; it is clicked on that built view.
        ListView list = top(menu).getView().findViewById(R.id.RESETBTN_Listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.RESETBTN_ActivityName)).getText().toString().equals(activityName)) {
                row.findViewById(R.id.RESETBTN_ResetBtn).performClick();
                // Idling after the click lets the reset's posted work and any dialog it opens run
                // before the caller checks the result.
                SettingsJobs.idle();
                return;
            }
        }
        // Throwing here, rather than passing silently, makes a missing or renamed row fail the
        // test.
        throw new AssertionError("no row for " + activityName);
    }

    @Test
    public void resetRemovesTheStoredGesturesAndButtonLayout() throws Exception {
        standIn = HubStandIn.start();
        IHub hub = SettingsJobs.connect();
        String hubUid = hub.getHubUID();
        IHarmonyActivity watchTv = hub.getConfigManager().getActivityFromId("31000001");

        Command volumeUp = (Command) watchTv.getCommandFromId("VolumeUp");
        GestureCommand swipe = new GestureCommand(hubUid, "SwipeUp", 0, watchTv.getId(), volumeUp.getDeviceID(), volumeUp);
        swipe.setEdited(true);
        CustomizationDao.insertCustomizedGestures(hubUid, watchTv, new ArrayList<>(Collections.singletonList(swipe)));
        CustomizationDao.prepareForCustomization(watchTv);
        CustomizationDao.insertCustomizedButton(hubUid, watchTv, new ArrayList<>(Collections.singletonList(volumeUp)));
        // These checks prove that each store lists exactly this activity before any reset, so the
        // emptiness checked later can only come from the reset screens.
        assertEquals(Collections.singletonList(watchTv.getId()), CustomizationDao.getCustomizedGesturesActivities(hubUid));
        assertEquals(Collections.singletonList(watchTv.getId()), CustomizationDao.getCustomizedActivities(hubUid));
        // a favourite channel saved as the favourites' edit screen saves its list
        FavoriteModel news = new FavoriteModel();
        news.hubPK = hubUid;
        news.activityID = watchTv.getId();
        news.channelName = "News";
        news.channelNo = "123";
        news.order = 0;
        FavoriteManager.getInstance().updateFavouriteList(hub, 0, false,
                new ArrayList<IFavorite>(Collections.singletonList(new Favorite(news))), watchTv.getId());
        // The favourite is written in the background, so the test polls the database until one
        // favourite exists before it opens the menu; otherwise the reset screen could list
        // nothing.
        SettingsJobs.await("the favourite to be stored", 5000,
                () -> DBManager.getFavorites(hubUid, watchTv.getId()).size() == 1);

        MenuActivity menu = SettingsJobs.openMenu();
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_Edit));
        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_ResetGestureMapping));
        top(menu, ResetGestureMappingFragment.class);
        reset(menu, watchTv.getName());
        // The gesture screen's dialog is kept, so the favourites step can wait for a different
        // dialog instead of this old one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        SettingsJobs.idle();
        assertTrue(CustomizationDao.getCustomizedGesturesActivities(hubUid).isEmpty());
        assertEquals(View.VISIBLE, top(menu).getView().findViewById(R.id.noActivityReset).getVisibility());

        // Popping the back stack returns to the Edit list, so the next reset item can be picked
        // from it.
        menu.getSupportFragmentManager().popBackStack();
        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_ResetButtonMapping));
        top(menu, ResetButtonLayoutFragment.class);
        reset(menu, watchTv.getName());
        assertTrue(CustomizationDao.getCustomizedActivities(hubUid).isEmpty());
        assertEquals(View.VISIBLE, top(menu).getView().findViewById(R.id.noActivityReset).getVisibility());

        menu.getSupportFragmentManager().popBackStack();
        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_ResetFavorites));
        ResetFavoriteFragment favourites = top(menu, ResetFavoriteFragment.class);
        reset(menu, watchTv.getName());
        // `getLatestDialog` still returns the earlier dialog until a new one appears, so the wait
        // demands both a different instance and that it is showing.
        SettingsJobs.await("the confirmation", 5000, () -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The list empties only after the reset has finished, so the wait runs before the database
        // is checked.
        SettingsJobs.await("the favourites to be reset", 5000,
                () -> ((ListView) favourites.getView().findViewById(R.id.RESETBTN_Listview)).getAdapter().getCount() == 0);
        // Both the favourites list and the hub's favourite value for the activity are checked,
        // because the reset has to clear both.
        assertTrue(DBManager.getFavorites(hubUid, watchTv.getId()).isEmpty());
        assertEquals(0, DBManager.getHubFavorite(hubUid, watchTv.getId()));
    }
}
