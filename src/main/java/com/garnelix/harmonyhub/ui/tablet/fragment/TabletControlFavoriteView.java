package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavChannelModel;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.FavChannelComparator;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.tablet.widget.TabletFavouriteGridView;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelViewForTab;
import com.garnelix.harmonyhub.ui.adapter.TabletFavouriteGridAdapter;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import logitech.ConfirmationDialog;
import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tablet favorites panel. Loads favorites for the hub's current activity from the local DB, or
 * fetches them in the background when the DB has none, and runs the edit, add-channel and reset
 * flows. mFavType picks the source: 1 takes the Roku path, 2 takes the Sonos path, and any other
 * value takes the server path.
 */
public class TabletControlFavoriteView extends View implements IChangeObserver,
	ICommandReceiver {

    HarmonyButton mEditButton;
    private TabletFavouriteGridAdapter mFavGridAdapter;
    private TabletFavouriteGridView mGridFavorite;
    private View myFragmentView;
    private TitleBar mtitlebar;
    private View mFooterView;
    private Session mSession;
    private ArrayList<IFavorite> mFavList;
    private Activity mControlActivity;
    // flag to check if some other activity is launched from in favorite view
    private boolean mIsInEditFavMode;
    private int mFavType;
    private TextView mMsgTextView;
    ProgressBar mFavProgressBar;
    private boolean mInProgress = false;
    private boolean mIsReset;
    private FavoriteAddChannelViewForTab favview;

    TabletHomeContainer mcontainer;
    ITabletRequestListener mParentActivity;
    /**
     * Upper bound on grid cells, counting the blank add-channel cell. A blank cell is only
     * appended while the list holds fewer entries than this.
     */
    private static final int NO_OF_FAV = 50;

    public TabletControlFavoriteView(ITabletRequestListener listener,
	    Context context) {
	super(context);
	// The cast assumes the context is an Activity. Any other context throws ClassCastException
	// here.
	mControlActivity = (Activity) context;
	mParentActivity = listener;
    }

    /**
     * Edit complete button is invoked when user taps on edit complete button,
     * to stop the edit mode.
     */
    @Override
    public void onEditComplete() {
	if (mFavGridAdapter != null) {
	    mFavGridAdapter.mIsInAddChannel = false;
	}

	mEditButton.setText(R.string.edit);
	if (mFavList != null && mFavList.size() > 0) {
	    // remove the blank cell used for adding newchannel
	    if (mFavList.get(mFavList.size() - 1).getName() == null)
		mFavList.remove(mFavList.size() - 1);

	    // update DB with the new favoroties.
	    CustomizationDao.UpdateFavorites(mFavList, 0, mFavList.size() - 1);
	}

	// update varibale to indicate edit mode is turned off.
	mIsInEditFavMode = false;
	// Edit mode is switched off before updateFavList so that updateRefreshRefreshButton takes its
	// non-edit branch. For type 2 that branch appends the refresh cell again.
	mGridFavorite.setEditMode(false);
	updateFavList();
	AnalyticsManager
		.disPatchEvents(AnalyticsManager.Screens.FAVORITES);
	mcontainer.setAllButtonsEnable(true);
    }

    public void updateFavList() {

	updateRefreshRefreshButton();
	// The adapter can still be null while the background fetch runs, so the refresh is retried
	// once after 10 seconds. If the adapter is still null at that point, nothing happens.
	if (mFavGridAdapter == null)
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    if (mFavGridAdapter != null)
			mFavGridAdapter.notifyGridAdapter(mFavList);

		}
	    }, 10000);
	else
	    mFavGridAdapter.notifyGridAdapter(mFavList);

    }

    public void updateRefreshRefreshButton() {
	// Only type 2 lists carry a trailing refresh cell. It is a nameless Favorite, and taps on the
	// last grid position are treated as refresh.
	if (mFavType == 2) {
	    // add the refresh button as last item of the list
	    if (!mGridFavorite.isInEditMode()) {

		// The size is checked before the refresh cell is added, so an empty message means there
		// are no real favorites.
		if (mFavList.size() == 0)
		    mMsgTextView.setVisibility(View.VISIBLE);
		else
		    mMsgTextView.setVisibility(View.GONE);

		IFavorite refreshButton = new Favorite(
			new FavoriteModel());

		// Each call outside edit mode appends another refresh cell. Callers are expected to start
		// from a list that does not already end in one.
		mFavList.add(refreshButton);
	    } else {// remove the refresh button if currently available
		// Assumes a non-empty list. An empty list throws IndexOutOfBoundsException here.
		if (mFavList.get(mFavList.size() - 1).getName() == null)
		    mFavList.remove(mFavList.size() - 1);
	    }

	}
    }

    public void onActivityResult(HashMap<String, String> data) {
	// The add-channel flag is cleared even when the method returns early below, so the grid never
	// stays in add mode.
	mFavGridAdapter.mIsInAddChannel = false;
	IHub activeHub = mSession.getActiveHub();

	if (data == null || activeHub == null || mCurrentActivity == null) {
	    return;
	}

	FavoriteModel favModel = new FavoriteModel();
	favModel.hubPK = activeHub.getHubUID();
	favModel.activityID = mCurrentActivity.getId();
	favModel.channelNo = data.get("chNo");
	favModel.channelName = data.get("chName");
	favModel.channelImageURL = data.get("chImageUrl");
	// parseLong throws if "primaryKey" is missing or not numeric. The Intent variant instead
	// defaults to -1.
	favModel.favPK = Long.parseLong(data.get("primaryKey"));
	// assign the new key for favorite
	favModel.order = mFavList.size() - 1;
	// add the new favoite to array list..
	Favorite favorite = new Favorite(favModel);

	// add the favorite.
	mFavList.set(mFavList.size() - 1, favorite);

	// Add the add channel as next fav key
	// Adding this only if max CH count not reached
	if (mFavList.size() < NO_OF_FAV)
	    mFavList.add(new Favorite(new FavoriteModel()));

	// update adapter to reflect the changes.
	mFavGridAdapter.notifyGridAdapter(mFavList);

	AnalyticsManager.logAddEvent("Favorite_" + favModel.channelName,
		"added " + favModel.channelNo + "_" + favModel.channelName);
    }

    /**
     * Function to update the favotires when add channel activity is complete.
     * 
     * @param data
     *            The itent sent from the childactivity
     */
    public void onActivityResult(Intent data) {
	mFavGridAdapter.mIsInAddChannel = false;
	IHub activeHub = mSession.getActiveHub();

	if (data == null || activeHub == null || mCurrentActivity == null) {
	    return;
	}

	FavoriteModel favModel = new FavoriteModel();
	favModel.hubPK = activeHub.getHubUID();
	favModel.activityID = mCurrentActivity.getId();
	favModel.channelNo = data.getStringExtra("chNo");
	favModel.channelName = data.getStringExtra("chName");
	favModel.channelImageURL = data
		.getStringExtra("chImageUrl");
	// A missing primary key becomes -1. The Map variant throws instead.
	favModel.favPK = data.getLongExtra("primaryKey", -1);
	// assign the new key for favorite
	favModel.order = mFavList.size() - 1;
	// add the new favoite to array list..
	Favorite favorite = new Favorite(favModel);

	// add the favorite.
	mFavList.set(mFavList.size() - 1, favorite);

	// Add the add channel as next fav key
	// Adding this only if max CH count not reached
	if (mFavList.size() < NO_OF_FAV)
	    mFavList.add(new Favorite(new FavoriteModel()));

	// update adapter to reflect the changes.
	updateFavList();

	AnalyticsManager.logAddEvent("Favorite_" + favModel.channelName,
		"added " + favModel.channelNo + "_" + favModel.channelName);

	// Closes the slide-in editor. Only this variant does this; the Map variant leaves the editor
	// open.
	mParentActivity.closeEditing();
    }

    public void customNotifyDataSetChanged() {
	if (mFavGridAdapter != null) {
	    mFavGridAdapter.notifyGridAdapter();
	}
    }

    public void initFavoriteView(ViewGroup viewG, int aFavType, int controlWidth) {

	// Assumes the container's context is a TabletHomeContainer. mcontainer is used for edit-mode
	// and button-state calls.
	mcontainer = (TabletHomeContainer) viewG.getContext();
	// Inflates into viewG, which attaches the layout to it. The grid is looked up inside the
	// inflated layout.
	this.myFragmentView = LayoutInflater.from(getContext()).inflate(
		R.layout.tablet_control_favorite, viewG);
	DisplayMetrics dm = new DisplayMetrics();
	mControlActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	mGridFavorite = (TabletFavouriteGridView) this.myFragmentView
		.findViewById(R.id.FAV_GridView);
	mMsgTextView = (TextView) this.myFragmentView.findViewById(R.id.fav_msg);

	// activity progress bar
	mFavProgressBar = (ProgressBar) this.myFragmentView
		.findViewById(R.id.fav_progressBar);

	// get application session for global accessibility
	mSession = (Session) mControlActivity.getApplication();

	// get hub
	activeHub = mSession.getActiveHub();

	// get activity reference to store user activities
	mCurrentActivity = activeHub.getCurrentActivity();

	// use normal titlebar
	mtitlebar = ((BaseActivity) this.myFragmentView.getContext())
		.getTitleBar();

	mFavType = aFavType;

	// Type 2 is shown as a single list column with no footer, so mEditButton stays null for it.
	// The edit paths that call setText on mEditButton assume a grid type.
	if (mFavType == 2) {
	    // display fav as single column
	    mGridFavorite.setNumColumns(1);
	    mGridFavorite.setVerticalSpacing((int) mControlActivity
		    .getResources().getDimension(R.dimen.FAV_ListTopSpacing));
	    mGridFavorite.setPadding(0, 0, 0, 0);
	} else {
	    // Cell width plus spacing gives the column pitch, and setNumColumns(-1) then fits as many
	    // columns as the width allows.
	    int columnWidth = getResources().getDimensionPixelOffset(
		    R.dimen.FAV_GridCellVerticalSpacing)
		    + getResources().getDimensionPixelOffset(
			    R.dimen.FAV_GridCellWidth);
	    mGridFavorite.setColumnWidth(columnWidth);
	    // auto fit the number of columns
	    mGridFavorite.setNumColumns(-1);
	    // add the edit button
	    mFooterView = LayoutInflater.from(mControlActivity).inflate(
		    R.layout.refreshbutton, null);
	    mEditButton = (HarmonyButton) mFooterView
		    .findViewById(R.id.refresh_fav);
	    mEditButton.setText(R.string.edit);

	    mGridFavorite.addFooterView(mFooterView);
	}

	// add handling for item selection
	mGridFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// For type 2 the last adapter position is the refresh cell appended in
		// updateRefreshRefreshButton.
		if (mFavType == 2
			&& position == mFavGridAdapter.getCount() - 1) { // Refresh
									 // button
		    // initiate a favorite fetch from the device.
		    refreshSonosFav();
		} else if (id == -1) {
		    if (!mGridFavorite.isInEditMode())
			onEditFav();
		    else
			onReset();
		} else {
		    // Only type 0 supports adding channels. For other types, a tap in edit mode falls
		    // through and starts the favorite.
		    if (mGridFavorite.isInEditMode()
			    && mFavType == 0) {

			IFavorite item = mFavGridAdapter.getItem(position);
			// start the add favorite page, if last item is selected.
			// Last item will be selected for when one add favioite
			// is done. or if user is adding a new favioite.
			if (position == mFavList.size() - 1
				&& item.getChannelNo() == null
				&& position < NO_OF_FAV) {
			    mFavGridAdapter.mIsInAddChannel = true;
			    mParentActivity
				    .slideInEditView(2);
			}

		    } else { // start the selected favorite
			IFavorite fav = mFavGridAdapter.getItem(position);
			mSession.getActiveHub().startFavorite(null, fav);

			// When Sonos is involved, stale now-playing metadata is cleared and section 2 is
			// shown.
			if (mParentActivity.checkSonosParticipation()) {
			    mParentActivity.getMetaDataHandler().resetMetaData();
			    mParentActivity
				    .setVisibleSection(2);
			}
			mSession.hapticFeedback();

		    }
		}

	    }
	});

	// hide the right edge scroll bar initialy
	mGridFavorite.setVerticalScrollBarEnabled(false);
	// The scrollbar is visible only while the user drags or flings, and hidden again when idle.
	mGridFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {

	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		    mGridFavorite.setVerticalScrollBarEnabled(false);
		    break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		    mGridFavorite.setVerticalScrollBarEnabled(true);
		    break;
		default:
		    break;
		}
	    }

	});

	// do we need to make a fresh request to server to fetch favorites.
	boolean isFreshLoadRequired = needFreshFavLoad(activeHub);

	if (!isFreshLoadRequired) {

	    // set the adapter to display favorites
	    mFavGridAdapter = new TabletFavouriteGridAdapter(mGridFavorite, mSession, mFavType, false);
	    mFavGridAdapter.setActivity(mControlActivity);
	    mGridFavorite.setVisibility(View.VISIBLE);

	    // get favorites, if any.
	    fetchFavorites(activeHub);

	    // Sorts using the natural order of IFavorite before the list is shown.
	    Collections.sort(mFavList);
	    updateFavList();
	    mFavGridAdapter.enableVisibility();

	    // The new view follows the container's edit state, so it opens in edit mode if the
	    // container is already editing.
	    if (mcontainer.isEditMode())
		mGridFavorite.setEditMode(true);

	    // set the favoroties to the view
	    mGridFavorite.setCurrentActivityRef(mControlActivity);
	}

    }

    protected void refreshSonosFav() {

	// remove the grid
	mGridFavorite.setVisibility(View.INVISIBLE);
	displayProgress(true);
	activeHub.syncIPDeviceChannels(mCurrentActivity
		.getCapabilityDetails("capability_favorite"));

	// The current activity is added to the reset list only when this panel's activity is the one
	// running on the hub.
	if (activeHub.getCurrentActivity() != null
		&& activeHub.getCurrentActivity().getId()
			.equals(mCurrentActivity.getId())) {
	    // the current activity is refreshed, add it to the reset list
	    mSession.addToFavResetList(mCurrentActivity.getId());

	}
    }

    public void resetFav() {

	// now if we have deleted the favorites, display the default favorites.
	Utils.deleteAllFavIcons(mCurrentActivity.getId(), activeHub);
	// Deletes the customized favorites before the DB check in updateView, so that check can find
	// no rows and trigger a fresh fetch.
	CustomizationDao.deleteCustomizedFavorites(mCurrentActivity.getId(),
		activeHub.getHubUID());
	updateView();
    }

    private void updateView() {

	// check the DB to see if we need to fetch the favorites from
	// server
	if (DBManager.getHubFavorite(activeHub.getHubUID(),
		mCurrentActivity.getId()) < 1
		&& mCurrentActivity.hasCapability("capability_favorite")) {
	    displayProgress(true);

	    // fetch the favorites from server on background thread
	    FavoriteAsyncTask favParsingAsyncTask = new FavoriteAsyncTask();

	    favParsingAsyncTask.execute();

	    // During a reset the grid is hidden until the fetch completes. displayProgress(false)
	    // shows it again and clears the flag.
	    if (mIsReset)
		mGridFavorite.setVisibility(View.GONE);
	} else {
	    displayProgress(false);
	}
    }

    /**
     * Returns true when a background fetch was started. In that case the caller must not build the
     * list from the DB, because onPostExecute will do it.
     */
    public boolean needFreshFavLoad(IHub activeHub) {

	boolean freshLoadMade = true;
	// check the DB to see if we need to fetch the favorites from
	// server
	if (DBManager.getHubFavorite(activeHub.getHubUID(),
		mCurrentActivity.getId()) < 1
		&& mCurrentActivity.hasCapability("capability_favorite")) {

	    displayProgress(true);

	    // if there are any old favorites for this activity, remove those
	    // values.
	    if (mFavList != null) {
		mFavList.clear();
		// Assumes the adapter exists whenever mFavList does. Stale cells are cleared so they are
		// not shown while the fetch runs.
		mFavGridAdapter.notifyGridAdapter(mFavList);
	    }

	    // fetch the favorites from server on background thread
	    FavoriteAsyncTask favParsingAsyncTask = new FavoriteAsyncTask();

	    favParsingAsyncTask.execute();

	} else {
	    freshLoadMade = false;
	}
	return freshLoadMade;
    }

    /**
     * Get the id of the current fragment
     * 
     * @return id of this view
     */
    @Override
    public int getId() {
	return R.id.CTRL_FavouritesLayout;
    }

    private String mFavServiceID; // String to hold service ID
    private ArrayList<String> mFavStationIDList = null;

    private ArrayList<FavChannelModel> mCustomChannelsList = null;
    private ConfirmationDialog mResetConfirmationDialog = null;
    private static final class Action {
	private static final int BASE = 100;

	private static final int MENU = BASE + 1;
	public static final int EDIT = BASE + 2;
    }

    IHub activeHub;
    private IHarmonyActivity mCurrentActivity = null;

    /**
     * Fetch the favorites from the server, and save them to DB. once saved, get
     * the same from db and display them to the user. if already present, get
     * them from DB.
     * 
     * @param activity
     *            The activity that you want to fetch favorites for.
     */
    private void fetchFavorites(IHarmonyActivity activity) {
	mCustomChannelsList = new ArrayList<FavChannelModel>();
	mFavStationIDList = new ArrayList<String>();
	IHub activeHub;
	try {
	    // Get active Hub
	    activeHub = mSession.getActiveHub();

	    // if we have activity set, get the channel list and resolve its
	    // image.
	    if (mCurrentActivity != null) {
		// Get favoriteID using Capability
		String favoriteDeviceID = mCurrentActivity
			.getCapabilityDetails("capability_favorite");

		// Get user profile url
		String HouseHolduserProfileURL = activeHub
			.getContentInfo("householdUserProfileUri");

		// Get userhost URL
		String UserHostUrl = activeHub.getContentInfo("contentUserHost");

		// Get userservice host
		String contentServiceHost = activeHub
			.getContentInfo("contentServiceHost");

		// Get streaming Image URL
		String strContentImageHost = activeHub
			.getContentInfo("contentImageHost");

		// All five content hosts and the favorite device ID must be present. If any one is
		// missing, nothing is fetched and no hub_favorite marker is written, so the next load
		// tries again.
		if (favoriteDeviceID != null && HouseHolduserProfileURL != null
			&& UserHostUrl != null && contentServiceHost != null
			&& strContentImageHost != null) {

		    /**
		     * Handshaking with WebServices using API call to get
		     * userStations
		     */
		    mFavStationIDList = getUserStations(favoriteDeviceID,
			    UserHostUrl, HouseHolduserProfileURL);

		    // A copy of the full station order is taken before new-channel stations are removed
		    // from mFavStationIDList. The comparator below sorts by this full order.
		    final ArrayList<String> mStationsListClone = AppUtils
			    .cloneArrayList(mFavStationIDList);
		    if (mFavStationIDList.size() > 0) {

			String toReplace = "{deviceProfileUri}";
			String deviceProfileUri = mSession.getConfigManager()
				.getHEDeviceFromId(favoriteDeviceID)
				.getDeviceProfileUri();

			String deviceHost = activeHub
				.getContentInfo("contentDeviceHost").replace(
					toReplace,
					URLEncoder.encode(deviceProfileUri,
						"UTF-8"));

			/**
			 * Get Device Favorites List using DeviceProfileUri
			 */
			mCustomChannelsList = getDeviceFavList(deviceHost,
				deviceProfileUri);

			/**
			 * Look for "Favorite Name" if new favorite is added
			 * using Add Channel
			 */

			for (FavChannelModel favChannel : mCustomChannelsList) {
			    // Entries from the device profile that carry number, name and image are complete
			    // already. Their stations are removed so the service lookup does not add them a
			    // second time.
			    if (favChannel.getIsFav_NewChannel() == true
				    && mFavStationIDList.contains(favChannel
					    .getStationID())) {
				mFavStationIDList.remove(favChannel
					.getStationID());
			    }
			}
			/**
			 * Get Service Favorites List using ServiceProviderId
			 */
			if (!(mFavServiceID.startsWith("{") && mFavServiceID
				.endsWith("}"))
				&& mCurrentActivity.getType().equals(
					IHarmonyActivity.ActivityType.WatchTV)) {

			    contentServiceHost = contentServiceHost.replace(
				    "{providerId}", mFavServiceID);
			    mCustomChannelsList = getServiceProviderList(contentServiceHost);
			}

			/**
			 * Now we have both Device and Service Favorites List,
			 * use them to set channel-image icon and reorder list
			 */
			String toReplace1 = "{stationId}";
			String contentImageHost = activeHub
				.getContentInfo("contentImageHost");

			Iterator<FavChannelModel> chIterator = mCustomChannelsList
				.iterator();
			while (chIterator.hasNext()) {
			    FavChannelModel favChannel = chIterator.next();
			    // Only channels without an image URL receive the generic image URL built from the
			    // station ID. Custom images stay as they are.
			    if (favChannel.getChannelImageURL() == null) {
				String newImageHostURL = contentImageHost
					.replace(toReplace1,
						favChannel.getStationID());
				favChannel.setChannelImageURL(newImageHostURL);
			    }

			}
			FavChannelComparator favComparator = new FavChannelComparator();

			favComparator.setFavoriteStations(mStationsListClone);
			Collections
				.sort(mCustomChannelsList, favComparator);

			String defaultActivityID = activity.getId();

			// Delete the old favorites in DB for this hub and
			// activity
			deleteOldFavData(activeHub.getHubUID(),
				defaultActivityID);

			// remove all old icons for this activity.
			Utils.deleteAllFavIcons(defaultActivityID, activeHub);
			if (defaultActivityID != null) {
			    String currHubID = activeHub.getHubUID();
			    int position = 0;

			    chIterator = mCustomChannelsList.iterator();
			    while (chIterator.hasNext()) {
				FavChannelModel favChannel = chIterator.next();
				FavoriteModel favModel = new FavoriteModel();
				favModel.activityID = defaultActivityID;
				favModel.hubPK = currHubID;
				favModel.channelNo = favChannel.getChannelNo();
				favModel.channelName = favChannel
					.getChannelName();
				favModel.channelImageURL = favChannel
					.getChannelImageURL();

				// The order follows the sorted list, starting at 0.
				favModel.order = position++;
				DBManager.insert(favModel);

			    }
			}
		    }
		    // entry to make sure that we parsed favorites for this
		    // hub.
		    if (activeHub != null)
			DBManager.insertToHubFavorite(activeHub.getHubUID(),
				activity.getId(), mFavServiceID);
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    private void fetchSonosFavorites() {
	mCustomChannelsList = new ArrayList<FavChannelModel>();
	mFavStationIDList = new ArrayList<String>();
	IHub activeHub;
	try {
	    // Get active Hub
	    activeHub = mSession.getActiveHub();

	    // if we have activity set, get the channel list and resolve its
	    // image.
	    if (mCurrentActivity != null) {
		// Get favoriteID using Capability
		String favoriteDeviceID = mCurrentActivity
			.getCapabilityDetails("capability_favorite");

		// Get user profile url
		String HouseHolduserProfileURL = activeHub
			.getContentInfo("householdUserProfileUri");

		// Assumes the device is found. A null device throws here, before the null check below, and
		// the outer catch swallows it.
		IHEDevice sonosDevice = activeHub.getConfigManager()
			.getHEDeviceFromId(favoriteDeviceID);
		String deviceContentUri = sonosDevice.getDeviceProfileUri();
		HashMap<String, Object> sonosFavMap = activeHub
			.getIPDeviceFavorites();
		JSONObject sonosFavorites = null;
		String contentUri = "content://1.0/";
		String userContentUri = contentUri + "user;"
			+ HouseHolduserProfileURL;
		if (sonosFavMap != null) {
		    sonosFavorites = (JSONObject) sonosFavMap.get(contentUri
			    + "device;" + deviceContentUri);
		}

		// When the cached favorites for this device are not present, both the user and the device
		// favorites are requested from the hub and mInProgress is set. The progress bar then stays
		// visible after onPostExecute.
		if (favoriteDeviceID != null && HouseHolduserProfileURL != null
			&& sonosDevice != null && sonosFavMap != null
			&& sonosFavorites != null) {

		    mFavStationIDList = getUserStationsforSonos(sonosFavorites);

		    if (mFavStationIDList.size() > 0) {
			/*
			 * Get Device Favorites List using DeviceProfileUri
			 */
			mCustomChannelsList = getSonosFavList(sonosFavorites);

			String defaultActivityID = mCurrentActivity.getId();

			// Delete the old favorites in DB for this hub and
			// activity
			deleteOldFavData(activeHub.getHubUID(),
				defaultActivityID);

			// remove all old icons for this activity.
			Utils.deleteAllFavIcons(defaultActivityID, activeHub);
			if (defaultActivityID != null) {
			    String currHubID = activeHub.getHubUID();
			    int position = 0;
			    for (FavChannelModel favChannel : mCustomChannelsList) {
				FavoriteModel favModel = new FavoriteModel();
				favModel.activityID = defaultActivityID;
				favModel.hubPK = currHubID;
				favModel.channelNo = favChannel.getChannelNo();
				favModel.channelName = favChannel
					.getChannelName();
				favModel.channelImageURL = favChannel
					.getChannelImageURL();
				favModel.order = position++;
				DBManager.insert(favModel);
			    }
			}
			mInProgress = false;
		    }
		    // entry to make sure that we parsed favorites for this
		    // hub.
		    if (activeHub != null)
			DBManager.insertToHubFavorite(activeHub.getHubUID(),
				mCurrentActivity.getId(), mFavServiceID);
		} else {
		    // This asks the hub for its data and returns right away. This class does not load the
		    // results when they arrive.
		    mSession.getActiveHub().getHubFavorites(userContentUri);
		    // get devivce list
		    String deviceContentUrl = contentUri + "device;"
			    + deviceContentUri;
		    mSession.getActiveHub().getHubFavorites(deviceContentUrl);
		    mInProgress = true;
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    private ArrayList<FavChannelModel> getSonosFavList(JSONObject sonosFavorites) {
	ArrayList<FavChannelModel> sonosFavList = new ArrayList<FavChannelModel>();
	String stationId;
	String chName;
	String chNumber;

	if (sonosFavorites.has("resource")) {
	    try {
		int transportType = mSession.getActiveHub().getHubInfo()
			.getConnectionType();
		// Connection type 100 delivers "resource" as a JSON object. Any other type delivers it as
		// a string that has to be parsed.
		JSONObject resJson = (100 == transportType ? sonosFavorites
			.getJSONObject("resource") : new JSONObject(
			sonosFavorites.getString("resource")));
		JSONObject services = resJson.getJSONObject("services");
		JSONObject mSonosApps = services.getJSONObject("SonosFavorites");
		JSONArray dialPositions = mSonosApps
			.getJSONArray("dialPositions");
		for (int i = 0; i < dialPositions.length(); i++) {
		    JSONObject obj = new JSONObject(dialPositions.getString(i));
		    String chImageUri = null;
		    stationId = obj.getString("station");
		    chName = obj.getString("name");
		    chNumber = obj.getString("number");
		    if (obj.has("iconurl")) {
			chImageUri = obj.getString("iconurl");
		    }
		    String subtitle = obj.getString("subtitle");
		    // The subtitle is packed into the name after a ":subtitle:" separator. Whatever
		    // displays the name has to split on that separator.
		    chName = chName + ":subtitle:" + subtitle;
		    sonosFavList.add(new FavChannelModel(stationId, chNumber,
			    chName, chImageUri));

		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	}

	return sonosFavList;

    }

    private ArrayList<String> getUserStationsforSonos(JSONObject sonosFavorites) {
	ArrayList<String> stationList = new ArrayList<String>();
	JSONArray dialPositions;
	if (sonosFavorites.has("resource")) {
	    try {
		int transportType = mSession.getActiveHub().getHubInfo()
			.getConnectionType();
		JSONObject resJson = (100 == transportType ? sonosFavorites
			.getJSONObject("resource") : new JSONObject(
			sonosFavorites.getString("resource")));
		JSONObject services = resJson.getJSONObject("services");
		JSONObject mSonosApps = services.getJSONObject("SonosFavorites");
		dialPositions = mSonosApps.getJSONArray("dialPositions");
		for (int i = 0; i < dialPositions.length(); i++) {
		    JSONObject record = new JSONObject(dialPositions.getString(i));
		    stationList.add(record.getString("station"));
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	}

	return stationList;

    }

    /**
     * get list of programs of service from Json array
     * 
     * @param strContentImageUrl
     * @return
     * @throws ClientProtocolException
     * @throws Exception
     */
    private ArrayList<FavChannelModel> getServiceProviderList(
	    String strContentImageUrl) throws ClientProtocolException,
	    Exception {
	// This is a blocking HTTP call, so it must run off the UI thread.
	final HttpClient serviceHttpClient = new DefaultHttpClient();
	final HttpGet serviceHttpGet = new HttpGet(strContentImageUrl);
	serviceHttpGet.setHeader("Logitech-API-Key",
		"<LOGITECH_API_KEY>");
	serviceHttpGet.setHeader("Accept-Language", "en-US,en;q=0.8");
	final HttpResponse serviceHttpResponse = serviceHttpClient
		.execute(serviceHttpGet);
	final String httpEntity = EntityUtils.toString(serviceHttpResponse
		.getEntity());
	JSONObject jServiceHostObject = new JSONObject(httpEntity);

	JSONArray channelsList = jServiceHostObject.getJSONArray("channels");
	int channelsLength = channelsList.length();
	for (int i = 0; i < channelsLength; i++) {

	    String station_id = channelsList.getJSONObject(i)
		    .getJSONObject("station").getString("id");
	    // Only stations in the user's favorite list are kept. Existing device entries get just
	    // their missing number and name filled in, and all other stations are appended.
	    if (mFavStationIDList.contains(station_id)) {
		// Matching found return to actual loop by making match variable
		// ture, and ad the channel name to mCustomchannelList
		boolean matchFound = false;

		for (FavChannelModel customChannel : mCustomChannelsList) {
		    if (customChannel.getStationID().equals(station_id)) {
			int channelIndex = mCustomChannelsList
				.indexOf(customChannel);
			matchFound = true;
			if (customChannel.getChannelNo() == null) {
			    customChannel.setChannelNo(channelsList
				    .getJSONObject(i).getString("number"));
			}

			if (customChannel.getChannelName() == null)
			    customChannel.setChannelName(channelsList
				    .getJSONObject(i).getJSONObject("station")
				    .getString("shortName"));

			// This set puts back the same object that was changed in place. The list itself does
			// not change.
			mCustomChannelsList.set(channelIndex, customChannel);
			break;

		    }

		}
		if (!matchFound) {
		    String chNo = channelsList.getJSONObject(i)
			    .getString("number");
		    String chName = channelsList.getJSONObject(i)
			    .getJSONObject("station").getString("shortName");

		    FavChannelModel matchedFavChannel = new FavChannelModel(
			    station_id, chNo, chName, null);
		    mCustomChannelsList.add(matchedFavChannel);

		}
	    }

	}

	// Returns the field itself, which has been updated in place, and not a copy.
	return mCustomChannelsList;

    }

    /**
     * Get channel and icon of Favorites from user profile
     * 
     * @param strUserHost
     * @param strUserProfile
     * @return
     * @throws Exception
     */
    private ArrayList<FavChannelModel> getDeviceFavList(String strUserHost,
	    String strUserProfile) throws Exception {
	final HttpClient deviceHttpClient = new DefaultHttpClient();
	final HttpGet deviceHttpGet = new HttpGet(strUserHost);
	deviceHttpGet.setHeader("Logitech-API-Key",
		"<LOGITECH_API_KEY>");
	deviceHttpGet.setHeader("Accept-Language", "en-US,en;q=0.8");
	final HttpResponse deviceHttpResponse = deviceHttpClient
		.execute(deviceHttpGet);
	final String httpEntity = EntityUtils.toString(deviceHttpResponse
		.getEntity());
	JSONObject jDeviceHostObject = new JSONObject(httpEntity);
	// Look for custom channel list for favoroties
	JSONObject jServicesObject = jDeviceHostObject.getJSONObject("services");
	// Temp variable to hold serviesId of current programs
	String currentServiceProviderID = jServicesObject.keys().next()
		.toString();

	JSONObject jServicesDetailObject = jServicesObject
		.getJSONObject(currentServiceProviderID);
	// Now all the stations music-image-icon info will be present in dial
	// position array
	JSONArray jDialPositionArray = jServicesDetailObject
		.getJSONArray("dialPositions");

	// Iterate over all the stations that are in favorites
	int modifiedChannelLength = jDialPositionArray.length();

	for (int i = 0; i < modifiedChannelLength; i++) {

	    // By default set the variables to false, they are set when
	    // custom data is available

	    boolean isCustomChno = false;
	    boolean isCustomChName = false;
	    boolean isCustChImg = false;

	    String chNo = null;
	    String chName = null;
	    String chImageUrl = null;

	    String stationId = jDialPositionArray.getJSONObject(i).getString(
		    "station");

	    if (jDialPositionArray.getJSONObject(i).has("number")) {
		chNo = jDialPositionArray.getJSONObject(i).getString("number");
		isCustomChno = true;
	    }

	    if (jDialPositionArray.getJSONObject(i).has("name")) {
		chName = jDialPositionArray.getJSONObject(i).getString("name");
		isCustomChName = true;
	    }

	    if (jDialPositionArray.getJSONObject(i).has("image")) {
		String chImageName = jDialPositionArray.getJSONObject(i)
			.getString("image");
		chImageUrl = mSession.getActiveHub().getContentInfo(
			"contentImageHost");
		// Replaces the station-image path of the host template with the custom image name.
		chImageUrl = chImageUrl.replace("station/{stationId}/image",
			"image/" + chImageName);
		isCustChImg = true;
	    }

	    FavChannelModel fChannel = new FavChannelModel(stationId, chNo,
		    chName, chImageUrl);
	    // An entry counts as a complete new channel only when it carries number, name and image.
	    // fetchFavorites uses this flag to skip the service lookup for such entries.
	    if (isCustomChno && isCustomChName && isCustChImg) {
		fChannel.setIsFav_NewChannel(true);
	    }
	    mCustomChannelsList.add(fChannel);
	}
	return mCustomChannelsList;
    }

    /**
     * Get user stations using UserProfileUri servicesID and stations
     * information.
     * 
     * @param favDeviceId
     * @param strHost
     * @param strUserProfile
     * @return
     * @throws Exception
     */
    private ArrayList<String> getUserStations(String favDeviceId,
	    String strHost, String strUserProfile) throws Exception {
	String toReplace = "{userProfileUri}";
	strHost = strHost.replace(toReplace,
		URLEncoder.encode(strUserProfile, "UTF-8"));
	Iterator<?> itPreferencesProfilesIter;

	final HttpClient userHttpClient = new DefaultHttpClient();
	final HttpGet userHttpGet = new HttpGet(strHost);
	userHttpGet.setHeader("Logitech-API-Key",
		"<LOGITECH_API_KEY>");
	final HttpResponse userHttpResponse = userHttpClient
		.execute(userHttpGet);
	final String httpEntity = EntityUtils.toString(userHttpResponse
		.getEntity());
	String mFavDeviceID = null;
	JSONObject jObjectData = new JSONObject(httpEntity);
	JSONObject jPermObject = jObjectData.getJSONObject("preferences");
	itPreferencesProfilesIter = jPermObject.keys();
	// Looks for the preference key that matches favDeviceId; only that key's entry is used.
	while (itPreferencesProfilesIter.hasNext()) {
	    mFavDeviceID = itPreferencesProfilesIter.next().toString();
	    if (mFavDeviceID.equals(favDeviceId))
		break;
	}
	JSONObject jPermDeviceIdObject = jPermObject
		.getJSONObject(favDeviceId);
	// The first key under the device is taken as the service ID. The later service lookup uses it.
	mFavServiceID = jPermDeviceIdObject.keys().next().toString();

	JSONObject jPermDeviceIdStationObject = jPermDeviceIdObject
		.getJSONObject(mFavServiceID);
	JSONArray jStationsArray = jPermDeviceIdStationObject
		.getJSONArray("stations");
	int stationIDLength = jStationsArray.length();
	for (int i = 0; i < stationIDLength; i++) {
	    // Adds to the mFavStationIDList field and returns that same field. The caller stores it
	    // back into the same field.
	    mFavStationIDList.add(jStationsArray.getJSONObject(i).getString(
		    "id"));
	}
	return mFavStationIDList;
    }

    /**
     * Function to delete old favorites form DB, this will remove all favorites
     * for this hubID + Activity combination.
     * 
     * @param hubId
     *            The hub ID for which favorites need to be deleted
     * @param favActivity
     *            The activity ID for which favorites need to be deleted
     * 
     */
    private void deleteOldFavData(String hubId, String favActivity) {
	// check if the favorite exists, if exists remove them and load new
	// ones.
	long oldFavCount = DBManager.getRowCount(FavoriteModel.TABLE_NAME,
		"hubPK = '" + hubId + "' AND activityID= '" + favActivity
			+ "'");
	if (oldFavCount > 0) {
	    // delete old favorites
	    DBManager.delete(FavoriteModel.TABLE_NAME, "hubPK = ? AND activityID = ?",
		    new String[] { hubId, favActivity });

	}
    }

    /**
     * Load the favorites of the current activity from DB.
     * 
     * @param activeHub
     *            The hub that the favorites belong to.
     */
    private void fetchFavorites(IHub activeHub) {

	mFavList = new ArrayList<IFavorite>();
	// The check uses || although the body dereferences both values, so a null in either one
	// throws.
	if (activeHub != null || mCurrentActivity != null) {

	    String activityID = mCurrentActivity.getId();
	    ArrayList<FavoriteModel> favModelList = DBManager.getFavorites(
		    activeHub.getHubUID(), activityID);
	    for (FavoriteModel favModel : favModelList) {
		Favorite fav = new Favorite(favModel);
		// Restores the cached icon file for each favorite.
		fav.setChannelIcon(favModel.channelImageFile);
		mFavList.add(fav);

	    }

	}

    }

    /**
     * function to handle edit on device favorites
     */
    private void onEditFav() {
	mIsInEditFavMode = true;
	mcontainer.onEdit(2);
    }

    String mDeviceID = null;
    private IHub mhub;

    private void onReset() {

	final String activityId = mCurrentActivity.getId();
	mhub = mSession.getActiveHub();

	// check if any favorites exist, show dialog only if exist.
	long customChCount = getHubFavorite(mhub.getHubUID(), activityId);

	if (customChCount < 1) {
	    // if we dont have any custom activitytes. we can't reseting it.
	    Toast.makeText(
		    mControlActivity.getApplicationContext(),
		    getResources().getString(R.string.FAVCTMNoActivityReset),
		    Toast.LENGTH_SHORT).show();
	} else {

	    // One dialog is created and reused. Each time it is shown, its buttons get new listeners.
	    if (mResetConfirmationDialog == null)
		mResetConfirmationDialog = new ConfirmationDialog(
			mControlActivity);

	    mResetConfirmationDialog.show();

	    HarmonyButton okbtn = (HarmonyButton) mResetConfirmationDialog
		    .findViewById(R.id.ok);
	    HarmonyButton cancel = (HarmonyButton) mResetConfirmationDialog
		    .findViewById(R.id.cancel);
	    HarmonyTextView message = (HarmonyTextView) mResetConfirmationDialog
		    .findViewById(R.id.message);
	    HarmonyTextView title = (HarmonyTextView) mResetConfirmationDialog
		    .findViewById(R.id.title);
	    ProgressBar progbar = (ProgressBar) mResetConfirmationDialog
		    .findViewById(R.id.CONNHUB_ProgressBar);

	    // Only types 1 and 0 set a message. For other types the layout's text is left as it is.
	    if (mFavType == 1)
		message.setText(getResources().getString(
			R.string.settings_resetrokufav_msg));
	    else if (mFavType == 0)
		message.setText(getResources().getString(
			R.string.settings_resetfav_msg));

	    title.setVisibility(View.GONE);
	    progbar.setVisibility(View.GONE);

	    okbtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // set reset the fav.
		    mIsReset = true;
		    // retrieving the fav pk list
		    ArrayList<FavoriteModel> favModel = new ArrayList<FavoriteModel>();
		    // The favPKList built from this list is never read afterwards.
		    ArrayList<IFavorite> fav = ((HarmonyActivityModel) mCurrentActivity
			    .getCustomObject()).getFavoriteList();
		    ArrayList<String> favPKList = new ArrayList<String>();
		    if (fav.size() > 0) {
			for (IFavorite f : fav)
			    favPKList.add(f.getID());
		    }
		    // remove all the Favorite and its ref in Customisation
		    CustomizationDao.deleteCustomizedFavorites(activityId,
			    mhub.getHubUID());

		    // now if we have deleted the favorites, display the
		    // default favorites.
		    Utils.deleteAllFavIcons(activityId, mhub);
		    if (mCurrentActivity.getType().equals(
			    IHarmonyActivity.ActivityType.WatchRoku)) {

			// For Roku, the hub is asked to sync the device channels again after the reset.
			mhub.syncIPDeviceChannels(mhub.getConfigManager()
				.getActivityFromId(activityId)
				.getCapabilityDetails("capability_favorite"));

		    }

		    if (mhub.getCurrentActivity() != null
			    && mhub.getCurrentActivity().getId()
				    .equals(activityId)) {
			mSession.addToFavResetList(activityId);

		    }
		    AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.FAVORITES);
		    // The customizations were deleted above, so updateView can now fetch the defaults
		    // again. The dialog is closed only after that.
		    updateView();
		    mResetConfirmationDialog.cancel();
		}
	    });

	    cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    mResetConfirmationDialog.cancel();
		}
	    });
	}

    }

    private String HUBID = "hubId";
    private String ACTIVITY_ID = "activityId";

    public int getHubFavorite(String hubId, String activityId) {
	DBManager mgr = new DBManager();
	Cursor c = null;
	int favCount = 0;
	try {
	    // Arguments bind in order: activityId first, then hubId.
	    StringBuilder where = new StringBuilder(ACTIVITY_ID).append(" = ?")
		    .append(" and ").append(HUBID).append(" = ?");
	    c = mgr.query("hub_favorite", new String[] { HUBID,
		    ACTIVITY_ID }, where.toString(), new String[] { activityId,
		    hubId }, null);
	    // The method returns the number of matching rows, not their contents. The cursor is closed
	    // on both the normal path and the error path.
	    favCount = c.getCount();

	    if (c != null && !c.isClosed()) {
		c.close();
	    }

	} catch (IllegalStateException e) {
	    if (c != null && !c.isClosed()) {
		c.close();
	    }
	    return -1;
	}

	return favCount;
    }

    /**
     * Function to unregister listener for dao changes. This function is called
     * when the view is detached from the window.
     * 
     * @return void
     */
    @Override
    public void unRegister() {
	mParentActivity.removeChangeObserver(this);
    }

    /*
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
	unRegister();
	super.onDetachedFromWindow();
    }

    @Override
    public void receiveData(Intent intent) {
	onActivityResult(intent);

    }

    @Override
    public boolean onBackPressed() {

	// favview is never assigned in this class; without it the press is not consumed here.
	return favview != null && favview.onBackPressed();
    }

    @Override
    public String getCommandInfo() {
	return null;
    }

    private void fetchRokuFavorites(IHarmonyActivity activity) {
	mCustomChannelsList = new ArrayList<FavChannelModel>();
	mFavStationIDList = new ArrayList<String>();
	IHub activeHub;
	try {

	    // Get active Hub
	    activeHub = mSession.getActiveHub();
	    if (mCurrentActivity != null) {

		// Get favoriteID using Capability
		String favoriteDeviceID = mCurrentActivity
			.getCapabilityDetails("capability_favorite");
		// Get user profile url
		String HouseHolduserProfileURL = activeHub
			.getContentInfo("householdUserProfileUri");

		IHEDevice rokuDevice = activeHub.getConfigManager()
			.getHEDeviceFromId(favoriteDeviceID);
		String deviceContentUri = rokuDevice.getDeviceProfileUri();
		HashMap<String, Object> rokuFavMap = activeHub
			.getIPDeviceFavorites();
		JSONObject rokuFavorites = null;
		String contentUri = "content://1.0/";
		String userContentUri = contentUri + "user;"
			+ HouseHolduserProfileURL;
		if (rokuFavMap != null) {
		    rokuFavorites = (JSONObject) rokuFavMap.get(contentUri
			    + "device;" + deviceContentUri);
		}

		if (favoriteDeviceID != null && HouseHolduserProfileURL != null
			&& rokuDevice != null && rokuFavMap != null
			&& rokuFavorites != null) {

		    // Calls the JSONObject overload, which reads Roku "RokuApps" dial positions. It is not
		    // the HTTP overload.
		    mFavStationIDList = getUserStations(rokuFavorites);

		    if (mFavStationIDList.size() > 0) {
			/*
			 * Get Device Favorites List using DeviceProfileUri
			 */
			mCustomChannelsList = getRokuFavList(rokuFavorites);

			String defaultActivityID = activity.getId();

			// Delete the old favorites in DB for this hub and
			// activity
			deleteOldFavData(activeHub.getHubUID(),
				defaultActivityID);

			// remove all old icons for this activity.
			Utils.deleteAllFavIcons(defaultActivityID, activeHub);
			if (defaultActivityID != null) {
			    String currHubID = activeHub.getHubUID();
			    int position = 0;
			    for (FavChannelModel favChannel : mCustomChannelsList) {
				FavoriteModel favModel = new FavoriteModel();
				favModel.activityID = defaultActivityID;
				favModel.hubPK = currHubID;
				favModel.channelNo = favChannel.getChannelNo();
				favModel.channelName = favChannel
					.getChannelName();
				favModel.channelImageURL = favChannel
					.getChannelImageURL();
				favModel.order = position++;
				DBManager.insert(favModel);
			    }
			}
			mInProgress = false;
		    }
		    // entry to make sure that we parsed favorites for this
		    // hub.
		    if (activeHub != null)
			DBManager.insertToHubFavorite(activeHub.getHubUID(),
				activity.getId(), mFavServiceID);
		} else {
		    mSession.getActiveHub().getHubFavorites(userContentUri);
		    // get devivce list
		    String deviceContentUrl = contentUri + "device;"
			    + deviceContentUri;
		    mSession.getActiveHub().getHubFavorites(deviceContentUrl);
		    mInProgress = true;
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    private ArrayList<FavChannelModel> getRokuFavList(JSONObject rokuFavorites) {
	ArrayList<FavChannelModel> rokuFavList = new ArrayList<FavChannelModel>();
	String stationId;
	String chName;
	String chNumber;
	String chImageUrl;

	if (rokuFavorites.has("resource")) {
	    try {
		int transportType = mSession.getActiveHub().getHubInfo()
			.getConnectionType();
		JSONObject resJson = (100 == transportType ? rokuFavorites
			.getJSONObject("resource") : new JSONObject(
			rokuFavorites.getString("resource")));
		chImageUrl = mSession.getActiveHub().getContentInfo(
			"contentImageHost");
		JSONObject services = resJson.getJSONObject("services");
		JSONObject mRokuApps = services.getJSONObject("RokuApps");
		JSONArray dialPositions = mRokuApps
			.getJSONArray("dialPositions");
		for (int i = 0; i < dialPositions.length(); i++) {
		    JSONObject obj = new JSONObject(dialPositions.getString(i));
		    stationId = obj.getString("station");
		    chName = obj.getString("name");
		    chNumber = obj.getString("number");

		    String toReplace = "{stationId}";
		    // Roku icons always use the generic image URL built from the station ID.
		    String chImageUri = chImageUrl.replace(toReplace, stationId);
		    rokuFavList.add(new FavChannelModel(stationId, chNumber,
			    chName, chImageUri));

		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	}

	return rokuFavList;

    }

    private ArrayList<String> getUserStations(JSONObject rokuFavorites) {

	ArrayList<String> stationList = new ArrayList<String>();
	JSONArray dialPositions;
	if (rokuFavorites.has("resource")) {
	    try {
		int transportType = mSession.getActiveHub().getHubInfo()
			.getConnectionType();
		JSONObject resJson = (100 == transportType ? rokuFavorites
			.getJSONObject("resource") : new JSONObject(
			rokuFavorites.getString("resource")));
		JSONObject services = resJson.getJSONObject("services");
		JSONObject mRokuApps = services.getJSONObject("RokuApps");
		dialPositions = mRokuApps.getJSONArray("dialPositions");
		for (int i = 0; i < dialPositions.length(); i++) {
		    // Each dial position is stored as a JSON string and is parsed again here.
		    JSONObject record = new JSONObject(dialPositions.getString(i));
		    stationList.add(record.getString("station"));
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	}

	return stationList;

    }

    /**
     * Fetching favorites from the server using the ASyncTask.
     * 
     */
    class FavoriteAsyncTask extends AsyncTask<String, Void, Void> {

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
	    // The same mFavType values as the rest of the class: 1 is Roku, 2 is Sonos, anything else
	    // uses the server path. The deviceId passed by initDeviceFav is not read.
	    if (mFavType == 1) {
		fetchRokuFavorites(mCurrentActivity);
	    } else if (mFavType == 2) {
		fetchSonosFavorites();
	    } else {
		fetchFavorites(mCurrentActivity);
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	    if (mFavGridAdapter == null) {
		mFavGridAdapter = new TabletFavouriteGridAdapter(mGridFavorite,
			mSession, mFavType, false);
		mFavGridAdapter.setActivity(mControlActivity);
	    }

	    mGridFavorite.setVisibility(View.VISIBLE);

	    if (mCurrentActivity != null) {
		// The list shown is taken from the activity's model, not from the DB rows written above.
		// Whatever model refresh is needed happens elsewhere.
		mFavList = ((HarmonyActivityModel) mCurrentActivity
			.getCustomObject()).getFavoriteList();
		updateFavList();
		mFavGridAdapter.enableVisibility();

		// set the favoroties to the view
		mGridFavorite.setCurrentActivityRef(mControlActivity);
		// While the hub request is still pending, the progress bar stays visible.
		if (!mInProgress)
		    displayProgress(false);
		if (mGridFavorite.isInEditMode()) {
		    // If the grid is already in edit mode, onEdit runs again to add the blank cell and
		    // turn the footer into Reset.
		    onEdit();
		}

	    }
	    super.onPostExecute(result);

	}

    }

    /**
     * Shows or hides the progress bar.
     * 
     * @param show
     *            true to show the progress bar, false to hide it.
     */

    public void displayProgress(boolean show) {
	if (show) {
	    mFavProgressBar.setVisibility(View.VISIBLE);
	} else {
	    mFavProgressBar.setVisibility(View.GONE);

	    // Shows the grid again only when a reset hid it, and clears that flag.
	    if (mIsReset) {
		mGridFavorite.setVisibility(View.VISIBLE);
		mIsReset = false;
	    }
	}
    }

    /**
     * Call back that will be callsd when menu is closed. Here making sure any
     * of the entryboxes are loose the focus.
     * 
     * @return void
     */
    public void onMenuClose() {
	if (mControlActivity.getCurrentFocus() != null) {
	    InputMethodManager imm = (InputMethodManager) mControlActivity
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mControlActivity.getCurrentFocus()
		    .getWindowToken(), 0);

	}
	// Assumes the adapter has already been created.
	mFavGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkIfEditNeeded() {

    }

    public void favRefreshError() {
	displayProgress(false);
	// display error message
	Toast.makeText(mControlActivity,
		getResources().getString(R.string.Sonos_connect_error),
		Toast.LENGTH_SHORT).show();
	// Shows the grid again after the refresh hid it, since no list arrives.
	mGridFavorite.setVisibility(View.VISIBLE);
    }

    @Override
    public void attachToActivity(com.garnelix.harmonyhub.ui.fragment.IRequestListener requestListener) {
	mParentActivity = (ITabletRequestListener) requestListener;
    }

    public void initDeviceFav(String deviceId) {
	mDeviceID = deviceId;
	displayProgress(true);

	// fetch the favorites from server on background thread
	FavoriteAsyncTask favParsingAsyncTask = new FavoriteAsyncTask();

	favParsingAsyncTask.execute(deviceId);
    }

    @Override
    public void onEdit() {
	AnalyticsManager
		.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Favorites));
	// add the blank cell used for adding new channel
	if (mFavList != null && mFavList.size() < NO_OF_FAV && mFavType == 0)
	    mFavList.add(new Favorite(new FavoriteModel()));

	// mEditButton exists only when mFavType is not 2.
	if (mEditButton != null)
	    mEditButton.setText(R.string.reset);
	mGridFavorite.setEditMode(true);
	updateFavList();

	// Other container buttons stay disabled until onEditComplete enables them again.
	mcontainer.setAllButtonsEnable(false);

    }

    public boolean isEditMode() {
	return mGridFavorite.isInEditMode();
    }

}
