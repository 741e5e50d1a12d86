/*
 * Turns touches on a tablet command button into hub commands and logs usage events. A press
 * schedules a send runnable and a lift schedules a release runnable, each 200 ms later on the
 * touched view, while a cancel drops any pending send and releases at once. Before sending, the
 * command may be swapped for the master zone's volume command, or sent to the speaker group, whose
 * volume or mute is then set directly without a hub press. The command, the last touched view and
 * the hub are shared by both runnables, so the release always targets the command and view that
 * the press last used.
 */
package com.garnelix.harmonyhub.tablet.widget;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;

import java.util.HashMap;

import json.JsonException;

import logitech.HintDialog;

public class TabletControlTouchListener implements View.OnTouchListener {
	private static final String TAG = "TabletControlTouchListener";

	/**
	 * Button-group codes passed as the type; they choose which usage event a lift logs, and the
	 * slide code logs none.
	 */
	public static final int DPAD_CONTROL = 1;
	public static final int SLIDE_COMMANDS = 4;
	public static final int DUMP_COMMADS = 2;
	public static final int NUM_COMMANDS = 3;
	/**
	 * Both press and release wait this many milliseconds, so they keep their order: press at 0 ms
	 * and lift at 100 ms give a send at 200 ms and a release at 300 ms.
	 */
	private static final int COMMAND_IR_DELAY = 200;

	private int mType;
	private transient Session mSession = null;
	private transient IHub mHub = null; 
	
	private ITabletRequestListener mParentActivity;

	private Command mCommand;
	private HintDialog mHarmonyHintDialog;
	private Handler mHandler;
	private TabletFullScreenCommandsView tabletFullScreenCommandsView;
	private View mCurrentView;

	/**
	 * The application context must be the Session; the active hub is read only once here, so a hub
	 * that becomes active later is not seen by this listener.
	 */
	public TabletControlTouchListener(final Command cmd, int type, ITabletRequestListener activity,TabletFullScreenCommandsView tabletFullScreenCommandsView) {
		this.mType = type;
		mCommand = cmd;
		mParentActivity = activity;
		this.tabletFullScreenCommandsView=tabletFullScreenCommandsView;		
		mSession = (Session) tabletFullScreenCommandsView.getContext().getApplicationContext();
		mHub = mSession.getActiveHub();
	}
	
	/**
	 * Returns null for a null id or when the view has no zone presenter; otherwise the master
	 * zone's matching volume command, which may itself be null.
	 */
	private ICommand getVolumeCommand(String volumeCommandId) {
		if (null == volumeCommandId) {
			return null;
		}
		ICommand command = null;
		ZoneInfoPresenter presenter = tabletFullScreenCommandsView.getZoneInfoPresenter();
		if (presenter != null) {
			command = presenter.getMasterZoneVolumeCommand(volumeCommandId);
		}
		return command;
	}
	
	/**
	 * False when there is no presenter or no master zone, so the multi-zone volume guard in
	 * onTouch then ignores the touch.
	 */
	private boolean isMasterVolumeCommandFound() {
		boolean result = false;
		ZoneInfoPresenter presenter = tabletFullScreenCommandsView.getZoneInfoPresenter();
		if (presenter != null) {
			ZoneInfoViewModel masterZone = presenter.getMasterZone();
            result = (masterZone == null) ? false : masterZone.isVolumeControlFound();
		}
		return result;
	}
	
	/**
	 * Only a HarmonyActivity instance can report multi-zone; any other current activity counts as
	 * single-zone.
	 */
	private boolean isMultiZoneActivity(){
		boolean result = false;
		IHarmonyActivity currentActivity = mParentActivity.getCurrentActivity();
		if(currentActivity instanceof HarmonyActivity){
			result = ((HarmonyActivity) currentActivity).isMultiZone();
		}
		return result;
	}
	
