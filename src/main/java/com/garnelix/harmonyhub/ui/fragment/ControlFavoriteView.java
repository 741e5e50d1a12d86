/*
 * Shows a grid or list of favorites for the hub's current activity or for one device, loads them
 * through the shared FavoriteManager singleton, and lets the user start, add, edit and reset them.
 * attachToActivity must supply the parent listener before initFavoriteView builds the layout and
 * click handlers. Loading is asynchronous: results come back through onFavoriteLoad,
 * onFavoriteLoadError and onFavoriteQuery, which post to the UI thread before touching views.
 * mFavList is the shared working list. It may end in a placeholder with a null name: the empty add
 * cell in edit mode, or the refresh entry for speaker types. Edit, reset and add results all flow
 * back into this list and the grid adapter through notifyListChanges.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.analytics.SpeakerAnalytics;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Favorite;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.tablet.widget.TabletFavouriteGridView;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelActivity;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.SignInActivity;
import com.garnelix.harmonyhub.ui.adapter.TabletFavouriteGridAdapter;
import com.garnelix.harmonyhub.ui.common.CustomToast;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandReceiver;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;

/**
 * Extends View but acts as a controller. Its content is inflated into a container found in the
 * host activity, and it receives favorite callbacks as a FavoriteManager listener.
 */
public class ControlFavoriteView extends View implements IChangeObserver, FavoriteManager.FavoriteLoadListener, ICommandReceiver {

    /**
     * Cap on editable favorites. The empty add cell is appended only while the list holds fewer
     * than 50 items, and the add screen opens only for positions below 50.
     */
    private static final int NO_OF_FAV = 50;
    private final Activity mControlActivity;
    private final Session mSession;
    private final IHub mhub;
    private final int screenWidth;
    // activity that this fragment is attached to.
    private IRequestListener mParentActivity;
    private IHarmonyActivity mCurrentActivity = null;
    private TitleBar mtitlebar = null;
    private TextView mMsgTextView = null;
    private HarmonyDialog mResetConfirmationDialog = null;
    private TabletFavouriteGridView mGridFavorite;
    /**
     * Favorite type code. Type 0 is the only one with the add cell and add-channel flow; speaker
     * types are recognised by TabletFavouriteGridAdapter.isSpeakerDevice.
     */
    private int mFavType = 0;
    /**
     * Set only by initDeviceFav. It is the target device in device mode and for speaker favorites
     * started from a device view.
     */
    private String mDeviceID = null;
    private FavoriteManager mFavoriteManager = null;
    private List<IFavorite> mFavList;
    private TabletFavouriteGridAdapter mFavGridAdapter;
    private HarmonyButton mEditButton;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Id of the parent's current activity, captured in initFavoriteView. It stays null when there
     * is no current activity, and it is passed to every FavoriteManager request.
     */
    private String activityId = null;
    private IHub activeHub;
    /**
     * True when showing one device's favorites. initFavoriteView then skips the automatic pull,
     * and initDeviceFav must load the list.
     */
    private boolean isDeviceMode;

    public ControlFavoriteView(Context context, Activity realActivity) {
        super(context);

        mControlActivity = realActivity;
        DisplayMetrics metrics = new DisplayMetrics();
        realActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mSession = (Session) realActivity.getApplication();
        mhub = mSession.getActiveHub();
        // Smaller of the display width and height, so the value does not change with orientation.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        mFavoriteManager = FavoriteManager.getInstance();
        // Listener registration starts here, and unRegister removes it when the view is detached
        // from its window.
        mFavoriteManager.registerFavoriteListener(this);
    }

    @Override
    public void attachToActivity(IRequestListener reqListener) {
        // Must run before initFavoriteView, which reads the current activity from this listener,
        // and before unRegister, which removes this view from it.
        mParentActivity = reqListener;
    }

    @Override
    public int getId() {
        // Always reports the fixed CTRL_FavouritesLayout resource id, whatever id has been set on
        // the view.
        return R.id.CTRL_FavouritesLayout;
    }

