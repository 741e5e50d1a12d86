/*
 * Forwards a button's press and release to a hub command. sendCommand fires the press and starts
 * the ActionHoldButton obtained for this view, command and hub. sendCancelCommand stops that
 * ActionHoldButton, logs an analytics event and fires the release, so it is meant to follow
 * sendCommand.
 */
package com.garnelix.harmonyhub.data;

import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;

import java.util.HashMap;

/**
 * Sends press and release commands for a button view.
 */
public class SendCommands {
	private ICommand mCommand;
	private View mButton;
	private IHub mHub;

	public SendCommands(IHub e_Hub, ICommand e_cmd, View v) {
		mHub = e_Hub;
		mCommand = e_cmd;
		mButton = v;
	}

	/**
	 * Stops the hold helper before logging, then sends the release last.
	 */
	public void sendCancelCommand() {
		ActionHoldButton holdButton = ActionHoldButton.getInstance(mButton,
				mCommand, mHub);
		holdButton.stop();
		HashMap<String, String> cancel = new HashMap<String, String>();
		// Each event carries the hub's account id and the command id; activity_type is added only
		// while the hub reports a current activity.
		cancel.put("account_id", mHub.getHubInfo()
				.getAccountId());
		if (mHub.getCurrentActivity() != null) {
			cancel.put("activity_type", mHub
					.getConfigManager()
					.getActivityFromId(mHub.getCurrentActivity().getId())
					.getType().toString());

		}
		cancel.put("button_pressed", mCommand.getID());
		// The event name is read from a string resource through the button's context.
		String cancelCommand = mButton.getContext().getResources()
				.getString(R.string.FLURRY_DPAD_USED);
		AnalyticsManager.genericLogEvent(cancelCommand, cancel);
		mHub.fireReleaseCommand(mCommand);
	}

	/**
	 * The press is fired before the hold helper is started.
	 */
	public void sendCommand() {
		mHub.fireCommand(mCommand, ICommand.CommandState.Press);
		ActionHoldButton holdButton = ActionHoldButton.getInstance(mButton,
				mCommand, mHub);
		holdButton.start();
	}
}
