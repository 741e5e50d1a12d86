/*
 * Hosts the control screen for the hub's current activity, swapping the content area among
 * gesture, favorite, control and fix-it views as the bottom tabs are chosen, and saving the last
 * tab per activity id in shared preferences. onCreate checks for an active hub and current
 * activity, then loadControls wires the tabs and calls setVisibleSection, which builds each view
 * on first use and hides the one shown before it. The fields mCurrSection, mCurrentViewId and
 * mDisplayedView are shared state that every reload method resets before switching again. onEdit
 * and onEditComplete bracket edit mode, and the tabs stay disabled between them. SDK async events
 * registered in onCreate close the screen, restart it for a newly started activity, refresh
 * speaker metadata and zones, and route IP command errors.
 */
package com.garnelix.harmonyhub.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppConstants;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.OnAppForeground;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.config.NotFixedActivity;
import com.garnelix.harmonyhub.sdk.core.fastsetup.JSdkReadyPollHandler;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.transport.NameValuePairs;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothConnectingActivity;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetupErrorActivity;
import com.garnelix.harmonyhub.ui.fragment.ControlDpadView;
import com.garnelix.harmonyhub.ui.fragment.ControlFavoriteView;
import com.garnelix.harmonyhub.ui.fragment.ControlGestureView;
import com.garnelix.harmonyhub.ui.fragment.IRequestListener;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.ControlsView;
import com.garnelix.harmonyhub.widget.FixItDeviceView;
import com.garnelix.harmonyhub.widget.PrimaryControlAdapter;
import com.garnelix.harmonyhub.widget.PrimaryControlScroller;
import com.garnelix.harmonyhub.widget.PrimaryControlView;
import com.garnelix.harmonyhub.widget.TabSelectionView;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;
import com.garnelix.harmonyhub.widget.dragdrop.DeleteZone;
import com.garnelix.harmonyhub.widget.dragdrop.DragController;
import com.garnelix.harmonyhub.widget.dragdrop.DragLayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;
import logitech.HintDialog;

/**
 * Activity that contains Gesture, Favorite and Control tabs. Its function is to
 * switch between their views and coordinate between them.
 */
