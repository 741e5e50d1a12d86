/*
 * Builds a Sonos now-playing control panel by inflating a layout into this LinearLayout, then,
 * each time initNowPlayingView receives a player id, fetching that player's metadata from
 * SonosManager, feeding it to the embedded SonosNowPlayingView and rewiring the transport, mute,
 * shuffle, repeat and volume controls. Commands are looked up by name on the device in device
 * mode, otherwise on the current activity. Buttons whose command is missing are dimmed and
 * disabled. Other buttons fire press and release through the hub, while the title-bar mute button
 * and the group volume slider go through SonosManager group calls.
 */
package com.garnelix.harmonyhub.sonos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.SonosNowPlayingView;
import com.garnelix.harmonyhub.widget.CustomButton;
import com.garnelix.harmonyhub.widget.KeycodeMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SonosNowPlayingControlView extends LinearLayout{

	private View tabletSonosView = null;
	private boolean isDeviceMode;
	private String deviceId;
	private IHarmonyActivity currentActivity;
	private IHEDevice iDevice;
	private List<String> commandsArray = null;
	private SonosNowPlayingView sonosView = null;
	private IHub mHub;
	
	public SonosNowPlayingControlView(Context context, IHub mHub, IHarmonyActivity iActicity, boolean isDeviceActivity , IHEDevice device, String id) {
		super(context);			
		this.currentActivity = iActicity;
		this.isDeviceMode = isDeviceActivity;
		this.iDevice = device;
		this.deviceId = id;		
		this.mHub=mHub;
		// addSonosButtonHandlers reads indexes 0 to 5 of these default command names, so the
		// resource array needs at least six entries.
		this.commandsArray = Arrays.asList(context.getResources().getStringArray(R.array.DEFAULT_CMD_Sonos));
		initLayout(context);
		// The fixed id is set after inflation so containers can locate this panel by id.
		setId(R.id.table_sonos_view);
	}

	private void initLayout(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the inflated views are attached here and inflate returns the root, so
		// tabletSonosView is this view and later lookups search its children.
		tabletSonosView = layoutInflater.inflate(R.layout.sonos_now_playing_view, this);	
	}

	
	private void addSonosButtonHandlers(final MetaData metaData){
		// With no metadata the previous icons and touch handlers stay in place.
		if(metaData == null)
		{
			return;
		}
		
		// Shuffle and Repeat are read back at indexes 6 and 7, which lines up only when the
		// resource array has exactly six entries.
		List<String> newCommands = new ArrayList<String>(commandsArray.size() + 2);
		newCommands.addAll(commandsArray);
		newCommands.add("Shuffle");
		newCommands.add("Repeat");			
		
		
		SeekBar volumeBar = (SeekBar)tabletSonosView.findViewById(R.id.sonos_volume_bar);
		
		View sonosVolumeLevelTwo = tabletSonosView.findViewById(R.id.sonos_volume_level_two);
		View sonosVolumeLevelOne = tabletSonosView.findViewById(R.id.sonos_volume_level_one);
		// Either the group slider row or the level-one mute and volume buttons is shown, never
		// both.
		if(isGroupVolumeSliderEnable(metaData))
		{
			sonosVolumeLevelTwo.setVisibility(View.VISIBLE) ;
			sonosVolumeLevelOne.setVisibility(View.GONE) ;
			if(volumeBar != null)
			{
				//To avoid calling setOnSeekBarChangeListener->onProgressChanged method when we set progress for seekBar here
				volumeBar.setOnSeekBarChangeListener(null);
				volumeBar.setProgress(metaData.getGroupVolume());
				volumeBar.setOnSeekBarChangeListener(getSeekBarChangeListener());
				// The slider is restyled on every refresh, after its listener has been reattached.
				volumeBar.setProgressDrawable(getContext().getDrawable(R.drawable.custom_seekbar));
				volumeBar.setThumb(getContext().getDrawable(R.drawable.thumb));
			}
		} else {
			sonosVolumeLevelTwo.setVisibility(View.GONE) ;
			sonosVolumeLevelOne.setVisibility(View.VISIBLE) ;
		}

		boolean isSonosInFullVolumeMode = SonosManager.getInstance().isSonosVolumeControlRole();
		// Any status other than "pause" or "stop", including null, counts as playing: the play
		// button then shows the pause icon and sends Pause.
		String status = metaData.getStatus();
		boolean paused = status != null && (status.equals("pause") || status.equals("stop"));
		
		final KeycodeMapping commands[] = {
				new KeycodeMapping(R.id.sonos_SkipBackward, getCommandFromID(newCommands.get(0))),
				new KeycodeMapping(R.id.sonos_play, getCommandFromID(paused ? newCommands.get(1) : "Pause")),
				new KeycodeMapping(R.id.sono_SkipForward, getCommandFromID(newCommands.get(2))),
				new KeycodeMapping(R.id.sono_Mute, getCommandFromID(newCommands.get(3))),
				new KeycodeMapping(R.id.sonos_mute_level_one, getCommandFromID(newCommands.get(3))),
				new KeycodeMapping(R.id.sonos_volume_down_level_one, getCommandFromID(newCommands.get(4))),
				new KeycodeMapping(R.id.sonos_volume_up_level_one, getCommandFromID(newCommands.get(5))),
				new KeycodeMapping(R.id.sonos_shuffle, getCommandFromID(newCommands.get(6))),
				new KeycodeMapping(R.id.sonos_repeat, getCommandFromID(newCommands.get(7)))
		};
		
		for (int i = 0; i < commands.length; i++) {
			final KeycodeMapping mapping = commands[i];
			final CustomButton button = (CustomButton) tabletSonosView.findViewById(mapping.mButtonID);		
			//Update button state and apply handler
			if (button == null){
				continue;
			}
			// A null command means the device or activity has no such command, so the button stays
			// visible at half opacity and unclickable.
			if(mapping.mCommand == null){
				button.setEnabled(false);
				button.setAlpha(0.5f);
			}
			else{
				button.setEnabled(true);
				button.setAlpha(1.0f);
				if(mapping.mButtonID == R.id.sonos_play){
					int playIcon = R.drawable.control_play;
					if(paused){
						playIcon = R.drawable.control_play;
					}else{
						playIcon = R.drawable.control_pause;
					}
					
					button.setImageResource(playIcon);
				}else if (mapping.mButtonID == R.id.sono_Mute || mapping.mButtonID == R.id.sonos_mute_level_one){					
					// The last argument is true, so in group volume mode these buttons show the
					// mute icon when group-muted and the volume-up icon otherwise.
					setMuteButton(metaData, button, isSonosInFullVolumeMode, isDeviceMode, true);// set image for mute button
				}else if(mapping.mButtonID == R.id.sonos_shuffle){
					int shuffleResId =  (metaData.isSuffleState()? R.drawable.control_shuffle_selected : R.drawable.control_shuffle);
					
					button.setImageResource(shuffleResId);
				}else if (mapping.mButtonID == R.id.sonos_repeat){
					int repeatResId =  (metaData.isRepeatState() ? R.drawable.control_repeat_selected : R.drawable.control_repeat);
					
					button.setImageResource(repeatResId);
				}
				if (mapping.mCommand instanceof Command) {
					// The device id is stamped on the command except when the AVR holds the volume
					// role outside device mode.
					if(!isAVRVolumeControlRole()) {
						((Command) mapping.mCommand).setDeviceID(deviceId);
					}
				}
				// Each refresh replaces the previous listener, and returning false leaves the
				// button's own touch handling running.
				button.setOnTouchListener(new View.OnTouchListener() {												
					@Override
					public boolean onTouch(View v, MotionEvent event) {	
						// sono_Mute toggles group mute on release, using the metadata captured at
						// this refresh, so it flips relative to that snapshot until the next
						// initNowPlayingView call.
						if(v.getId() == R.id.sono_Mute){
							if(event.getAction() == MotionEvent.ACTION_UP){
								changeMuteState(v,metaData);
							}
						}else{
							switch (event.getAction()) {								
							case MotionEvent.ACTION_DOWN:
								mHub.fireCommand(mapping.mCommand, ICommand.CommandState.Press);
								ActionHoldButton.getInstance(button, mapping.mCommand, mHub).start();
								break;
							// Cancel is handled like up so that an interrupted gesture still stops
							// the hold and sends the release.
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								ActionHoldButton.getInstance(button, mapping.mCommand, mHub).stop();
								mHub.fireReleaseCommand(mapping.mCommand);
								break;						
							}
						}
						return false;
					}													
				});				
			}
	}
	}
	
	private void fireSonosGroupVolume(int progress) {
		SonosManager.getInstance().fireSonosGroupVolume(progress, isDeviceMode);
	}
	
	private void changeMuteState(View v,MetaData metaData) {
		if(v != null && v.getId() == R.id.sono_Mute){
			// Sends the opposite of the current group mute state, for example true when the
			// metadata reports unmuted.
			SonosManager.getInstance().fireSonosGroupMute(!metaData.isGroupMute(), isDeviceMode);
		} 		
	}
	
	private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
		return new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}	

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is sent only when the finger lifts, so a drag produces one request with
				// the final value rather than one per step.
				fireSonosGroupVolume(seekBar.getProgress());
			}
		};
	}
	
	private ICommand getCommandFromID(String commandId) {
		if (isDeviceMode) {
			// In device mode iDevice is used directly; outside it a null activity yields null,
			// which disables the button.
			return iDevice.getCommandFromId(commandId);
		} else if (currentActivity != null) {
			return currentActivity.getCommandFromId(commandId);
		}

		return null;

	}
	
	
	private boolean isAVRVolumeControlRole() {
		boolean isSonosInFullVolumeMode = SonosManager.getInstance().isSonosVolumeControlRole();
		// True only outside device mode when SonosManager reports the volume control role.
		if(!isDeviceMode && isSonosInFullVolumeMode){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Used to get the visibility of group volume slider layout.
	 * Outside device mode the slider is hidden when the AVR controls the volume
	 * or when group volume is not supported.
	 */
	private boolean isGroupVolumeSliderEnable(MetaData metaData)
	{
		boolean groupVolumeSupport = metaData.isGroupVolumeSupport();
		// In device mode the metadata's group volume flag is returned unchanged.
		if(!isDeviceMode)
		{
			if(isAVRVolumeControlRole() || !groupVolumeSupport)
			{
				groupVolumeSupport = false;				
			} else
			{
				groupVolumeSupport = true;
			}			
		}
		return groupVolumeSupport;
	}

	
	/**
	 * Sets the applicable mute icon based on the mute state and the player version.
	 * In full volume mode outside device mode the plain mute icon is shown.
	 * @param metaData - The metadata of the current player.
	 * @param muteButton - The mute button for which icon  needs to be set.
	 */
	public static void setMuteButton(MetaData metaData, ImageView muteButton, boolean isSonosInFullVolumeMode, boolean isDeviceMode, boolean isVoluemCtrlBtn)
	{
		boolean groupVolumeSupport = metaData.isGroupVolumeSupport();
		if(!groupVolumeSupport){
			// Without group volume support, the AVR volume role outside device mode always shows
			// the plain mute icon.
			if(isSonosInFullVolumeMode&& !isDeviceMode)
			{
				muteButton.setImageResource(R.drawable.control_mute);
				return;
			}
			
			boolean muteState  = metaData.isMuteState();
			// For Sonos players the level-1 group mute check from SonosManager decides, and for
			// other players the plain mute state does. Either way, muted shows the selected icon.
			if((metaData.isSonos()) ? !SonosManager.getInstance().isSonosAPILevel_1GroupMute(metaData) :  !muteState)
			{
				muteButton.setImageResource(R.drawable.control_mute);
			} else
			{
				muteButton.setImageResource(R.drawable.control_mute_selected);
			}			
		} else {
			// With group volume support, the AVR volume role outside device mode also forces the
			// plain icon.
			if(isSonosInFullVolumeMode && !isDeviceMode)
			{
				muteButton.setImageResource(R.drawable.control_mute);
			}  else {
				boolean isGroupMuteEnabled = metaData.isGroupMute();
				if(isVoluemCtrlBtn){
					int resId = isGroupMuteEnabled ? R.drawable.control_mute : R.drawable.control_volumeup;
					muteButton.setImageResource(resId);
				}else{
					int resId = isGroupMuteEnabled ? R.drawable.control_mute_selected : R.drawable.control_mute;
					muteButton.setImageResource(resId);	
				}
			}
		}
		
	}
	
	public void initNowPlayingView(String id){
		deviceId = id;
		Session session = (Session) getContext().getApplicationContext();
		MetaData metaData = SonosManager.getInstance().getMetaDataHandler().getMetaData(id);

		// On tablets, the first call sizes the view to button plus D-pad plus spacing widths and
		// centers it, and later calls reuse that view; on phones it is looked up again each time.
		if(session.isTablet()) {
			if(sonosView == null) {
				sonosView = tabletSonosView.findViewById(R.id.sonosNowPlayingView);
				int width = (int) getContext().getResources().getDimension(R.dimen.CTRL_GenericBtnWidth) + (int) getContext().getResources().getDimension(R.dimen.CTRL_DPadWidth) + (int) getContext().getResources().getDimension(R.dimen.CTRL_GenericVerticalSpacing);
				sonosView.getLayoutParams().width = width;
				sonosView.setCenterAlign();
				sonosView.resetLayout(1);
			}
		} else {
			sonosView = tabletSonosView.findViewById(R.id.sonosNowPlayingView);
		}
		// deviceId was updated first, so the command bindings in addSonosButtonHandlers pick up
		// the new player.
		sonosView.setSonosDeviceID(id);
		sonosView.setMetaData(metaData);
		sonosView.updateUI(metaData);

		addSonosButtonHandlers(metaData);
	}
	
	public void setGroupVolumeProgress(int progress) {
		SeekBar volumeBar = (SeekBar)tabletSonosView.findViewById(R.id.sonos_volume_bar);
		// The stop-tracking listener is not triggered by setProgress, so this only moves the
		// slider and sends no volume command.
		volumeBar.setProgress(progress);

	}
}
