/*
 * Hosts the tablet control screen for the hub's current activity and shows one panel at a time:
 * gestures, favorites, command controls or fix-it, with the keyboard tab opening a separate
 * overlay instead. loadControls runs for non-HC activities only; it drops the old panels, binds
 * the footer tabs, and restores the last tab saved for this activity id in shared preferences,
 * then calls setVisibleSection. setVisibleSection hides the previous panel, clears every tab
 * highlight, saves the choice, and creates the requested panel on first use. Reset markers kept in
 * Session cause the controls and gesture panels to be rebuilt on resume or when next shown. When a
 * speaker takes part in the activity, Sonos metadata is fetched on resume, and a GetMetaData
 * success refreshes the views on the UI thread.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.transport.NameValuePairs;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.ui.FavoriteAddChannelActivity;
import com.garnelix.harmonyhub.ui.KeyboardOverlay;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.ui.fragment.ControlFavoriteView;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandProvider;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.tablet.fragment.TabletControlGestureView;
import com.garnelix.harmonyhub.views.BaseView;
import com.garnelix.harmonyhub.widget.FixItDeviceView;
import com.garnelix.harmonyhub.widget.IReload;
import com.garnelix.harmonyhub.widget.OnEditReceiver;
import com.garnelix.harmonyhub.widget.TabSelectionView;
import com.garnelix.harmonyhub.widget.onEditGestureReceiver;

import java.util.Collection;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

/**
 * Controls fragment holds all the activity control types (1) Gestures (2)
 * Controls (3) Favorite (4) Keyboard (5) Fix it for not-responsive device
 ***/