public class ControlActivity extends BaseActivity implements View.OnClickListener, IRequestListener,
		OnAppForeground, JSdkReadyPollHandler.JSdkReadyPollCallback {

	/**
	 * Section ids are stored as strings in the last-tab preference map and compared against
	 * mCurrSection, so changing a value breaks restoring saved tabs.
	 */
	private static final int SECTION_GESTURE = 0;

	private static final int ON_INFO = 1;

	private static final int GESTURE_EDIT = 2;

	/**
	 * Favorite section
	 */
	private static final int SECTION_FAVORITE = 1;

	/**
	 * control section
	 */
	public static final int SECTION_CONTROL = 2;

	/**
	 * FixIt section
	 */
	public static final int SECTION_FIXIT = 6;

	/**
	 * DpadHold section
	 */
	public static final int SECTION_DPAD = 3;

	/**
	 * Keyboard section
	 */
	private static final int SECTION_KEYBOARD = 4;

	/**
	 * Sonos Control Section
	 */
	public static final int SECTION_CONTROL_NOW_PLAY_VIEW = 5;

	public static final String SHOW_FIXING_DIALOG = "is_fixed";

	/**
	 * Request code used for the Heos login screen
	 */
	public static final int HEOS_LOGIN_ACTIVITY = 1000;

	/**
	 * Request code for showing the bluetooth pairing screen
	 */
	public static final int SHOW_BLUETOOTH_PAIR_SCREEN = 11;

	/**
	 * The id of current activity
	 */
	private String mCurrentActivityID = null;

	/**
	 * The object of IHarmonyActivity for current activity
	 */
	private IHarmonyActivity mCurrentActivity = null;

	/**
	 * An int that identifies current section selected by user. It can be either of
	 * SECTION_xxx
	 */
	private int mCurrSection = -1;

	/**
	 * Reference to Favorite view
	 */
	private ControlFavoriteView mFavFrag = null;

	/**
	 * Reference to Gesture view
	 */
	private ControlGestureView mGestureFrag = null;

	/**
	 * The Layout containing the section views
	 */
	private LinearLayout mCustomLayout = null;

	/**
	 * Layout that displays the page navigator for control View.
	 */
	private RelativeLayout mSliderLayout = null;

	/**
	 * Gesture, Keyboard, Control or Favorite button
	 */
	private TabSelectionView mGestureBtn = null, mControlBtn = null, mFavoriteBtn = null, mKeyboardBtn;

	/**
	 * FixIT button
	 */
	protected TabSelectionView mFixItdBtn = null;

	/**
	 * FixIt section device view
	 */
	private View mFixItDeviceView;

	/**
	 * Bottom control bar containing Gesture, Favorite and Control tabs
	 */
	private TableRow mTabs = null;

	/**
	 * Delete Zone image which is used for dragging and dropping buttons.
	 */
	private DeleteZone mTrashCan = null;

	/**
	 * The view that is currently displayed
	 */
	private View mDisplayedView;

	/**
	 * The id of view that is currently displayed
	 */
	private int mCurrentViewId;

	/**
	 * The drag controller for supporting dragging and dropping of buttons across
	 * this screen, and other screens.
	 */
	private DragController mDragController;

	/**
	 * The drag layer that contains the active view of buttons that may be drag and
	 * dropped.
	 */
	private DragLayer mDragLayer;

	/**
	 * Keyboard text entry role of the current activity, null if not supported.
	 */
	private String mKeyboardTextEntryRole = null;

	/**
	 * Represents whether the hub activity changed while in edit mode
	 */
	private boolean mHasActivityChanged;

	/**
	 * Represents whether activity is in background or not
	 */
	private boolean mIsActivityPaused;

	/**
	 * Represent edit mode for activity
	 */
	private boolean mIsInEditMode;

	/**
	 * The control view being displayed to the user.
	 */
	private ControlsView mControlsView;

	/**
	 * The active hub
	 */
	private IHub mHub;

	/**
	 * Shared preferences used to save the last viewed tab
	 */
	private SharedPreferences mPref;

	/**
	 * Reference to the top UI container for the activity.
	 */
	private FrameLayout mPopupContainer;

	/**
	 * Extras key holding the section to show when the activity is reloaded.
	 */
	private String RELOAD;

	/**
	 * Contains the section and current active activity id. Used in saving last used
	 * screen id.
	 */
	private NameValuePairs mNvPairs;

	/**
	 * Handler used to post the hint dialog
	 */
	private Handler mHandler;

	/**
	 * Hint display runnable.
	 */
	private Runnable myRunnable;

	/**
	 * Dialog to display hints
	 */
	private HintDialog mHarmonyHintDialog;

	/**
	 * Reference of TitleBar
	 */
	private TitleBar mTitleBar;

	/**
	 * progress dialog
	 */
	private TransparentProgressDialog progressDialog;

	/**
	 * Model number of the device displayed on this screen.
	 */
	private String mModelNumber;

	/**
	 * Dialog showing the non fixed activity warning
	 */
	private HarmonyDialog harmonyDialog;

	/**
	 * Manufacturer of the device displayed on this screen.
	 */
	private String mManufacturer;

	/**
	 * To check if the activity has appeared from background.
	 */
	private boolean mIsAppComingFromBackground;

	/**
	 * Data class to retain the information for UI request that couldn't be executed
	 * on UI due to lack of SDK.
	 */
	private PendingUIRequest pendingUIRequest;

	/**
	 * Represents if current activity is opened in edit mode.
	 */
	private boolean mIsInFavEditMode;

	/**
	 * Represents if the gesture info screen is shown
	 */
	private boolean mIsInInfoMode;

	/**
	 * Weak wrapper around this activity, passed to the session as the app-foreground callback in
	 * onResume and withdrawn in onPause, so the session never holds the activity strongly through
	 * this object.
	 */
	private WeakReference<OnAppForeground> mListener;

	/**
	 * The list of IChangeObservable/IChangeObserver which are currently available
	 * to be observed for changes.
	 */
	private List<IChangeObserver> mChangeObserver;

	/**
	 * Delay used in showing edit screen when this activity is launched with edit
	 * screen shown first.
	 */
	int mDelay;

	/**
	 * This variable contains the last view(Section) that was open when last activity
	 * started.
	 */
	int lastViewSection;

	/**
	 * Dialog to show favorite or login failures
	 */
	private HarmonyDialog harmonyErrorDialog;

	/**
	 * Height of slider layout
	 */
	int sliderHeight;

	/**
	 * Intent Extras
	 */
	Bundle mExtras;

	/**
	 * Sonos dialog display
	 */
	private HarmonyDialog sonosdialog;

	/**
	 * Read from the "fixActivity" intent extra in onCreate; when true, the Bluetooth pairing
	 * launch at startup is skipped.
	 */
	private boolean fixActivity;

	/**
	 * Set true in onCreate and cleared by the first refresh, so enableTabs runs only once per
	 * instance through refresh.
	 */
	private boolean mIsFirstTime;

	private static final String TAG = "ControlActivity";

	/**
	 * Constructor
	 */
	public ControlActivity() {
		// The constructor assigns the same defaults as the field initializers, sets the RELOAD
		// extras key and sets the 200 ms default delay used when the screen opens straight into
		// edit mode.
		mCurrentActivityID = null;
		mCurrentActivity = null;
		mCurrSection = -1;
		mFavFrag = null;
		mGestureFrag = null;
		mCustomLayout = null;
		mSliderLayout = null;
		mGestureFrag = null;
		mControlBtn = null;
		mFavoriteBtn = null;
		mTrashCan = null;
		mTabs = null;
		mKeyboardTextEntryRole = null;
		RELOAD = "key:reload";
		mNvPairs = null;
		mIsInInfoMode = false;
		// The weak reference is created once here so onResume and onPause register and unregister
		// the same object.
		mListener = new WeakReference<OnAppForeground>(this);
		mDelay = 200;
		lastViewSection = -1;
		harmonyErrorDialog = null;
		sliderHeight = 0;

		// The hint runnable makes a new HintDialog on every run; showHintDialog posts it, and that
		// method also cancels it.
		myRunnable = new Runnable() {
			@Override
			public void run() {
				mHarmonyHintDialog = new HintDialog(ControlActivity.this);
				mHarmonyHintDialog.show();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Display flags inherited from BaseActivity, all assigned before super.onCreate runs.
		mIsReconnectionRequired = true;
		mShowHome = true;
		mShowTitleBar = false;
		mShowMenu = true;
		mShowHelp = false;
		mShowInfo = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control);
		mPopupContainer = (FrameLayout) findViewById(R.id.popup_container);
		// The abort check comes after setContentView, so the popup container is already looked up
		// when creation stops early.
		if (mShouldAbort)
			return;

		// With no active hub the user is sent to the splash screen; with a hub but no running
		// activity the screen just closes, because every tab needs a current activity.
		final IHub activeHub = mSession.getActiveHub();
		mHub = activeHub;
		mIsFirstTime = true;
		if (activeHub == null) {
			startSplashActivity();
			finish();
			return;
		}
		if (activeHub.getCurrentActivity() == null) {
			finish();
			return;
		}

		// The extras must be captured before loadControls, which reads the RELOAD and "Edit" keys
		// from them.
		mExtras = getIntent().getExtras();
		fixActivity = getIntent().getBooleanExtra("fixActivity", false);
		loadControls();
		showChannelInvalidMsg();

		// Each SDK registration here has a matching unregister call in onDestroy; the events
		// arrive in onComplete and onError.
		SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);
		SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
		SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
		SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
		SDKManager.registerAsyncObserver(EventType.SequenceFinished, this, true);
		SDKManager.registerAsyncObserver(EventType.GetMetaData, this, true);
		SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
		SDKManager.registerAsyncObserver(EventType.StateVersion, this, true);
		SDKManager.registerAsyncObserver(EventType.CommandFired, this, true);

		// When the current activity listens to a speaker, the group control is refreshed and
		// speaker metadata is requested unless it is already cached.
		if (checkSpeakerParticipation())
			pullSonosMetaData();

		// A screen opened for editing enters edit mode after a delay so the views built by
		// loadControls exist first. lastViewSection was set by loadControls; if it is favorites
		// and the favorite table has no rows, the delay grows from 200 ms to 15000 ms.
		if (mExtras != null && mExtras.getBoolean("Edit") && mExtras.getBoolean("Edit")) {
			// Wait longer while there are no favorites stored yet.
			if (lastViewSection == SECTION_FAVORITE && DBManager.getRowCount(FavoriteModel.TABLE_NAME) <= 0L)
				mDelay = 15000;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onEdit();
				}
			}, mDelay);
		}

		// Bluetooth pairing starts only when the screen was not opened for editing, the caller
		// asked for pairing, and this is not a fix-activity launch.
		if (mExtras != null && !mExtras.getBoolean("Edit") && mExtras.getBoolean("needBluetoothPairing", false)
				&& !fixActivity)
			launchBluetoothPairing();

		// The non-fixed activity warning shows only when the "show_fixActivity_dialog" extra is
		// true.
		showNonFixActivityWarning(getIntent().getBooleanExtra("show_fixActivity_dialog", false));
	}

	/** called by OnClickListener for deciding the functionality of tab buttons */
	@Override
	public void onClick(final View v) {
		// Any open edit session is committed and info mode is dropped before the section changes,
		// so the new section appears with the tabs enabled and the title bar's right command
		// hidden.
		if (mIsInEditMode) {

			if (mTitleBar != null) {
				mTitleBar.setRightCommandVisibility(View.INVISIBLE);
				mTitleBar.setRightCommandTag(0);
			}
			mIsInEditMode = false;
			onEditComplete();
		}

		if (mIsInInfoMode) {

			if (mTitleBar != null) {
				mTitleBar.setRightCommandVisibility(View.INVISIBLE);
				mTitleBar.setRightCommandTag(0);
			}

			mIsInInfoMode = false;

		}

		// The keyboard tab opens the overlay screen without changing mCurrSection, so the section
		// shown behind it stays as it was.
		switch (v.getId()) {
		case R.id.CTRL_Gesture:
			setVisibleSection(SECTION_GESTURE);
			break;
		case R.id.CTRL_Control:
			setVisibleSection(SECTION_CONTROL);
			break;
		case R.id.CTRL_Favourite:
			setVisibleSection(SECTION_FAVORITE);
			break;
		case R.id.CTRL_Keyboard:
			openKeyboardOverlay();
			break;
		case R.id.CTRL_FixIT:
			setVisibleSection(SECTION_FIXIT);
			break;
		}
	}

	/**
	 * Initializing control, Favourite, gesture buttons.
	 */
	public void loadControls() {
		// If the hub stopped its activity before this point, the screen closes, because titles,
		// tabs and saved sections all depend on the activity id.
		final IHarmonyActivity curActivity = mHub.getCurrentActivity();

		if (curActivity == null) {
			finish();
			return;
		}
		// A non-null keyboard role shows the keyboard tab; null hides it (see below).
		mKeyboardTextEntryRole = curActivity.getCapabilityDetails("capability_keyboard");
		mIsInInfoMode = false;
		mSession.setEditMode(false);

		mCurrentActivityID = curActivity.getId();
		mCurrentActivity = curActivity;

		// getTitleBar also stretches the custom title bar each time it is called, and the
		// configured bar is kept in mTitleBar for the edit and info paths.
		if (getTitleBar() != null) {
			initTitleBar(getTitleBar());
			mTitleBar = getTitleBar()

					.setTitle(curActivity.getName()).setTitleColor(getResources().getColor(R.color.font_white))
					.setBgColor(getResources().getColor(R.color.tab_bottom_color)).setLeftIcon(R.drawable.menu_back_arrow)
					.setDividerVisible(View.GONE).setRightIcon(-1).build();
		}

		mCustomLayout = (LinearLayout) findViewById(R.id.CTRL_CustomLayout);
		mSliderLayout = (RelativeLayout) findViewById(R.id.CTRL_SliderLayout);

		mGestureBtn = (TabSelectionView) findViewById(R.id.CTRL_Gesture);
		mControlBtn = (TabSelectionView) findViewById(R.id.CTRL_Control);
		mFavoriteBtn = (TabSelectionView) findViewById(R.id.CTRL_Favourite);
		mFixItdBtn = (TabSelectionView) findViewById(R.id.CTRL_FixIT);
		mTrashCan = (DeleteZone) findViewById(R.id.delete_zone);
		mTabs = (TableRow) findViewById(R.id.tabs);
		mKeyboardBtn = (TabSelectionView) findViewById(R.id.CTRL_Keyboard);

		mKeyboardBtn.setOnClickListener(this);
		mGestureBtn.setOnClickListener(this);
		mControlBtn.setOnClickListener(this);
		mFavoriteBtn.setOnClickListener(this);
		mFixItdBtn.setOnClickListener(this);

		// Clearing the cached views and setting mCurrSection to -1 makes the setVisibleSection
		// call below rebuild the chosen view instead of returning early as "same section".
		mFavFrag = null;
		mCurrSection = -1;
		mGestureFrag = null;

		if (null != mKeyboardTextEntryRole) {
			mKeyboardBtn.setVisibility(View.VISIBLE);
		} else
			mKeyboardBtn.setVisibility(View.GONE);

		// The "pref:lastViewTab" value is a NameValuePairs string that maps each activity id to
		// the section number last shown for it.
		mPref = getSharedPreferences("pref:HarmonySetup", MODE_PRIVATE);
		final String viewBpData = mPref.getString("pref:lastViewTab", null);

		// To highlight the tab last used for this activity.
		if (viewBpData != null) {

			// Get the iden,section value from last used preference value.
			mNvPairs = NameValuePairs.obtainValueKeyPairs(viewBpData);
			// A saved favorites tab falls back to the control tab when the activity lacks
			// "capability_favorite", and a saved fix-it tab always falls back to control, so only
			// the saved gesture, favorite and control tabs are restored as they are.
			if (mNvPairs.containsKey(mCurrentActivityID)) {
				lastViewSection = Integer.parseInt(mNvPairs.get(mCurrentActivityID));
				if (lastViewSection == ControlActivity.SECTION_FAVORITE
						&& !mCurrentActivity.hasCapability("capability_favorite"))
					lastViewSection = ControlActivity.SECTION_CONTROL;


				// Default we are coming to control section.
				if (lastViewSection == ControlActivity.SECTION_FIXIT)
					lastViewSection = ControlActivity.SECTION_CONTROL;

			}
		} else
			mNvPairs = new NameValuePairs(mCurrentActivityID, Integer.toString(0));

		// Coming from edit screen. Show upper section as last visible.
		if (mExtras != null && !mExtras.getBoolean("Edit") && mExtras.containsKey(RELOAD))
			lastViewSection = mExtras.getInt(RELOAD, SECTION_CONTROL);

		// mCurrSection was just reset to -1, so this test depends only on lastViewSection; with no
		// saved or reload section the control tab is shown.
		if (lastViewSection != -1 || mCurrSection != -1)
			setVisibleSection(lastViewSection);
		else
			setVisibleSection(ControlActivity.SECTION_CONTROL);

		// The sequence progress dialog is created here; startProgressBar shows it and the
		// SequenceFinished event dismisses it.
		dialog = new ProgressDialog(this);
		// Sleep notifications registered here are withdrawn in onDestroy.
		mSession.registerSleepNotification(this);

	}

	/**
	 * Make slide layout visible(containing dots indicating control pages) or
	 * invisible
	 *
	 *            - True to make slider visible to user.
	 */
	public void showSliderControl(final boolean isShow) {
		// The slider holds the page dots of the control view, so only the control section shows
		// it.
		mSliderLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set the section which is visible to user along with the view that is
	 * represented by that section.
	 *
	 *            - the section to be set visible. It can be one of the SECTION_xxx
	 *            values with each corresponding to a different view.
	 */
	public void setVisibleSection(final int section) {
		// do nothing if the same screen is displayed
		if (mCurrSection == section) {
			// Returning early keeps the current view, its highlight and the saved preference
			// unchanged.
			return;
		}
		// else remove any visible views and initalize new view
		if (mDisplayedView != null) {
			// The old view is hidden by its id inside the custom layout; if it cannot be found,
			// the method stops and mCurrSection keeps its old value.
			if (mCustomLayout.findViewById(mCurrentViewId) != null)
				mCustomLayout.findViewById(mCurrentViewId).setVisibility(View.GONE);
			else
				// Invalid view
				return;
		}

		// Every section that reaches this point is saved for the current activity id before the
		// switch, including the keyboard and now-playing values the switch below does little or
		// nothing for.
		if (null != mNvPairs) {
			// Save the Last Visited TAB for the currently loaded Harmony activity.
			mNvPairs.put(mCurrentActivityID, Integer.toString(section));
			mPref.edit().putString("pref:lastViewTab", mNvPairs.toString()).apply();
		}

		// All five tab highlights are cleared so that only the tab of the new section is
		// highlighted after the switch.
		if (mControlBtn.isHighLighted())
			mControlBtn.setStateHighLight(false);
		if (mKeyboardBtn.isHighLighted())
			mKeyboardBtn.setStateHighLight(false);
		if (mGestureBtn.isHighLighted())
			mGestureBtn.setStateHighLight(false);
		if (mFavoriteBtn.isHighLighted())
			mFavoriteBtn.setStateHighLight(false);
		if (mFixItdBtn.isHighLighted())
			mFixItdBtn.setStateHighLight(false);

		switch (section) {
		case ControlActivity.SECTION_GESTURE: {
			mGestureBtn.setStateHighLight(true);
			mSliderLayout.setVisibility(View.GONE);
			// The gesture view builds itself into CTRL_CustomLayout the first time; later its
			// parent container is made visible again and its metadata info is re-enabled.
			if (mGestureFrag == null) {
				mGestureFrag = new ControlGestureView(this, true);
				mGestureFrag.initGestureView(R.id.CTRL_CustomLayout);
			} else {
				mCustomLayout.findViewById(R.id.CTRL_GestureParent).setVisibility(View.VISIBLE);
				mGestureFrag.enableMetaViewInfo();
			}

			// Storing the view id here lets the next call find and hide this view.
			mCurrentViewId = mGestureFrag.getId();
			mGestureFrag.resetView();

			mDisplayedView = mGestureFrag;
		}
		break;
		// The keyboard section highlights its tab, hides the slider and opens the overlay; no
		// content view is swapped in.
		case ControlActivity.SECTION_KEYBOARD:
			mKeyboardBtn.setStateHighLight(true);
			mSliderLayout.setVisibility(View.GONE);
			openKeyboardOverlay();
			break;
		case ControlActivity.SECTION_CONTROL:
			mControlBtn.setStateHighLight(true);
			mSliderLayout.setVisibility(View.VISIBLE);
			// The controls view is built once by initControlsView and starts on its first page;
			// when reused it is shown again and returns to its saved page through moveToPage.
			if (mControlsView == null) {
				initControlsView();
				mControlsView.moveToFirstPage();
			} else {
				mCustomLayout.findViewById(mControlsView.getId()).setVisibility(View.VISIBLE);
				mControlsView.enableMetaInfoView();
				mControlsView.moveToPage();
			}

			mCurrentViewId = mControlsView.getId();
			mDisplayedView = mControlsView;
			break;
		// The now-playing section changes no view, but the code below still records it as
		// mCurrSection.
		case ControlActivity.SECTION_CONTROL_NOW_PLAY_VIEW:

			break;

		case ControlActivity.SECTION_FAVORITE: {
			mFavoriteBtn.setStateHighLight(true);
			mSliderLayout.setVisibility(View.GONE);
			if (mFavFrag == null) {
				// The favorites view is built with the application context, registered as a change
				// observer and started with this activity's favourite type.
				mFavFrag = new ControlFavoriteView(getApplicationContext(), this);
				addChangeObserver(mFavFrag);
				mFavFrag.initFavoriteView(-1, getFavType(), false);
				if (mTitleBar != null)
					mTitleBar.setRightCommandTag(0);

			} else {
				mCustomLayout.findViewById(R.id.CTRL_FavouritesLayout).setVisibility(View.VISIBLE);

				if (mTitleBar != null)
					mTitleBar.setRightCommandTag(0);
			}

			mCurrentViewId = mFavFrag.getId();
			mDisplayedView = mFavFrag;
		}
		break;

		case ControlActivity.SECTION_FIXIT: {
			mFixItdBtn.setStateHighLight(true);
			mCurrentActivity.getFixType();
			// The fix-it device view is built into the custom layout once with its own title bar
			// hidden; later visits refresh the device state before showing it again.
			if (mFixItDeviceView == null) {
				// Init the device state view
				final FixItDeviceView fixItView = new FixItDeviceView(this);
				mFixItDeviceView = fixItView;
				fixItView.initView((ViewGroup) findViewById(R.id.CTRL_CustomLayout));
				((FixItDeviceView) mFixItDeviceView).hideTitleBar();
			} else {
				((FixItDeviceView) mFixItDeviceView).updateDeviceState();
				mCustomLayout.findViewById(mFixItDeviceView.getId()).setVisibility(View.VISIBLE);
			}
			mCurrentViewId = mFixItDeviceView.getId();
			mDisplayedView = mFixItDeviceView;
			mSliderLayout.setVisibility(View.GONE);
		}
		break;
		}

		// mCurrSection is updated only after the view switch, so the early returns above leave the
		// previous section in force.
		setTitle(getCurrentActivity().getName());
		mCurrSection = section;

	}

	/**
	 * Returns the favourite type of the current activity.
	 */
	public int getFavType() {
		// A missing current activity yields favourite type 0; otherwise the activity type is
		// mapped through FavoriteManager.
		final IHarmonyActivity activity = getCurrentActivity();
		if (activity == null)
			return 0;
		return FavoriteManager.getInstance().getFavouriteType(activity.getType());
	}

	/**
	 * Called when Edit is selected from options menu. Puts the displayed view into
	 * edit mode.
	 */
	@Override
	public boolean onEdit() {

		// The edit flag is set even when the title bar is missing or the screen is finishing; in
		// that case the method returns false without changing any view.
		mIsInEditMode = true;
		if (mTitleBar != null && !isFinishing()) {
			mTitleBar.setRightCommandVisibility(View.VISIBLE);
			((ImageView) mTitleBar.getRighttView()).setImageResource(R.drawable.cross_white);
			mTitleBar.setLeftImageResource(R.drawable.menu_back_arrow);
			mSession.setEditMode(true);

			// Each view type enters edit mode its own way; the favorite path hides the footer tabs
			// and clears the left command tag.
			if (mDisplayedView != null) {
				if (mDisplayedView instanceof ControlFavoriteView) {
					findViewById(R.id.footer_tabs).setVisibility(View.GONE);
					mTitleBar.setLeftCommandTag(0);
					((ControlFavoriteView) mDisplayedView).onEdit();
					AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Favorites));

				} else if (mDisplayedView instanceof ControlsView) {
					((ControlsView) mDisplayedView).addZoneControl();
					((ControlsView) mDisplayedView).addSonosGroupControl();
					// In control edit the tabs are hidden and the trash can becomes the drop
					// target for the drag controller, whose activity id is refreshed before the
					// controls view enters edit mode.
					mTabs.setVisibility(View.GONE);
					mTrashCan.setVisibility(View.VISIBLE);
					mDragController.editCommands(mTrashCan);
					mDragController.setActivityId(mCurrentActivityID);
					((ControlsView) mDisplayedView).onEdit();
					AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Controls));
				} else if (mDisplayedView instanceof ControlDpadView) {
					// A D-pad view is replaced by the control section while the drag controller
					// enters edit mode with the trash can as its target.
					mTabs.setVisibility(View.GONE);
					mTrashCan.setVisibility(View.VISIBLE);
					setVisibleSection(SECTION_CONTROL);
					mDragController.editCommands(mTrashCan);
					AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Dpad));
				} else if (mDisplayedView instanceof ControlGestureView) {
					((ControlGestureView) mDisplayedView).onEdit();
					AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Edit_Gesture));
					mTitleBar.updateTitle(getString(R.string.GSTEDIT_Title));
					// Right command tag 2 marks gesture editing; onRightCommandClick then treats
					// the button as "done", because only tag 1 starts editing.
					mTitleBar.setRightCommandTag(2);
				}
			}

			// The tabs stay disabled and dimmed until onEditComplete enables them again.
			setAllButtonsEnable(false);
			return super.onEdit();
		}

		return false;
	}

	/**
	 * Leaves control editing: the tabs return, the trash can hides, the drag controller commits
	 * the moved buttons, and the pending analytics events for the controls screen are sent.
	 */
	private void commitChanges() {

		mIsInEditMode = false;
		mTabs.setVisibility(View.VISIBLE);
		mTrashCan.setVisibility(View.GONE);
		mDragController.commitChanges();

		AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.CONTROLS);
	}

	/**
	 * Disabled tabs are drawn at 0.2 alpha so they look inactive; enabled tabs go back to full
	 * opacity.
	 */
	public void setAllButtonsEnable(final boolean isEnable) {

		mGestureBtn.setEnabled(isEnable);
		mControlBtn.setEnabled(isEnable);
		mFixItdBtn.setEnabled(isEnable);
		mFavoriteBtn.setEnabled(isEnable);
		mKeyboardBtn.setEnabled(isEnable);
		mTabs.setAlpha(isEnable ? 1 : 0.2f);
	}

	/**
	 * Called when the Done icon is selected from the action bar.
	 */
	@Override
	public boolean onEditComplete() {
		// The title bar goes back to its normal look before the view-specific commit below.
		if (mTitleBar != null) {
			mTitleBar.setRightCommandVisibility(View.INVISIBLE);
			mTitleBar.setRightCommandTag(0);
			mTitleBar.setLeftImageResource(R.drawable.menu_back_arrow);
		}
		mTabs.setVisibility(View.VISIBLE);
		mIsInEditMode = false;

		// For the controls view, the zone and group controls are added again before the drag
		// changes are committed.
		if (mDisplayedView instanceof ControlsView) {
			((ControlsView) mDisplayedView).addZoneControl();
			((ControlsView) mDisplayedView).addSonosGroupControl();
			commitChanges();
		} else if (mDisplayedView instanceof ControlDpadView)
			commitChanges();
		else if (mDisplayedView instanceof ControlFavoriteView) {

			mFavFrag.onEditComplete();

		}

		else if (mDisplayedView instanceof ControlGestureView) {
			((ControlGestureView) mDisplayedView).onEditComplete();
			setTitle(getCurrentActivity().getName());
		}

		// mHasActivityChanged is set by the event handlers when the hub activity stops, starts or
		// fails during editing; the close they put off happens here, once editing is over.
		if (mHasActivityChanged) {
			mHasActivityChanged = false;
			finish();
		}
		mSession.setEditMode(false);
		if (mTitleBar != null)
			mTitleBar.updateTitle(mCurrentActivity.getName());
		setAllButtonsEnable(true);
		return super.onEditComplete();
	}

	/**
	 * Restores the last viewed tab and reloads controls or gestures that were
	 * reset.
	 */
	private void refresh() {

		// mPref is set only by loadControls and mHub only by onCreate, so refresh does nothing
		// before creation has reached them.
		if (mPref == null || mHub == null)
			return;

		// The saved tab for this activity is shown again; setVisibleSection returns early when it
		// already matches mCurrSection.
		final String viewBpData = mPref.getString("pref:lastViewTab", null);

		if (viewBpData != null) {

			// Get the iden,section value from last used preference value.
			mNvPairs = NameValuePairs.obtainValueKeyPairs(viewBpData);
			if (mNvPairs.containsKey(mCurrentActivityID)) {
				final int bp = Integer.parseInt(mNvPairs.get(mCurrentActivityID));
				setVisibleSection(bp);
			}

		}

		if (mCurrentActivityID != null) {
			if (mHub == null || mHub.getCurrentActivity() == null) {
				finish();
				return;
			}
			// An id of "-1" from the hub closes the screen unless the user is editing; any other
			// id checks whether controls or gestures were reset for this activity.
			if (!"-1".equals(mHub.getCurrentActivity().getId())) {

				final String controls = mSession.getResetControls();

				// The reset lists are strings tested with contains, so any list text that includes
				// this activity id causes a reload.
				if (controls != null && controls.contains(mCurrentActivityID))
					reloadControls();

				final String gesture = mSession.getResetGestures();
				if (gesture != null && gesture.contains(mCurrentActivityID))
					reloadGesture();
			} else {
				if (!mIsInEditMode) {
					finish();
				}
			}
		}
		// The reset lists are cleared after the check, so each reset request triggers at most one
		// reload.
		mSession.clearResetControls();
		mSession.clearResetGestures();

		mIsActivityPaused = false;

		// The favorite tab's visibility is worked out on the first refresh only; later refreshes
		// keep it as set.
		if (mIsFirstTime) {
			enableTabs();
			mIsFirstTime = false;
		}
	}

	private void initControlsView() {
		// The drag layer and drag controller are linked in both directions before the ControlsView
		// is built, because the view is handed both of them.
		mDragLayer = (DragLayer) findViewById(R.id.controls_layer);
		mDragController = new DragController(this);
		mDragController.setActivityId(mCurrentActivityID);
		mDragLayer.setDragController(mDragController);
		mDragController.setDragListener(mDragLayer);
		mDragController.setDragLayer(mDragLayer);
		mControlsView = new ControlsView(getApplicationContext(), this);
		addChangeObserver(mControlsView);
		mControlsView.setDragController(mDragController);
		mControlsView.setDragLayer(mDragLayer);
		mControlsView.inflateViewInActivityMode();
		// The primary control bar is built only when missing, which is true on first use and after
		// reloadControls cleared it.
		if (mPrimaryControlView == null)
			initPrimaryControls(mControlsView);
		mControlsView.setPrimaryControlView(mPrimaryControlView);
		mControlsView.addSonosGroupControl();

	}

	private PrimaryControlView mPrimaryControlView;

	/**
	 * Builds the primary button bar on the drag controller made in initControlsView, so it must
	 * run after that controller exists, and gives its adapter the controls view.
	 */
	private void initPrimaryControls(final ControlsView zv) {


		mPrimaryControlView = (PrimaryControlView) findViewById(R.id.primary_button_holder);
		mPrimaryControlView.setDragController(mDragController);
		final PrimaryControlScroller scroller = (PrimaryControlScroller) findViewById(R.id.Horizontal_Bar);

		mPrimaryControlView.init(scroller);
		final PrimaryControlAdapter adapter = new PrimaryControlAdapter(this, mPrimaryControlView, zv);
		mPrimaryControlView.setAdapter(adapter);
		mPrimaryControlView.setCurrentActivityRef(this);

	}

	/**
	 * Restarts this screen for the newly started hub activity.
	 */
	private void reloadActivity(final IHarmonyActivity activity) {
		// The current section is stored under RELOAD and the pairing flag is cleared in mExtras
		// before the screen finishes.
		if (mExtras != null)
			mExtras.clear();
		else
			mExtras = new Bundle();
		mExtras.putInt(RELOAD, mCurrSection);
		mExtras.putBoolean("needBluetoothPairing", false);
		finish();
		// Only a visible screen restarts itself, using its own intent without the warning and
		// "Edit" extras and with animations turned off; a paused screen just finishes.
		if (!mIsActivityPaused) {
			final Intent intent = getIntent();
			intent.removeExtra("show_fixActivity_dialog");
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (intent.hasExtra("Edit"))
				intent.removeExtra("Edit");
			overridePendingTransition(0, 0);
			final boolean isNotFixed = activity instanceof NotFixedActivity;
			startActivity(intent);
		}
	}

	/**
	 * Used to reload favourites. This is called when an update is received that
	 * favorites have changed.
	 */
	private void reloadFavorites() {

		// Dropping the favorites view forces setVisibleSection to build a fresh one with the
		// changed data.
		if (mFavFrag != null) {

			mCustomLayout.removeView(mCustomLayout.findViewById(mFavFrag.getId()));
			mFavFrag = null;
		}

		// Reload screen if favorite tab is already visible
		if (mCurrSection == SECTION_FAVORITE) {
			// mCurrSection and mDisplayedView are cleared so setVisibleSection neither returns
			// early nor tries to hide the removed view.
			mCurrSection = -1;
			mDisplayedView = null;
			setVisibleSection(SECTION_FAVORITE);
		}

	}

	/**
	 * Used to reload control slots. This is called when an update is received that
	 * control screens have changed.
	 */
	private void reloadControls() {
		if (mControlsView != null) {
			// The primary control bar is emptied and cleared too, so initControlsView rebuilds it
			// with the new controls.
			mCustomLayout.removeView(mCustomLayout.findViewById(mControlsView.getId()));
			mControlsView = null;
		}

		if (mPrimaryControlView != null) {
			((ViewGroup) mPrimaryControlView).removeAllViews();
			mPrimaryControlView = null;

		}

		// Reload controls screen if tab is already visible.
		if (mCurrSection == ControlActivity.SECTION_CONTROL) {
			mCurrSection = -1;
			mDisplayedView = null;
			setVisibleSection(ControlActivity.SECTION_CONTROL);
		}
	}

	/**
	 * Used to reload gestures. This is called when an update is received that
	 * gesture has changed.
	 */
	private void reloadGesture() {

		// Same pattern as reloadFavorites: remove the cached view, then rebuild it right away if
		// it is on screen.
		if (mGestureFrag != null) {
			mCustomLayout.removeView(mCustomLayout.findViewById(mGestureFrag.getId()));
			mGestureFrag = null;
		}

		if (mCurrSection == SECTION_GESTURE) {
			mCurrSection = -1; // prev screen got removed

			mDisplayedView = null;

			setVisibleSection(SECTION_GESTURE);
		}

	}

	/**
	 * A controller set from outside gets this activity's id at once, because the controller's
	 * edits depend on it.
	 */
	public void setDragController(final DragController dragController) {
		mDragController = dragController;
		mDragController.setActivityId(mCurrentActivityID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request 150 result goes to the drag controller while controls are shown, or to the
		// gesture view while gestures are shown; 1002 goes to favorites, and a HEOS_LOGIN_ACTIVITY
		// result refreshes favorites or, on any other result, stops their progress display.
		if (requestCode == 150 && resultCode == RESULT_OK) {
			if (mDisplayedView instanceof ControlsView)
				mDragController.commandReceived(data);
			else if (mDisplayedView instanceof ControlGestureView)
				((ControlGestureView) mDisplayedView).updateGesture(data);
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			mFavFrag.onActivityResult(data);
		} else if (requestCode == HEOS_LOGIN_ACTIVITY) {
			if (resultCode == RESULT_OK)
				mFavFrag.refreshSonosFav();
			else
				mFavFrag.cancelProgressShowDataInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		// Every event registered in onCreate is unregistered so the SDK stops calling back into a
		// destroyed activity.
		SDKManager.unRegisterAsyncObserver(EventType.Disconnect, this);
		SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
		SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
		SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
		SDKManager.unRegisterAsyncObserver(EventType.SequenceFinished, this);
		SDKManager.unRegisterAsyncObserver(EventType.GetMetaData, this);
		SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
		SDKManager.unRegisterAsyncObserver(EventType.StateVersion, this);
		SDKManager.unRegisterAsyncObserver(EventType.CommandFired, this);

		mSession.unRegisterSleepNotification(this);
		if (mFavFrag != null)
			mFavFrag.unRegister();
		super.onDestroy();
	}

	/**
	 * Closes the screen if the hub has no current activity, since the favorite check below needs
	 * its id.
	 */
	private void enableTabs() {

		if (mHub.getCurrentActivity() == null) {
			finish();
			return;

		}
		// Hide favorite button when the activity has no favorite capability and no
		// stored favorites.

		if (mHub.getCurrentActivity().hasCapability("capability_favorite")
				|| DBManager.getFavorites(mHub.getHubUID(), mHub.getCurrentActivity().getId()).size() > 0)
			mFavoriteBtn.setVisibility(View.VISIBLE);	
		else {
			mFavoriteBtn.setVisibility(View.GONE);
			if (mCurrSection == SECTION_FAVORITE)
				setVisibleSection(SECTION_CONTROL);

		}

	}

	@Override
	public void onPause() {

		// The gesture view stops any held-button action, so a held command does not keep firing
		// while the screen is hidden.
		mSession.unRegisterAppForegroundCallback(mListener);
		mIsActivityPaused = true;
		if (mGestureFrag != null) // donot invoke hold button if paused
			mGestureFrag.stopHoldAction();

		super.onPause();
	}

	@Override
	public void onResume() {
		// Skips the whole resume, including the foreground callback and super.onResume, when
		// creation stopped before mPref or mHub was set.
		if (mPref == null || mHub == null)
			return;

		mSession.registerAppForegroundCallback(mListener);
		super.onResume();

		final IHub hub = mSession.getActiveHub();

		if (hub == null) {
			startSplashActivity();
			finish();
			return;
		}
		// A resume caused by the app coming back to the foreground skips refresh once and clears
		// the flag; other resumes refresh.
		if (mIsAppComingFromBackground) {
			mIsAppComingFromBackground = false;
		} else {
			refresh();
		}

		// A request queued by onProgress while the screen was away runs here, once, and is then
		// dropped.
		if (pendingUIRequest != null) {
			executeRequest();
			pendingUIRequest = null;
		}

		if (mFavFrag != null)
			mFavFrag.registerFavouriteListener();

	}

	/**
	 * Returns Current active Activity details
	 */
	@Override
	public IHarmonyActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// View models get empty creation extras rather than the default ones.
		return CreationExtras.Empty.INSTANCE;
	}

	/**
	 * The progress dialog is created and shown only on the first call; later calls do nothing,
	 * even after it has been dismissed.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new TransparentProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setProgressTitle(R.string.CONNHUB_Connecting);
			progressDialog.show();
		}
	}

	/**
	 * Dismisses only a dialog that exists and is showing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();

	}

	public DragController getDragController() {
		return mDragController;
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	@Override
	public void showMessage(int msgId) {

		// Each call builds and shows a new dialog with no title and the given message.
		HarmonyDialog hintDialog = new HarmonyDialog(ControlActivity.this, 32);
		hintDialog.setTitleAndMessageText(-1, msgId);

		if (!hintDialog.isShowing())
			hintDialog.show();

	}
	/**
	 * Responsible for executing pending request
	 */
	private void executeRequest() {
		// Only the Bluetooth pairing request is handled; any other pending value is dropped by
		// onResume without effect.
		if (pendingUIRequest.what == ControlActivity.SHOW_BLUETOOTH_PAIR_SCREEN) {
			launchBluetoothPairing();
			return;
		}

	}

	/**
	 * In case activity is in background then for ui operation by synchronizing our
	 * thread. In this way we can queue our operation safely and then can perform it
	 * later.
	 *
	 */
	public static class PendingUIRequest {

		/**
		 * Request code of the queued operation, such as SHOW_BLUETOOTH_PAIR_SCREEN set by
		 * onProgress.
		 */
		public int what;

		public Object data;

		/**
		 * The private constructor limits creation to code within ControlActivity.
		 */
		private PendingUIRequest() {
		}

	}

	@Override
	public void onBackPressed() {

		// Back first leaves edit mode; on the gesture view it then closes the info overlay, and it
		// reaches the screen's own back handling only when nothing was dismissed.
		if (mDisplayedView != null) {
			if (mIsInEditMode) {
				mIsInEditMode = false;
				onEditComplete();
				return;
			}
			if (mDisplayedView instanceof ControlGestureView) {
				mIsInInfoMode = false;
				setTitle(getCurrentActivity().getName());
				if (((ControlGestureView) mDisplayedView).dismissInfo())
					return;
			}
		}

		// A screen opened for editing returns result code 1026 to its caller when it closes
		// outside edit mode.
		if ((mExtras != null && mExtras.getBoolean("Edit") && mExtras.getBoolean("Edit") && !mIsInEditMode))
			setResult(1026);

		super.onBackPressed();
	}

	// Display message to user
	private void showNonFixActivityWarning(final boolean showDialog) {

		// One warning dialog is built once and reused, so repeated calls show the same dialog with
		// the same message.
		if (!showDialog)
			return;

		if (harmonyDialog == null) {
			harmonyDialog = new HarmonyDialog(this, 96);
		}

		harmonyDialog.setMessageText(R.string.non_fixed_activity_warning);
		harmonyDialog.show();
	}

	@Override
	public void onStart() {

		AnalyticsManager.startFlurrySession(this);

		super.onStart();

		// The screen-info map keys the platform version string to the unique id, alongside the
		// "mobile_id" and screen-type entries.
		final HashMap<String, String> mScreenInfo = new HashMap<String, String>();
		final String uniqueId = mSession.getUniqueID();
		mScreenInfo.put("mobile_id", uniqueId);
		mScreenInfo.put(getString(R.string.FLURRY_screen_type), uniqueId);
		mScreenInfo.put(mSession.getPlatformVersion(), uniqueId);

		AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_app_user), mScreenInfo);

		// FLURRY App Info sent out. Send active user info events
		final HashMap<String, String> mActiveUserInfo = AppUtils.cloneHashMap(mScreenInfo);

		if (mHub != null) {
			final HubInfo hubInfo = mHub.getHubInfo();
			final String accountName = hubInfo.getEmail();

			if (accountName != null) {
				// The account name passes through Utils.encryptAccountName before it is added to
				// the event.
				String sliceAccountName = Utils.encryptAccountName(accountName);
				mActiveUserInfo.put("account_name", sliceAccountName);
			}
			final String uuid = hubInfo.getUID().toString();
			mActiveUserInfo.put("hub_uuid", uuid);
			final String devicePaired = hubInfo.getAllPairedDevices();
			mActiveUserInfo.put(devicePaired, uniqueId);

		}

		mActiveUserInfo.put(mSession.getPlatformVersion(), uniqueId);

		AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_active_app_user), mActiveUserInfo);

	}

	@Override
	public void onStop() {

		AnalyticsManager.stopFlurrySession(this);

		super.onStop();
		// The favorite listener removed here is added again in onResume through
		// registerFavouriteListener.
		if (mFavFrag != null)
			mFavFrag.unRegisterFavoriteListener();
	}

	public void checkSpeakerConnectionError(final AsyncEventMessage message, final String deviceId) {
		// Dialogs are skipped once the screen is finishing, because they cannot be shown on a
		// closing window.
		if (!isFinishing()) {
			showSpeakerConnectionError(message, deviceId);
			showChannelInvalidMsg();

		}

	}

	/**
	 * Shows the favorite or login failure dialog for the speaker's metadata error.
	 */
	private void showChannelInvalidMsg() {
		// Nothing is shown unless the activity listens to a speaker, a speaker device id is known
		// from the controls view, and metadata exists for it. Error code 4 opens the favourite
		// failure dialog; 6, 8 and 10 open the login failure dialog; other codes show nothing.
		if (!checkSpeakerParticipation())
			return;
		final SonosManager sonosManager = SonosManager.getInstance();
		final String deviceId = getSonosDeviceId();
		if (deviceId == null)
			return;
		final MetaData metaData = sonosManager.getMetaDataHandler().getMetaData(deviceId);
		if (metaData == null)
			return;
		final int errorCode = metaData.getErrorCode();
		if (errorCode == 4)
			showFavouriteFailDialog(metaData);
		else if (errorCode == 6 || errorCode == 8 || errorCode == 10)
			showLoginFailDialog(metaData);
	}

	/**
	 * Metadata for the device id named by the favorite capability is fetched from SonosManager
	 * only when none is cached for it.
	 */
	private void pullSonosMetaData() {
		refreshView();
		if (getMetaDataHandler().getMetaData(mCurrentActivity.getCapabilityDetails("capability_favorite")) == null) {
			SonosManager.getInstance().getAllMetaData(mCurrentActivity.getCapabilityDetails("capability_favorite"));
		}
	}

	private void refreshView() {
		// Posts to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mControlsView != null)
					mControlsView.addSonosGroupControl();
			}

		});
	}

	@Override
	public void onAppComesForeGround() {
		// Tells the next onResume to skip refresh.
		mIsAppComingFromBackground = true;

	}

	@Override
	public void addChangeObserver(IChangeObserver changeObserver) {
		// The list is created on first use; an observer already in the list is neither added again
		// nor attached a second time.
		if (null == mChangeObserver)
			mChangeObserver = new CopyOnWriteArrayList<IChangeObserver>();

		if (!mChangeObserver.contains(changeObserver)) {
			mChangeObserver.add(changeObserver);
			attachToChild(changeObserver);
		}
	}

	@Override
	public void removeChangeObserver(IChangeObserver changeObserver) {
		if (null != mChangeObserver)
			mChangeObserver.remove(changeObserver);
	}

	@Override
	public void attachToChild(IChangeObserver changeObserver) {
		changeObserver.attachToActivity(this);
	}

	private void showLoginFailDialog(final MetaData metadata) {
		// The login and favourite failure dialogs share one dialog object, so whichever ran last
		// sets its text and buttons.
		if (harmonyErrorDialog == null)
			harmonyErrorDialog = new HarmonyDialog(ControlActivity.this);

		harmonyErrorDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN, R.string.LOGIN_Btn);
		harmonyErrorDialog.setTitleText(R.string.heos_login_failed);
		harmonyErrorDialog.setMessageText(R.string.heos_login_error);
		harmonyErrorDialog.setTitleBold();
		harmonyErrorDialog.makeCapsForButton();
		if (!harmonyErrorDialog.isShowing())
			harmonyErrorDialog.show();
		// The error code is set to -1 after the dialog is shown, so showChannelInvalidMsg does not
		// show it again for the same metadata.
		metadata.setErrorCode(-1);

		harmonyErrorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

			@Override
			public void onRightButtonPress() {
				// The right button switches to favorites first, so mFavFrag exists before the
				// login screen is opened for the failing device.
				setVisibleSection(SECTION_FAVORITE);
				if (mFavFrag != null) {
					mFavFrag.showHeosLogin(ControlActivity.this, mHub, metadata.getDeviceID());
				}
			}

			@Override
			public void onNeutralButtonPress() {

			}

			@Override
			public void onLeftButtonPress() {
				harmonyErrorDialog.cancel();
			}
		});

	}

	private void showFavouriteFailDialog(final MetaData metaData2) {
		if (harmonyErrorDialog == null)
			harmonyErrorDialog = new HarmonyDialog(ControlActivity.this);

		harmonyErrorDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN, R.string.Sonos_refreshfav);
		harmonyErrorDialog.setTitleText(R.string.heos_invalid_channel_id);
		harmonyErrorDialog.setMessageText(R.string.heos_refresh_favorites);
		harmonyErrorDialog.setTitleBold();
		harmonyErrorDialog.makeCapsForButton();
		if (!harmonyErrorDialog.isShowing())
			harmonyErrorDialog.show();
		metaData2.setErrorCode(-1);

		harmonyErrorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

			@Override
			public void onRightButtonPress() {
				// Switching to favorites first ensures the favorites view exists before it is
				// asked to reload the speaker favorites.
				setVisibleSection(SECTION_FAVORITE);
				if (mFavFrag != null)
					mFavFrag.refreshSonosFav();
			}

			@Override
			public void onNeutralButtonPress() {

			}

			@Override
			public void onLeftButtonPress() {
				harmonyErrorDialog.cancel();

			}
		});

	}

	@Override
	public ICommand getCommand(final String controlId, final boolean isVolumeChange) {
		// Starts from the base command; if the device id cannot be read from it, the command is
		// returned unchanged.
		ICommand command = super.getCommand(controlId, isVolumeChange);
		String deviceId = null;

		if (command instanceof Command)
			try {
				deviceId = ((Command) command).getCommandDevice();
			} catch (JsonException e) {
				e.printStackTrace();
				Logger.debug(TAG, "getCommand", e.getMessage());
			}

		if (deviceId == null)
			return command;
		final IHarmonyActivity hmActivity = getCurrentActivity();
		// In a multi-zone activity, a volume control aimed at a zone device is swapped for the
		// master zone's volume command; a non-zone device keeps the original command.
		if (hmActivity instanceof HarmonyActivity && ((HarmonyActivity) hmActivity).isMultiZone()
				&& ZoneInfoViewModel.isVolumeCommandId(controlId)) {
			final ZoneInfoPresenter zoneInfoPresenter = getZoneInfoPresenter();
			if (zoneInfoPresenter == null || !zoneInfoPresenter.isZoneDeviceId(deviceId))
				return command;

			command = zoneInfoPresenter.getMasterZoneVolumeCommand(controlId);
		} else if (isVolumeChange && SonosManager.isListenToSpeakerActivity(mCurrentActivity, mHub.getConfigManager())
				&& !SonosManager.getInstance().isSonosVolumeControlRole()) {
			final SonosManager.SonosCommandStatus returnCode = fireGroupVolume(controlId);
			if (returnCode != null) {

				if (returnCode.getStatusCode() == 1) {
					((Command) command).setDeviceID(SonosManager.getInstance().getCoordInActivityGroup());
					return command;
				}
				if (!returnCode.isSuccess() && (returnCode.getStatusCode() == 1)) {
					return null;
				}

				mControlsView.setGroupVolumeProgress(returnCode.getMetaData().getGroupVolume());
				return null;
			}
		}
		return command;
	}

	public SonosManager.SonosCommandStatus fireGroupVolume(String controlId) {

		// Group volume needs a controls view that wants group control; otherwise null tells
		// getCommand to keep the normal command.
		if (mControlsView != null && mControlsView.isNeedSonosGroupControl()) {
			return SonosManager.getInstance().doGroupVolume(mControlsView.getSonosDeviceId(), controlId,
					mControlsView.isDeviceMode());
		}

		return null;

	}

	public SonosManager.SonosCommandStatus fireGroupMute(boolean status) {

		// Same rule as fireGroupVolume: null when no controls view or no group control is needed.
		if (mControlsView != null && mControlsView.isNeedSonosGroupControl()) {
			return SonosManager.getInstance().fireSonosGroupMute(status, mControlsView.isDeviceMode());
		}
		return null;

	}

	public boolean checkSpeakerParticipation() {
		boolean listenToOwnActivity = false;
		// False when no activity is loaded yet; otherwise SonosManager decides from the activity
		// and the hub's configuration.
		if (mCurrentActivity != null) {
			listenToOwnActivity = SonosManager.isListenToSpeakerActivity(mCurrentActivity,
					mHub.getConfigManager());
		}

		return listenToOwnActivity;
	}

	public String getSonosDeviceId() {
		// The speaker device id and zone presenter come from the controls view, so both are null
		// until the control section has been built.
		if (mControlsView == null)
			return null;
		return mControlsView.getSonosDeviceId();
	}

	public ZoneInfoPresenter getZoneInfoPresenter() {
		if (mControlsView == null)
			return null;
		return mControlsView.getZoneInfoPresenter();
	}

	public boolean isEditMode() {

		return mIsInEditMode;
	}

	public boolean isFavEditMode() {

		return mIsInFavEditMode;
	}

	public void setFavEditMode(boolean mIsInFavEditMode) {
		this.mIsInFavEditMode = mIsInFavEditMode;
	}

	@Override
	public boolean isMenuItemRequired(AppConstants.HarmonyMenuItem item) {
		// Edit is hidden while the gesture view offers a cursor, and also while favorites are
		// shown for an activity that listens to a speaker.
		if (mDisplayedView instanceof ControlGestureView && ((ControlGestureView) mDisplayedView).isCursorAvailable()
				&& item == AppConstants.HarmonyMenuItem.Edit)
			return false;
		if (item == AppConstants.HarmonyMenuItem.PartnerTele7)
			return mSession.checkIfTele7Needed();
		if (item == AppConstants.HarmonyMenuItem.Help)
			return true;
		if (item == AppConstants.HarmonyMenuItem.Edit)
			return !checkSpeakerParticipation() || mCurrSection != SECTION_FAVORITE;
		return super.isMenuItemRequired(item);
	}

	@Override
	public TitleBar getTitleBar() {
		// Calling getTitleBar also stretches the custom title bar to fill its parent every time.
		setCustomTitleBarFillParent();
		return (TitleBar) findViewById(R.id.title_bar);
	}

	@Override
	public void onLeftCommandClick(View v) {
		// Left tag 1 is set by onInfo and onEdit's favorite path clears it to 0; with tag 1 the
		// footer tabs come back and editing ends. Otherwise back ends editing or closes the
		// screen.
		if (v.getTag() != null && ((Integer) v.getTag()).intValue() == 1) {
			findViewById(R.id.footer_tabs).setVisibility(View.VISIBLE);
			onEditComplete();
			if (mTitleBar != null)
				mTitleBar.setLeftCommandTag(0);
		} else if (isEditMode())
			onEditComplete();
		else
			finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed when handled, and also when a hub activity is running but the
		// press was not handled, so the phone's own volume does not change during control.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			if (onVolumeKeyPress(keyCode, event))
				return true;
			else {
				if (mHub != null && mHub.getCurrentActivity() != null)
					return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			if (onVolumeKeyRelease(keyCode, event))
				return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onInfo() {
		// Info mode applies only to the gesture view; when it offers no cursor, the title bar gets
		// a pencil button tagged 1, which onRightCommandClick turns into onEdit.
		if (mDisplayedView instanceof ControlGestureView) {
			mIsInInfoMode = true;
			findViewById(R.id.footer_tabs).setVisibility(View.GONE);
			((ControlGestureView) mDisplayedView).onInfo();
			if (!((ControlGestureView) mDisplayedView).isCursorAvailable()) {
				if (mTitleBar != null) {
					mTitleBar.setRightCommandVisibility(View.VISIBLE);
					mTitleBar.setRightImageResource(R.drawable.edit_pencil_green);
					mTitleBar.updateTitle(getString(R.string.GSTHNT_Title).toUpperCase());
					mTitleBar.setRightCommandTag(1);
					mTitleBar.setLeftCommandTag(1);
				}
			}
		}
		return super.onInfo();
	}

	public void onInfoClicked() {
		onInfo();

	}

	@Override
	public void onRightCommandClick(View v) {
		if (v.getTag() != null) {

			// Tag 1 from onInfo starts editing; any other tag ends an edit session or closes the
			// screen.
			if ((((Integer) v.getTag()).intValue() == 1))
				onEdit();
			else if (isEditMode() || isFavEditMode())
				onEditComplete();
			else
				finish();
		} else {
			// With no tag, the right button ends editing, starts editing on the controls view, or
			// closes the screen.
			if (isEditMode() || isFavEditMode())
				onEditComplete();
			else if (mDisplayedView instanceof ControlsView)
				onEdit();
			else
				finish();
		}

	}

	@Override
	public SonosNowPlayingView getSonosNowPlayingView() {
		return null;
	}

	@Override
	public MetaDataHandler getMetaDataHandler() {
		// Metadata lookups go through the SonosManager singleton's handler.
		return SonosManager.getInstance().getMetaDataHandler();
	}

	@Override
	public void onComplete(int what, HarmonyMessage data) {
		switch (what) {
		// A finished pairing request opens the pairing screen at once.
		case SHOW_BLUETOOTH_PAIR_SCREEN:
			launchBluetoothPairing();
			break;
		}

	}

	@Override
	public void onProgress(int what, HarmonyMessage data) {
		if (what == SHOW_BLUETOOTH_PAIR_SCREEN) {
			// A pairing request still in progress is queued and carried out by the next onResume.
			pendingUIRequest = new PendingUIRequest();
			pendingUIRequest.what = SHOW_BLUETOOTH_PAIR_SCREEN;
		}
	}

	/**
	 * Called when the SDK is ready.
	 */
	@Override
	public void onSdkReady() {
		// Ready SDK dismisses the connecting dialog.
		dismissProgressDialog();
		if (mExtras != null && !mExtras.getBoolean("Edit")) {
			mExtras.getBoolean("needBluetoothPairing", false);
		}

	}

	/**
	 * SDK not ready, error in fast Setup code.
	 */
	@Override
	public void onSdkNotReady() {
		// A failed SDK start opens the fast setup error screen.
		launchSdkErrorScreen();

	}

	/**
	 * Launches the Pair Bluetooth Screen.
	 */
	private void launchBluetoothPairing() {

		// Without a hub, configuration or extras, the user is sent to the splash screen and this
		// one closes.
		if (mHub == null || mHub.getConfigManager() == null || mExtras == null) {
			startSplashActivity();
			finish();
			return;
		}
		// The "key:BTReload" flag keeps the pairing screen from opening again; the device is
		// looked up from the "key:BTDeviceID" extra, and an unknown device stops the launch.
		if (!mExtras.getBoolean("key:BTReload")) {
			IDevice device = mHub.getConfigManager().getHEDeviceFromId(mExtras.getString("key:BTDeviceID"));

			if (device == null)
				return;
			mModelNumber = device.getModelNumber();
			mManufacturer = device.getManufacturerName();

			// Launches the bluetooth instruction screen if the bluetooth device is
			// available, else the connecting screen.
			final Intent intent;
			// An available device opens the session's instruction screen, otherwise the connecting
			// screen, in both cases with the model and manufacturer found above.
			if (mExtras.getBoolean("key:BTDeviceAvailable"))
				intent = new Intent(this, mSession.getBLInstruction());
			else
				intent = new Intent(this, BluetoothConnectingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
			intent.putExtra("key:BTDevicemManufacturerNumber", mManufacturer);
			intent.putExtra("key:BTDeviceID", mExtras.getString("key:BTDeviceID"));

			startActivity(intent);
		}

		// The flag is put on this screen's intent, which reloadActivity reuses, so a restarted
		// screen does not open the pairing flow again.
		getIntent().putExtra("key:BTReload", true);
	}

	/**
	 * Launches error while starting ui
	 */
	private void launchSdkErrorScreen() {
		Intent intent = new Intent(ControlActivity.this, FastSetupErrorActivity.class);
		startActivity(intent);
	}

	public void openKeyboardOverlay() {
		// The overlay gets the model number last set by launchBluetoothPairing, which is null if
		// pairing never ran.
		Intent intent = new Intent(this, KeyboardOverlay.class);
		intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

	}

	@Override
	public void reconnectionSucceeded() {
		super.reconnectionSucceeded();
		// refresh touches views, so it is posted to the UI thread after reconnection.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refresh();

			}
		});
	
	}

	public void setSectionDelayed(final int position, final int delay) {
		// Switches sections after the given delay in milliseconds through a new main-thread
		// Handler.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setVisibleSection(position);

			}
		}, delay);

	}

	@Override
	public void onComplete(EventType event, AsyncEventMessage message) {
		Logger.debug(TAG, "onComplete", "event=", null);
		switch (event) {
		case SequenceFinished:
			// Ends the sequence spinner started by startProgressBar.
			dialog.dismiss();
			break;
		case ActivityStop:
			// A stopped activity closes the screen, unless the user is editing; then the close
			// waits for onEditComplete.
			dismissWarningDialog();
			if (mIsInEditMode) {
				mHasActivityChanged = true;
				return;
			}
			finish();
			break;
		case ActivityStart:
			dismissWarningDialog();
			// A start event for the activity already shown is ignored; a different one restarts
			// this screen for it, or waits until editing ends.
			final IHarmonyActivity activity = mSession.getActiveHub().getCurrentActivity();
			if (activity == null || activity.getId().equalsIgnoreCase(mCurrentActivityID))
				return;
			if (mIsInEditMode) {
				mHasActivityChanged = true;
				return;
			}
			reloadActivity(activity);
			break;
		case GetMetaData:

			// Speaker errors are checked, group control is refreshed, and the gesture view's
			// now-playing area uses the group coordinator when there is no controls view, or else
			// the controls view's device.
			final String deviceId = getSonosDeviceId();
			checkSpeakerConnectionError(message, deviceId);
			refreshView();
			if (mGestureFrag != null) {
				String coordId = mControlsView == null ? SonosManager.getInstance().getCoordInActivityGroup()
						: deviceId;
				mGestureFrag
						.updateSonosNowPlayingView(SonosManager.getInstance().getMetaDataHandler().getMetaData(coordId));
			}

			break;

		case BackendSync:
			// Backend sync replaces the cached activity object with the hub's current one.
			mCurrentActivity = mSession.getActiveHub().getCurrentActivity();
			break;
		case StateVersion:
			updateZoneList();
			break;
		case CommandFired:
			checkIPCommandError(false, message);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(EventType event, AsyncEventMessage message) {
		// A failed stop, start or backend sync closes the screen, or when editing defers the close
		// to onEditComplete like onComplete does.
		Logger.debug(TAG, "onError", "event=" + event, null);
		switch (event) {
		case SequenceFinished:
			dialog.dismiss();
			break;
		case ActivityStop:
		case ActivityStart:
		case BackendSync:
			if (mIsInEditMode) {
				mHasActivityChanged = true;
				break;
			}
			finish();
			break;
		case CommandFired:
			checkIPCommandError(true, message);
			break;
		default:
			break;
		}
	}

	private void checkIPCommandError(boolean isError, AsyncEventMessage message) {
		// Only events with a response string under "key:BTResponseString" are handled; its JSON
		// "deviceId" names the device, and a parse error is only logged.
		if ((message.getInfo() != null) && message.getInfo().containsKey("key:BTResponseString")
				&& message.getInfo().get("key:BTResponseString") != null) {
			final String ipResponse = message.getInfo().get("key:BTResponseString").toString();
			String deviceId = "";
			try {
				JsonObject root = new JsonObject(ipResponse);
				if (root.has("deviceId") && root.optString("deviceId") != null) {
					deviceId = root.optString("deviceId");
				}
			} catch (JsonException e) {
				Logger.debug(TAG, "checkIPCommandError", e.getMessage());
			}
			// Error codes "403" or "401" open the IP pairing screen for the device and close this
			// one; "593" records a failure and may open the IP-to-IR screen; any other result
			// resets the device's failure counter.
			if ((message.getErrCode() != null)
					&& (message.getErrCode().equalsIgnoreCase("403")
					|| message.getErrCode().equalsIgnoreCase("401"))) {

				Intent intent = new Intent(this, IPPairingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deviceId", deviceId);
				startActivity(intent);
				finish();
			} else if ((message.getErrCode() != null)
					&& (message.getErrCode().equalsIgnoreCase("593"))) {

				mSession.getActiveHub().addIpCommandsFailedDevices(deviceId);
				if (mSession.getActiveHub().shouldShowIPToIRScreen(deviceId)) {
					showIPToIRScreen(deviceId);
				}

			} else {
				mSession.getActiveHub().resetFailedCmdsCounter(deviceId);
			}
		}
	}

	private void showIPToIRScreen(String deviceId) {
		// The IP-to-IR screen opens in activity mode for the given device.
		Intent intent = new Intent(this, IPToIRActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("activitymode", true);
		startActivity(intent);
	}

	private void updateZoneList() {
		// Zones live in the controls view, so nothing updates until the control section has been
		// built.
		if (mControlsView != null)
			mControlsView.updateZoneInfo();

	}

	/**
	 * Built in loadControls, so the progress methods need loadControls to have finished.
	 */
	ProgressDialog dialog;

	public void startProgressBarforSeq() {

		startProgressBar();

	}

	public void startProgressBar() {

		// Indeterminate, non-cancelable spinner that stays until the SequenceFinished event
		// dismisses it.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(ControlActivity.this.getString(R.string.startingsequence));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/** Shows the hint dialog after a short delay. */
	public void showHintDialog() {
		// A pending hint post is cancelled before the new one, so quick repeated calls show one
		// dialog 2000 ms after the last call.
		if (mHandler != null)
			mHandler.removeCallbacks(myRunnable);

		mHandler = new Handler();
		mHandler.postDelayed(myRunnable, 2000);
	}

	private void dismissWarningDialog() {
		// Cancels the non-fixed warning if it is open, for use when the hub's activity changes.
		if (harmonyDialog != null)
			if (harmonyDialog.isShowing())
				harmonyDialog.cancel();
	}

}
