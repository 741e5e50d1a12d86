/*
 * Holds one gesture mapping in memory: the hub, gesture name and position, the activity and device
 * it applies to, and the Command it triggers. It also carries an action type, a display label, and
 * remapable and edited flags. Every member is a plain accessor except toString and the setCommand
 * overload that builds a Command.
 */
package com.garnelix.harmonyhub.data;

import com.garnelix.harmonyhub.sdk.imp.Command;

public class GestureCommand {
	private String mHubId;
	private String mGestureName;
	private int mPosition;
	private String mActivityId;
	private String mDeviceId;
	private Command mCommand;
	private int mActionType;
	/**
	 * Starts true in both constructors; only setRemapable changes it.
	 */
	private boolean mIsRemapable = true;
	private boolean mIsEdited;
	private String commandLabel;

	/**
	 * @return the mCommand
	 */
	public Command getCommand() {
		return mCommand;
	}

	public GestureCommand(String hubId, String gestureName, int position, String activityId, String deviceId, Command cmd) {
		super();
		// Sets the same 0 that the no-arg constructor leaves by default.
		mActionType = 0;
		this.mHubId = hubId;
		this.mGestureName = gestureName;
		this.mPosition = position;
		this.mActivityId = activityId;
		this.mDeviceId = deviceId;
		this.mCommand = cmd;
	}
	public void setCommand(Command command) {
        this.mCommand = command;
    }
	public GestureCommand() {

	}

	/**
	 * Replaces any previous Command; the deviceId goes only into the new Command, so mDeviceId
	 * keeps its old value.
	 */
	public void setCommand(String deviceId, String actionName, String label) {
		this.mCommand = new Command(deviceId, actionName, label);
	}

	public int getActionType() {
		return mActionType;
	}

	public String getActivityId() {
		return mActivityId;
	}

	/**
	 * Returns commandLabel, which is separate from the label passed to setCommand and is set only
	 * through setContentLabel.
	 */
	public String getContentLabel() {
		return commandLabel;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getGestureName() {
		return mGestureName;
	}

	public String getHubId() {
		return mHubId;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean isEdited() {
		return mIsEdited;
	}

	/**
	 * @return the mIsRemapable
	 */
	public boolean isRemapable() {
		return mIsRemapable;
	}

	public void setActionType(int actionType) {
		this.mActionType = actionType;
	}

	public void setActivityId(String activityId) {
		this.mActivityId = activityId;
	}

	public void setContentLabel(String label) {
		commandLabel = label;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public void setEdited(boolean isEdited) {
		this.mIsEdited = isEdited;
	}

	public void setGestureName(String gestureName) {
		this.mGestureName = gestureName;
	}

	public void setHubId(String hubId) {
		this.mHubId = hubId;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * @param mIsRemapable
	 *            the mIsRemapable to set
	 */
	public void setRemapable(boolean mIsRemapable) {
		this.mIsRemapable = mIsRemapable;
	}

	@Override
	public String toString() {
		// Joins hub, gesture, activity, device and command with " - "; null parts print as null.
		return new StringBuilder().append(mHubId).append(" - ").append(mGestureName).append(" - ").append(mActivityId)
				.append(" - ").append(mDeviceId).append(" - ").append(mCommand).toString();
	}

}
