/*
 * Builds and caches the gesture-to-command list for the hub's current activity, which the
 * constructor takes from the Session application. getGestureCommands first runs checkForWiiDevice
 * to set the cursor flags that steer which default string arrays apply, then on its first build
 * asks the activity's model for one-finger defaults, appends the two-finger defaults after them
 * and overlays stored customizations by position after removeDeletedCommands has cleared entries
 * whose targets are gone. The merged list is written back to storage and kept in a field, so every
 * later call returns the same list object.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity.ActivityType;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.Collection;

import json.JsonException;
import json.JsonObject;

public class GestureInfo {

    /**
     * Never reassigned after the constructor, so every build uses the activity that was current
     * then.
     */
    private IHarmonyActivity mCurrentActivity;
    private IHub mHub;
    /**
     * Null until the first build; afterwards returned as is, so callers share one list object.
     */
    private ArrayList<GestureCommand> mActivityGestureCommands;
    private ArrayList<GestureCommand> mActivityTwoFingerGestureCommands;
    /**
     * Count of one-finger entries, which is also the index where two-finger entries start; 0
     * before the first build.
     */
    private int mGestureSize = 0;
    private Activity mControlActivity;
    /**
     * Set when a powered-on device matches GAME_DEVICE_MODEL; this flag and mIsCursorAvailable are
     * only ever set, never cleared.
     */
    private boolean mCheckForWiiCursorAvialability = false;
    /**
     * Set only for a PCTV activity with the keyboard capability.
     */
    private boolean mIsCursorAvailable = false;
    /**
     * Filled by whichever check in checkForWiiDevice matched last; the keyboard check runs second
     * and wins.
     */
    private String mDeviceId;
    private static final String GAME_DEVICE_MODEL[] = {
            "wii", "wiiu", "Wii mini","Wii U"};
    public GestureInfo(Activity activity) {
        mControlActivity = activity;
        mHub = ((Session) activity.getApplication()).getActiveHub();
        mCurrentActivity = mHub.getCurrentActivity();
    }
    
    private String[] getWatchTVGestureCommandNames(){
    	
    	// Copies the activity's commands into a Commands container to use its findCommand; each
    	// ICommand must be a Command for the cast to hold.
    	Collection<ICommand> iCommandCollection = mCurrentActivity.getCommands();
        Commands activityCommands = new Commands();
        for (ICommand command : iCommandCollection) {
            activityCommands.add((Command) command);
        }
        String deviceId = null;
        // The device behind the FastForward command decides the set: a PVR gets its own array,
        // while no such command, an action that fails to parse, or any other device type yields
        // the plain Watch TV array.
        Command activityCommand = activityCommands.findCommand("FastForward");
        
        try {
            if (activityCommand != null ) { 
                JsonObject action = new JsonObject(activityCommand.getAction());
                deviceId = action.getString("deviceId");
                
            }
        } catch (JsonException ex) {
            return mControlActivity.getResources().getStringArray(
                    R.array.DEFAULT_GESTURE_CMD_For_Watch_TV);
            
        }
        
         if ((deviceId != null)
                 && (mHub.getConfigManager().getHEDeviceFromId(deviceId).getType().equalsIgnoreCase("PVR"))) {
            return mControlActivity.getResources().getStringArray(
                    R.array.DEFAULT_GESTURE_CMD_For_Watch_TV_PVR);
        } else {
            return mControlActivity.getResources().getStringArray(
                    R.array.DEFAULT_GESTURE_CMD_For_Watch_TV);
        }
    }

    /**
     * True only for a device of type GameConsole (case ignored) whose model number Utils.contains
     * finds in GAME_DEVICE_MODEL.
     */
    private boolean isDeviceWiiType(IHEDevice hedevice) {
        if (hedevice.getType().equalsIgnoreCase("GameConsole")) {
            return Utils.contains(GAME_DEVICE_MODEL, hedevice.getModelNumber(), true);
        }
        return false;
    }

    private ArrayList<GestureCommand> removeDeletedCommands(
            ArrayList<GestureCommand> customizedList) {
        // Works in two passes over the customized list and returns a new list; the input list is
        // not modified.
        ArrayList<GestureCommand> resultList = new ArrayList<GestureCommand>();
        ArrayList<GestureCommand> invalidList = new ArrayList<GestureCommand>();
        IConfigManager configManager = mHub.getConfigManager();
        for (GestureCommand command : customizedList) {
            // action type 1: a sequence that may have been deleted from the hub
            if (command.getActionType() == 1
                    && (configManager.getSequenceFromId(command.getCommand().getAction()) == null)) {
                
                 // A customized gesture bound to a sequence the hub no longer has is replaced by a
                 // copy with the same hub, name, position and device but null in both remaining
                 // arguments.
                 GestureCommand newCommand = new GestureCommand(command.getHubId(),
                 command.getGestureName(), command.getPosition(), command.getDeviceId(), null, null);
                 resultList.add(newCommand);
            } else {
                resultList.add(command);
            }
        }
        
         // The device-command check runs only when the hub reports at least one command; with
         // none, action-type-0 entries pass through untouched.
         Commands allCommands = AppUtils.getAllDeviceCommands(mHub);
         if (allCommands != null && allCommands.size() > 0) {
             for (GestureCommand command : resultList) {
                 // action type 0: a device command that may no longer exist
                 if (command.getActionType() == 0
                         && (command.getCommand() != null)) {
                     Command parsedCommand = allCommands.findCommand(command.getCommand().getID());
                     if (parsedCommand == null) {
                         invalidList.add(command);
                     }
                 }
             }
         }
         // Cleared copies are appended rather than swapped in, so the original stays;
         // getGestureCommands applies entries in order, so the later copy overwrites it. Example:
         // [A at 2 (missing command), B at 5 (missing sequence)] becomes [A, B', A'], and applying
         // it sets position 2 to A, then 5 to B', then 2 to A'.
         if (invalidList.size() > 0) {
             for (GestureCommand command : invalidList) {
                 resultList.add(new GestureCommand(command.getHubId(), command.getGestureName(),
                         command.getPosition(), command.getDeviceId(), null, null));
             }
         }
         
        return resultList;
    }

    public void checkForWiiDevice() {

        // With no current activity nothing is checked and both flags stay as they were.
        if (mCurrentActivity != null) {
            // The first device reported powered on whose type and model match stops the scan and
            // supplies mDeviceId.
            for (FixIt state : mCurrentActivity.getSelfHelpState()) {
                if (state.getPowerValue() != null) {
                    if (state.getPowerValue().equals("On")) {
                        String deviceID = state.getDeviceID();
                        IHEDevice hedevice = mHub.getConfigManager().getHEDeviceFromId(deviceID);
                        if (isDeviceWiiType(hedevice)) {
                            mCheckForWiiCursorAvialability = true;
                            mDeviceId = hedevice.getId();
                            break;
                        }
                    }
                }
            }
            // Runs after the scan, so for a PCTV activity with the keyboard capability its device
            // id replaces any found above.
            if (mCurrentActivity.getType().equals(ActivityType.PCTV)
                    && mCurrentActivity.hasCapability("capability_keyboard")) {
                mIsCursorAvailable = true;
                mDeviceId = mCurrentActivity.getCapabilityDetails("capability_keyboard");
            }
        }

    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Picks the one-finger default command names by activity type; several types share an array,
     * and PCTV depends on mIsCursorAvailable, so checkForWiiDevice must run first for PCTV to get
     * its own array.
     */
    public String[] getGestureCommandNames(ActivityType activityType) {
        switch (activityType) {
            case WatchTV:
                return getWatchTVGestureCommandNames();
            case WatchSmartTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Watch_TV);
            case WatchMovie:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Watch_Movie);
            case PlayMusic:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Play_Music);
            case PlaySonos:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Play_Music);
            case PlayHeos:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Play_Music);
            case PlayGame:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Play_Game);
            case SkypeCall:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Skype_Call);
            case WatchGTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Google_TV);
            case WatchAppleTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Watch_Apple_Tv);
            case WatchRoku:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Watch_Roku);
            case PCTV:
                if (mIsCursorAvailable) {
                    return mControlActivity.getResources().getStringArray(
                            R.array.DEFAULT_GESTURE_CMD_For_PCTV);
                } else {
                    return mControlActivity.getResources().getStringArray(
                            R.array.DEFAULT_GESTURE_CMD_For_Custom);
                }
            default:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_GESTURE_CMD_For_Custom);
        }
    }

    public ArrayList<GestureCommand> getGestureCommands() {
        // Runs on every call, even when the cached list is returned, because the flags it sets
        // choose the arrays below and feed isCursorAvailable.
        checkForWiiDevice();

        if (null != mActivityGestureCommands) {
            return mActivityGestureCommands;
        }

        // With no current activity the field stays null and null is returned.
        if (mCurrentActivity != null) {
            String[] gestureNames;
            mGestureSize = 0;

            gestureNames = mControlActivity.getResources().getStringArray(
                    R.array.DEFAULT_GESTURES_NAMES);
            // A matched game device overrides the activity type and uses the dedicated game arrays
            // for both finger counts; mGestureSize is 0 for this first build.
            mActivityGestureCommands = ((HarmonyActivityModel) mCurrentActivity.getCustomObject())
                    .getGestureCommands(mCheckForWiiCursorAvialability ? mControlActivity
                            .getResources().getStringArray(
                                    R.array.DEFAULT_GESTURE_CMD_For_Play_Game_Wii)
                            : getGestureCommandNames(mCurrentActivity.getType()),
                            gestureNames, mGestureSize, mCheckForWiiCursorAvialability);
            // Recorded before the two-finger build, which receives the one-finger count as its
            // third argument.
            mGestureSize = mActivityGestureCommands.size();
            mActivityTwoFingerGestureCommands = ((HarmonyActivityModel) mCurrentActivity
                    .getCustomObject())
                    .getGestureCommands(
                            mCheckForWiiCursorAvialability ? mControlActivity
                                    .getResources()
                                    .getStringArray(
                                            R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Game_Wii)
                                    : getTwoFingerGestureCommandNames(mCurrentActivity.getType()),
                            gestureNames, mGestureSize, mCheckForWiiCursorAvialability);
            // mGestureSize keeps the one-finger count; two-finger commands follow it
            int insertPosition = mGestureSize;
            // Two-finger commands are appended in order after the one-finger ones: with 8
            // one-finger and 4 two-finger entries they take indexes 8 to 11 and the list grows to
            // 12, while mGestureSize stays 8.
            if (mActivityGestureCommands.size() == insertPosition) {
                for (GestureCommand command : mActivityTwoFingerGestureCommands) {
                    mActivityGestureCommands.add(insertPosition, command);
                    insertPosition++;
                }
            }

            // Stored customizations are looked up by hub UID and activity id.
            if (CustomizationDao.hasCustomizedGestures(mHub.getHubUID(),
                    mCurrentActivity.getId())) {
                ArrayList<GestureCommand> commandWithCustomization = CustomizationDao.getCustomizedGestures(
                        mHub.getHubUID(), mCurrentActivity.getId());
                if (commandWithCustomization != null && commandWithCustomization.size() > 0) {
                    commandWithCustomization = removeDeletedCommands(commandWithCustomization);
                    for (GestureCommand command : commandWithCustomization) {
                        // Each stored entry replaces the default at its own position, so a
                        // position outside the merged list throws IndexOutOfBoundsException; the
                        // stored objects themselves are marked edited.
                        mActivityGestureCommands.set(command.getPosition(), command);
                        command.setEdited(true);
                    }
                    // The merged list is written back so entries cleared by removeDeletedCommands
                    // stay cleared in storage.
                    CustomizationDao.insertCustomizedGestures(mHub.getHubUID(),
                            mCurrentActivity, mActivityGestureCommands);
                }
            }
        }
        return mActivityGestureCommands;
    }

    /**
     * Meaningful only after getGestureCommands has built the list.
     */
    public int getGestureSize() {
        return mGestureSize;
    }

    /**
     * Two-finger counterpart of getGestureCommandNames with the same type grouping and the same
     * dependence of PCTV on mIsCursorAvailable.
     */
    public String[] getTwoFingerGestureCommandNames(ActivityType activityType) {
        switch (activityType) {
            case WatchTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_TV);
            case WatchSmartTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_TV);
            case WatchMovie:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Movie);
            case PlayMusic:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Music);
            case PlaySonos:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Music);
            case PlayHeos:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Music);
            case PlayGame:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Game);
            case SkypeCall:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Skype_Call);
            case WatchGTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Google_TV);
            case WatchAppleTV:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Apple_Tv);
            case WatchRoku:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Roku);
            case PCTV:
                if (mIsCursorAvailable) {
                    return mControlActivity.getResources().getStringArray(
                            R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_PCTV);
                } else {
                    return mControlActivity.getResources().getStringArray(
                            R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Custom);
                }
            default:
                return mControlActivity.getResources().getStringArray(
                        R.array.DEFAULT_TWO_FINGER_GESTURE_CMD_For_Custom);
        }
    }

    /**
     * False until checkForWiiDevice finds a PCTV activity with the keyboard capability;
     * GestureHintFragment uses it to block rebinding.
     */
    public boolean isCursorAvailable() {
        return mIsCursorAvailable;
    }
    
    /**
     * True once checkForWiiDevice has matched a powered-on game device.
     */
    public boolean isWiiCursorAvailable() {
        return mCheckForWiiCursorAvialability;
    }
}
