/*
 * Turns touches on a grid of Command items into hub actions. On a press, onActionDown finds the
 * item under the finger and may reroute a volume command to a zone's device or to a Sonos group
 * volume change. It then fires a simple command with a hold watcher, or fires a sequence.
 * onActionUp logs an analytics event, stops the watcher and sends the release for the same command
 * kept in mCommand, while onTouch can consume a zone volume touch outright. Most helpers answer
 * only inside ControlActivity and return null or false otherwise.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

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
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.DeviceOrderedCommandsActivity;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.SimpleTouchListener;

import java.util.HashMap;

import json.JsonException;

// Fires the commands of the touched grid item and handles the hold button
public class DumpCmdTouchListener extends SimpleTouchListener {
	private GridView mGridView;
	private IHub mDom;
	private Context mContext;
	/**
	 * Set on press and cleared on release. It carries the possibly rerouted command from
	 * onActionDown to onActionUp, so the release goes to the same device as the press.
	 */
	private Command mCommand = null;
	/**
	 * Grid child under the finger for a simple command, passed to ActionHoldButton.getInstance
	 * both when holding starts and when it stops.
	 */
	private View mView = null;
	
	public DumpCmdTouchListener(final GridView gridView, IHub dom, final Context context) {
		mGridView = gridView;
		mDom = dom;
		mContext = context;
	}

	private String getSonosDeviceId() {
		if (mContext instanceof ControlActivity) {
			return ((ControlActivity) mContext).getSonosDeviceId();
		}
		return null;
	}
	
	private ICommand getVolumeCommand(String commandId) {
		if (commandId == null) {
			return null;
		}
		
		ZoneInfoPresenter zoneInfoPresenter = getZoneInfoPresenter();
		if (zoneInfoPresenter != null) {
			return zoneInfoPresenter.getMasterZoneVolumeCommand(commandId);
		} else {
			return null;
		}
	}

	private ZoneInfoPresenter getZoneInfoPresenter() {
		if (mContext instanceof ControlActivity) {
			return ((ControlActivity) mContext).getZoneInfoPresenter();
		}
		
		return null;
	}

	/**
	 * True only inside DeviceOrderedCommandsActivity; the value is passed to the Sonos group mute
	 * and volume calls.
	 */
	private boolean isDeviceMode() {
		if (mContext instanceof ControlActivity) {
			return false;
		}else if(mContext instanceof DeviceOrderedCommandsActivity){
			return true;
		}else{
			return false;
		}
	}

	private boolean isListenToSonosActivity() {
		if (mContext instanceof ControlActivity) {
			return (((ControlActivity) mContext).checkSpeakerParticipation());
		}

		return false;
	}
	
	/**
	 * False when there is no presenter or no master zone.
	 */
	private boolean isMasterVolumeCommandFound() {
		ZoneInfoPresenter zoneInfoPresenter = getZoneInfoPresenter();
		if (zoneInfoPresenter != null) {
			ZoneInfoViewModel masterZone = zoneInfoPresenter.getMasterZone();
			if (masterZone == null) {
				return false;
			}
			return masterZone.isVolumeControlFound();
		}
		
		return false;
	}

	private boolean isMultiZoneActivity() {
		if (mContext instanceof ControlActivity) {
			IHarmonyActivity currentActivity = ((ControlActivity) mContext).getCurrentActivity();
			if (currentActivity instanceof HarmonyActivity) {
				return ((HarmonyActivity) currentActivity).isMultiZone();
			}
		}
		
		return false;
	}
	
	private boolean isVolumeCommandId(String commandId) {
		return ZoneInfoViewModel.isVolumeCommandId(commandId);
	}
	
	private boolean isZoneDeviceId(String commandDeviceId) {
		if (mContext instanceof ControlActivity) {
			ZoneInfoPresenter zoneInfoPresenter = ((ControlActivity) mContext).getZoneInfoPresenter();
			if (zoneInfoPresenter != null) {
				return zoneInfoPresenter.isZoneDeviceId(commandDeviceId);
			}
		}
		
		return false;
	}	
	
	@Override
	public boolean onActionDown(View v, MotionEvent event) {
		int pos = mGridView.pointToPosition((int) event.getX(), (int) event.getY());
		if (pos != ListView.INVALID_POSITION) {
			// A null item ends the press with false and leaves mCommand null, so onActionUp then
			// does nothing.
			mCommand = (Command) mGridView.getAdapter().getItem(pos);
			if (mCommand == null) {
				return false;
			}
			
			boolean isZoneDevice = false;
			// If reading the command's device throws, isZoneDevice stays false and the command is
			// handled as a non-zone one.
			try {
				isZoneDevice = isZoneDeviceId(mCommand.getCommandDevice());
			} catch (JsonException e) {
				e.printStackTrace();
				Logger.debug("DumpCmdTouchListener", "onActionDown", e.getMessage());
			}
			
			boolean isVolumeCommand = isVolumeCommandId(mCommand.getID());
			
			SonosManager sonosManager = SonosManager.getInstance();
			// Zone rerouting is checked before any Sonos handling. When the presenter has no
			// matching volume command, the original command is fired unchanged.
			if (isZoneDevice && isVolumeCommand) {
				// convert volume button command for a zone to real HE device
				// volume down/up command
				ICommand duvCommand = getVolumeCommand(mCommand.getID());
				if (duvCommand != null) {
					mCommand = (Command) duvCommand;
				}
			} else if (isVolumeCommand && isListenToSonosActivity() && !sonosManager.isSonosVolumeControlRole()
					&& getSonosDeviceId() != null) {
				String sonosDeviceId = getSonosDeviceId();
				// The device is switched to the Sonos device before group support is checked, so
				// without group volume the ordinary firing below targets that device.
				mCommand.setDeviceID(getSonosDeviceId());
				
				MetaData metaData = sonosManager.getMetaDataHandler().getMetaData(sonosDeviceId);
				if (metaData != null && metaData.isGroupVolumeSupport()) {
					// Example: a group volume of 30 with a rate of 5 sends 35 for VolumeUp and 25
					// for VolumeDown; no clamping is done here.
					int delta = sonosManager.getGroupVolumeRate(metaData);
					
					if (mCommand.getID().equals("Mute")) {//handle the mute with group volume
						sonosManager.fireSonosGroupMute(!metaData.isGroupMute(), isDeviceMode());
					} else if (mCommand.getID().equals("VolumeUp")) {
						int updatedVolume = (metaData.getGroupVolume() + delta);
						sonosManager.fireSonosGroupVolume(updatedVolume, isDeviceMode());
					} else if (mCommand.getID().equals("VolumeDown")) {
						int updatedVolume = (metaData.getGroupVolume() - delta);
						sonosManager.fireSonosGroupVolume(updatedVolume, isDeviceMode());
					}
					// With group volume handled, the command itself is not fired, but mCommand
					// stays set, so onActionUp still runs its release path for it.
					return super.onActionDown(v, event);
				}//in case of no group-volume support, it need to update at the device itself.
			}
			
			String action = mCommand.getAction();
			// Commands with no action, or with exactly the fixed action string below, are not
			// fired, yet mCommand is kept for onActionUp.
			if (action == null) {
				return super.onActionDown(v, event);
			}
			if ("{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}".equals(action)) {
				return super.onActionDown(v, event);
			}

			// The volume tip is matched on the display label, ignoring case, not on the id. It
			// shows only in ControlActivity when the session asks for it.
			if ("Volume Up".equalsIgnoreCase(mCommand.getDisplayLabel())
					|| "Volume Down".equalsIgnoreCase(mCommand.getDisplayLabel())) {
				Session ses = (Session) mContext.getApplicationContext();
				if (mContext instanceof ControlActivity && ses.shouldShowVolumeTip()) {
					((ControlActivity) mContext).showHintDialog();
				}
			}

			// Type 0 is pressed and watched for holding until release. Type 1 fires its action
			// string as a sequence, and onActionUp skips that type, so no release is sent.
			if (mCommand.getActionType() == 0) {
				mDom.fireCommand(mCommand, ICommand.CommandState.Press);

				mView = mGridView.getChildAt(pos);
				// start listen to hold event
				ActionHoldButton.getInstance(mView, mCommand, mDom).start();
			} else if (mCommand.getActionType() == 1) {
				mDom.fireSequence(mCommand.getAction());
				if (mContext instanceof ControlActivity) {//only show the waiting dialog and haptic feedback when it's from Control activity.
					((ControlActivity) mContext).startProgressBar();
					Session session = (Session) v.getContext().getApplicationContext();
					session.hapticFeedback();
				}
			}
		}

		return super.onActionDown(v, event);
	}

	@Override
	public boolean onActionUp(View v, MotionEvent event) {
		// stop holding detection
		if (mCommand != null && mCommand.getActionType() != 1) {

			// The event name depends on whether the id is VolumeUp or VolumeDown, and
			// activity_type is added only while the hub has a current activity.
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("account_id", mDom.getHubInfo().getAccountId());

			if (mDom.getCurrentActivity() != null) {
				IHarmonyActivity activity = mDom.getConfigManager().getActivityFromId(
						mDom.getCurrentActivity().getId());
				eventParams.put("activity_type", activity.getType().toString());
			}
			eventParams.put("button_pressed", mCommand.getID());
			String event_name;
			if (mCommand.getID().equals("VolumeUp") || mCommand.getID().equals("VolumeDown")) {
				event_name = mContext.getResources().getString(R.string.FLURRY_VOL_USED);
			} else {
				event_name = mContext.getResources().getString(R.string.FLURRY_TRANS_USED);
			}
			
			AnalyticsManager.genericLogEvent(event_name, eventParams);

			// Stop and release follow the logging. Clearing mCommand and mView afterwards makes a
			// second up event skip this block.
			ActionHoldButton.getInstance(mView, mCommand, mDom).stop();
			mDom.fireReleaseCommand(mCommand);
			mCommand = null;
			mView = null;
		}

		return super.onActionUp(v, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int pos = mGridView.pointToPosition((int) event.getX(), (int) event.getY());
		if (pos != ListView.INVALID_POSITION) {
			Command command = (Command) mGridView.getAdapter().getItem(pos);
			boolean isInMultiZoneActivity = isMultiZoneActivity();
			boolean isVolumeCommand = isVolumeCommandId(command.getID());
			boolean isZoneDevice = false;
			try {
				isZoneDevice = isZoneDeviceId(command.getCommandDevice());
			} catch (JsonException e) {
				e.printStackTrace();
				Logger.debug("DumpCmdTouchListener", "onTouch", e.getMessage());
			}
			
			// Returning true consumes the event without the base handler. A zone volume button in
			// a multi-zone activity therefore does nothing until the master zone reports volume
			// control.
			if (isInMultiZoneActivity && isVolumeCommand && isZoneDevice
					&& !isMasterVolumeCommandFound()) {
				return true;
			}
		}
		
		return super.onTouch(v, event);
	}
}
