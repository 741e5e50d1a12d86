package com.garnelix.harmonyhub.sdk.imp;

import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.Logger;

import json.JsonException;
import json.JsonObject;

/**
 * A command of a device or activity, as read from the hub's configuration ("name", "label" and
 * "action" of a control group's function) or from the stored button layout. The action is the
 * JSON text the hub fires ({"type":...,"deviceId":...,"command":...}); page, position, screen
 * and command type place the command on the control screens.
 */
public class Command implements ICommand, Cloneable {

    private String mLabel;
    private String mAction;
    private String mName;
    private String mDisplayName;
    private String mCommandType = "DUMP";
    private String mScreenType;
    private int mPageNumber;
    private int mPosition;
    private int mActionType;

    public Command(String label, String action, String name) {
        this.mLabel = label;
        this.mAction = action;
        this.mName = name;
    }

    public Command(String label, String action, String name, int position, int pageNumber,
                   String screenType, int actionType) {
        this(label, action, name);
        this.mPosition = position;
        this.mPageNumber = pageNumber;
        this.mScreenType = screenType;
        this.mActionType = actionType;
    }

    /**
     * A command known by its name alone (no action): the name is also its label.
     */
    public Command(String label) {
        this(label, null, label);
    }

    public Command(JsonObject function) throws JsonException {
        this(function.getString("label"), function.getString("action"), function.getString("name"));
    }

    /**
     * The device the action goes to; a command without an action is stored (CustomizationDao)
     * with the placeholder action, whose device is -1, and -1 too when the action is not a
     * device's (a sequence's action is its id).
     *
     * @throws JsonException when the action is a JSON object without a device id.
     */
    public String getCommandDevice() throws JsonException {
        if (mAction == null || !mAction.startsWith("{")) {
            return "-1";
        }
        return new JsonObject(mAction).getString("deviceId");
    }

    /**
     * Points the action at another device; the rest of the action stays.
     */
    public void setDeviceID(String deviceId) {
        try {
            JsonObject action = mAction != null ? new JsonObject(mAction) : new JsonObject();
            action.put("deviceId", deviceId);
            mAction = action.toString();
        } catch (JsonException e) {
            Logger.error("Command", "setDeviceID", "Action is not JSON: " + mAction, e);
        }
    }

    @Override
    public String getDeviceID() {
        try {
            return (mAction == null) ? null : getCommandDevice();
        } catch (JsonException e) {
            return null;
        }
    }

    @Override
    public String getID() {
        return mName;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getDisplayLabel() {
        return mDisplayName != null ? mDisplayName : mLabel;
    }

    public void setCommandDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    public String getCommandType() {
        return mCommandType;
    }

    public void setCommandType(String commandType) {
        this.mCommandType = commandType;
    }

    public String getScreenType() {
        return mScreenType;
    }

    public void setScreenType(String screenType) {
        this.mScreenType = screenType;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.mPageNumber = pageNumber;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Two commands are the same when they have the same name (the lists of the command arrays
     * hold commands known by name alone).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Command)) {
            return false;
        }
        Command other = (Command) o;
        return java.util.Objects.equals(mName, other.mName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(mName);
    }

    @Override
    public String toString() {
        return "{\"name\":\"" + mName + "\", \"label\":\"" + mLabel + "\", \"action\":" + mAction + "}";
    }
}
