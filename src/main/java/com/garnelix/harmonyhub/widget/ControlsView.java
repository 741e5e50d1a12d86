/*
 * Builds and drives a paged, horizontally swiped control surface for either the hub's current
 * activity or a single device, with isDeviceMode deciding where commands are looked up. The pages
 * are inflated into a host layout and added in a fixed order: D-pad, numeric keypad, speaker
 * now-playing, command dump pages built by the drag controller, and then optional zone and
 * speaker-group list pages. Callers must set the drag controller and attach the parent listener
 * before calling either inflateViewIn method, because initialisation uses both. Edit mode, set
 * through onEdit and onEditComplete, stops keypad presses from firing commands. Page changes and
 * speaker state are forwarded to the parent listener, which shows or hides the slider control.
 */
package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.analytics.SpeakerAnalytics;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.CommandComparator;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.sonos.SonosNowPlayingControlView;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.DeviceOrderedCommandsActivity;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.fragment.ControlDpadView;
import com.garnelix.harmonyhub.ui.fragment.IRequestListener;
import com.garnelix.harmonyhub.ui.model.SonosInfo;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.dragdrop.CommandCellAdapter;
import com.garnelix.harmonyhub.widget.dragdrop.CommandLayout;
import com.garnelix.harmonyhub.widget.dragdrop.DragController;
import com.garnelix.harmonyhub.widget.dragdrop.DragLayer;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.SonosSpeakersListView;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.ZonesControlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The visible pages are inflated into the host layout passed to initControlCommands, not into this
 * view; this view supplies context and resources and coordinates the pages.
 */
public class ControlsView extends View implements PagedHorizontalScrollView.PageChangeObserver, IChangeObserver {
	/**
	 * Static, so the value is shared by every instance, and it is written only when a D-pad page
	 * exists; otherwise it keeps whatever an earlier instance stored.
	 */
	public static int DPAD_COMMAND_PGNO = 0;
	public static int NUM_COMMAND_PGNO = 0;
	public static final int VIEW_DPAD = 0;
	public static final int VIEW_NUMPAD = 1;
	public static final int MAX_DUMPSCREEN = 5;
	/**
	 * Count of fixed pages that come before the first dump page. For example, D-pad, numeric and
	 * now-playing pages together give 3.
	 */
	public int VIEW_DUMPSCREEN_STARTPG = 0;
	public static final int ADD_COMMAND_REQUEST = 150;
	public boolean isDPADAvailable = false;
	private Context mContext;
	/**
	 * mControlActivity supplies the window, display metrics and host layouts; mParentActivity is
	 * set by attachToActivity and is used during inflation, so it must be attached first.
	 */
	private Activity mControlActivity;
	IRequestListener mParentActivity;
	
	/** store the list of commands */
	private Collection<String> mCmdIDList;
	/**
	 * Rebuilt on every getDPadControls call rather than cached.
	 */
	private ArrayList<String> mArrDefDPadControls;
	/**
	 * screenWidth is the smaller display side, so page widths stay at portrait width even in
	 * landscape.
	 */
	private int screenHeight, screenWidth;
	/**
	 * Stays 0 until the first global layout in device mode; activity mode never sets it.
	 */
	private int mControlViewHeight;
	
