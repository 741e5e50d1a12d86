package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import cloud.CloudStandIn;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A favourite channel is added from the favourites tab (not while its number is empty) with
 * a logo that the content service finds by its name, shows there, tuned from there reaches the
 * hub, and is removed again in edit mode. A tuning-default activity's tab lists the user's
 * channels of the content service.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteChannelsJobTest {

    private HubStandIn standIn;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // The content service listens on port 8480, which is the port the stored logo URL in
        // addSendAndRemoveAFavourite must point at.
        cloud = new CloudStandIn().start(8480, 0);
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
        cloud.stop();
    }

    /**
     * One favourite goes through its whole life: it is added through the form and the logo search,
     * stored, tuned to the hub, and deleted again in edit mode.
     */
    @Test
    public void addSendAndRemoveAFavourite() throws Exception {
        standIn = HomeJobs.start();
        final IHub hub = HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabletJobs.tap(controls.findViewById(R.id.CTRL_Favourite));
        shadowOf(Looper.getMainLooper()).idle();
        GridView favourites = controls.findViewById(R.id.FAV_GridView);
        // Polls for up to 5 s until the grid has laid out at least one child, so the footer can be
        // found.
        HubJobs.await("the favourites", 5000, () -> favourites.getChildCount() > 0);
        tapEditFooter(controls, favourites);
        // The adapter ends with the empty add cell and then the Edit footer, so the add cell is at
        // count minus 2; with just those two cells that is index 0.
        int add = favourites.getAdapter().getCount() - 2; // the empty cell, before the footer
        favourites.performItemClick(favourites.getAdapter().getView(add, null, favourites), add, add);
        // The shadow records the started intent instead of launching anything; the form is built
        // by hand from this intent below.
        ShadowActivity.IntentForResult toAdd = shadowOf(controls).getNextStartedActivityForResult();
        assertEquals(FavoriteAddChannelActivity.class.getName(), toAdd.intent.getComponent().getClassName());

        // On the logo search the title bar's back returns to the form, the typed name kept; on the
        // form it closes the screen, cancelled.
        FavoriteAddChannelActivity leaving = Robolectric.buildActivity(FavoriteAddChannelActivity.class,
                toAdd.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) leaving.findViewById(R.id.ADDCH_ChannelName)).setText("Zebra");
        // Opening the logo search with a name that has no logos makes icon_text appear, and the
        // await below waits for it.
        TabletJobs.tap(leaving.findViewById(R.id.channel_icon));
        HubJobs.await("the search", 10000, () -> leaving.findViewById(R.id.icon_text) != null);
        // The first back press leaves the search for the form, so the screen stays open. The
        // second back press closes it with RESULT_CANCELED.
        TabletJobs.touch(leaving.getTitleBar().getLeftView());
        assertFalse(leaving.isFinishing());
        EditText kept = leaving.findViewById(R.id.ADDCH_ChannelName);
        HubScreensSupport.shown(kept);
        assertEquals("Zebra", kept.getText().toString());
        TabletJobs.touch(leaving.getTitleBar().getLeftView());
        assertTrue(leaving.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(leaving).getResultCode());

        // A fresh instance is built from the same intent, so the cancelled one above leaves
        // nothing behind for the rest of the flow.
        FavoriteAddChannelActivity addChannel = Robolectric.buildActivity(FavoriteAddChannelActivity.class,
                toAdd.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each field's cross, tapped, clears it.
        EditText name = addChannel.findViewById(R.id.ADDCH_ChannelName);
        EditText number = addChannel.findViewById(R.id.ADDCH_ChannelNo);
        name.setText("Wrong");
        number.setText("999");
        // Runs anything the text changes queued on the main looper before the crosses are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TabletJobs.tap(addChannel.findViewById(R.id.FAVSCH_CrossImgName));
        TabletJobs.tap(addChannel.findViewById(R.id.FAVSCH_CrossImgNo));
        assertEquals("", name.getText().toString());
        assertEquals("", number.getText().toString());
        // The icon search: an unknown name finds no logo, "News" (by its search button) two.
        name.setText("Zebra");
        // Before a pick the icon, where the user touches, shows the placeholder.
        ImageView icon = addChannel.findViewById(R.id.channel_icon);
        // Kept so that the pick below can be shown to replace it, by identity and not by equality.
        Drawable placeholder = icon.getDrawable();
        assertNotNull(placeholder);
        // The icon must be shown and have a size, so that a tap at its middle lands on it.
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        TabletJobs.tap(icon);
        // "Zebra" finds nothing, so the search shows the ADDCH_ErrorString_2 text in icon_text.
        HubJobs.await("the empty search", 10000, () -> addChannel.findViewById(R.id.icon_text) != null);
        assertEquals(addChannel.getString(R.string.ADDCH_ErrorString_2),
                ((TextView) addChannel.findViewById(R.id.icon_text)).getText().toString());
        EditText search = addChannel.findViewById(R.id.FAVSCH_ChannelName);
        // The search field opens with the name typed on the form.
        assertEquals("Zebra", search.getText().toString());
        TabletJobs.tap(addChannel.findViewById(R.id.FAVSCH_CrossImg));
        assertEquals("", search.getText().toString());
        search.setText("News");
        TabletJobs.tap(addChannel.findViewById(R.id.FAVSCH_SearchImg));
        GridView logos = addChannel.findViewById(R.id.grid_favorits);
        // Each poll redraws the screen so the grid lays out its cells; it waits until there are
        // exactly two results and the first can be clicked.
        HubJobs.await("the logos", 10000, () -> {
            HomeJobs.drawAfterASecond(addChannel);
            return logos.getCount() == 2 && logos.getAdapter().isEnabled(0);
        });
        logos.performItemClick(logos.getChildAt(0), 0, 0);
        assertNotNull(icon.getDrawable());
        assertNotSame(placeholder, icon.getDrawable());
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelName)).setText("News");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a number the save action stays hidden.
        assertFalse(addChannel.getTitleBar().getRighttView().isShown());
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelNo)).setText("123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addChannel.getTitleBar().getRighttView().isShown());
        // Calls the title bar's handler directly; the activity then holds its result intent and
        // RESULT_OK.
        addChannel.onRightCommandClick(addChannel.getTitleBar().getRighttView());
        Intent saved = shadowOf(addChannel).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(addChannel).getResultCode());
        // Delivers the form's result to ControlActivity as a return from startActivityForResult
        // would. The count of 1 is checked only after onEditComplete.
        shadowOf(controls).receiveResult(toAdd.intent, Activity.RESULT_OK, saved);
        controls.onEditComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DBManager.getFavorites(hub.getHubUID(), "31000001").size());
        assertEquals("http://127.0.0.1:8480/content/station/20101/image;maxX=96;maxY=96",
                DBManager.getFavorites(hub.getHubUID(), "31000001").get(0).channelImageURL);

        // The new favourite is at position 0 of the adapter, ahead of the add cell and the footer.
        View news = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("123", ((TextView) news.findViewById(R.id.FAV_ChannelNo)).getText().toString());
        favourites.performItemClick(news, 0, 0);
        HubJobs.await("the channel to be tuned", 5000, () -> "123".equals(standIn.channel()));

        tapEditFooter(controls, favourites);
        // The delete badge only takes effect once onEditComplete ends edit mode, after which the
        // stored favourites drop to 0.
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.FAV_Icon_Delete).performClick();
        controls.onEditComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DBManager.getFavorites(hub.getHubUID(), "31000001").size());
    }

    /** Edit mode by a tap on the grid's Edit footer, scrolled into view. */
    private static void tapEditFooter(ControlActivity controls, GridView favourites) {
        // Selecting the last position scrolls the footer into the grid's children, so the last
        // child is the Edit footer.
        favourites.setSelection(favourites.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TabletJobs.tap(favourites.getChildAt(favourites.getChildCount() - 1));
        // Fails at once if the tap missed the footer, before any edit action is tried.
        assertTrue(controls.isFavEditMode());
    }

    /**
     * An activity flagged isTuningDefault gets its favourites from the content service and not
     * from the database.
     */
    @Test
    public void defaultFavouritesOfATuningDefaultActivity() throws Exception {
        // A second TV activity, on the same TV, takes its favourites from the content service (a
        // new activity: a new config version).
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // The deep copy leaves the first activity untouched; the copy gets its own id, label and
        // the tuning-default flag.
        JsonObject cable = config.getAsJsonObject("userConfig").getAsJsonArray("activity").get(0).getAsJsonObject().deepCopy();
        cable.addProperty("id", "31000003");
        cable.addProperty("label", "Watch Cable");
        cable.addProperty("isTuningDefault", true);
        config.getAsJsonObject("userConfig").getAsJsonArray("activity").add(cable);
        // The app keeps the config of the version it last connected to, so the bump makes it read
        // this edited config.
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        standIn = HomeJobs.start(config);
        final IHub hub = HomeJobs.connect();
        // The empty callback ignores the reply; the await below watches getCurrentActivity
        // instead.
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000003"));
        HubJobs.await("Watch Cable to run", 10000, () -> hub.getCurrentActivity() != null);
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabletJobs.tap(controls.findViewById(R.id.CTRL_Favourite));
        GridView favourites = controls.findViewById(R.id.FAV_GridView);
        // the user's stations in the user's order, numbered by the TV's lineup and the provider
        HubJobs.await("the default favourites", 10000,
                () -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 4);
        // The numbers follow the user's station order, not numeric order, and only positions 0 to
        // 2 are checked.
        String[] numbers = {"104", "101", "103"};
        for (int i = 0; i < numbers.length; i++) {
            View channel = favourites.getAdapter().getView(i, null, favourites);
            assertEquals(numbers[i], ((TextView) channel.findViewById(R.id.FAV_ChannelNo)).getText().toString());
        }
    }

    /**
     * "News" and then "Sports" are searched without waiting between them; only the later search's
     * results may stay in the grid.
     */
    @Test
    public void aNewLogoSearchReplacesTheOneStillRunning() throws Exception {
        standIn = HomeJobs.start();
        // (as in ControlButtonsJobTest's zone buttons, the hub's config is read anew, not taken for the other tests')
        HomeJobs.watchTv(HubScreensSupport.connectActive());
        // Built with an empty intent, without going through the favourites tab.
        FavoriteAddChannelActivity addChannel = Robolectric.buildActivity(FavoriteAddChannelActivity.class,
                new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the logo search opens on a name without logos; there the user searches "News", and
        // before its logos arrive "Sports"
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelName)).setText("Zebra");
        TabletJobs.tap(addChannel.findViewById(R.id.channel_icon));
        HubJobs.await("the empty search", 10000, () -> addChannel.findViewById(R.id.icon_text) != null);
        EditText search = addChannel.findViewById(R.id.FAVSCH_ChannelName);
        search.setText("News");
        // performClick fires the search at once, so the second search starts while the first can
        // still be running.
        addChannel.findViewById(R.id.FAVSCH_SearchImg).performClick();
        search.setText("Sports");
        addChannel.findViewById(R.id.FAVSCH_SearchImg).performClick();
        GridView logos = addChannel.findViewById(R.id.grid_favorits);
        // Waits until the last item is the "SPORT" logo, then idles once more so that any late
        // "News" results would already have landed before the count check.
        HubJobs.await("the sports logo", 10000, () -> logos.getAdapter() != null && logos.getCount() > 0
                && "SPORT".equals(((FavoriteSearchHandler.FavoriteChannel) logos.getAdapter()
                        .getItem(logos.getCount() - 1)).getChannelName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logos.getCount());
    }
}