	private boolean isZoneDeviceId(String deviceId) {
        boolean result = false;
        ZoneInfoPresenter zoneInfoPresenter = tabletFullScreenCommandsView.getZoneInfoPresenter();
        if (null != zoneInfoPresenter) {
         result = zoneInfoPresenter.isZoneDeviceId(deviceId);
        }
        return result;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// In edit mode nothing is sent, and returning false lets the view handle the touch itself.
		if(tabletFullScreenCommandsView.isInEditMode()){
			return false;
		}
		// Whether the current activity is multi-zone
		boolean isMultiZone = isMultiZoneActivity();
		boolean isVolCmd = ZoneInfoViewModel.isVolumeCommandId(mCommand.getID());
		boolean isZoneDeviceId = false;
		// If actual device command is zone device
		try {
		    isZoneDeviceId = isZoneDeviceId(mCommand.getCommandDevice());
	    } catch (JsonException e) {
		    e.printStackTrace();
		    Logger.debug("TabletFullScreenCommandsView", "onTouch", e.getMessage());
	    }
		// Returning true consumes the touch, so a zone volume button with no master volume control
		// sends nothing.
		if (isMultiZone && isVolCmd && isZoneDeviceId && !isMasterVolumeCommandFound()) {
			// If not volume command in zone master device controller. 
			// Neglect the touch
			return true;
		}
		mCurrentView = v;
		int action = event.getAction();
		
		Runnable runnableToRun = null;
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Every handled path except cancel returns false, so the view still gets the events
			// for its own pressed state.
			runnableToRun = mSendCommandRunnable;
			break;
		
		case MotionEvent.ACTION_CANCEL:
			// Dropping the pending send before releasing keeps a short cancelled touch from
			// sending a press after its release.
			v.removeCallbacks(mSendCommandRunnable);
			v.post(mCancelCommandRunnable);
			return false;
		
		case MotionEvent.ACTION_UP:
			HashMap<String, String> logParams = new HashMap<String, String>();
			// Only ACTION_UP reads the hub here, so it checks for null as the runnables do.
			if (mHub != null) {
				logParams.put("account_id", mHub.getHubInfo().getAccountId());
			}
			
			if (mHub != null && mHub.getCurrentActivity() != null) {			
			logParams.put("activity_type", mHub.getConfigManager().getActivityFromId(mHub.getCurrentActivity().getId()).getType().toString());
			}
	
			logParams.put("button_pressed", mCommand.getID());

			if (mType == DPAD_CONTROL) {
				AnalyticsManager.genericLogEvent(mSession.getString(R.string.FLURRY_DPAD_USED), logParams);
			} else if (mType == DUMP_COMMADS) {
				if (mCommand.getID().equals("VolumeUp") || mCommand.getID().equals("VolumeDown"))
					AnalyticsManager.genericLogEvent(mSession.getString(R.string.FLURRY_VOL_USED), logParams);
				else
					AnalyticsManager.genericLogEvent(mSession.getString(R.string.FLURRY_TRANS_USED), logParams);						
			} else if (mType == NUM_COMMANDS) {
				AnalyticsManager.genericLogEvent(mSession.getString(R.string.FLURRY_NUM_USED), logParams);
			}

			 // The pending send is not removed on lift, so even a tap shorter than 200 ms sends a
			 // press followed by a release.
			 runnableToRun = mCancelCommandRunnable;
			break;
		default:
			return false;
		}
		v.postDelayed(runnableToRun, COMMAND_IR_DELAY);
		return false;
	}

	/**
	 * Creates the hint dialog on first use and reuses it after that.
	 */
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {

			if (null == mHarmonyHintDialog) {
				mHarmonyHintDialog = new HintDialog(tabletFullScreenCommandsView.getContext());
			}

			mHarmonyHintDialog.show();			
		}
	};

	/**
	 * Restarts a 2-second timer on every call, so repeated volume presses show the hint once, 2 s
	 * after the last one; the handler is created on the first call's thread.
	 */
	public void showHintDialog() {
		if(mHandler!=null){
			mHandler.removeCallbacks(myRunnable);
		}else{
			mHandler=new Handler();
		}
		mHandler.postDelayed(myRunnable, 2000);
	}

	
	private Runnable mSendCommandRunnable = new Runnable() {
		@Override
		public void run() {
	    	if(null != mCommand){
	    		boolean isZoneDeviceId = false;
	    		try {
					isZoneDeviceId = isZoneDeviceId(mCommand.getCommandDevice());
				} catch (JsonException e) {
					Logger.debug(TAG, "mSendCommandRunnable", e.getMessage());
				}
	    		
                SonosManager sonosManager = SonosManager.getInstance();
                boolean isVolumeCommand = ZoneInfoViewModel.isVolumeCommandId(mCommand.getID());
                boolean isDeviceMode = tabletFullScreenCommandsView.isDeviceMode();

                // A zone-device volume command is replaced by the master zone's one when found;
                // the field keeps the new command for later touches and for the release.
                if (isZoneDeviceId && isVolumeCommand) {
                    ICommand command = getVolumeCommand(mCommand.getID());
                    if (command != null) {
                        mCommand = (Command) command;
                    }
                } else if (mParentActivity.checkSpeakerParticipation() && !isDeviceMode && !sonosManager.isSonosVolumeControlRole()) {
                                    
                    String curentDeviceId = tabletFullScreenCommandsView.getSonosDeviceId();
	    			mCommand.setDeviceID(tabletFullScreenCommandsView.getSonosDeviceId());
                    MetaData metaData = sonosManager.getMetaDataHandler().getMetaData(curentDeviceId);
                    // Group volume changes by this step per press, e.g. a group volume of 30 and a
                    // step of 2 give 32 for VolumeUp and 28 for VolumeDown.
                    final int GROUP_VOLUME_STEP = sonosManager.getGroupVolumeRate(metaData);

                    if (metaData != null && metaData.isGroupVolumeSupport()
                            && ZoneInfoViewModel.isVolumeCommandId(mCommand.getID())) {
                        
                        // Mute sends the opposite of the group's current mute state, so each press
                        // toggles it.
                        if (mCommand.getID().equals("Mute")) {
                            sonosManager.fireSonosGroupMute( !metaData.isGroupMute() , isDeviceMode );
                        } else if (mCommand.getID().equals("VolumeUp")) {
                            sonosManager.fireSonosGroupVolume(metaData.getGroupVolume() + GROUP_VOLUME_STEP, isDeviceMode );
                        } else if (mCommand.getID().equals("VolumeDown")) {   
                            sonosManager.fireSonosGroupVolume(metaData.getGroupVolume() - GROUP_VOLUME_STEP, isDeviceMode );
                        }
                        // Group volume is set directly, so no hub press or hold-button start
                        // follows.
                        return;
                    }
                }
	    		
	    		if ("Volume Up".equalsIgnoreCase(mCommand.getDisplayLabel()) || "Volume Down".equalsIgnoreCase(mCommand.getDisplayLabel())) {
	    			if (!isDeviceMode && mSession.shouldShowVolumeTip()) {
	    				showHintDialog();
	    			}
	    		}
				// Action type 0 is a single command pressed on the hub, with the hold button
				// started on the touched view; type 1 is a sequence, which has no release.
				if (mCommand.getActionType() == 0) {
					if (mHub != null) {						
								mHub.fireCommand(mCommand, ICommand.CommandState.Press);
							
						ActionHoldButton holdButton = ActionHoldButton
								.getInstance(mCurrentView, mCommand, mHub);
						holdButton.start();
						
					}
				} else if (mCommand.getActionType() == 1) {
					if (mHub != null) {
						mHub.fireSequence(mCommand.getAction());
						mParentActivity.startProgressBar();
						mSession.hapticFeedback();
					}
				}

	    	}
    	}
	};
	
	
	private Runnable mCancelCommandRunnable = new Runnable() {
		@Override
		public void run() {
			if (mHub != null) {
				// Sequences were never pressed, so only non-sequence commands stop the hold button
				// and send a release.
				if (mCommand.getActionType() != 1) {
					ActionHoldButton holdButton = ActionHoldButton
							.getInstance(mCurrentView, mCommand, mHub);
					holdButton.stop();					
						mHub.fireReleaseCommand(mCommand);
				}
			} 
		}
	};

}
