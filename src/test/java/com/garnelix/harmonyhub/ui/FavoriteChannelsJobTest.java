package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.garnelix.harmonyhub.sdk.IHub;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 5: a favourite channel is added from the favourites tab (not while its number is empty),
 * shows there, tuned from there reaches the hub, and is removed again in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteChannelsJobTest {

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
    public void addSendAndRemoveAFavourite() throws Exception {
        final IHub hub = HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        controls.findViewById(R.id.CTRL_Favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controls.onEdit();
        shadowOf(Looper.getMainLooper()).idle();
        GridView favourites = controls.findViewById(R.id.FAV_GridView);
        int add = favourites.getAdapter().getCount() - 2; // the empty cell, before the footer
        favourites.performItemClick(favourites.getAdapter().getView(add, null, favourites), add, add);
        ShadowActivity.IntentForResult toAdd = shadowOf(controls).getNextStartedActivityForResult();
        assertEquals(FavoriteAddChannelActivity.class.getName(), toAdd.intent.getComponent().getClassName());

        FavoriteAddChannelActivity addChannel = Robolectric.buildActivity(FavoriteAddChannelActivity.class,
                toAdd.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelName)).setText("News");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a number the save action stays hidden.
        assertFalse(addChannel.getTitleBar().getRighttView().isShown());
        ((EditText) addChannel.findViewById(R.id.ADDCH_ChannelNo)).setText("123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addChannel.getTitleBar().getRighttView().isShown());
        addChannel.onRightCommandClick(addChannel.getTitleBar().getRighttView());
        Intent saved = shadowOf(addChannel).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(addChannel).getResultCode());
        shadowOf(controls).receiveResult(toAdd.intent, Activity.RESULT_OK, saved);
        controls.onEditComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DBManager.getFavorites(hub.getHubUID(), "31000001").size());

        View news = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("123", ((TextView) news.findViewById(R.id.FAV_ChannelNo)).getText().toString());
        favourites.performItemClick(news, 0, 0);
        HubJobs.await("the channel to be tuned", 5000, () -> "123".equals(standIn.channel()));

        controls.onEdit();
        shadowOf(Looper.getMainLooper()).idle();
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.FAV_Icon_Delete).performClick();
        controls.onEditComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DBManager.getFavorites(hub.getHubUID(), "31000001").size());
    }
}
