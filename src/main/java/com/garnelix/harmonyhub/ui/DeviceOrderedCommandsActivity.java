/*
 * Shows the control screen for one device, picked by the device id passed in the launching Intent,
 * with a Control tab and, for speakers that support grouping, a Favorites tab. Button presses come
 * back through getCommand, which can send a held volume command to the speaker group's coordinator
 * or drop it and resync the on-screen volume instead. SDK callbacks drive the rest: CommandFired
 * results may send the user to pairing or IP-to-IR screens, and GetMetaData results can switch
 * mSelectedDevice to the group coordinator and refresh the group controls. The activity finishes
 * itself when the hub, the device or its speaker group can no longer be found.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IChangeObserver;
import com.garnelix.harmonyhub.ui.fragment.ControlFavoriteView;
import com.garnelix.harmonyhub.ui.fragment.IRequestListener;
import com.garnelix.harmonyhub.widget.ControlsView;
import com.garnelix.harmonyhub.widget.TabSelectionView;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.dragdrop.DragController;
import com.garnelix.harmonyhub.widget.dragdrop.DragLayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

@SuppressWarnings("ucd")
public class DeviceOrderedCommandsActivity extends BaseActivity implements View.OnClickListener, IRequestListener {

	private static final String						TAG					= DeviceOrderedCommandsActivity.class.getSimpleName();

	/**
	 * Section ids passed to setVisibleSection; SECTION_CONTROL_NOW_PLAY_VIEW falls through into
	 * SECTION_CONTROL after turning to page 0, and SECTION_GESTURE changes the highlights but
	 * shows no view.
	 */
	public static final int							SECTION_CONTROL						= 2;
	public static final int							SECTION_DPAD						= 3;
	public static final int							SECTION_CONTROL_NOW_PLAY_VIEW		= 5;
	private static final int						SECTION_GESTURE						= 0;
	private static final int						SECTION_FAVORITE					= 1;

	/**
	 * Group id from the device's metadata, set in onCreate only when metadata is already cached
	 * and reports a Sonos device; while it stays null or empty, updateSubTitleForSonosGroup never
	 * finishes the activity.
	 */
	private String									deviceGroupName;
	/**
	 * Starts as the device from the Intent; a GetMetaData callback may replace it with the
	 * coordinator of its speaker group.
	 */
	IHEDevice										mSelectedDevice;

	// Various UI fields
	private TabSelectionView						mGestureBtn							= null;
	private TabSelectionView						mControlBtn							= null;
	private TabSelectionView						mFavoriteBtn						= null;
	private TabSelectionView						mKeyboardBtn;

	private ControlsView 							mControlsView;
	private ControlFavoriteView						mFavFrag							= null;

	private LinearLayout							mCustomLayout						= null;
	private RelativeLayout							mSliderLayout						= null;

	private DragController							mDragController;

	private DragLayer								mDragLayer;

	/**
	 * Id of the view shown for the current section, hidden on the next section change; -1 means
	 * nothing has been shown yet.
	 */
	private int										mCurrentViewId						= -1;
	private HarmonyDialog							sonosdialog;

	private TitleBar								mTitleBar							= null;
	/**
	 * Starts at -1 so the first setVisibleSection call is never skipped by its same-section check.
	 */
	private int                                     mCurrSection = -1;


	/**
	 * Created on first add; a copy-on-write list, so observers can be added or removed while
	 * others iterate it.
	 */
	private List<IChangeObserver>					mChangeObserver = null;
	
    /**
     * Check if there are still sonos speakers in the coordinator list
     * if there are none, then close activity
     */
    private void refreshSonosList(){
		// Posts the refresh to the UI thread because it touches views; the group check at the end
		// may finish the activity once the group has disappeared.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setDeviceName();
				if(mControlsView != null){
					mControlsView.addSonosGroupControl(deviceGroupName);
				}
				/*if there is no such device group then close activity*/
				updateSubTitleForSonosGroup();
				
			}
		});
    }
    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage st) {
		// CommandFired results go through the IP error handling, GetMetaData refreshes the speaker
		// group, and IPFavorites reloads favorites; every event is then passed on to BaseActivity.
		switch (event) {
		case CommandFired:
			checkIPCommandError(false, st);
			break;
		case GetMetaData:
      Logger.debug("Session", "onComplete", "GetMetaData", null);
			// Runs before the coordinator lookup below, so the error check uses the id of the
			// device shown when the metadata arrived.
			checkSpeakerConnectionError(st, mSelectedDevice.getId());
			//update sonos Group List
			List<MetaDataHandler.SonosRequestData> sonosList =  SonosManager.getInstance().getSonosGroupByGroupID(deviceGroupName);
			// A null list means the group is unknown, so the current device is kept; when a
			// coordinator id resolves to a device on the hub, later commands and titles use that
			// coordinator.
			if(sonosList != null){
				String coordinator = SonosManager.getInstance().getCoordinatorInGroup(sonosList);
				IHEDevice coordinatorDevice = mHub.getConfigManager().getHEDeviceFromId(coordinator);
				if(coordinatorDevice != null)
					mSelectedDevice = coordinatorDevice;
			}
			refreshSonosList();
			break;
		case IPFavorites:
			// Reloads only while the Favorites tab is showing; reaching SECTION_FAVORITE always
			// creates mFavFrag first, so it is non-null here.
			if(mCurrSection == SECTION_FAVORITE)
				mFavFrag.initDeviceFav(mSelectedDevice.getId());
			break;
		default:
			break;
		}
		super.onComplete(event, st);
	}
    /**
     * Check if the coordinator exists on hub if not then go away
     */
    private void updateSubTitleForSonosGroup(){
    	// With no group name there is nothing to check; otherwise a group missing from
    	// SonosManager ends the activity.
    	if(!TextUtils.isEmpty(deviceGroupName)){
    		List<MetaDataHandler.SonosRequestData> sonosList = SonosManager.getInstance().getSonosGroupByGroupID(deviceGroupName);
    		if(sonosList == null){
    			finish();
    		}
    	}
    }
    /**
     * Gets the title bar associated with the given activity.
     * 
     * @return The title bar.
     */
    @Override
    public TitleBar getTitleBar()
    {
    	// Runs the fill-parent title bar setup on every call, so each caller of getTitleBar
    	// repeats it.
    	setCustomTitleBarFillParent();
        return (TitleBar)findViewById(R.id.title_bar);
    }
    
	private void setDeviceName(){

			// Asks the metadata handler for the device's metadata and rewrites the title bar text
			// from the device; uses mTitleBar, which setTitleText assigns in onCreate.
			if (mSelectedDevice != null && mHub!=null) {
				MetaDataHandler mMetaDataHandler = SonosManager.getInstance().getMetaDataHandler();
				mMetaDataHandler.getMetaData(mSelectedDevice.getId());
				SonosManager.getInstance().updateTitleBarText(mSelectedDevice,mTitleBar.getTitleTextview(),mTitleBar.getLeftView());
			}
	}
    
    @Override
	public ICommand getCommand(String commandName, boolean holdEvent)
	{
		// Builds the command through BaseActivity, then reads its target device id; when the id
		// can't be read or the command isn't a Command, it goes out unchanged.
		ICommand	command		= super.getCommand(commandName, holdEvent);
		String		deviceId	= null;
		try
		{
			if (command instanceof Command)
				deviceId = (((Command) command).getCommandDevice());
		}
		catch (JsonException e)
		{
			e.printStackTrace();
      Logger.debug(TAG, "getCommand", e.getMessage(), null);
		}

		if (deviceId == null)
			return command;

		// Only devices that support speaker grouping, and only held presses, get the group volume
		// path; anything else returns the base command.
		if (checkSpeakerParticipation())
		{
			if (holdEvent)
			{
				SonosManager.SonosCommandStatus status = SonosManager.getInstance().doGroupVolume(mControlsView.getSonosDeviceId(), commandName, mControlsView.isDeviceMode());
				// A null status leaves the command unchanged; status code 1 retargets the command
				// to the coordinator of the activity's group before returning it.
				if (status != null)
				{
					// success
					if (status.getStatusCode() == 1)
					{
						((Command) command).setDeviceID(SonosManager.getInstance().getCoordInActivityGroup());
						return command;
					}
					else if (status.getStatusCode() == 1)
					{
						return null;
					}
					else
					{
						// Force the UI volume in sync with the speaker volume.
						int volume = mControlsView.isDeviceMode() ? status.getMetaData().getVolumeLevel() : status.getMetaData().getGroupVolume();
						// Any other status drops the command (null) and moves the slider to the
						// speaker's reported level: the device volume in device mode, the group
						// volume otherwise.
						mControlsView.setGroupVolumeProgress(volume);
						return null;
					}
				}
			}
		}
		return command;
	}

	@Override
	public boolean checkSpeakerParticipation()
	{
		return SonosManager.isSpeakerGroupSupport(mSelectedDevice);
	}
	
    private void setTitleText(String str){
    	// getTitleBar runs again for the init, the builder chain and this check; the built result
    	// is kept in mTitleBar for setDeviceName.
    	if(getTitleBar()!=null){
	    	initTitleBar(getTitleBar());
	    	mTitleBar = getTitleBar().setTitle(str)
	    			.setTitleColor(getResources().getColor(R.color.font_white))
	    			.setBgColor(getResources().getColor(R.color.tab_bottom_color))
				  	.setLeftIcon(R.drawable.menu_back_arrow)
				  	.setDividerVisible(8)
				  	.build();
    	}
    }
    
	/*
	 * handle IPCommandError. First do common error handling.
	 * If commandStatus is 403 or 401, show devicePairingScreen
	 * If commandStatus is 593 means Internal IP Error , Set the flag and check if should show IP to IR screen based on Command failed count
	 */
	private void checkIPCommandError(boolean isResponseError,AsyncEventMessage st) {
		Logger.debug(TAG, "checkIPCommandError" , "status = " + st.toString(),null);
		// Returns early unless the event info carries a non-null "key:BTResponseString" entry;
		// without it no device id is known.
		if (st.getInfo() == null ||(st.getInfo() !=null && !st.getInfo().containsKey("key:BTResponseString")) || st.getInfo().get("key:BTResponseString") == null) { 
      Logger.debug(TAG, "checkIPCommandError", "containsKey(SDKConstants.KEY_BTRESPONSE)", null);
			return; 
		}
		
		// Stays empty when the response lacks a deviceId or isn't valid JSON, and the empty id is
		// then passed to the hub calls below.
		String deviceID = "";
		Object obj = st.getInfo().get("key:BTResponseString");
		try {
			JsonObject deviceIDJson = new JsonObject(obj.toString());
			if(deviceIDJson.has("deviceId")){
				if(deviceIDJson.optString("deviceId") != null){
					deviceID = deviceIDJson.optString("deviceId");
				}
			}
		} catch (JsonException e1) {
      Logger.debug(TAG, "checkIPCommandError", e1.getMessage(), null);
		}

		// 401 or 403 opens the pairing screen for this device and closes this one, since its
		// commands can't succeed until pairing is done.
		if (st.getErrCode() != null && (st.getErrCode().equalsIgnoreCase("403") || st.getErrCode().equalsIgnoreCase("401"))) {
			// Error 403/401: launch the IP pairing screen
			Intent launch = new Intent(this, IPPairingActivity.class);
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launch.putExtra("deviceId", deviceID);
        startActivity(launch);
			finish();
		} else if (st.getErrCode() != null && st.getErrCode().equalsIgnoreCase("593")) {
			// Set the Flag and show this device commands in IR
			mSession.getActiveHub().addIpCommandsFailedDevices(deviceID);
			if(mSession.getActiveHub().shouldShowIPToIRScreen(deviceID)){
				showIPToIRScreen(deviceID);
			}
		} else {
			// Any other error code, or none, resets the device's failure count, so only
			// consecutive 593 failures build up.
			mSession.getActiveHub().resetFailedCmdsCounter(deviceID);
		}
	}
	private void showIPToIRScreen(String deviceId) {
		Intent launch = new Intent(this, IPToIRActivity.class);
		launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launch.putExtra("deviceId", deviceId);
		startActivity(launch);
    }
	@Override
    public void onCreate(Bundle arg0) {
		mShowHome = true;
		mIsReconnectionRequired = true;
		mShowTitleBar = false;

		super.onCreate(arg0);
		
		this.setContentView(R.layout.control);

		// Returns after setContentView when BaseActivity has flagged the launch to abort, before
		// any device lookup.
		if(mShouldAbort)
			return;
		
		// Without a hub config there is no device to show, so the splash screen is started
		// instead.
		if(mHub==null || mHub.getConfigManager()==null)
		{
			startSplashActivity();
			finish();
			return;
		}
		
		String deviceId=null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The device id arrives under this extra; with no extras it stays null and the lookup
			// below decides whether the activity finishes.
			deviceId=extras.getString("com.garnelix.harmony.sdk.imp.Device");
        }
		
		mSelectedDevice = mHub.getConfigManager().getHEDeviceFromId(deviceId);
		if(mSelectedDevice==null)
		{
			finish();
			return;
		}
		setTitleText(mSelectedDevice.getName());

		mCustomLayout = (LinearLayout) findViewById(R.id.CTRL_CustomLayout);
		mSliderLayout = (RelativeLayout) findViewById(R.id.CTRL_SliderLayout);
		// The slider and fix-it areas are not used on this screen.
		mSliderLayout.setVisibility(View.GONE);
		initControlsView();
		findViewById(R.id.CTRL_FixIT).setVisibility(View.GONE);
		mGestureBtn = (TabSelectionView) findViewById(R.id.CTRL_Gesture);
		mControlBtn = (TabSelectionView) findViewById(R.id.CTRL_Control);
		mFavoriteBtn = (TabSelectionView) findViewById(R.id.CTRL_Favourite);
		mKeyboardBtn = (TabSelectionView) findViewById(R.id.CTRL_Keyboard);

		// Only the Control and Favorites tabs get click listeners; Gesture and Keyboard stay
		// hidden.
		mGestureBtn.setVisibility(View.GONE);
		mKeyboardBtn.setVisibility(View.GONE);
		
		mControlBtn.setOnClickListener(this);
		mFavoriteBtn.setOnClickListener(this);

		// Called after the tab fields are set, because setVisibleSection reads their highlight
		// state.
		setVisibleSection(SECTION_CONTROL);
		
		if(SonosManager.isSpeakerGroupSupport(mSelectedDevice)){
			mFavoriteBtn.setVisibility(View.VISIBLE);
		}else{
			mFavoriteBtn.setVisibility(View.GONE);
		}
		// Registered only after the device checks pass; onDestroy removes both observers.
		SDKManager.registerAsyncObserver(SDKManager.EventType.GetMetaData, this, true);
		SDKManager.registerAsyncObserver(SDKManager.EventType.CommandFired, this, true);

		// With no cached metadata a full metadata request is sent and the group name stays unset
		// until a later launch; with cached Sonos metadata the group id is taken from it.
		if (checkSpeakerParticipation()) {
			 MetaDataHandler mMetaDataHandler = SonosManager.getInstance().getMetaDataHandler();
			 MetaData meta = mMetaDataHandler.getMetaData(mSelectedDevice.getId());
			 if(meta == null) { 
				 SonosManager.getInstance().getAllMetaData(mSelectedDevice.getId());
          Logger.debug(TAG, "onCreate()", "deviceGroup is not set", null);
			 }else{
				 if (meta.isSonos())
						deviceGroupName = meta.getGroupId();
          Logger.debug(TAG, "onCreate()", "deviceGroup : " + deviceGroupName, null);
			 }		
			refreshSonosList();
		}
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters after super.onDestroy, so callbacks for these events stop once this activity
		// is gone.
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.GetMetaData, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.CommandFired, this);
	}

	@Override
	public void onError(SDKManager.EventType event, AsyncEventMessage st) {
		switch (event) {
		case CommandFired:
			checkIPCommandError(true, st);
			break;
		default:
			break;
		}
		super.onError(event, st);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Leaving the app and coming back without an active hub sends the user to the splash
		// screen.
		if(mSession.getActiveHub() == null){
			startSplashActivity();
			finish();
		}
	}

	private void initControlsView() {
		// Links the drag layer and controller both ways so drags started in ControlsView can be
		// drawn and dispatched on the layer.
		mDragLayer = (DragLayer)findViewById(R.id.controls_layer);
		mDragController = new DragController(this);
		mDragLayer.setDragController(mDragController);
		mDragController.setDragListener(mDragLayer);
		
		/* Set the DragLayer for the DragController so that it can be referred there */
		mDragController.setDragLayer(mDragLayer);
	}
	
    @Override
    public void setVisibleSection(final int section) {
		// Choosing the section already shown does nothing, so a repeated tap doesn't rebuild or
		// reset the view.
		if (mCurrSection == section)
			return;

		// Set the current view to invisible and reset it
		if (mCurrentViewId != -1) {
			// Hides the previous section's view before the new one is shown, so only one section
			// is visible in mCustomLayout.
			View child = mCustomLayout.findViewById(mCurrentViewId);
			child.setVisibility(View.GONE);
		}

		// Set all controls views to unselected state
		if (mControlBtn.isHighLighted()) {
			mControlBtn.setStateHighLight(false);
		}
		
		if (mKeyboardBtn.isHighLighted()) {
			mKeyboardBtn.setStateHighLight(false);
		}
		
		if (mGestureBtn.isHighLighted())
			mGestureBtn.setStateHighLight(false);

		if (mFavoriteBtn.isHighLighted())
			mFavoriteBtn.setStateHighLight(false);

		// Now based the index set the view
		switch (section) {
		case SECTION_GESTURE:
			break;

		case SECTION_CONTROL_NOW_PLAY_VIEW:
			if(checkSpeakerParticipation() && mControlsView != null)
				mControlsView.setPage(0);
		case SECTION_CONTROL:
			mControlBtn.setStateHighLight(true);

			// Created and registered as a change observer on first use; later visits only make its
			// existing view visible again.
			if (mControlsView == null) {
				mControlsView = new ControlsView(getApplicationContext(), this);
				addChangeObserver(mControlsView);
				mControlsView.setDragController(mDragController);
				mControlsView.setDragLayer(mDragLayer);
				mControlsView.inflateViewInDeviceMode(mSelectedDevice);
			} else {
				mCustomLayout.findViewById(mControlsView.getId()).setVisibility(
						View.VISIBLE);
			}
			// Every switch to Control starts from the first page; from Control to Favorites and
			// back, the controls view reappears on page one.
			mControlsView.moveToFirstPage();
			mCurrentViewId = mControlsView.getId();
			break;

		case SECTION_FAVORITE:
			mFavoriteBtn.setStateHighLight(true);
			// Favorites are built once with the device's favorite type and the device id; later
			// visits reshow the favorites layout by its fixed id.
			if (mFavFrag == null) {
				mFavFrag = new ControlFavoriteView(
						getApplicationContext(), this);
				addChangeObserver(mFavFrag);
				mFavFrag.initFavoriteView(-1, getFavType(), true);
				mFavFrag.initDeviceFav(mSelectedDevice.getId());
			} else {
				mCustomLayout.findViewById(R.id.CTRL_FavouritesLayout).setVisibility(View.VISIBLE);
			}
			mCurrentViewId = mFavFrag.getId();
			break;
		}
		
		mCurrSection = section;
	}

	public void checkSpeakerConnectionError(AsyncEventMessage data, String deviceID)
	{
		// Skips the speaker error dialog while the activity is finishing.
		if(false == isFinishing())
			showSpeakerConnectionError(data,deviceID);
	}

	public int getFavType() {
		return SonosManager.getFavType(mSelectedDevice);
	}

	@Override
	public MetaDataHandler getMetaDataHandler() {
		return SonosManager.getInstance().getMetaDataHandler();
	}

	@Override
	public void attachToChild(IChangeObserver observer) {
		observer.attachToActivity(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.CTRL_Gesture:
			setVisibleSection(SECTION_GESTURE);
			break;
		case R.id.CTRL_Favourite:
			setVisibleSection(SECTION_FAVORITE);
			break;
		case R.id.CTRL_Control:
			setVisibleSection(SECTION_CONTROL);
			break;
		default:
			break;
		}
	}
	@Override
	public void addChangeObserver(IChangeObserver observer) {
		// A repeated observer is logged and not added again, so attachToActivity runs once for
		// each observer.
		if(mChangeObserver == null)
			mChangeObserver = new CopyOnWriteArrayList<IChangeObserver>();
		if(!mChangeObserver.contains(observer)){
			mChangeObserver.add(observer);
			attachToChild(observer);
		}
		else
			Log.d(getClass().getSimpleName(),
							"addChangeObserver:observer Already added");
	}
	@Override
	public void removeChangeObserver(IChangeObserver observer) {
		if(mChangeObserver!=null)
			mChangeObserver.remove(observer);
	}

	@Override
	public IHarmonyActivity getCurrentActivity() {
		return null;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases go to onVolumeKeyRelease first; unhandled ones fall back to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if ( onVolumeKeyRelease(keyCode, event))
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void showSliderControl(boolean visible) {
	}

  @Override
  public SonosNowPlayingView getSonosNowPlayingView()
  {
    return null;
  }
	
	@Override
	public void showMessage(int msg) {
		// Builds a new dialog on each call, passing -1 for the title and the given message
		// resource.
		HarmonyDialog dialog = new HarmonyDialog(DeviceOrderedCommandsActivity.this, 32);
		dialog.setTitleAndMessageText(-1, msg);
		if (!dialog.isShowing())
			dialog.show();
	}

	
	@Override 
	public boolean onKeyDown(int keyCode , KeyEvent event){
		// Volume presses are handled by onVolumeKeyPress first; when it doesn't take them but the
		// hub has a current activity, they are still consumed so the system volume doesn't change.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (onVolumeKeyPress(keyCode, event)){
				return true;
			}
			if(mHub!= null && mHub.getCurrentActivity()!=null)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