public class ControlsFragment extends Fragment
		implements 
		IReload, 
		View.OnClickListener,
		ITabletRequestListener,
		OnEditReceiver,
		onEditGestureReceiver, View.OnTouchListener {

	/**
	 * Section numbers are saved as strings per activity id under "pref:lastViewTab", so changing
	 * these values changes how saved tabs are read back. SECTION_RESET (-1) means no section is
	 * shown yet.
	 */
	protected final static int SECTION_GESTURE = 0;
	protected final static int SECTION_FAVORITE = 1;
	protected final static int SECTION_CONTROL = 2;
	protected final static int SECTION_DPAD = 3;
	protected final static int SECTION_KEYBOARD = 4;
	protected final static int SECTION_FIXIT = 5;
	protected final static int SECTION_RESET = -1;
	
	protected Session mSession = null;
	private String mModelNumber;
	/**
	 * Maps activity id to saved section number. It stays null until loadControls, and while it is
	 * null setVisibleSection does not save anything.
	 */
	private NameValuePairs mNvPairs = null;
	/**
	 * Set from the activity's keyboard capability; a non-null value makes the keyboard tab
	 * visible.
	 */
	private String mKeyboardTextEntryRole = null;
	protected String mCurrentActivityID = null;
	protected IHarmonyActivity mCurrentActivity = null;
	protected TableLayout mTabs = null;
	protected TabSelectionView mControlBtn = null;
	protected TabSelectionView mFavoriteBtn = null;
	protected TabSelectionView mGestureBtn = null;
	protected TabSelectionView mKeyboardBtn = null;
	protected TabSelectionView mFixItdBtn = null;
	protected ImageView mControlHighlightBtn = null;
	protected ImageView mFavoriteHighlightBtn = null;
	protected ImageView mGestureHighlightBtn = null;
	protected ImageView mKeyboardHighlightBtn = null;
	LinearLayout mCustomView;
	/**
	 * Current section indicator
	 **/
	protected int mCurrSection = SECTION_RESET;
	/**
	 * Comes from the "width" fragment argument and is used when inflating the controls panel and
	 * as the "Width" extra for edit screens.
	 */
	private int mControlViewWidth;
	/**
	 * Comes from the "MenuWidth" argument and is passed to the gesture panel.
	 */
	private int mMenuWidth;
	private TabletFullScreenCommandsView mControlsView;
	private ControlFavoriteView mFavFrag = null;
	/**
	 * The panel now shown. Null means setVisibleSection has nothing to hide, so reset paths clear
	 * it after removing a panel.
	 */
	private View mDisplayedView;
	LinearLayout mSwapView;
	ProgressDialog dialog;
	private Collection<String> mCmdIDList;
	private boolean isFavAvailable = false;
	private SharedPreferences mPref;
	private FixItDeviceView mFixItDeviceView;
	/**
	 * Id used to find and hide mDisplayedView inside mCustomView; -1 after loadControls.
	 */
	private int mCurrentViewId;
	ICommandProvider mCommandProvider;
	ITabletHomeActivity mCallback;
	private Activity mActivity;
	private View mFooter;
	/**
	 * Root of the inflated layout. The private findViewById searches under it, so it must be set
	 * before loadControls runs.
	 */
	View container; 
	LinearLayout mGestureCommandView;
	private TextView mTitleName;
	private TabletControlGestureView mGestureFrag = null;
	private IHub mHub;
	
	/**
	 * Shows the favorites tab only when favorites exist. If the tab is hidden while favorites is
	 * the current section, it falls back to controls. Returns without changes when the hub has no
	 * current activity.
	 */
	private void enableTabs() {
		if ( mHub.getCurrentActivity() == null ) {
			return;
		}
		if ( isFavAvailable ) {
			mFavoriteBtn.setVisibility(View.VISIBLE);
		} else {
			mFavoriteBtn.setVisibility(View.GONE);
			if ( mCurrSection == SECTION_FAVORITE ) {
				setVisibleSection(SECTION_CONTROL);
			}
		}
	}

	/**
	 * Lookups are scoped to this fragment's own layout, not the host activity; calling this before
	 * onCreateView sets container throws NullPointerException.
	 */
	private View findViewById(int id) {
		return container.findViewById(id);
	}
	

	private int getControlViewWidth() {
		return mControlViewWidth;
	}

	/**
	 * Attaches this fragment to the new controls view before inflating it into custom_views at the
	 * width taken from the arguments.
	 */
	private void initControlsView() {
		mControlsView = new TabletFullScreenCommandsView(mActivity);
		attachToChild(mControlsView);
		mControlsView.inflateView(false, (ViewGroup) findViewById(R.id.custom_views), getControlViewWidth());
	}

	/**
	 * Fetches all Sonos metadata for the favorite capability only when none is cached or its API
	 * level is 0, so repeated resumes do not refetch valid data.
	 */
	private void pullSonosMetaData() {
		if (mHub == null || mCurrentActivity == null) {
			return;
		}
		MetaDataHandler mdh = getMetaDataHandler();
		MetaData sonosCapability = mdh.getMetaData(mCurrentActivity.getCapabilityDetails("capability_favorite"));
		if (sonosCapability == null || sonosCapability.getApiLevel() == 0) {
			SonosManager.getInstance().getAllMetaData(mCurrentActivity.getCapabilityDetails("capability_favorite"));
		}
	}

	/**
	 * Posts the group-control refresh to the UI thread so it can be called from request callbacks.
	 * It is skipped once the fragment is detached.
	 */
	private void refreshSonoView() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addSonosGroupControl();
			}
		});
	}

	/**
	 * Drops the gesture panel. If gestures are on screen, mCurrSection is forced to -1 so
	 * setVisibleSection's same-section check does not return early and a fresh panel is built. The
	 * session's gesture reset marker is then cleared.
	 */
	private void reloadGesture() {
		if (mGestureFrag != null) {
			removeChangeObserver(mGestureFrag);
			mCustomView.removeView(mCustomView.findViewById(mGestureFrag.getId()));
			mGestureFrag = null;
		}
		mDisplayedView = null;
		if (mCurrSection == SECTION_GESTURE) {
			mCurrSection = -1;
			mDisplayedView = null;
			setVisibleSection(SECTION_GESTURE);
		}
		mSession.clearResetGestures();
	}

	/**
	 * Same pattern as reloadGesture for the controls panel, but the session marker is left in
	 * place. When controls are current, setVisibleSection(SECTION_CONTROL) sees a null view, calls
	 * this again (now a no-op, since mCurrSection is -1), rebuilds the panel and clears the
	 * marker.
	 */
	private void resetControls() {
		if (mControlsView != null) {
			removeChangeObserver(mControlsView);
			mCustomView.removeView(mCustomView.findViewById(mControlsView.getId()));
			mControlsView = null;
		}
		mDisplayedView = null;
		if (mCurrSection == SECTION_CONTROL) {
			mCurrSection = -1;
			mDisplayedView = null;
			setVisibleSection(SECTION_CONTROL);
		}
	}

	/**
	 * Like resetControls, but it also unregisters the favorites listener before dropping the view.
	 */
	private void resetFavs() {
		if (mFavFrag != null) {
			removeChangeObserver(mFavFrag);
			mCustomView.removeView(mCustomView.findViewById(mFavFrag.getId()));
			mFavFrag.unRegisterFavoriteListener();
			mFavFrag = null;
		}
		mDisplayedView = null;
		if (mCurrSection == SECTION_FAVORITE) {
			mCurrSection = -1;
			mDisplayedView = null;
			setVisibleSection(SECTION_FAVORITE);
		}
	}

	private void setMenuViewWidth(int width) {
		mMenuWidth = width;
	}

	/**
	 * Detaches whatever view in mCustomView has the panel's id from its own parent. It is
	 * null-safe for both the panel and the container.
	 */
	private void removePanel(View panel) {
		if (panel == null || mCustomView == null) {
			return;
		}
		View shown = mCustomView.findViewById(panel.getId());
		if (shown != null && shown.getParent() instanceof ViewGroup) {
			((ViewGroup) shown.getParent()).removeView(shown);
		}
	}

	@Override
	public void addChangeObserver(IChangeObserver obj) {
	}

	/**
	 * Updates the page indicator only when a controls panel exists. The gesture panel receives a
	 * device id that is null unless a speaker takes part.
	 */
	public void addSonosGroupControl() {
		SonosManager sm = SonosManager.getInstance();
		if (mControlsView != null) {
			mControlsView.setSonosPageIndicator(sm.getMetaDataHandler());
			if (mGestureFrag != null) {
				mGestureFrag.enableMetaViewInfo(getSonosDeviceId());
			}
		}
	}

	public void addZoneControl() {
		if (mControlsView == null) {
			return;
		}
		mControlsView.addZoneControl();
	}

	@Override
	public void attachToChild(IChangeObserver obj) {
		obj.attachToActivity(this);
	}

	public void cancelProgress() {
		if (mFavFrag != null) {
			mFavFrag.cancelProgressShowDataInfo();
		}
	}

	/**
	 * Forwards the error only to a live BaseActivity host; other hosts and finishing activities
	 * are ignored.
	 */
	public void checkSpeakerConnectionError(AsyncEventMessage event, String innerID) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			if (activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				baseActivity.showSpeakerConnectionError(event, innerID);
			}
		}
	}

	/**
	 * False until loadControls has set mCurrentActivity, which happens only for non-HC activities.
	 */
	@Override
	public boolean checkSpeakerParticipation() {
		if (mCurrentActivity != null) {
			return SonosManager.isListenToSpeakerActivity(mCurrentActivity, mHub.getConfigManager());
		}
		return false;
	}

	@Override
	public void closeEditing() {
	}

	/**
	 * Opens the keyboard overlay with a slide-up transition, passing the model number under
	 * "key:BTDeviceModelNumber".
	 */
	@Override
	public void enableKeyboardOverlay() {
		Intent intent = new Intent(this.mActivity, KeyboardOverlay.class);
		intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	public ControlFavoriteView getControlFavoriteView() {
		return mFavFrag;
	}

	@Override
	public IHarmonyActivity getCurrentActivity() {
		return mHub.getCurrentActivity();
	}

	/**
	 * Returns empty extras in place of the Fragment default, so view-model factories get no
	 * application or arguments from this fragment.
	 */
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	/**
	 * Returns 0 when there is no current activity; otherwise the activity type is mapped through
	 * FavoriteManager.
	 */
	public int getFavType() {
		IHarmonyActivity currHActivity = getCurrentActivity();
		if (currHActivity == null) {
			return 0;
		}
		return FavoriteManager.getInstance().getFavouriteType(currHActivity.getType());
	}

	public int getMenuViewWidth() {
		return mMenuWidth;
	}

	@Override
	public MetaDataHandler getMetaDataHandler() {
		return SonosManager.getInstance().getMetaDataHandler();
	}

	/**
	 * Non-null only when a controls panel exists and a speaker takes part in the activity.
	 */
	public String getSonosDeviceId() {
		if (mControlsView != null) {
			if (checkSpeakerParticipation())
				return mControlsView.getSonosDeviceId();
		}
		return null;
	}

	@Override
	public View getSonosNowPlayingView() {
		return null;
	}

	public ZoneInfoPresenter getZoneInfoPresenter() {
		if (mControlsView == null) {
			return null;
		}
		return mControlsView.getZoneInfoPresenter();
	}

	@Override
	public boolean isMenuOpen() {
		return false;
	}

	/**
	 * Rebuilds the whole screen for the hub's current activity. If the activity is HC, or there is
	 * none, the existing panels and state are kept unchanged.
	 */
	public void loadControls() {
		if (mHub == null) {
			return;
		}
		if(mHub.getCurrentActivity() == null) {
			return;
		}
		IHarmonyActivity harmonyActivity = mHub.getCurrentActivity();
		if(!harmonyActivity.isHCActivity()) {
			// Old panels are removed from the layout before their references are dropped, so views
			// from the previous activity do not stay visible.
			removePanel(mControlsView);
			removePanel(mGestureFrag);
			removePanel(mFavFrag);
			removePanel(mFixItDeviceView);
			mControlsView = null;
			mGestureFrag = null;
			if (mFavFrag != null) {
				mFavFrag.removeCallbacks(null);
				mFavFrag = null;
			}
			mFixItDeviceView = null;
			mKeyboardTextEntryRole = harmonyActivity.getCapabilityDetails("capability_keyboard");
			mCurrentActivityID = harmonyActivity.getId();
			mCurrentActivity = harmonyActivity;

			mDisplayedView = null;
			// Clearing the displayed view and id stops setVisibleSection from trying to hide a
			// panel that has just been removed.
			mCurrentViewId = -1;
			mCustomView = (LinearLayout) findViewById(R.id.custom_views);
			mCmdIDList = harmonyActivity.getCommandIdList();
			mTabs = (TableLayout) findViewById(R.id.nav_layout);

			mGestureBtn = (TabSelectionView) findViewById(R.id.CTRL_Gesture);
			mControlBtn = (TabSelectionView) findViewById(R.id.CTRL_Control);
			mFavoriteBtn = (TabSelectionView) findViewById(R.id.CTRL_Favourite);
			mKeyboardBtn = (TabSelectionView) findViewById(R.id.CTRL_Keyboard);
			mFixItdBtn = (TabSelectionView) findViewById(R.id.CTRL_FixIT);

			mGestureHighlightBtn = (ImageView) findViewById(R.id.CTRL_GestureHighlight);
			mControlHighlightBtn = (ImageView) findViewById(R.id.CTRL_ControlHighlight);
			mFavoriteHighlightBtn = (ImageView) findViewById(R.id.CTRL_FavouriteHighlight);
			mKeyboardHighlightBtn = (ImageView) findViewById(R.id.CTRL_KBHighlight);
			mFooter = findViewById(R.id.footer_tabs);
			mFooter.setVisibility(View.VISIBLE);

			mGestureBtn.setOnClickListener(this);
			mKeyboardBtn.setOnClickListener(this);
			mControlBtn.setOnClickListener(this);
			mFavoriteBtn.setOnClickListener(this);
			mFixItdBtn.setOnClickListener(this);

			mControlsView = null;
			mFavFrag = null;
			mGestureFrag = null;
			// Forces the next setVisibleSection to run even if the restored section matches the
			// old one.
			mCurrSection = SECTION_RESET;
			if (mKeyboardTextEntryRole != null) {
				mKeyboardBtn.setVisibility(View.VISIBLE);
			} else {
				mKeyboardBtn.setVisibility(View.GONE);
			}
			// Favorites count as available if the activity has the capability or favorites are
			// stored for this hub and activity.
			isFavAvailable = harmonyActivity.hasCapability("capability_favorite")
					|| DBManager.getFavorites(mHub.getHubUID(), harmonyActivity.getId()).size() > 0;

			mPref = requireActivity().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
			int nVal = SECTION_RESET;
			// A stored map without this activity id leaves nVal at -1. A saved 0 (gestures) is
			// restored as controls (2), and a saved 1 becomes 2 when isFavAvailable is true.
			String savedPref = this.mPref.getString("pref:lastViewTab", null);
			if (savedPref != null) {
				mNvPairs = NameValuePairs.obtainValueKeyPairs(savedPref);
				if (mNvPairs.containsKey(mCurrentActivityID)) {
					nVal = Integer.parseInt(mNvPairs.get(mCurrentActivityID));
					if (nVal == SECTION_FAVORITE && isFavAvailable)
						nVal = SECTION_CONTROL;
					if (nVal == SECTION_GESTURE) {
						nVal = SECTION_CONTROL;
					}
				}
			} else {
				// When nothing was ever saved, a new map is started with this activity pointing at
				// controls.
				mNvPairs = new NameValuePairs(mCurrentActivityID, Integer.toString(SECTION_CONTROL));
			}

			// mCurrSection was just set to SECTION_RESET, so this branch is taken whenever nVal is
			// -1, which shows controls.
			if (nVal == SECTION_RESET && mCurrSection == SECTION_RESET) {
				setVisibleSection(SECTION_CONTROL);
			} else {
				setVisibleSection(nVal);
			}
			// Runs after a section is shown, so a restored favorites tab can still be swapped for
			// controls when favorites are unavailable.
			enableTabs();

		}
	}

	@Override
	public void lockRotation() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from slideInEditView type 0 and goes to the controls panel; 1002 comes
		// from type 2 and goes to the favorites panel. Each needs that panel to exist.
		if (requestCode == 0) {
			mControlsView.receiveData(data);
		}
		else if(requestCode == 1002){
			mFavFrag.onActivityResult(data);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// mActivity is assigned before the cast, so it is still set when the host is not an
			// ITabletHomeActivity. In that case mCallback stays null and slideInEditView type 1
			// cannot use it.
			mActivity = activity;
			mCallback = (ITabletHomeActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks are ignored while the host is in edit mode; the host must implement
		// OnExpandObserver.
		if (((OnExpandObserver) getActivity()).isEditMode()) {
			return;
		}
		switch (v.getId()) {
		case R.id.CTRL_Gesture:
			setVisibleSection(SECTION_GESTURE);
			break;
		case R.id.CTRL_Favourite:
			setVisibleSection(SECTION_FAVORITE);
			break;
		case R.id.CTRL_Control:
			setVisibleSection(SECTION_CONTROL);
			break;
		// The keyboard tab opens the overlay directly without changing the section, so highlights
		// and the saved tab stay as they were.
		case R.id.CTRL_Keyboard:
			enableKeyboardOverlay();
			break;
		case R.id.CTRL_FixIT:
			setVisibleSection(SECTION_FIXIT);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tablet_full_screen_controls, container, false);
		// assigned view globally to fetch viewgroup from activity
		this.container = view; 
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("width")) {
				setControlViewWidth(bundle.getInt("width"));
			}
			if (bundle.containsKey("MenuWidth")) {
				setMenuViewWidth(bundle.getInt("MenuWidth"));
			}
		}

		mSession = (Session) getActivity().getApplication();
		mHub = mSession.getActiveHub();
		dialog = new ProgressDialog(getActivity());
		loadControls();
		if (checkSpeakerParticipation()) {
			refreshSonoView();
		}
		if (mFavFrag != null)
			mFavFrag.registerFavouriteListener();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the favorites panel before the fragment is destroyed.
		if (mFavFrag != null) {
			mFavFrag.unRegister();
		}
		super.onDestroy();
	}

	@Override
	public void onEditControls() {
		// Switching first makes sure mControlsView exists before edit mode starts. The posted
		// invalidate redraws after layout and checks for null in case the panel was reset before
		// it ran.
		setVisibleSection(SECTION_CONTROL);
		mControlsView.onEdit();
		mControlsView.post(new Runnable() {

			@Override
			public void run() {
				if (mControlsView != null) {
					mControlsView.invalidate();
				}
			}
		});

	}

	@Override
	public void onEditFav() {
		setVisibleSection(SECTION_FAVORITE);
		mFavFrag.onEdit();
		mFavFrag.post(new Runnable() {

			@Override
			public void run() {
				if (mFavFrag != null) {
					mFavFrag.invalidate();
				}
			}
		});

	}

	@Override
	public void onEditGestures() {
		// Switching first creates the gesture panel if needed, so onEdit has a target.
		setVisibleSection(SECTION_GESTURE);
		mGestureFrag.onEdit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume and onCreateView, so the favorites listener is
		// active only while the fragment is in the foreground.
		if (mFavFrag != null)
			mFavFrag.unRegisterFavoriteListener();
	}

	@Override
	public void onReloadFragment() {
		loadControls();
	}

	@Override
	public void onRequestFailed(SDKManager.EventType eventType, AsyncEventMessage event) {
		switch (eventType) {
		// Only the end of a sequence dismisses the spinner opened by startProgressBar, whether it
		// failed or succeeded.
		case SequenceFinished:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestSuccess(SDKManager.EventType eventType, AsyncEventMessage event) {
		switch (eventType) {
		case GetMetaData:
			// Metadata arrival checks for a speaker connection error, then refreshes the Sonos
			// controls on the UI thread.
			checkSpeakerConnectionError(event, getSonosDeviceId());
			refreshSonoView();
			break;
		case SequenceFinished:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCurrentActivityID != null) {
			if (mHub != null && mHub.getCurrentActivity() != null) {
				// Reset markers are applied only when the hub's current activity id is not "-1"
				// and this fragment has loaded an activity.
				if(!"-1".equals(mHub.getCurrentActivity().getId())){
					String resetControls = mSession.getResetControls();
					if (resetControls != null && resetControls.contains(mCurrentActivityID)) {
						resetControls();
					}
					String resetGestures = mSession.getResetGestures();
					if (resetGestures != null && resetGestures.contains(mCurrentActivityID)) {
						reloadGesture();
					}
				}
			}
		}
		if (mFavFrag != null)
			mFavFrag.registerFavouriteListener();
		if (checkSpeakerParticipation()) {
			pullSonosMetaData();
		}
	}

	/**
	 * Finishes editing for the current section only. Controls and favorites return early when not
	 * in edit mode; gestures are reloaded whenever an activity is loaded, even if no edit was in
	 * progress.
	 */
	@Override
	public void onSaveChanges() {
		if (mCurrSection == SECTION_CONTROL) {
			if (!mControlsView.isEditMode()) {
				return;
			}
			mControlsView.onEditComplete();
			mControlsView.post(new Runnable() {

				@Override
				public void run() {
					if (mControlsView != null) {
						mControlsView.invalidate();
					}
				}
			});
		} else if (mCurrSection == SECTION_GESTURE) {
			if (mGestureFrag.isEditMode()) {
				mGestureFrag.onEditComplete();
			}
			if (mCurrentActivity != null) {
				reloadGesture();
			}
		} else if (mCurrSection == SECTION_FAVORITE) {
			if (!mFavFrag.isEditMode()) {
				return;
			}
			mFavFrag.onEditComplete();
			mFavFrag.post(new Runnable() {

				@Override
				public void run() {
					if (mFavFrag != null) {
						mFavFrag.invalidate();
					}
				}
			});
		}
	}

	@Override
	public void onSaveGestureChanges() {
		// Assumes the gesture panel exists; the reload afterwards rebuilds it so saved gestures
		// are shown.
		mGestureFrag.onEditComplete();
		reloadGesture();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes touches while the host is in edit mode and passes them on otherwise.
		if (((OnExpandObserver) getActivity()).isEditMode()) {
			return true;
		}
		return false;
	}

	public void refreshFavouriteList() {
		if (mFavFrag != null) {
			mFavFrag.refreshSonosFav();
		}
	}

	@Override
	public void removeChangeObserver(IChangeObserver obj) {
	}

	public void removeCustomGridView() {
		mControlsView.removeControlGridView();

	}

	/**
	 * Needs loadControls to have bound the tabs and footer first. When disabled, the footer is
	 * dimmed to 0.2 alpha as well.
	 */
	public void setAllButtonsEnable(boolean isEnable){
		mGestureBtn.setEnabled(isEnable);
		mControlBtn.setEnabled(isEnable);
		mFavoriteBtn.setEnabled(isEnable);
		mKeyboardBtn.setEnabled(isEnable);
		mFixItdBtn.setEnabled(isEnable);
		if(!isEnable){
			mFooter.setAlpha((float)0.2);
		}
		else{
			mFooter.setAlpha((float)1.0);
		}
		
	}
	public void setControlViewWidth(int width) {
		mControlViewWidth = width;
	}

	@Override
	public void setFavoriteAddChannel(BaseView view) {
		
	}
	/**
	 * Central tab switch. It returns at once if the section is unchanged, which is why reset paths
	 * set mCurrSection to -1 first. The new section is saved before its panel is built, and
	 * unknown numbers only clear highlights but are still recorded as current.
	 */
	@Override
	public void setVisibleSection(int nSection) {
		if (mCurrSection == nSection)
			return;
		// hide displayed view
		if (mDisplayedView != null) {
			mCustomView.findViewById(mCurrentViewId).setVisibility(View.GONE);
		}
		if (mControlBtn.isHighLighted()) {
			mControlBtn.setStateHighLight(false);
		}
		if (mKeyboardBtn.isHighLighted()) {
			mKeyboardBtn.setStateHighLight(false);
		}
		if (mGestureBtn.isHighLighted()) {
			mGestureBtn.setStateHighLight(false);
		}
		if (mFavoriteBtn.isHighLighted()) {
			mFavoriteBtn.setStateHighLight(false);
		}
		if (mFixItdBtn.isHighLighted()) {
			mFixItdBtn.setStateHighLight(false);
		}
		if (mNvPairs != null) {
			mNvPairs.put(mCurrentActivityID, Integer.toString(nSection));
			mPref.edit().putString("pref:lastViewTab", mNvPairs.toString()).apply();
		}
		// display required view
		switch (nSection) {
		case SECTION_GESTURE:
			mGestureBtn.setStateHighLight(true);
			// The reset marker is checked only for an existing gesture panel; a newly created
			// panel already loads current gestures.
			String resetGestures = mSession.getResetGestures();
			if (mGestureFrag == null) {
				mGestureFrag = new TabletControlGestureView(mActivity);
				attachToChild(mGestureFrag);
				addChangeObserver(mGestureFrag);
				mGestureFrag.initGestureView(mCustomView, getMenuViewWidth(), getSonosDeviceId(), false);
			} else {
				if (resetGestures != null && resetGestures.contains(mCurrentActivityID)) {
					mGestureFrag.reloadGestureCommands();
					mSession.clearResetGestures();
				}
				mCustomView.findViewById(mGestureFrag.getId()).setVisibility(View.VISIBLE);
				mGestureFrag.enableMetaViewInfo(getSonosDeviceId());
			}
			mCurrentViewId = mGestureFrag.getId();
			mGestureFrag.resetView();
			mDisplayedView = mGestureFrag;
			break;
		case SECTION_FAVORITE:
			mFavoriteBtn.setStateHighLight(true);
			if (mFavFrag == null) {
				mFavFrag = new ControlFavoriteView(this.mActivity, this.mActivity);
				attachToChild(mFavFrag);
				addChangeObserver(mFavFrag);
			}
			// initFavoriteView runs on every show, not only on creation, using the custom_views
			// container id and the current favorite type.
			mFavFrag.initFavoriteView(mCustomView.getId(), getFavType(), false);
			mCustomView.findViewById(mFavFrag.getId()).setVisibility(View.VISIBLE);
			mCurrentViewId = mFavFrag.getId();
			mDisplayedView = mFavFrag;
			break;
		case SECTION_CONTROL:
			mControlBtn.setStateHighLight(true);
			String resetControls = mSession.getResetControls();
			// Rebuilds when there is no panel or the session marks this activity's controls for
			// reset; the marker is cleared afterwards. Otherwise the existing panel is shown again
			// and its metadata view is enabled.
			if (mControlsView == null || (resetControls != null && resetControls.contains(mCurrentActivityID))) {
				resetControls();
				initControlsView();
				mSession.clearResetControls();
			} else {
				mCustomView.findViewById(mControlsView.getId()).setVisibility(View.VISIBLE);
				mControlsView.enable_UpdateMetaInfoView();
			}
			mCurrentViewId = mControlsView.getId();
			mDisplayedView = mControlsView;
			break;
		case SECTION_KEYBOARD:
			// The keyboard section highlights its tab and opens the overlay but does not change
			// mDisplayedView, so the previous panel stays hidden; a saved 4 reopens the overlay on
			// the next loadControls.
			mKeyboardBtn.setStateHighLight(true);
			enableKeyboardOverlay();
			break;
		case SECTION_FIXIT:
			mFixItdBtn.setStateHighLight(true);
			if (mFixItDeviceView == null) {
				mFixItDeviceView = new FixItDeviceView(this.mActivity);
				mFixItDeviceView.initView(null);
				mFixItDeviceView.hideTitleBar();
			} else {
				mCustomView.findViewById(mFixItDeviceView.getId()).setVisibility(View.VISIBLE);
			}
			mFixItDeviceView.updateDeviceState();
			mCurrentViewId = mFixItDeviceView.getId();
			mDisplayedView = mFixItDeviceView;
			break;
		default:
			break;
		}
		// Recorded last, so the same-section check sees the old value throughout the switch.
		mCurrSection = nSection;
	}

	@Override
	public void showMessage(int messageId) {
		// A new dialog is created on each call, showing the message with title id -1.
		HarmonyDialog dialog = new HarmonyDialog(this.mActivity, 32);
		dialog.setTitleAndMessageText(-1, messageId);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	


	@Override
	public void slideInEditView(final int nType) {
		// Type 0 opens the command picker (result code 0), type 1 asks the host to show gesture
		// hints, and type 2 opens the favorite channel picker (result code 1002); onActivityResult
		// routes these codes back to the matching panel.
		if (nType == 0) {
			// slide in command and macro
			Intent intent = new Intent(getActivity(), SelectCmdTypeActivity.class);
			intent.putExtra("activityID", getCurrentActivity().getId());
			intent.putExtra("Width", getControlViewWidth());
			startActivityForResult(intent, 0);
		} else if (nType == 1) {
			mCallback.openGestureHints(false);
		} else if (nType == 2) {
			Intent intent = new Intent(getActivity(), FavoriteAddChannelActivity.class);
			intent.putExtra("Width", getControlViewWidth());
			startActivityForResult(intent, 1002);

		}
	}

	@Override
	public void startProgressBar() {
		// Shows a modal, non-cancelable spinner that stays until a SequenceFinished event arrives.
		// It is not shown while the host is finishing.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.startingsequence));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (!(getActivity().isFinishing())) {
			dialog.show();
		}
	}

	@Override
	public void unLockRotation() {
	}

	public void updateGroupVolumeProgress(int progress) {
		// Requires the controls panel to exist, unlike updateZoneList below, which returns when
		// there is none.
		mControlsView.updateGroupVolumeProgress(progress);
	}

	public void updateZoneList() {
		if (mControlsView == null) {
			return;
		}
		mControlsView.updateZoneInfo();
	}
	
	@Override
	public void showSliderControl(boolean isShow) {
		
	}
}