	/** Handler to capture the touch events during drag */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		// On ACTION_DOWN the touched view must be a CommandLayout, or the cast throws. Its command
		// is handed to the drag controller, and the result of startDrag decides whether the event
		// is consumed.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CommandLayout _object = (CommandLayout) v;
				mDragController.setCommand(_object.getCommand());
				return mDragController.startDrag(_object);
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mDragController.cancelDrag();
				break;
			default:
				break;
			}
			// Returning false for release and other actions leaves the event to the view's own
			// handling.
			return false;
		}
	};

	/** The set of pages to swipe */
	private PagedHorizontalScrollView mCommandScrollView;

	/** NowPlaying frame */
	private RelativeLayout sonosInfoView;

	protected DragController mDragController; // Object that sends out drag-drop
												// events while a view is being
												// moved.
	protected DragLayer mDragLayer; // The ViewGroup that supports drag-drop.
	private PrimaryControlView mPrimaryControlView;

	/**
	 * Toggled only by onEdit and onEditComplete; while true, keypad touches are ignored here.
	 */
	private boolean mInEditMode;
	private boolean isDeviceMode = false;
	/**
	 * mDevice is set only in device mode. mDeviceGroupID comes from addSonosGroupControl(String)
	 * and is passed on when speaker list data is fetched.
	 */
	private IHEDevice mDevice;
	private String mDeviceGroupID;

	/** Fragment holding the Dpad controls and its commands */
	private ControlDpadView mDpadFrag = null;
	private ViewGroup mNumericButtonsView;
	/**
	 * Created lazily by addZoneControl and set back to null when the zone page is removed; null
	 * means that page is not shown.
	 */
	private transient ZonesControlView mZonesControlView = null;
	private transient SonosSpeakersListView mSonosSpeakersListView = null;

	/**
	 * Height computed in initControlCommands; see the worked example there.
	 */
	private int dumpcommandHeight = 0;
	/**
	 * Captured from the hub in inflateViewInActivityMode; it stays null in device mode, so
	 * activity-mode lookups must not run then.
	 */
	IHarmonyActivity mCurrentHarmonyActivity;
	IHub mHub;
	
	private SonosNowPlayingControlView mSonosNowPlayingControlView = null;

	/**
	 * The context argument is not stored; the activity is used as the context. The activity's
	 * application context must be a Session, which supplies the active hub.
	 */
	public ControlsView(Context context, Activity activity) {
		super(activity);
		mContext = (Context) activity;
		mControlActivity = activity;
		mHub = ((Session) activity.getApplicationContext())
				.getActiveHub();
	}

	/**
	 * Maps twelve keypad buttons to commands. Digits 0 to 9 use entries 1 to 10 of the numeric
	 * resource array, so that array needs at least 11 entries, and entry 0 is not used here. Each
	 * button's parent is made screenWidth/3 wide and the button screenWidth/5 high; for a width of
	 * 1080 that is 360 by 216. Returns true if at least one button resolved to a command.
	 */
	private boolean addNumericButtonHandlers() {

		List<String> numericCommands = Arrays.asList(mContext.getResources()
				.getStringArray(R.array.DEFAULT_CMD_Numeric));

		final KeycodeMapping arrNumericCommandList[] = {
				new KeycodeMapping(R.id.CTRL_NumEnter, getEnterCommandID()),
				new KeycodeMapping(R.id.CTRL_Num0, getCommandFromID(numericCommands.get(1))),
				new KeycodeMapping(R.id.CTRL_Num1Txt1, getCommandFromID(numericCommands.get(2))),
				new KeycodeMapping(R.id.CTRL_Num2Txt1, getCommandFromID(numericCommands.get(3))),
				new KeycodeMapping(R.id.CTRL_Num3Txt1, getCommandFromID(numericCommands.get(4))),
				new KeycodeMapping(R.id.CTRL_Num4Txt1, getCommandFromID(numericCommands.get(5))),
				new KeycodeMapping(R.id.CTRL_Num5Txt1, getCommandFromID(numericCommands.get(6))),
				new KeycodeMapping(R.id.CTRL_Num6Txt1, getCommandFromID(numericCommands.get(7))),
				new KeycodeMapping(R.id.CTRL_Num7Txt1, getCommandFromID(numericCommands.get(8))),
				new KeycodeMapping(R.id.CTRL_Num8Txt1, getCommandFromID(numericCommands.get(9))),
				new KeycodeMapping(R.id.CTRL_Num9Txt1, getCommandFromID(numericCommands.get(10))),
				new KeycodeMapping(R.id.CTRL_NumStar, getStarCommandID()) };

		boolean isNumericButtonsPresent = false;
		for (final KeycodeMapping mapping : arrNumericCommandList) {
			final ImageButton button = (ImageButton) mNumericButtonsView
					.findViewById(mapping.mButtonID);
			((View) button.getParent())
					.getLayoutParams().width = screenWidth / 3;
			mNumericButtonsView.findViewById(mapping.mButtonID)
					.getLayoutParams().height = screenWidth / 5;
			// With no matching command the button is dimmed to alpha 50 and disabled, and it gets
			// no touch handler.
			if (mapping.mCommand == null) {
				button.setEnabled(false);
				ViewUtil.setImageViewAlpha(button, 50);
			} else {
				button.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// In edit mode the touch is left to the editing and drag handling.
						if (mInEditMode)
							return false;
						switch (event.getAction()) {
						// Fires the press state, then starts repeat-on-hold for the same button
						// and command.
						case MotionEvent.ACTION_DOWN:
							mHub.fireCommand((Command) mapping.mCommand,
									ICommand.CommandState.Press);
							ActionHoldButton.getInstance(button,
									mapping.mCommand, mHub).start();
							break;

						// Cancel and up are handled alike: an analytics event is logged, hold
						// repeat stops, and then the release is sent. The activity_type parameter
						// is added only while the hub has a current activity.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							HashMap<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put(
									"account_id", mHub
											.getHubInfo().getAccountId());
							if (mHub.getCurrentActivity() != null) {
								paramsMap
										.put("activity_type",
												mHub.getConfigManager()
														.getActivityFromId(
																mHub.getCurrentActivity()
																		.getId())
														.getType().toString());
							}
							paramsMap.put("button_pressed",
									mapping.mCommand.getID());
							AnalyticsManager.genericLogEvent(getResources()
									.getString(R.string.FLURRY_NUM_USED),
									paramsMap);
							ActionHoldButton.getInstance(button,
									mapping.mCommand, mHub).stop();
							mHub.fireReleaseCommand(mapping.mCommand);
							break;
						}
						// Returning false lets the button still run its own touch handling, such
						// as its pressed state.
						return false;
					}
				});
				isNumericButtonsPresent = true;
			}
		}
		return isNumericButtonsPresent;
	}

	/**
	 * Tries each candidate ID from the resource array in order and returns the first one that
	 * resolves. Null disables the Enter button.
	 */
	private ICommand getEnterCommandID() {
		String[] enterKeys = getResources().getStringArray(
				R.array.CTRL_NumpadNumE_Types);
		for (String key : enterKeys) {
			ICommand comm = getCommandFromID(key);
			if (comm != null)
				return comm;
		}
		return null;
	}

	/**
	 * Same first-match search as getEnterCommandID, using the special-key array for the star
	 * button.
	 */
	private ICommand getStarCommandID() {
		String[] enterKeys = getResources().getStringArray(
				R.array.CTRL_NumpadNumSpl_Types);
		for (String key : enterKeys) {
			ICommand comm = getCommandFromID(key);
			if (comm != null)
				return comm;
		}
		return null;
	}

	/**
	 * Returns null unless the current activity is a HarmonyActivity marked multi-zone. In device
	 * mode the activity field is null, so the result is null.
	 */
	private List<ZoneInfo> getZoneInfoList() {

		List<ZoneInfo> zoneInfoList = null;
		if (mCurrentHarmonyActivity instanceof HarmonyActivity) {
			HarmonyActivity activity = (HarmonyActivity) mCurrentHarmonyActivity;
			if (activity.isMultiZone()) {
				zoneInfoList = activity.getZoneInfoList();
			}
		}
		return zoneInfoList;
	}

	/**
	 * dumpcommandHeight is the screen height minus bar dimensions, capped at screenWidth. For
	 * example: height 1920 and width 1080, D-pad and nav dimensions of 300, title bar of 150 (450
	 * in total) and a window title height of 200 give 1920-450-200=1270, then min(1270,1080)=1080.
	 */
	private void initControlCommands(ViewGroup activityGroup) {

		// set the height of dump screens.
		DisplayMetrics m = new DisplayMetrics();
		mControlActivity.getWindowManager().getDefaultDisplay().getMetrics(m);
		screenHeight = m.heightPixels;
		screenWidth = Math.min(m.widthPixels, screenHeight);
		int heights = screenHeight;
		int heightOfDpadNav = mContext.getResources().getDimensionPixelSize(
				R.dimen.CTRL_NumPadBtnWidth)
				+ mContext.getResources().getDimensionPixelSize(
						R.dimen.CTRL_NavBtnHeight);
		int spaceForTitleBar = mContext.getResources().getDimensionPixelSize(
				R.dimen.TITLE_NewBarHeight) + heightOfDpadNav;
		int heightAvailableForDumpcommands = heights - spaceForTitleBar
				- getTitleBarHeight();
		dumpcommandHeight = Math.min(heightAvailableForDumpcommands,
				screenWidth);

		// Must be loaded before getDPadControls, and before checkForWiiACommand, which both read
		// it.
		mCmdIDList = getCommandList();
		ViewGroup controllerView = ((ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.control_custom_commands, activityGroup));
		mCommandScrollView = ((PagedHorizontalScrollView) controllerView
				.findViewById(R.id.WatchGTVCommandScrollView));
		mCommandScrollView.setPageParentViewGroup(activityGroup);

		mCommandScrollView.setPageMode(true);

		// Needs mDragController set and the scroll view already found, since both are handed to
		// the drag controller here and this view is registered for page changes.
		initDragging();
		ViewGroup frameLayoutPadView = ((ViewGroup) mCommandScrollView
				.findViewById(R.id.FrameNumericButtons));

		// Inflated inside the scroll view's numeric frame, so the keypad handlers below can look
		// up its buttons.
		mNumericButtonsView = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.control_numerics, frameLayoutPadView);
		boolean isNumericButtonsPresent = addNumericButtonHandlers();

		this.mDpadFrag = new ControlDpadView(mContext, this);
		mDpadFrag.setControlList(getDPadControls());
		mDpadFrag.setDragController(mDragController);
		isDPADAvailable = mDpadFrag.initDpadView(screenWidth,
				controllerView);

		PageIndicator pageIndicator = (PageIndicator) controllerView
				.findViewById(R.id.PageIndicator);

		pageIndicator.setPagesIconLayout(R.layout.page_pages);
		if (frameLayoutPadView != null) {
			frameLayoutPadView.getLayoutParams().width = screenWidth;
			frameLayoutPadView.requestLayout();
		}
		this.mCommandScrollView.setPageIndicator(pageIndicator);
		// Reset and then incremented once for each fixed page actually added, so the dump pages
		// start right after them.
		VIEW_DUMPSCREEN_STARTPG = 0;
		if (isDPADAvailable) {
			VIEW_DUMPSCREEN_STARTPG++;
			mCommandScrollView.addPage(screenWidth, mDpadFrag);
		} else
			mDpadFrag.setVisibility(View.GONE);

		if (isNumericButtonsPresent) {
			VIEW_DUMPSCREEN_STARTPG++;
			mCommandScrollView.addPage(screenWidth, mNumericButtonsView);
		} else
			mNumericButtonsView.setVisibility(View.GONE);
		// Stored as a negative offset from the first command page. For example, with both the
		// D-pad and numeric pages present it is -2. The speaker page is not
		// counted, so it never reaches -3, the page number that marks a slider command when saved.
		if (isDPADAvailable)
			DPAD_COMMAND_PGNO = -VIEW_DUMPSCREEN_STARTPG;
		CustomizationDao.setDPadPageNumber(isDPADAvailable, DPAD_COMMAND_PGNO);
		// D-pad commands are initialised only when the D-pad page exists.
		if (isDPADAvailable)
			mDpadFrag.initDpadCommands(screenWidth);
		sonosInfoView = (RelativeLayout) mCommandScrollView
				.findViewById(R.id.sonosinfoview);
		sonosInfoView.getLayoutParams().width = screenWidth;
		// Returns true only when speakers take part; only then is the now-playing frame added as a
		// page.
		boolean bVisibility = enableMetaInfoView();
		if (bVisibility) {
			mCommandScrollView.addPage(screenWidth, sonosInfoView);
			VIEW_DUMPSCREEN_STARTPG++;
		}

		createDumpPage();
		addZoneControl();
		// The initial page is 0 when speakers take part. Otherwise it is the first dump page if
		// any exist, else 0. For example, with a start page of 2, a page count of 5 gives page 2
		// and a count of 2 gives 0.
		int pageno = mParentActivity.checkSpeakerParticipation() ? 0
				: (mCommandScrollView.getPageCount() > VIEW_DUMPSCREEN_STARTPG ? VIEW_DUMPSCREEN_STARTPG
						: 0);
		mCommandScrollView.setPage(pageno);
		mCommandScrollView.setHorizontalScrollBarEnabled(true);
		postSonosDeviceEvent();
	}

	private void initDragging() {
		mDragController.setParams(this, mCommandScrollView);
		mCommandScrollView.addPageChangeObserver(this);
	}

	/**
	 * True only inside a ControlActivity that is not in edit mode and whose current activity has
	 * more than one zone.
	 */
	private boolean isNeedZoneControl() {
		if (mContext instanceof ControlActivity) {
			ControlActivity ctrlActivity = (ControlActivity) mContext;
			if (ctrlActivity.isEditMode())
				return false;
			List<ZoneInfo> zoneInfoList = getZoneInfoList();
			return (zoneInfoList != null && zoneInfoList.size() > 1);
		}
		return false;
	}

	/**
	 * Posts the analytics event only in device mode, with a device set and speakers taking part.
	 */
	private void postSonosDeviceEvent() {
		if (mDevice == null || !mParentActivity.checkSpeakerParticipation()
				|| !isDeviceMode)
			return;
		SpeakerAnalytics.postDeviceEvent(mDevice);

	}

	/**
	 * Can be called again to bring the zone page in line with current state: it adds the page once
	 * while needed and removes both the page and the child view when no longer needed.
	 */
	public void addZoneControl() {
		if (isNeedZoneControl()) {
			if (this.mZonesControlView == null) {
				ViewGroup _rl = (ViewGroup) mCommandScrollView
						.findViewById(R.id.CommandTab2);
				LinearLayout.LayoutParams metaDataLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.mZonesControlView = new ZonesControlView(getContext());
				mZonesControlView.setLayoutParams(metaDataLayout);
				updateZoneInfo();
				mZonesControlView.getLayoutParams().width = screenWidth;
				mZonesControlView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				_rl.addView(mZonesControlView, _rl.getChildCount(),
						metaDataLayout);
				mCommandScrollView.addPage(screenWidth, mZonesControlView);
			}
		} else {
			if (this.mZonesControlView == null)
				return;
			mCommandScrollView.removePage(mZonesControlView);
			ViewGroup _rl = (ViewGroup) mCommandScrollView
					.findViewById(R.id.CommandTab2);
			_rl.removeView(mZonesControlView);
			this.mZonesControlView = null;
		}
	}

	@Override
	public void attachToActivity(IRequestListener activity) {
		mParentActivity = activity;
	}

	/**
	 * Valid only after inflation, since mCmdIDList is filled in initControlCommands.
	 */
	public boolean checkForWiiACommand() {
		if (mCmdIDList.contains("WiiA"))
			return true;
		return false;
	}

	/**
	 * In device mode, commands already on the D-pad or keypad pages are removed from the
	 * customizable buttons so they are not repeated. The rest are sorted with a comparator given
	 * those same commands, and the drag controller lays them out. Activity mode hands the whole
	 * activity to the drag controller. Returns the drag controller's result.
	 */
	public int createDumpPage() {
		int pgno = 0;
		if (isDeviceMode) {
			Commands customButtons = CustomizationDao.getCustomizableButtons(
					mContext.getApplicationContext(), mDevice);
			ArrayList<Command> comm = new ArrayList<Command>();
			Collection<String> dpad = getDPadControls();
			for (String key : dpad) {
				Command c = (Command) getCommandFromID(key);
				if (c != null)
					comm.add(c);
			}
			List<String> list = Arrays.asList(mContext.getResources()
					.getStringArray(R.array.DEFAULT_CMD_Numeric));
			for (String key : list) {
				Command c = (Command) getCommandFromID(key);
				if (c != null)
					comm.add(c);
			}
			for (Command c : comm) {
				if (customButtons.contains(c))
					customButtons.remove(c);
			}
			CommandComparator comparatr = new CommandComparator();
			comparatr.setTransportCommands(comm);
			Collections.sort(customButtons, comparatr);
			pgno = mDragController.createDumpPagesforDeviceMode(screenWidth,
					customButtons);
		} else {
			pgno = mDragController.createDumpPages(
					mParentActivity.getCurrentActivity(), screenWidth);
		}
		return pgno;
	}

	/**
	 * Builds the now-playing view only when the frame is still empty. Each call re-initialises it
	 * with the current speaker ID, updates the slider for the current page and posts a relayout.
	 * Returns false without changes when speakers do not take part.
	 */
	public boolean enableMetaInfoView() {

		if (mParentActivity.checkSpeakerParticipation()) {
			if (sonosInfoView != null && sonosInfoView.getChildCount() == 0) {
				String device_id = getSonosDeviceId();
				sonosInfoView.removeAllViews();
				sonosInfoView.setVisibility(View.VISIBLE);
				mSonosNowPlayingControlView = new SonosNowPlayingControlView(
						mContext, mHub, mParentActivity.getCurrentActivity(),
						isDeviceMode(), mDevice, device_id);
				RelativeLayout.LayoutParams metaDataLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				mSonosNowPlayingControlView.setLayoutParams(metaDataLayout);
				sonosInfoView.addView(mSonosNowPlayingControlView);
			}

			mSonosNowPlayingControlView
					.initNowPlayingView(getSonosDeviceId());
			showSliderControl(mCommandScrollView.getCurrentPage());
			// Posting defers the relayout to the scroll view's message queue, after the current
			// pass, so the newly added content gets measured.
			mCommandScrollView.post(new Runnable() {
				@Override
				public void run() {
					mCommandScrollView.requestLayout();
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Device mode looks up the device, otherwise the current activity; the matching field must
	 * already be set.
	 */
	public ICommand getCommandFromID(String id) {
		if (isDeviceMode)
			return mDevice.getCommandFromId(id);
		else
			return mCurrentHarmonyActivity.getCommandFromId(id);
	}

	/**
	 * Device mode builds a fresh ID list from the device's commands; activity mode returns the
	 * activity's own list.
	 */
	public Collection<String> getCommandList() {
		if (isDeviceMode) {
			Collection<String> commands = new ArrayList<String>();
			for (ICommand comm : mDevice.getCommands())
				commands.add(comm.getID());
			return commands;
		} else
			return mCurrentHarmonyActivity.getCommandIdList();
	}

	public PagedHorizontalScrollView getCommandScrollView() {
		return this.mCommandScrollView;
	}
	public int getControlViewHeight() {
		return mControlViewHeight;
	}

	/**
	 * Keeps the default D-pad IDs that exist in mCmdIDList, in resource order. For example,
	 * defaults [Up, Down, Select] with only Up and Select available give [Up, Select].
	 */
	public ArrayList<String> getDPadControls() {
		mArrDefDPadControls = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.DEFAULT_CMD_DPad)));
		mArrDefDPadControls.retainAll(mCmdIDList);
		return mArrDefDPadControls;
	}

	public ControlDpadView getDPadView() {
		return mDpadFrag;
	}

	public DragController getDragController() {
		return mDragController;
	}

	/**
	 * Returns the instance of drag layer.
	 * 
	 * @return The DragLayer instance.
	 */
	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public int getDumpControlHeight() {
		return this.dumpcommandHeight;
	}

	/**
	 * Always reports this fixed resource ID, whatever setId was given.
	 */
	@Override
	public int getId() {
		return R.id.CommandTab;
	}

	public OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}

	public IRequestListener getParentActivity() {
		return mParentActivity;
	}

	public PrimaryControlView getPrimaryControlView() {
		return mPrimaryControlView;
	}

	/**
	 * In device mode this is the device's own ID; otherwise it is the coordinator from the current
	 * activity group.
	 */
	public String getSonosDeviceId() {
		return ((isDeviceMode) ? mDevice.getId() : SonosManager.getInstance()
				.getCoordInActivityGroup());
	}

	/*
	 * Get the status bar height
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} else {
			Rect rectangle = new Rect();
			Window window = mControlActivity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			result = rectangle.top;
		}
		return result;
	}

	/*
	 * Get the Title bar height for Control page.
	 */
	public int getTitleBarHeight() {
		// Adds the status bar height, the content view's top offset and the platform navigation
		// bar height when that dimension exists. For example, 63+0+126=189.
		int viewTop = mControlActivity.getWindow()
				.findViewById(android.R.id.content).getTop();
		Resources res = mContext.getResources();
		int softMenuHeight = 0;
		int softMenuBarHeightId = res.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (softMenuBarHeightId>0)
			softMenuHeight = res.getDimensionPixelSize(softMenuBarHeightId);
		return getStatusBarHeight() + viewTop + softMenuHeight;
	}

	public ZoneInfoPresenter getZoneInfoPresenter() {
		if (mZonesControlView == null)
			return null;
		else
			return mZonesControlView.getZoneInfoPresenter();
	}

	/**
	 * The current activity must be captured before initialisation, because the command lookups
	 * there depend on it.
	 */
	public void inflateViewInActivityMode() {
		ViewGroup viewGroup = (ViewGroup) mControlActivity
				.findViewById(R.id.CTRL_CustomLayout);
		mCurrentHarmonyActivity = mHub.getCurrentActivity();
		initControlCommands(viewGroup);
	}

	/**
	 * The mode flag and device must be set before initControlCommands runs. The layout listener
	 * records the host height on the first layout pass and then removes itself, so it runs only
	 * once.
	 */
	public void inflateViewInDeviceMode(IHEDevice device) {
		final ViewGroup controlGrp = (ViewGroup) mControlActivity
				.findViewById(R.id.CTRL_CustomLayout);
		isDeviceMode = true;
		this.mDevice = device;
		controlGrp.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mControlViewHeight = controlGrp.getHeight();
						controlGrp.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
		initControlCommands(controlGrp);
	}

	public boolean isDeviceMode() {
		return this.isDeviceMode;
	}

	/*
	 * check if Sonos groups going to be controlled
	 * 
	 * @param none
	 * 
	 * @return boolean. true if should include the handlers
	 */
	public boolean isNeedSonosGroupControl() {
		// Only ControlActivity and DeviceOrderedCommandsActivity qualify, and a ControlActivity in
		// edit mode never does. It is then true when at least one speaker group exists.
		if (mContext instanceof ControlActivity
				|| mContext instanceof DeviceOrderedCommandsActivity) {
			if (mContext instanceof ControlActivity) {
				ControlActivity ctrlActivity = (ControlActivity) mContext;
				if (ctrlActivity.isEditMode())
					return false;
			}
			return SonosManager.getInstance().getMetaDataHandler()
					.getSpeakerGroupSize() > 0;
		}
		return false;
	}

	/**
	 * Posted so it runs after pending layout work; it scrolls to the origin and then sets the page
	 * index to 0.
	 */
	public void moveToFirstPage() {

		if (this.mCommandScrollView == null)
			return;
		this.mCommandScrollView.post(new Runnable() {

			@Override
			public void run() {
				mCommandScrollView.smoothScrollTo(0, 0);
				mCommandScrollView.setPage(0);

			}
		});
	}

	/**
	 * Re-applies the current page index to the scroll view; does nothing before inflation.
	 */
	public void moveToPage() {

		if (this.mCommandScrollView == null)
			return;

		mCommandScrollView.setPage(mCommandScrollView.getCurrentPage());
	}

	@Override
	public void onEdit() {
		mInEditMode = true;
	}

	@Override
	public void onEditComplete() {
		mInEditMode = false;
	}

	/**
	 * Updates the slider only in activity mode with speakers taking part, and not while a drag is
	 * moving pages.
	 */
	@Override
	public void onPageChange(int pageFrom, int pageTo, View view) {
		Logger.debug("ControlsView", "onPageChange", "pageFrom=" + pageFrom + " pageTo= "
				+ pageTo);
		if (!isDeviceMode
				&& mParentActivity.checkSpeakerParticipation()
				&& !mDragController.isDragging())
			showSliderControl(pageTo);
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	/**
	 * Sets the drag layer controlled by the panel view.
	 * 
	 * @param layer
	 *            The DragLayer to set.
	 */
	public void setDragLayer(DragLayer layer) {
		this.mDragLayer = layer;
	}

	/*
	 * method to set the group Volume progress
	 * 
	 * @param progress
	 */
	public void setGroupVolumeProgress(int progress) {
		// Requires the now-playing view, which exists only after enableMetaInfoView has built it.
		mSonosNowPlayingControlView.setGroupVolumeProgress(progress);
	}

	/*
	 * set the page to Integer
	 */
	public void setPage(Integer page) {
		// A null page is ignored.
		if (page != null)
			mCommandScrollView.setPage(page);
	}

	public void setPrimaryControlView(PrimaryControlView view) {
		mPrimaryControlView = view;
	}

	/**
	 * Pages 0 and 2 hide the slider and page 1 shows it. Any other page leaves the last state; for
	 * example, moving to page 5 after page 1 keeps the slider shown.
	 */
	public void showSliderControl(int pageno) {
		switch (pageno) {
		case 0:
		case 2:
			mParentActivity.showSliderControl(false);
			break;
		case 1:
			mParentActivity.showSliderControl(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void unRegister() {

	}

	/**
	 * Asks every grid whose adapter is a CommandCellAdapter to refresh its cells. It does nothing
	 * until a drag layer exists.
	 */
	public void updateSonosControlsButton() {

		if (mDragController == null || mDragController.getDragLayer() == null)
			return;
		for (GridView view : mDragController.getDragLayer().getGridViews()) {
			ListAdapter adapter = view.getAdapter();
			if (adapter instanceof CommandCellAdapter) {
				CommandCellAdapter cellAdapter = (CommandCellAdapter) adapter;
				cellAdapter.notifyDataChanged();
			}
		}
	}

	/**
	 * Grid controls are refreshed even when no speaker list page exists. The list data is
	 * requested with the device ID when a device is set, the mode and the stored group ID.
	 */
	public void updateSonosInfo() {
		if (mDragController != null)
			mDragController.updateGridControls();
		if (mSonosSpeakersListView == null)
			return;
		List<SonosInfo> updatedList = SonosManager.getInstance()
				.getUISonosListInfo((mDevice != null) ? mDevice.getId() : null,
						isDeviceMode, mDeviceGroupID);
		mSonosSpeakersListView.setSonosDataInListView(updatedList, mHub,
				!isDeviceMode);
	}

	/**
	 * Grid controls are refreshed first; the zone list is refilled only while the zone page
	 * exists.
	 */
	public void updateZoneInfo() {
		if (mDragController != null)
			mDragController.updateGridControls();
		if (mZonesControlView == null)
			return;
		List<ZoneInfo> updatedList = getZoneInfoList();
		mZonesControlView.setZoneDataInListView(updatedList, mHub);
	}

	/**
	 * Stores the group ID used later by updateSonosInfo, then runs the general update.
	 */
	public void addSonosGroupControl(String id) {
		this.mDeviceGroupID = id;
		addSonosGroupControl();
	}

	/**
	 * Exits early when speakers do not take part, when the speaker has no metadata or when the
	 * metadata does not support groups. Otherwise it adds or removes the speaker-list page in the
	 * same way as addZoneControl, and finally refreshes the now-playing view.
	 */
	public void addSonosGroupControl() {
		if (!mParentActivity.checkSpeakerParticipation())
			return;
		updateSonosControlsButton();
		MetaData md = SonosManager.getInstance().getMetaDataHandler()
				.getMetaData(getSonosDeviceId());
		if (md == null)
			return;
		if (!(SonosManager.isSpeakerGroupSupport(md)))
			return;
		boolean bNeed = isNeedSonosGroupControl();
		ViewGroup _rlMetaDataGroup = (ViewGroup) mCommandScrollView
				.findViewById(R.id.CommandTab2);
		if (bNeed) {
			if (this.mSonosSpeakersListView == null) {
				LinearLayout.LayoutParams metaDataLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				this.mSonosSpeakersListView = new SonosSpeakersListView(
						getContext());
				mSonosSpeakersListView.setLayoutParams(metaDataLayout);

				mSonosSpeakersListView.getLayoutParams().width = screenWidth;
				mSonosSpeakersListView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				_rlMetaDataGroup.addView(mSonosSpeakersListView,
						_rlMetaDataGroup.getChildCount(), metaDataLayout);
				mCommandScrollView.addPage(screenWidth, mSonosSpeakersListView);
			}
			updateSonosInfo();
		} else {
			if (this.mSonosSpeakersListView == null)
				return;
			mCommandScrollView.removePage(mSonosSpeakersListView);
			_rlMetaDataGroup.removeView(mSonosSpeakersListView);
			this.mSonosSpeakersListView = null;
		}
		enableMetaInfoView();

	}

}