    private void displayProgress(boolean display) {
        // The swipe container exists only after initFavoriteView, so progress changes requested
        // before that are ignored.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(display);
        }
    }

    public void cancelProgressBar() {
        displayProgress(false);
    }

    /**
     * Init action
     *
     * @param fragId      the fragmentLayout ID used to attach this fragment on layout.
     *                    If the value is -1, the custom layout is used.
     * @param favType     type of the favorites to show
     * @param isDeviceFav true, if its device favorites.
     */
    public void initFavoriteView(int fragId, int favType, boolean isDeviceFav) {
        // With fragId -1 the content goes into the activity's CTRL_CustomLayout container instead
        // of the given one.
        ViewGroup layoutCtrlFavoriteId = null;
        if (fragId != -1) {
            layoutCtrlFavoriteId = (ViewGroup) mControlActivity.findViewById(fragId);
        } else {
            layoutCtrlFavoriteId = (ViewGroup) mControlActivity.findViewById(R.id.CTRL_CustomLayout);
        }
        isDeviceMode = isDeviceFav;
        View layout;
        // Passing a root attaches the inflated layout to the container and returns that container,
        // so the lookups below search the whole container.
        layout = LayoutInflater.from(getContext()).inflate(R.layout.control_favorite, layoutCtrlFavoriteId);

        // Assumes the inflating context is a BaseActivity; its title bar is updated when entering
        // and leaving edit mode.
        mtitlebar = ((BaseActivity) layout.getContext()).getTitleBar();
        activeHub = mSession.getActiveHub();
        // Relies on attachToActivity having set mParentActivity.
        mCurrentActivity = mParentActivity.getCurrentActivity();
        mFavType = favType;
        if (mCurrentActivity != null) {
            this.activityId = mCurrentActivity.getId();
        }
        mGridFavorite = (TabletFavouriteGridView) layout.findViewById(R.id.FAV_GridView);
        // Provisional width of a third of the smaller screen side. The non-speaker branch replaces
        // it with the cell width plus spacing.
        mGridFavorite.setColumnWidth(screenWidth / 3);
        mMsgTextView = (TextView) layout.findViewById(R.id.fav_msg);
        if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
            // Speaker favorites render as a single-column list with no footer. Their refresh entry
            // is the trailing placeholder item instead.
            mGridFavorite.setNumColumns(1);
            mGridFavorite.setVerticalSpacing((int) mControlActivity.getResources().getDimension(R.dimen.FAV_ListTopSpacing));
            mGridFavorite.setPadding(0, 0, 0, 0);
        } else {
            // determine the grid column width
            int colSpacing = getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellVerticalSpacing);
            // Example: spacing of 10px and a cell width of 100px give 110px columns, and AUTO_FIT
            // fits as many as the grid width allows.
            int cellSize = colSpacing + getResources().getDimensionPixelOffset(R.dimen.FAV_GridCellWidth);
            mGridFavorite.setColumnWidth(cellSize);
            mGridFavorite.setNumColumns(GridView.AUTO_FIT);
            // adding the edit button as footer.
            if (mGridFavorite.getFooterViewCount() == 0) {

                View footerView = LayoutInflater.from(mControlActivity).inflate(R.layout.refreshbutton, mGridFavorite, false);
                mEditButton = (HarmonyButton) footerView.findViewById(R.id.refresh_fav);
                mEditButton.setText(R.string.edit);
                mGridFavorite.addFooterView(footerView);
            }
        }
        // Pull down to refresh
        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh syncs speaker favorites from the device. Other types have
                // nothing to sync, so the spinner is just stopped.
                if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
                    refreshSonosFav();
                } else {
                    displayProgress(false);
                }
            }
        });
        mGridFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Logged for every tap, including taps on the refresh placeholder and the footer
                // button.
                fireAnalyticsEvent();
                if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
                    // the last item is the refresh button
                    if (position == mFavGridAdapter.getCount() - 1) {
                        refreshSonosFav();
                        return;
                    }
                } else {
                    // check if the user clicked on the footer edit/reset button
                    if (id == -1) {
                        if (!mGridFavorite.isInEditMode()) {
                            setEditLayout(true);
                            if (mControlActivity instanceof TabletHomeContainer) {
                                ((TabletHomeContainer) mControlActivity).onEdit(2);
                            } else {
                                onEdit();
                            }
                        } else {
                            onReset();
                        }
                        return;
                    } else {
                        View favLayout = v.findViewById(R.id.FAV_InnerLayout);
                        // Marks the tapped cell as selected before its favorite is started.
                        favLayout.setBackgroundResource(R.drawable.favaorites_selection_bg);
                    }
                }

                // In edit mode for type 0, only the trailing empty cell (last position, no channel
                // number) reacts, by opening the add-channel screen. Other cells do nothing on
                // tap.
                if (mGridFavorite.isInEditMode() && mFavType == 0) {
                    IFavorite favItem = mFavGridAdapter.getItem(position);
                    if (position == mFavList.size() - 1 && favItem.getChannelNo() == null) {
                        // adding fav item now.
                        if (position < NO_OF_FAV) {
                            // Tablet parents slide in the add view. Otherwise
                            // FavoriteAddChannelActivity starts with request code 1002, and its
                            // result is handled by onActivityResult, which receiveData forwards
                            // to.
                            if (mParentActivity instanceof ITabletRequestListener) {
                                ((ITabletRequestListener) mParentActivity).slideInEditView(2);
                            } else {
                                Intent i = new Intent(getContext(), FavoriteAddChannelActivity.class);
                                mControlActivity.startActivityForResult(i, 1002);
                            }
                        }
                    }
                } else {
                    // Send the channel No
                    IFavorite fav = mFavGridAdapter.getItem(position);
                    // When speakers take part, the favorite goes to SonosManager, with the device
                    // id passed only in device mode. The parent then switches to section 2.
                    if (mParentActivity.checkSpeakerParticipation()) {
                        fireSonosFav(fav, (isDeviceMode? mDeviceID : null));
                        mParentActivity.setVisibleSection(2);
                    } else {
                        if (!isDeviceMode) {
                            // Favorites without their own activity id are bound to the current
                            // activity before the hub starts them. In device mode only the channel
                            // number and device id are sent.
                            if (TextUtils.isEmpty(fav.getActivityID())) {
                                fav.setActivityID(activityId);
                            }
                            mSession.getActiveHub().startFavorite(null, fav);
                        } else {
                            mSession.getActiveHub().startFavoriteInDeviceMode(fav.getChannelNo(), mDeviceID);
                        }
                    }
                    mSession.hapticFeedback();
                }
            }
        });
        mGridFavorite.setVerticalScrollBarEnabled(false);
        mGridFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll bar shows only while the user drags or flings, and hides again once
                // scrolling stops.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mGridFavorite.setVerticalScrollBarEnabled(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mGridFavorite.setVerticalScrollBarEnabled(false);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Also sets the spinner from the manager's state, so a load already in progress shows as
        // refreshing.
        registerFavouriteListener();
        // Device favorites are pulled later, by initDeviceFav, once the device id is known.
        if (!isDeviceFav) {
            updateView();
        }
        // Speaker views start with the refresh prompt; updateRefreshButton hides it once real
        // favorites arrive.
        if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
            showLoadFavouriteMessage();
        }
    }

    public void refreshSonosFav() {
        displayProgress(true);
        // The speaker to sync is the chosen device in device mode. Otherwise it is the favorite
        // capability detail of the current activity, which must then be non-null. The result
        // returns through onFavoriteLoad or onFavoriteLoadError.
        String udn = null;
        if (isDeviceMode) {
            udn = mDeviceID;
        } else {
            udn = mCurrentActivity.getCapabilityDetails("capability_favorite");
        }
        mFavoriteManager.syncIpChannels(mhub, mFavType, isDeviceMode, udn, activityId);
        SpeakerAnalytics.postHEOSRefreshEvent(udn);
    }

    private void fireAnalyticsEvent() {
        HashMap<String, String> params = new HashMap<String, String>();
        //Account ID
        String accountID = mSession.getActiveHub().getHubInfo().getAccountId();
        params.put("account_id", accountID);
        //Harmony Activity Name
        if (mCurrentActivity != null) {
            String harmonyActivity = mCurrentActivity.getType().toString();
            params.put("activity_type", harmonyActivity);
        }
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Favorite_Selected), params);
    }

    private void fireSonosFav(IFavorite fav, String devId) {
        // A non-empty device id tells SonosManager the favorite was fired from a device view.
        final boolean isFromDeviceView = !TextUtils.isEmpty(devId);
        SonosManager.getInstance().triggerFav(isFromDeviceView, devId, fav.getChannelNo(), fav);
    }

    public boolean isEditMode() {
        // Requires initFavoriteView to have created the grid.
        return mGridFavorite.isInEditMode();
    }

    private void onReceiveFavouriteCount(int favCount) {
        // Runs on the UI thread from onFavoriteQuery with the count requested by onReset. A count
        // of zero shows a toast instead of asking to reset.
        if (0 == favCount) {
            Context context = mControlActivity.getApplicationContext();
            Toast messageMe = Toast.makeText(context, getResources().getString(R.string.FAVCTMNoActivityReset), Toast.LENGTH_SHORT);
            messageMe.show();
        } else {
            showResetDialog();
        }
    }

    private void onReset() {
        String deviceId = null;
        // A device id is sent only when the current activity has a favorite capability. The count
        // comes back asynchronously through onFavoriteQuery.
        if (mCurrentActivity != null && mCurrentActivity.hasCapability("capability_favorite")) {
            deviceId = mCurrentActivity.getCapabilityDetails("capability_favorite");
        }
        Log.d("ControlFavorite", "onReset" + mFavType);
        mFavoriteManager.getFavouriteCount(deviceId, mFavType, mhub.getHubUID(), activityId);
    }

    private boolean isListHasRefreshButton(List<IFavorite> tempFavList) {
        if (tempFavList == null || tempFavList.size() == 0) {
            return false;
        } else {
            // A trailing placeholder, either the edit-mode empty cell or the speaker refresh item,
            // is recognised only by a null name on the last item. Null or empty lists have none.
            IFavorite lastItem = tempFavList.get(tempFavList.size() - 1);
            return lastItem.getName() == null;
        }
    }

    private void notifyListChanges() {
        // The speaker placeholder is added or removed first, so the adapter receives the list
        // already adjusted.
        updateRefreshButton();
        if (mFavGridAdapter != null) {
            mFavGridAdapter.notifyGridAdapter(mFavList);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaching releases both the FavoriteManager listener and the parent's observer
        // registration.
        unRegister();
        super.onDetachedFromWindow();
    }

    @Override
    public void checkIfEditNeeded() {
    }

    /**
     * Enters edit mode, adding an empty cell for a new favorite.
     */
    @Override
    public void onEdit() {
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Favorites));
        // Adds the empty cell only for type 0, below the 50-item cap, and only if the list does
        // not already end in a placeholder, so repeated calls such as the one from updateList add
        // at most one. Example: 12 favorites become 13 items with the empty cell last.
        if (mFavList != null && mFavList.size() < NO_OF_FAV && mFavType == 0 && !isListHasRefreshButton(mFavList)) {
            // add a new empty cell
            IFavorite searchItem = getLastButton();
            mFavList.add(searchItem);
        }
        mGridFavorite.setEditMode(true);
        notifyListChanges();
        // Disables the host's other buttons while editing. A host that is not a
        // TabletHomeContainer is cast to ControlActivity.
        if (mControlActivity instanceof TabletHomeContainer) {
            ((TabletHomeContainer) mControlActivity).setAllButtonsEnable(false);
        } else {
            ((ControlActivity) mControlActivity).setFavEditMode(true);
            ((ControlActivity) mControlActivity).setAllButtonsEnable(false);
        }
    }

    private IFavorite getLastButton() {
        // Placeholder built from a blank model; isListHasRefreshButton depends on its name being
        // null.
        FavoriteModel fav = new FavoriteModel();
        IFavorite searchItem = new Favorite(fav);
        return searchItem;
    }

    /**
     * Leaves edit mode and saves the favorite list.
     */
    @Override
    public void onEditComplete() {
        // Nothing is saved before the first load, since the adapter is created in updateList.
        if (mFavGridAdapter == null) {
            return;
        }
        setEditLayout(false);
        // removes the empty cell
        // When user enters edit mode, an empty cell is added,
        // when exiting edit mode, the empty cell is removed

        if (isListHasRefreshButton(mFavList)) {
            // Drops the empty cell so only real favorites are passed to updateFavouriteList.
            mFavList.remove(mFavList.size() - 1);
        }
        mFavoriteManager.updateFavouriteList(activeHub, mFavType, isDeviceMode, mFavList, activityId);
        // Edit mode is cleared before notifyListChanges, so a speaker list gets its refresh
        // placeholder back.
        mGridFavorite.setEditMode(false);
        notifyListChanges();

        AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.FAVORITES);
        if (mControlActivity instanceof TabletHomeContainer) {
            ((TabletHomeContainer) mControlActivity).setAllButtonsEnable(true);
        } else {
            ((ControlActivity) mControlActivity).setFavEditMode(false);
            ((ControlActivity) mControlActivity).setAllButtonsEnable(true);
        }
    }

    @Override
    public String getCommandInfo() {
        return null;
    }

    private void setEditLayout(boolean isNeedsEdit) {
        if (isNeedsEdit) {
            // Entering edit relabels the footer as Reset and shows the title bar's close command;
            // pull-to-refresh is disabled meanwhile. mEditButton must exist, which holds only for
            // non-speaker grids.
            mEditButton.setText(R.string.reset);
            mtitlebar.updateTitle(getResources().getString(R.string.CTRL_FavoriteTitleEdit));
            mtitlebar.getRighttView().setVisibility(View.VISIBLE);
            mtitlebar.setRightImageResource(R.drawable.cross_white);
            mtitlebar.setRightCommandVisibility(VISIBLE);
            swipeContainer.setEnabled(false);
        } else {
            mEditButton.setText(R.string.edit);
            // Leaving edit restores the activity name as the title when there is a current
            // activity.
            if (mCurrentActivity != null) {
                mtitlebar.updateTitle(mCurrentActivity.getName());
            }
            mtitlebar.getRighttView().setVisibility(View.GONE);
            swipeContainer.setEnabled(true);
        }
    }

    private void updateRefreshButton() {
        // Only speaker types carry the refresh placeholder. Outside edit mode it is appended when
        // missing, creating the list if needed. The prompt is checked before the append, so it
        // reflects real favorites only. In edit mode the placeholder is removed.
        if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
            if (!mGridFavorite.isInEditMode()) {
                if(mFavList == null || mFavList.size() == 0) {
                    showLoadFavouriteMessage();
                } else {
                    mMsgTextView.setVisibility(View.GONE);
                }

                if (!isListHasRefreshButton(mFavList)) {
                    if (mFavList == null) {
                        mFavList = new ArrayList<IFavorite>(1);
                    }
                    mFavList.add(getLastButton());
                }
            } else {
                removeRefreshButton();
            }
        }
    }

    private void removeRefreshButton() {
        if (isListHasRefreshButton(mFavList)) {
            int index = mFavList.size() - 1;
            mFavList.remove(index);
        }
    }

    private void showLoadFavouriteMessage() {
        // Type 2 and the other speaker types fill different brand names into the refresh prompt.
        String formatString = mFavType == 2 ? "Sonos" : "HEOS";
        if (mMsgTextView != null) {
            mMsgTextView.setText(getResources().getString(R.string.favourite_refresh_txt, formatString));
            mMsgTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Pulls the favorites of the current activity.
     */
    private void updateView() {
        Logger.debug("ControlFavoriteView", "updateView", "in");
        // Results arrive in onFavoriteLoad, which stops the spinner through updateList.
        displayProgress(true);
        mFavoriteManager.pullFavourite(activeHub, mFavType, isDeviceMode, activityId);
    }

    @Override
    public void onFavoriteLoad(final List<IFavorite> loadedFavList) {
        // Posted to the UI thread because updateList touches views.
        mControlActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateList(loadedFavList);
            }
        });
    }

    private void updateList(List<IFavorite> favList) {
        cancelProgressBar();
        mFavList = favList;
        // For type 0 a null result becomes an empty list, so edit mode can still add the empty
        // cell. Other types may keep a null list.
        if (mFavType == 0) {
            if (favList == null) {
                mFavList = new ArrayList<IFavorite>();
            }
        }

        if (TabletFavouriteGridAdapter.isSpeakerDevice(mFavType)) {
            // Removing the speaker placeholder before sorting keeps it out of the order;
            // notifyListChanges appends it again at the end.
            removeRefreshButton();
        }


        if (mFavGridAdapter == null) {
            // The adapter is created once, on the first load. Later loads only pass it the new
            // list.
            mFavGridAdapter = new TabletFavouriteGridAdapter(mGridFavorite, mSession, mFavType);
            mFavGridAdapter.enableVisibility();
        }
        if (mFavList != null) {
            Collections.sort(mFavList, new FavouriteListCompare(mFavType));
        }
        notifyListChanges();
        if (!isDeviceMode) {
            // A reload in edit mode loses the empty add cell, so onEdit adds it again. Device
            // lists always leave edit mode.
            if (mGridFavorite.isInEditMode()) {
                onEdit();
            }
        } else {
            mGridFavorite.setEditMode(false);
        }
        mGridFavorite.setCurrentActivityRef(mControlActivity);
    }

    public void cancelProgressShowDataInfo() {
        // Reapplies the current list to stop the spinner and refresh the grid without a new
        // request.
        updateList(mFavList);
    }

    @Override
    public void onFavoriteLoadError(int type, Object msg) {
        // Errors of any type other than 1 clear the grid by loading a null list. For type 1,
        // status code "8" opens the sign-in screen, and any other failure shows a connection-error
        // toast.
        if (type != 1) {
            mControlActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressBar();
                    updateList(null);
                }
            });
        } else {
            if (msg instanceof HarmonyMessage) {
                HarmonyMessage hMsg = (HarmonyMessage) msg;
                // Show sign in screen if HEOS account issue
                if ("8".equals(hMsg.statusCode)) {
                    showHeosLogin(mControlActivity, activeHub, mDeviceID);
                    return;
                }
            }
            showErrorToast(getResources().getString(R.string.Sonos_connect_error));
        }
    }

    private void showErrorToast(final String msg) {
        // Posted to the UI thread because the toast and the spinner are view operations.
        mControlActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                favRefreshError(msg);

            }
        });
    }

    private void favRefreshError(String msg) {
        cancelProgressBar();
        CustomToast toast = new CustomToast(getContext());
        toast.showToast(msg);
    }

    @Override
    public void onFavoriteQuery(final int code, final Object object) {
        mControlActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // favorite count query
                if (code == FavoriteManager.FavoriteThread.FETCH_FAV_COUNT) {
                    if (object instanceof Integer) {
                        onReceiveFavouriteCount(((Integer) object).intValue());
                    }
                }
            }
        });
    }

    /**
     * Registers this view as a favorite change event listener.
     * The view will be notified when any favorites change event occurs.
     */
    public void registerFavouriteListener() {
        mFavoriteManager.registerFavoriteListener(this);
        // Shows the spinner whenever the manager's state is anything but -1.
        displayProgress(mFavoriteManager.getState() != -1);
    }

    /**
     * Unregisters this view from the favorite change event listener.
     * The view will not get any future notification when any favorites change event occurs.
     */
    public void unRegisterFavoriteListener() {
        mFavoriteManager.unRegisterFavoriteListener(this);
    }

    /**
     * Shows the HEOS sign in screen for the favorite device of the current activity.
     */
    public void showHeosLogin(Activity activity, IHub hub, String deviceId) {
        // Does nothing if the activity is finishing. The favorite device of the hub's current
        // activity overrides the given device id, and with no id at all the screen is not shown.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, SignInActivity.class);
            IHarmonyActivity currentActivity = hub.getCurrentActivity();
            if (currentActivity != null && currentActivity.hasCapability("capability_favorite")) {
                deviceId = currentActivity.getCapabilityDetails("capability_favorite");
            }
            if (deviceId == null) {
                return;
            }
            // A known device whose metadata is missing or not marked isHeos skips the sign-in. An
            // unknown device still opens the screen, only without the device extras.
            IHEDevice heDevice = hub.getConfigManager().getHEDeviceFromId(deviceId);
            if (heDevice != null) {
                MetaData metaData = SonosManager.getInstance().getMetaDataHandler().getMetaData(heDevice.getId());
                if (metaData == null || !metaData.isHeos()) {
                    return;
                }
                String name = heDevice.getName();
                intent.putExtra("uid", heDevice.getIPScanId());
                intent.putExtra("device_name", name);
            }
            // Single-top and clear-top reuse an existing sign-in screen in the task. Its result
            // returns under request code 1000.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1000);
        }
    }

    /**
     * Init Favorite view for particular device.
     *
     * @param _uuID the device ID
     */

    public void initDeviceFav(String _uuID) {
        mDeviceID = _uuID;
        displayProgress(true);
        // The device must exist in the hub configuration, because its content profile key is read
        // without a check. The list arrives through onFavoriteLoad.
        IHEDevice heDevice = mhub.getConfigManager().getHEDeviceFromId(mDeviceID);
        String input = heDevice.getContentProfileKey();
        mFavoriteManager.pullDeviceFavourite(activeHub, mFavType, isDeviceMode, mDeviceID, activityId, input);
    }

    public void onActivityResult(Intent data) {
        IHub activeHub = mSession.getActiveHub();
        // Refreshes the current activity from the parent whenever there is an active hub, or when
        // none was known.
        if (mCurrentActivity == null || activeHub != null) {
            mCurrentActivity = mParentActivity.getCurrentActivity();
        }

        if (data != null && activeHub != null && mCurrentActivity != null) {
            FavoriteModel dbFav = new FavoriteModel();
            dbFav.hubPK = activeHub.getHubUID();
            dbFav.activityID = mCurrentActivity.getId();
            dbFav.channelNo = data.getStringExtra("chNo");
            dbFav.channelName = data.getStringExtra("chName");
            dbFav.channelImageURL = data.getStringExtra("chImageUrl");
            // Missing extras leave the channel fields null and the primary key at -1.
            dbFav.favPK = data.getLongExtra("primaryKey", -1L);
            // Get the last position
            dbFav.order = mFavList.size() - 1;
            IFavorite favToAdd = new Favorite(dbFav);
            // Replace the empty cell
            mFavList.set(mFavList.size() - 1, favToAdd);
            // If the size is less then 50, add a new button
            if (mFavList.size() < NO_OF_FAV) {
                mFavList.add(getLastButton());
            }
            notifyListChanges();
            AnalyticsManager.logAddEvent("Favorite_" + dbFav.channelName, "added " + dbFav.channelNo + "_" + dbFav.channelName);

            // Tablet parents close the slide-in editor once the channel is added.
            if (mParentActivity instanceof ITabletRequestListener) {
                ((ITabletRequestListener) mParentActivity).closeEditing();
            }
        }
    }

    /**
     * Asks the user to confirm resetting the favorites.
     */
    private void showResetDialog() {
        // The dialog is created once and reused. Only its message depends on the type, with type 1
        // using a separate reset text.
        if (mResetConfirmationDialog == null) {
            mResetConfirmationDialog = new HarmonyDialog(mControlActivity, 64);
        }
        mResetConfirmationDialog.show();
        if (mFavType == 1) {
            mResetConfirmationDialog.setMessageText(R.string.settings_resetrokufav_msg);
        } else {
            mResetConfirmationDialog.setMessageText(R.string.settings_resetfav_msg);
        }
        mResetConfirmationDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onRightButtonPress() {

            }

            @Override
            public void onLeftButtonPress() {
                // Only the left button triggers the reset; the other callbacks do nothing.
                performReset();
            }
        });
    }

    private void performReset() {
        AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.FAVORITES);
        displayProgress(true);
        // The reset list returns through onFavoriteLoad, which stops the spinner.
        mFavoriteManager.resetAndPullFavourite(activeHub, mFavType, isDeviceMode, activityId);
    }

    /**
     * Handles the result of adding a favorite channel.
     */
    @Override
    public void receiveData(Intent data) {
        onActivityResult(data);
    }

    /**
     * Performs the necessary clean up when this view is no longer used.
     */
    @Override
    public void unRegister() {
        // Requires attachToActivity to have set the parent listener, which is dereferenced next.
        unRegisterFavoriteListener();
        // IMPORTANT: current view no longer notified for any observer callback
        mParentActivity.removeChangeObserver(this);
    }

    /**
     * Orders favorites for display: non-speaker types by stored order, speaker types by name.
     */
    public static class FavouriteListCompare implements Comparator<IFavorite> {

        private final int favType;

        public FavouriteListCompare(int _favType) {
            favType = _favType;
        }

        @Override
        public int compare(IFavorite first, IFavorite second) {
            int value = 0;
            if (!TabletFavouriteGridAdapter.isSpeakerDevice(favType)) {
                // Subtraction gives ascending order. For example, orders 3 and 1 yield 2, which
                // places the second item first.
                value = first.getOrder() - second.getOrder();
            } else {
                if (first.getName() == null && second.getName() == null) {
                    value = 0;
                } else if (first.getName() == null) {
                    value = -1;
                } else if (second.getName() == null) {
                    value = -1;
                } else {
                    // Uses String.compareTo, so names compare case-sensitively.
                    value = first.getName().compareTo(second.getName());
                }
            }
            return value;
        }

    }
}
