/*
 * Shows the favorite channels of the hub's current activity, or of one device, as a grid, and lets
 * the user start, add and edit them. initFavoriteView inflates one of two layouts depending on
 * mFavType and wires the grid's click and scroll listeners. For activity favorites, updateView
 * either builds the list from the local database or, when the hub has no favorite record yet,
 * starts FavoriteAsyncTask. That task fetches favorites in the background, over HTTP for type 0
 * and from hub-held device JSON for types 1 and 2, writes them to the database in order, and
 * rebinds the adapter in onPostExecute. mFavList is shared by the background fetch, the adapter
 * and edit mode, and attachToActivity must run before initFavoriteView.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppUtils;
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
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sdk.imp.util.FavChannelComparator;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.tablet.widget.TabletFavouriteGridView;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelViewForTab;
import com.garnelix.harmonyhub.ui.SonosNowPlayingView;
import com.garnelix.harmonyhub.ui.adapter.TabletFavouriteGridAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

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
 * A View subclass used as a controller: it inflates layouts into a container found in the host
 * Activity instead of drawing itself, and it reports a fixed id from getId.
 */
public class TabletFullScreenFavoriteView extends View implements IChangeObserver,
        ICommandReceiver {

    /**
     * Set by attachToActivity. It supplies the metadata handler and the current activity, hosts
     * the add-channel view and closes editing, so initFavoriteView and the click handler need it
     * set first.
     */
    ITabletRequestListener mParentActivity;
    IHub activeHub;
    private TabletFavouriteGridView mGridFavorite;
    private Context mContext;
    private Activity mControlActivity;
    private TabletFavouriteGridAdapter mFavGridAdapter;
    /**
     * Cap on mFavList size, counting the empty add slot; a slot is appended only while the size is
     * below this, so at 50 items no slot is added.
     */
    private static final int NO_OF_FAV = 50;
    /**
     * While a type 0 grid is in edit mode, the last element is a Favorite built on an empty
     * FavoriteModel whose name is null; onEditComplete and onActivityResult depend on that
     * trailing slot.
     */
    private ArrayList<IFavorite> mFavList;
    private IHarmonyActivity mCurrentActivity = null;
    /**
     * Station ids from the user's preferences, in preference order; fetchFavorites removes ids
     * whose channels are already fully customized, so the provider lookup fills in only the rest.
     */
    private ArrayList<String> mFavStationIDList = null;
    /**
     * Built up by getDeviceFavList and then extended by getServiceProviderList within one fetch;
     * both return this same list.
     */
    private ArrayList<FavChannelModel> mCustomChannelsList = null;
    /**
     * Set true when fetchIPFavorites had to ask the hub for favorites, so onPostExecute leaves the
     * progress bar showing; set false after a successful parse.
     */
    private boolean mInProgress = false;
    /**
     * 0 uses the HTTP-backed, editable favorites; 1 and 2 use hub device JSON; 2 also gets the
     * two-column layout, the now-playing view, the refresh button and the empty-list message.
     */
    private int mFavType = 0;
    private TextView mMsgTextView = null;
    private Session mSession;
    /**
     * Filled by getUserStations from the first key under the device's preferences; stored with the
     * hub favorite record and substituted into the provider URL.
     */
    private String mFavServiceID;
    private FavoriteAddChannelViewForTab favview = null;
    Button mRefreshButton;
    /**
     * Set by initDeviceFav and used to start favorites and resync channels in device mode.
     */
    String mDeviceID = null;
    private boolean isDeviceMode;
    SonosNowPlayingView mSonosViewinFav;
    RelativeLayout mNowPlayingView;
    ProgressBar mFavProgressBar;

    /**
     * The context must be an Activity, because the cast below throws ClassCastException otherwise.
     */
    public TabletFullScreenFavoriteView(Context context) {
        super(context);
        this.mContext = context;
        mControlActivity = (Activity) context;
    }

    /**
     * Appends the add slot only for type 0 and below the cap. For example, 12 favorites become 13
     * grid cells with an empty last cell, and the grid then redraws in edit mode.
     */
    @Override
    public void onEdit() {
        AnalyticsManager.genericLogEvent(getResources().getString(
                R.string.FLURRY_Edit_Favorites));
        if (mFavList.size() < NO_OF_FAV && mFavType == 0) {
            FavoriteModel fav = new FavoriteModel();
            mFavList.add(new Favorite(fav));
        }
        mGridFavorite.setEditMode(true);
        updateFavList();
    }

    /**
     * Closes edit mode, persists the order and makes sure a hub favorite record exists. Nothing
     * happens when the list is empty.
     */
    @Override
    public void onEditComplete() {
        mFavGridAdapter.mIsInAddChannel = false;
        if (mFavList.size() > 0) {
            if (mFavList.size() > 0) {
                // A count below 1 means no hub favorite record exists for this hub and activity.
                // Inserting one here stops needFreshFavLoad from starting a network reload later.
                if (DBManager.getHubFavorite(activeHub.getHubUID(),
                        mCurrentActivity.getId()) < 1) {
                    DBManager.insertToHubFavorite(activeHub.getHubUID(),
                            mCurrentActivity.getId(), mFavServiceID);
                }
            }
            // The null name marks the trailing add slot. After it is removed, the remaining items
            // are saved in positions 0 to size-1; for example, 13 cells become 12 and are saved as
            // 0 to 11.
            if (mFavList.get(mFavList.size() - 1).getName() == null) {
                mFavList.remove(mFavList.size() - 1);
                CustomizationDao.UpdateFavorites(mFavList, 0, mFavList.size() - 1);
            }
            mGridFavorite.setEditMode(false);
            updateFavList();
            AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.FAVORITES);
        }
    }

    public void updateFavList() {
        updateRefreshRefreshButton();
        mFavGridAdapter.notifyGridAdapter(mFavList);
    }

    /**
     * Only type 2 uses the message text, which is shown when the list is empty; for other types
     * the view is left as it is.
     */
    public void updateRefreshRefreshButton() {
        if (mFavType == 2) {
            if (mFavList.size() == 0) {
                mMsgTextView.setVisibility(View.VISIBLE);
            } else {
                mMsgTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the trailing add slot with the chosen channel and appends a fresh slot while below the
     * cap. For example, 4 favorites plus a slot (size 5) gives the new favorite order 4 at index
     * 4, and the new slot makes the size 6.
     */
    public void onActivityResult(HashMap<String, String> data) {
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
        // Long.parseLong throws NumberFormatException when "primaryKey" is missing or not numeric.
        favModel.favPK = Long.parseLong(data.get("primaryKey"));
        favModel.order = mFavList.size() - 1;
        Favorite f = new Favorite(favModel);
        mFavList.set(mFavList.size() - 1, f);

        if (mFavList.size() < NO_OF_FAV) {
            mFavList.add(new Favorite(new FavoriteModel()));
        }
        updateFavList();
        AnalyticsManager.logAddEvent("Favorite_" + favModel.channelName,
                "added " + favModel.channelNo + "_" + favModel.channelName);
    }

    /**
     * Same as the map overload, but reads the extras from an Intent, uses -1 when the primary key
     * is absent, and closes editing in the parent at the end; receiveData calls this one.
     */
    public void onActivityResult(Intent resultData) {
        mFavGridAdapter.mIsInAddChannel = false;
        IHub activeHub = mSession.getActiveHub();
        if (resultData == null || activeHub == null || mCurrentActivity == null) {
            return;
        }
        FavoriteModel favModel = new FavoriteModel();
        favModel.hubPK = activeHub.getHubUID();
        favModel.activityID = mCurrentActivity.getId();
        favModel.channelNo = resultData.getStringExtra("chNo");
        favModel.channelName = resultData.getStringExtra("chName");
        favModel.channelImageURL = resultData.getStringExtra("chImageUrl");
        favModel.favPK = resultData.getLongExtra("primaryKey", -1L);
        favModel.order = mFavList.size() - 1;
        Favorite f = new Favorite(favModel);
        mFavList.set(mFavList.size() - 1, f);

        if (mFavList.size() < NO_OF_FAV) {
            mFavList.add(new Favorite(new FavoriteModel()));
        }
        updateFavList();
        AnalyticsManager.logAddEvent("Favorite_" + favModel.channelName,
                "added " + favModel.channelNo + "_" + favModel.channelName);
        mParentActivity.closeEditing();
    }

    /**
     * The guard allows calls before updateView or onPostExecute has created the adapter.
     */
    public void customNotifyDataSetChanged() {
        if (mFavGridAdapter != null) {
            updateFavList();
        }
    }

    /**
     * containerID must name a ViewGroup in the host Activity. isDeviceFav selects device mode, in
     * which the favorites are loaded only when initDeviceFav is called.
     */
    public void initFavoriteView(int containerID, int favType, boolean isDeviceFav) {
        ViewGroup container = (ViewGroup) mControlActivity.findViewById(containerID);
        isDeviceMode = isDeviceFav;
        View myFragmentView = null;
        DisplayMetrics metrics = new DisplayMetrics();
        mControlActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The Application must be a Session, and getActiveHub is used without a null check, so a
        // hub must already be active.
        mSession = (Session) mControlActivity.getApplication();
        activeHub = mSession.getActiveHub();

        mCurrentActivity = activeHub.getCurrentActivity();
        mFavType = favType;

        // Type 2 inflates the full-screen layout into the container. Because inflate with a root
        // attaches the layout and returns that root, the findViewById calls below search the
        // container itself.
        if (mFavType == 2) {
            myFragmentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.tablet_full_screen_control_favorite, container);
              
            // Inflated with no parent and then handed the sonosInfoView container through
            // setParent; the metadata handler comes from mParentActivity, which must already be
            // attached.
            mSonosViewinFav = (SonosNowPlayingView) mControlActivity
            			.getLayoutInflater().inflate(
            					R.layout.tablet_nowplayinginfo, null);

            mNowPlayingView = (RelativeLayout)container.findViewById(R.id.sonosInfoView);
            mSonosViewinFav.setParent(mNowPlayingView);
            mNowPlayingView.setVisibility(View.VISIBLE);
            mSonosViewinFav.setMetaDataHandler(mParentActivity.getMetaDataHandler());
            
            mRefreshButton = (Button) container.findViewById(R.id.refresh_fav);
            mRefreshButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshSonosFav();
                }
            });
        }

        // Every type other than 2 reaches this point with no view yet and gets the default layout.
        if (myFragmentView == null) {
            myFragmentView = LayoutInflater.from(getContext()).inflate(
                    R.layout.tablet_control_favorite, container);
        }

        mGridFavorite = (TabletFavouriteGridView) myFragmentView
                .findViewById(R.id.FAV_GridView);

        mMsgTextView = (TextView) myFragmentView.findViewById(R.id.fav_msg);
        mFavProgressBar = (ProgressBar) myFragmentView.findViewById(R.id.fav_progressBar);
        
        // Type 2 uses two fixed columns. Other types auto-fit columns whose width is cell width
        // plus spacing; for example, 120px plus 10px gives 130px columns.
        if (mFavType == 2) {
            mGridFavorite.setNumColumns(2);
            mGridFavorite.setVerticalSpacing((int) mControlActivity
                    .getResources().getDimension(R.dimen.FAV_ListTopSpacing));
            mGridFavorite.setPadding(0, 0, 0, 0);
        } else {
            int columnWidth = getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellVerticalSpacing) + getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellWidth);
            mGridFavorite.setColumnWidth(columnWidth);
            mGridFavorite.setNumColumns(GridView.AUTO_FIT);
       }

        mGridFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View view, int pos, long ID) {

                // Highlights the tapped cell's inner layout for every type except 2.
                if (mFavType != 2) {
                    RelativeLayout fav = (RelativeLayout) view
                            .findViewById(R.id.FAV_InnerLayout);
                    fav.setBackgroundResource(R.drawable.favaorites_selection_bg);
                }

                // account_id is always logged; activity_type is logged only when there is a
                // current activity.
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("account_id", mSession.getActiveHub().getHubInfo().getAccountId());
                if (mCurrentActivity != null) {
                    parameters.put("activity_type", mCurrentActivity.getType().toString());
                }

                AnalyticsManager.genericLogEvent(
                        getResources().getString(R.string.FLURRY_Favorite_Selected), parameters);

                // Outside edit mode, and always for types 1 and 2 (which have no add slot), a tap
                // starts the favorite. Only type 0 in edit mode reaches the add-slot branch.
                if (!mGridFavorite.isInEditMode() || mFavType != 0) {

                    IFavorite fav = mFavGridAdapter.getItem(pos);
                    // Activity mode starts the favorite through the hub; device mode starts it by
                    // favorite id on mDeviceID and gives haptic feedback.
                    if (!isDeviceMode) {
                        mSession.getActiveHub().startFavorite(null, fav);
                    } else {
                        mSession.getActiveHub().startFavoriteInDeviceMode(
                                fav.getID(), mDeviceID);
                        // Resets the now-playing metadata so the display picks up the newly
                        // started favorite.
                        if (mParentActivity.checkSonosParticipation()) {
                            mParentActivity.getMetaDataHandler()
                                    .resetMetaData();
                        }

                        mSession.hapticFeedback();
                    }
                    return;
                } else if (pos == mFavList.size() - 1) {
                    mFavGridAdapter.mIsInAddChannel = true;
                    favview = new FavoriteAddChannelViewForTab(mContext);
                    favview.setReceiver(TabletFullScreenFavoriteView.this);

                    mParentActivity.setFavoriteAddChannel(favview);

                }
            }
        });
        mGridFavorite.setVerticalScrollBarEnabled(false);
        mGridFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Shows the scrollbar only while the user is scrolling or flinging, and hides it again
            // when the grid goes idle.
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mGridFavorite.setVerticalScrollBarEnabled(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mGridFavorite.setVerticalScrollBarEnabled(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // Device favorites are loaded later through initDeviceFav
        if (!isDeviceFav) {
            updateView();
        }
    }

    /**
     * Passes the device id to the task as params[0]; doInBackground uses it only for types 1 and
     * 2.
     */
    public void initDeviceFav(String deviceID) {
        mDeviceID = deviceID;
        displayProgress(true);
        FavoriteAsyncTask favParsingAsyncTask = new FavoriteAsyncTask();
        favParsingAsyncTask.execute(deviceID);
    }

    /**
     * Asks the hub to resync device channels and shows the progress bar. The bar is hidden later
     * by onPostExecute or by favRefreshError.
     */
    protected void refreshSonosFav() {
        displayProgress(true);
        if (!isDeviceMode) {
            // Activity mode resyncs the device named by the activity's favorite capability; device
            // mode uses mDeviceID.
            activeHub.syncIPDeviceChannels(mCurrentActivity
                    .getCapabilityDetails("capability_favorite"));
            // Only when the displayed activity is still the hub's current activity is it added to
            // the session's reset list.
            if (activeHub.getCurrentActivity() != null
                    && activeHub.getCurrentActivity().getId()
                            .equals(mCurrentActivity.getId())) {
                mSession.addToFavResetList(mCurrentActivity.getId());
            }
        } else {
            activeHub.syncIPDeviceChannels(mDeviceID);
        }
    }

    /**
     * Deletes the customized favorites and their icons for this activity and then reloads. The
     * grid stays hidden until updateView or onPostExecute makes it visible again.
     */
    public void resetFav() {
        mGridFavorite.setVisibility(View.INVISIBLE);
        CustomizationDao.deleteCustomizedFavorites(
                mCurrentActivity.getId(), activeHub.getHubUID());
        Utils.deleteAllFavIcons(mCurrentActivity.getId(), activeHub);
        updateView();
    }

    /**
     * needFreshFavLoad does more than answer a question: when it returns true it has already
     * started the background load. When it returns false, the list is built from the database
     * right here.
     */
    private void updateView() {
        if (needFreshFavLoad(activeHub) == false) {
            mFavGridAdapter = new TabletFavouriteGridAdapter(mGridFavorite, mSession,
                    mFavType, true);
            mFavGridAdapter.setActivity(mControlActivity);
            mGridFavorite.setVisibility(View.VISIBLE);
            fetchFavorites(activeHub);
            updateFavList();
            mFavGridAdapter.enableVisibility();
            mGridFavorite.setEditMode(false);
            mGridFavorite.setCurrentActivityRef(mControlActivity);
        }
    }

    /**
     * Returns true and starts FavoriteAsyncTask when the hub has no favorite record for this
     * activity and the activity has the favorite capability. The fetch writes that record at its
     * end, so later calls return false and load from the database.
     */
    public boolean needFreshFavLoad(IHub activeHub) {
        if (DBManager.getHubFavorite(activeHub.getHubUID(),
                mCurrentActivity.getId()) < 1
                && mCurrentActivity
                        .hasCapability("capability_favorite")) {
            displayProgress(true);
            // Clears the old items at once so the grid does not show the previous activity's
            // favorites while the load runs.
            if (mFavList != null) {
                mFavList.clear();
                updateFavList();
            }
            FavoriteAsyncTask favParsingAsyncTask = new FavoriteAsyncTask();
            favParsingAsyncTask.execute(mCurrentActivity.getCapabilityDetails("capability_favorite"));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a fixed layout id no matter what setId was given.
     */
    @Override
    public int getId() {
        return R.id.CTRL_FavouritesLayout;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread; both read and
     * replace the shared list fields.
     */
    class FavoriteAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Type 0 takes the HTTP path and ignores params; types 1 and 2 take the device-JSON
            // path keyed by params[0].
            if (mFavType != 1 && mFavType != 2) {
                fetchFavorites();
            } else {
                fetchIPFavorites(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter does not exist yet when this load started before updateView created one,
            // as on a first load or in device mode.
            if (mFavGridAdapter == null) {
                mFavGridAdapter = new TabletFavouriteGridAdapter(mGridFavorite, mSession,
                        mFavType, true);
                mFavGridAdapter.setActivity(mControlActivity);
            }
            mGridFavorite.setVisibility(View.VISIBLE);

            if (!isDeviceMode) {
                // Activity mode takes the list from the current activity's HarmonyActivityModel,
                // not from the rows just written, and refreshes mCurrentActivity from the parent.
                mCurrentActivity = mParentActivity.getCurrentActivity();
                if (mCurrentActivity != null) {
                    mFavList = ((HarmonyActivityModel) mCurrentActivity.getCustomObject()).getFavoriteList();
                    updateFavList();
                    mFavGridAdapter.enableVisibility();
                    mGridFavorite.setCurrentActivityRef(mControlActivity);
                    // When mInProgress is set, the hub is still being asked for favorites, so the
                    // progress bar stays visible.
                    if (!mInProgress) {
                        displayProgress(false);
                    }
                    // Calls onEdit again so the new list gets its add slot when the grid was in
                    // edit mode.
                    if (mGridFavorite.isInEditMode()) {
                        onEdit();
                    }
                }
            } else {
                // Device mode favorites
                if (mFavList != null) {
                    updateFavList();
                    mFavGridAdapter.enableVisibility();

                }
                if (!mInProgress) {
                    displayProgress(false);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the worker thread. It reads the user's stations, reads the device's dial positions,
     * fills the gaps from the service provider, adds default images, sorts by the user's station
     * order, then replaces the database rows and writes the hub record.
     */
    private void fetchFavorites() {
        mCustomChannelsList = new ArrayList<FavChannelModel>();
        mFavStationIDList = new ArrayList<String>();
        try {
            IHub activeHub = mSession.getActiveHub();
            // Update the current favorite list to DB
            if (mCurrentActivity != null) {
                String favoriteDeviceID = mCurrentActivity.getCapabilityDetails("capability_favorite");
                String houseHolduserProfile = activeHub.getContentInfo("householdUserProfileUri");
                String contentUserHost = activeHub.getContentInfo("contentUserHost");
                String contentServiceHost = activeHub.getContentInfo("contentServiceHost");
                String contentImageHost = activeHub.getContentInfo("contentImageHost");

                // A missing capability or content host ends the fetch without a hub record, so the
                // next needFreshFavLoad tries again.
                if (favoriteDeviceID == null ||
                        houseHolduserProfile == null ||
                        contentUserHost == null ||
                        contentServiceHost == null ||
                        contentImageHost == null) {
                    return;
                }
                mFavStationIDList = getUserStations(favoriteDeviceID, contentUserHost, houseHolduserProfile);
                // The clone keeps the full preference order for the sort, because
                // mFavStationIDList is reduced in the loop below.
                ArrayList<String> mStationsListClone = AppUtils.cloneArrayList(mFavStationIDList);

                if (mFavStationIDList.size() > 0) {
                    String FavHEDeviceID = mSession.getConfigManager().getHEDeviceFromId(favoriteDeviceID).getDeviceProfileUri();
                    // The {deviceProfileUri} placeholder in the host template is replaced with the
                    // URL-encoded profile URI.
                    String deviceHost = activeHub.getContentInfo("contentDeviceHost").replace("{deviceProfileUri}", URLEncoder.encode(FavHEDeviceID, "UTF-8"));
                    mCustomChannelsList = getDeviceFavList(deviceHost, FavHEDeviceID);

                    // Remove exisiting Fav Stations from Station List so that
                    // the rest of the stations will be query from service provider
                    for (FavChannelModel f : mCustomChannelsList) {
                        // Only channels that had number, name and image all set are taken out of
                        // the station list, so the provider lookup does not overwrite them.
                        if (f.getIsFav_NewChannel() &&
                                mFavStationIDList.contains(f.getStationID())) {
                            mFavStationIDList.remove(f.getStationID());
                        }
                    }
                    // Skip the provider lookup for service IDs in braces
                    // or if the current activity is not WatchTV
                    if ((!mFavServiceID.startsWith("{") || !mFavServiceID.endsWith("}")) && mCurrentActivity.getType().equals(IHarmonyActivity.ActivityType.WatchTV)) {
                        String serviceHost = contentServiceHost.replace("{providerId}", mFavServiceID);
                        mCustomChannelsList = getServiceProviderList(serviceHost);
                    }

                    String encodeUrl = activeHub.getContentInfo("contentImageHost");
                    // A channel without a custom image gets the image host template with its
                    // station id filled in.
                    for (FavChannelModel f : mCustomChannelsList) {
                        if (f.getChannelImageURL() == null) {
                            String newImageHostURL = encodeUrl.replace("{stationId}", f.getStationID());
                            f.setChannelImageURL(newImageHostURL);
                        }
                    }
                    // Sorts the channels by their position in the cloned preference list.
                    FavChannelComparator comparator = new FavChannelComparator();
                    comparator.setFavoriteStations(mStationsListClone);
                    Collections.sort(mCustomChannelsList, comparator);

                    String defaultActivityID = mCurrentActivity.getId();
                    // The old rows and icons are removed before inserting, so each sync replaces
                    // this activity's favorites instead of adding to them.
                    deleteOldFavData(activeHub.getHubUID(), defaultActivityID);
                    Utils.deleteAllFavIcons(defaultActivityID, activeHub);

                    if (defaultActivityID != null) {
                        String currHubID = activeHub.getHubUID();
                        int position = 0;
                        for (FavChannelModel favChannel : mCustomChannelsList) {
                            FavoriteModel favModel = new FavoriteModel();
                            favModel.activityID = defaultActivityID;
                            favModel.hubPK = currHubID;
                            favModel.channelNo = favChannel.getChannelNo();
                            favModel.channelName = favChannel.getChannelName();
                            favModel.channelImageURL = favChannel.getChannelImageURL();

                            // Achieve the sorted order
                            favModel.order = position++;

                            DBManager.insert(favModel);
                        }
                    }
                }
                // Writing the hub record marks this activity as synced for needFreshFavLoad.
                if (activeHub != null) {
                    DBManager.insertToHubFavorite(
                            activeHub.getHubUID(), mCurrentActivity.getId(), mFavServiceID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads resource, then services, then the named favorites service, then its dialPositions.
     * Each entry is parsed from its string form; station, name, number and subtitle are required
     * and iconurl is optional.
     */
    private ArrayList<FavChannelModel> getSonosFavList(JSONObject fav) {
        ArrayList<FavChannelModel> sonosFavList = new ArrayList<FavChannelModel>();
        if (fav.has("resource")) {
            JSONObject resource;
            JSONArray dialPositions;
            String stationId;
            String chName;
            String chNumber;
            String subtitle;
            String chImageUri;
            try {
                resource = fav.getJSONObject("resource");
                dialPositions = resource.getJSONObject("services").getJSONObject(
                        "SonosFavorites").getJSONArray("dialPositions");

                for (int i = 0; i < dialPositions.length(); i++) {
                    JSONObject obj = new JSONObject(dialPositions.getString(i));
                    stationId = obj.getString("station");
                    chName = obj.getString("name");
                    chNumber = obj.getString("number");
                    chImageUri = null;
                    if (obj.has("iconurl")) {
                        chImageUri = obj.getString("iconurl");
                    }
                    subtitle = obj.getString("subtitle");
                    // The subtitle is joined to the name with a marker; for example, name "A" and
                    // subtitle "B" become "A:subtitle:B".
                    chName += ":subtitle:" + subtitle;

                    sonosFavList.add(new FavChannelModel(stationId, chNumber, chName,
                            chImageUri));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sonosFavList;
    }

    /**
     * Fetches the provider's channel list and keeps only channels whose station id is still in
     * mFavStationIDList. It works on mCustomChannelsList itself and returns it.
     */
    private ArrayList<FavChannelModel> getServiceProviderList(String serviceHost) throws ClientProtocolException, Exception {
        HttpClient httpClient;
        HttpGet httpGet;

        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet(serviceHost);
        httpGet.setHeader("Logitech-API-Key", "YOUR_API_KEY");
        httpGet.setHeader("Accept-Language", "en-US,en;q=0.8");

        HttpResponse httpResponse = httpClient.execute(httpGet);
        String serviceEntity = EntityUtils.toString(httpResponse.getEntity());

        JSONObject jServiceHostObject = new JSONObject(serviceEntity);
        JSONArray serviceProviderChannelsList = jServiceHostObject.getJSONArray("channels");

        int channelsLength = serviceProviderChannelsList.length();
        for (int i = 0; i < channelsLength; i++) {
            String stationID = serviceProviderChannelsList.getJSONObject(i)
                    .getJSONObject("station").getString("id");
            if (mFavStationIDList.contains(stationID)) {
                boolean isCustomChannelExist = false;
                // For a channel already known from the device list, only a missing number or name
                // is filled from the provider, so customized values stay.
                for (FavChannelModel customChannel : mCustomChannelsList) {
                    if (customChannel.getStationID().equals(stationID)) {
                        int channelIndex = mCustomChannelsList.indexOf(customChannel);
                        isCustomChannelExist = true;
                        if (customChannel.getChannelNo() == null) {
                            customChannel.setChannelNo(serviceProviderChannelsList
                                    .getJSONObject(i).getString("number"));
                        }
                        if (customChannel.getChannelName() == null) {
                            customChannel.setChannelName(serviceProviderChannelsList.getJSONObject(
                                    i).getJSONObject("station").getString("shortName"));
                        }
                        mCustomChannelsList.set(channelIndex, customChannel);
                        break;
                    }
                }
                // A station that was in the preferences but not on the device list is appended
                // with no image; fetchFavorites fills the image afterwards.
                if (!isCustomChannelExist) {
                    String channelNo = serviceProviderChannelsList.getJSONObject(i).getString(
                            "number");
                    String chName = serviceProviderChannelsList.getJSONObject(i).getJSONObject(
                            "station").getString("shortName");
                    FavChannelModel favChannel = new FavChannelModel(stationID, channelNo,
                            chName, null);
                    mCustomChannelsList.add(favChannel);
                }
            }
        }
        return mCustomChannelsList;
    }

    /**
     * Reads the device profile's services, takes its first key as the provider, and turns each
     * dial position into a channel appended to mCustomChannelsList, which fetchFavorites reset
     * earlier.
     */
    private ArrayList<FavChannelModel> getDeviceFavList(String deviceHost, String deviceProfileUri) throws Exception {
        HttpClient httpClient;
        HttpGet httpGet;
        String chNo = null;
        String chName = null;
        String chImageUrl = null;

        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet(deviceHost);
        httpGet.setHeader("Logitech-API-Key", "YOUR_API_KEY");
        httpGet.setHeader("Accept-Language", "en-US,en;q=0.8");

        HttpResponse deviceResponse = httpClient.execute(httpGet);
        String deviceEntity = EntityUtils.toString(deviceResponse.getEntity());
        JSONObject jDeviceHostObject = new JSONObject(deviceEntity);
        JSONObject serviceDevices = jDeviceHostObject.getJSONObject("services");
        String currentServiceProviderID = ((String) serviceDevices.keys().next()).toString();
        JSONObject serviceProvider = serviceDevices.getJSONObject(currentServiceProviderID);
        JSONArray dialPosArray = serviceProvider.getJSONArray("dialPositions");
        int modifiedChannelLength = dialPosArray.length();
        for (int i = 0; i < modifiedChannelLength; i++) {
            boolean isCustomChno = false;
            boolean isCustomChName = false;
            boolean isCustChImg = false;
            chNo = null;
            chName = null;
            chImageUrl = null;
            String stationID = dialPosArray.getJSONObject(i).getString("station");
            // Number, name and image are each optional, and the flags record which ones the device
            // overrides.
            if (dialPosArray.getJSONObject(i).has("number")) {
                chNo = dialPosArray.getJSONObject(i).getString("number");
                isCustomChno = true;
            }

            if (dialPosArray.getJSONObject(i).has("name")) {
                chName = dialPosArray.getJSONObject(i).getString("name");
                isCustomChName = true;
            }

            if (dialPosArray.getJSONObject(i).has("image")) {
                String chImageName = dialPosArray.getJSONObject(i).getString("image");
                chImageUrl = mSession.getActiveHub().getContentInfo("contentImageHost");
                // Builds a custom image URL by replacing the station image path in the template
                // with the image name.
                chImageUrl = chImageUrl.replace("station/{stationId}/image", "image/" + chImageName);
                isCustChImg = true;
            }

            FavChannelModel fChannel = new FavChannelModel(stationID, chNo, chName, chImageUrl);
            // Only a dial position that overrides all three values counts as a fully custom
            // channel, and fetchFavorites drops such stations from the provider lookup.
            if (isCustomChno && isCustomChName && isCustChImg) {
                fChannel.setIsFav_NewChannel(true);
            }
            mCustomChannelsList.add(fChannel);
        }
        return mCustomChannelsList;
    }

    /**
     * Fetches the household user profile and reads preferences under favoriteDeviceID.
     * getJSONObject throws when that key is absent, and fetchFavorites catches the error.
     */
    private ArrayList<String> getUserStations(String favoriteDeviceID, String contentUserHost, String houseHolduserProfile) throws Exception {
        HttpClient httpClient;
        HttpGet httpGet;
        String encodeUrl = contentUserHost.replace("{userProfileUri}",
                URLEncoder.encode(houseHolduserProfile, "UTF-8"));
        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet(encodeUrl);
        httpGet.setHeader("Logitech-API-Key", "YOUR_API_KEY");
        HttpResponse httpResponse = httpClient.execute(httpGet);
        String output = EntityUtils.toString(httpResponse.getEntity());

        JSONObject jHostObject = new JSONObject(output);
        JSONObject prefJObject = jHostObject.getJSONObject("preferences");
        JSONObject deviceObject;
        Iterator<?> prefsIter = prefJObject.keys();
        String mFavDeviceID = null;
        // Find the preferences entry of the favorite device
        while (prefsIter.hasNext()) {
            mFavDeviceID = prefsIter.next().toString();
            if (mFavDeviceID.equals(favoriteDeviceID)) {
                break;
            }
        }
        deviceObject = prefJObject.getJSONObject(favoriteDeviceID);
        // The first key under the device entry is taken as the service id. This sets mFavServiceID
        // as a side effect, which fetchFavorites reads afterwards.
        mFavServiceID = ((String) deviceObject.keys().next()).toString();
        JSONObject serviceProvider = deviceObject.getJSONObject(mFavServiceID);
        JSONArray stationsArray = serviceProvider.getJSONArray("stations");
        int stationIDLength = stationsArray.length();
        // Station ids are appended in array order, and this order later decides the sort.
        for (int i = 0; i < stationIDLength; i++) {
            mFavStationIDList.add(stationsArray.getJSONObject(i).getString(
                    "id"));
        }
        return mFavStationIDList;

    }

    /**
     * Counts the rows with escaped literal values and then deletes with bound arguments, deleting
     * only when at least one row matches.
     */
    private void deleteOldFavData(String hubId, String favActivity) {
        long dataRowCount = DBManager.getRowCount(
                FavoriteModel.TABLE_NAME, "hubPK = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(hubId))
                        + " AND activityID= "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(favActivity)));

        if (dataRowCount > 0) {
            DBManager.delete(FavoriteModel.TABLE_NAME,
                    "hubPK = ? AND activityID = ?", new String[] {
                        hubId, String.valueOf(favActivity)
                    }
            ); // removed the old ones for re-sync
        }
    }

    /**
     * Runs on the UI thread. It always replaces mFavList with a new list, which stays empty when
     * there is no hub or current activity, then fills it from the stored rows and their icon
     * files.
     */
    private void fetchFavorites(IHub activeHub) {
        mFavList = new ArrayList<IFavorite>();
        if (activeHub == null || mCurrentActivity == null) {
            return;
        }
        String activityID = mCurrentActivity.getId();

        ArrayList<FavoriteModel> favModelList = DBManager.getFavorites(activeHub.getHubUID(), activityID);
        for (FavoriteModel favModel : favModelList) {
            Favorite fav = new Favorite(favModel);
            fav.setChannelIcon(favModel.channelImageFile);
            mFavList.add(fav);
        }
    }

    @Override
    public void attachToActivity(com.garnelix.harmonyhub.ui.fragment.IRequestListener listener) {
        // The listener must be an ITabletRequestListener, because the cast throws otherwise.
        mParentActivity = (ITabletRequestListener) listener;
    }

    @Override
    public void unRegister() {
        mParentActivity.removeChangeObserver(this);
    }

    /**
     * Removes this observer from the parent when the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        unRegister();
        super.onDetachedFromWindow();
    }

    @Override
    public void checkIfEditNeeded() {

    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.debug("TabletFullScreenFavoriteView", "onWindowVisibilityChanged", "visibility : "
                + visibility);
    }

    /**
     * Sends add-channel results to the Intent overload, which also closes editing in the parent.
     */
    @Override
    public void receiveData(Intent data) {
        onActivityResult(data);
    }

    @Override
    public String getCommandInfo() {
        return null;
    }

    /**
     * Runs on the worker thread for types 1 and 2. It looks up the hub's cached favorites for the
     * device profile and parses them by type. Activity mode writes the result to the database;
     * device mode builds mFavList in memory.
     */
    private void fetchIPFavorites(String favDeviceID) {
        mCustomChannelsList = new ArrayList<FavChannelModel>();
        mFavStationIDList = new ArrayList<String>();
        try {
            IHub activeHub = mSession.getActiveHub();
            // Update the current favorite list to DB
            String favoriteDeviceID = favDeviceID;
            String houseHolduserProfile = activeHub
                    .getContentInfo("householdUserProfileUri");

            IHEDevice mIPcontrolledDevice = activeHub.getConfigManager()
                    .getHEDeviceFromId(favoriteDeviceID);
            String contentDeviceHost = mIPcontrolledDevice.getDeviceProfileUri();

            HashMap<String, Object> favList = activeHub.getIPDeviceFavorites();
            JSONObject fav = null;
            String uri = "content://1.0/";
            if (favList != null) {
                // The cache key is the content URI prefix followed by "device;" and the device
                // profile URI.
                fav = (JSONObject) favList.get(uri +
                        "device;" + contentDeviceHost);
            }
            // When anything is missing, the hub is asked for both user and device favorites.
            // mInProgress keeps the progress bar up, and the method returns with mFavList
            // unchanged.
            if (favoriteDeviceID == null ||
                    houseHolduserProfile == null ||
                    mIPcontrolledDevice == null ||
                    favList == null || fav == null) {
                mSession.getActiveHub().getHubFavorites(uri + "user;" + houseHolduserProfile);
                mSession.getActiveHub().getHubFavorites(uri + "device;" + contentDeviceHost);
                mInProgress = true;
                return;
            }

            // Type 2 and type 1 have different parsers; type 0 never reaches this method.
            if (mFavType == 2) {
                mCustomChannelsList = getSonosFavList(fav);
            } else if (mFavType == 1) {
                mCustomChannelsList = getRokuFavList(fav);
            }

            if (!isDeviceMode) {

                // The database rows are replaced in parse order with orders 0, 1, 2 and so on, and
                // then the hub record is written so needFreshFavLoad treats the activity as
                // synced.
                if (mCurrentActivity != null) {
                    String defaultActivityID = mCurrentActivity.getId();
                    deleteOldFavData(activeHub.getHubUID(),
                            defaultActivityID);
                    Utils.deleteAllFavIcons(defaultActivityID, activeHub);

                    if (defaultActivityID != null) {
                        String currHubID = activeHub.getHubUID();
                        int position = 0;
                        for (FavChannelModel favChannel : mCustomChannelsList) {
                            FavoriteModel favModel = new FavoriteModel();
                            favModel.activityID = defaultActivityID;
                            favModel.hubPK = currHubID;
                            favModel.channelNo = favChannel.getChannelNo();
                            favModel.channelName = favChannel.getChannelName();
                            favModel.channelImageURL = favChannel
                                    .getChannelImageURL();

                            // Achieve the sorted order
                            favModel.order = position++;

                            DBManager.insert(favModel);
                        }
                    }
                    mInProgress = false;
                    if (activeHub != null) {
                        DBManager.insertToHubFavorite(
                                activeHub.getHubUID(), mCurrentActivity.getId(), mFavServiceID);
                    }
                }
            } else {
                // Device Mode for Rokku and Sonos
                // Filling directly to get the correct order
                int position = 0;
                // Device mode keeps no rows: hub and activity are left null, and the list is read
                // by onPostExecute.
                mFavList = new ArrayList<IFavorite>();
                for (FavChannelModel favChannel : mCustomChannelsList) {
                    FavoriteModel favModel = new FavoriteModel();
                    favModel.activityID = null;
                    favModel.hubPK = null;
                    favModel.channelNo = favChannel.getChannelNo();
                    favModel.channelName = favChannel.getChannelName();
                    favModel.channelImageURL = favChannel.getChannelImageURL();

                    // Achieve the sorted order
                    favModel.order = position++;

                    mFavList.add(new Favorite(favModel));
                }
                mInProgress = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads resource, then services, then the named apps service, then its dialPositions. Station,
     * name and number are required, and each image URL is the image host template with the station
     * id filled in.
     */
    private ArrayList<FavChannelModel> getRokuFavList(JSONObject fav) {
        ArrayList<FavChannelModel> rokuFavList = new ArrayList<FavChannelModel>();
        if (fav.has("resource")) {
            JSONObject resource;
            JSONArray dialPositions;
            String chNumber;
            String stationId;
            String chName;
            String chImageUri;
            String chImages = mSession.getActiveHub().getContentInfo("contentImageHost");
                try {
                    resource = fav.getJSONObject("resource");
                    dialPositions = resource.getJSONObject("services").getJSONObject("RokuApps").getJSONArray("dialPositions");

                    for (int i = 0; i < dialPositions.length(); i++) {
                        JSONObject obj = new JSONObject(dialPositions.getString(i));
                        stationId = obj.getString("station");
                        chName = obj.getString("name");
                        chNumber = obj.getString("number");

                        chImageUri = chImages.replace("{stationId}", stationId);
                        rokuFavList.add(new FavChannelModel(stationId, chNumber, chName,
                                chImageUri));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return rokuFavList;
    }

    /**
     * The progress bar is shown while a load or resync runs and hidden with GONE so it takes no
     * space.
     */
    public void displayProgress(boolean enable) {
        if (enable) {
            mFavProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFavProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Hides the soft keyboard when a view has focus, then redraws the grid.
     */
    public void onMenuClose() {
        if (mControlActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mControlActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mControlActivity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        mFavGridAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the back press to the add-channel view created when the add slot was tapped.
     */
    @Override
    public boolean onBackPressed() {
       return favview.onBackPressed();
    }

    public void onRightCommandClick(View v) {
        mControlActivity.getFragmentManager().popBackStack();
    }

    /**
     * Hides the progress bar, shows a long toast with the connect error string, and shows the grid
     * again, which resetFav may have hidden.
     */
    public void favRefreshError() {
        displayProgress(false);
        Toast.makeText(mControlActivity,
                getResources().getString(R.string.Sonos_connect_error), Toast.LENGTH_LONG).show();
        mGridFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * Only type 2 has a now-playing view to update from the metadata handler.
     */
    public void enableMetaInfoView() {
        if (mFavType == 2 && mSonosViewinFav != null) {
            mSonosViewinFav.updateUI(mParentActivity.getMetaDataHandler());
        }
    }
}
