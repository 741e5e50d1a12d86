package com.garnelix.harmonyhub.tablet.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * On the tablet home with Watch TV running, a channel added from the favourites
 * grid's edit mode is stored; the grid shows it, and a tap on it tunes the channel on the hub
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletFavouritesJobTest {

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
    public void addAFavouriteThenSendIt() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        TabletHomeContainer home = controller.get();
        TabletJobs.tap(home.findViewById(R.id.CTRL_Favourite));
        shadowOf(Looper.getMainLooper()).idle();
        GridView favourites = home.findViewById(R.id.FAV_GridView);
        HubJobs.await("the favourites grid", 10000, () -> favourites.getAdapter() != null);

        // the grid's footer button opens the edit mode, in which the last cell adds a channel
        int footer = favourites.getAdapter().getCount() - 1;
        // The footer is the adapter's last position, so with n cells it is n - 1; the click goes
        // straight to the grid's item listener, with id -1.
        favourites.performItemClick(favourites.getAdapter().getView(footer, null, favourites), footer, -1);
        shadowOf(Looper.getMainLooper()).idle();
        // Edit mode changes the adapter's count, so the add cell is counted again: it sits just
        // before the footer, at count - 2.
        int add = favourites.getAdapter().getCount() - 2;
        favourites.performItemClick(favourites.getAdapter().getView(add, null, favourites), add, add);
        // Robolectric only records the started screen, so the test opens it itself through
        // tablet.open, which also ends it later.
        ShadowActivity.IntentForResult toAdd = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FavoriteAddChannelActivity.class.getName(), toAdd.intent.getComponent().getClassName());
        FavoriteAddChannelActivity addChannel = tablet.open(FavoriteAddChannelActivity.class, toAdd.intent).get();
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelName)).setText("News");
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelNo)).setText("123");
        shadowOf(Looper.getMainLooper()).idle();
        addChannel.onRightCommandClick(addChannel.getTitleBar().getRighttView());
        Intent saved = shadowOf(addChannel).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(addChannel).getResultCode());
        // Robolectric does not deliver the result on its own, so the saved intent is passed to the
        // home under the same request intent.
        shadowOf(home).receiveResult(toAdd.intent, Activity.RESULT_OK, saved);
        // the title bar's close button ends the edit mode and stores the favourites
        home.getTitleBar().getLeftLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store is keyed by the hub's UID and the Watch TV activity id.
        assertEquals(1, DBManager.getFavorites(tablet.hub.getHubUID(), "31000001").size());

        View news = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("123", ((TextView) news.findViewById(R.id.FAV_ChannelNo)).getText().toString());
        favourites.performItemClick(news, 0, 0);
        HubScreensSupport.await("the channel to be tuned", 5000, () -> "123".equals(tablet.standIn().channel()));
    }
}
