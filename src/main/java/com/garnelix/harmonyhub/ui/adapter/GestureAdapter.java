/*
 * Lists gesture hints for the hub's current activity: each row shows the gesture icon, the gesture
 * name and the command bound to it, and in edit mode remappable rows can be picked. The
 * GestureCommand list holds the one-finger gestures first and the two-finger ones after them.
 * isTwoFingerHint switches which half is shown by offsetting indexes by the gesture count.
 * setGestureCommands must be called before the list is drawn, and setSelectedPos before
 * updateGesture, which applies a picked command to the selected entry and refreshes the list.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.ui.fragment.GestureInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GestureAdapter extends BaseAdapter {
	
	/**
	 * One-finger icons, indexed by a command's gesture position; the two-finger table below uses
	 * the same order.
	 */
	private static final int[] mOneTouchResource = {
        R.drawable.gesture_icon_swipe_up_1,
        R.drawable.gesture_icon_swipe_down_1,
        R.drawable.gesture_icon_swipe_right_1,
        R.drawable.gesture_icon_swipe_left_1,
        R.drawable.gesture_icon_tap_1,
        R.drawable.gesture_icon_double_tap_1,
        R.drawable.gesture_icon_long_tap_1,
        R.drawable.gesture_icon_swipe_up_hold_1,
        R.drawable.gesture_icon_swipe_down_hold_1,
        R.drawable.gesture_icon_swipe_right_hold_1,
        R.drawable.gesture_icon_swipe_left_hold_1
	};
	private static final int[] mTwoTouchResource = {
        R.drawable.gesture_icon_swipe_up_2,
        R.drawable.gesture_icon_swipe_down_2,
        R.drawable.gesture_icon_swipe_right_2,
        R.drawable.gesture_icon_swipe_left_2,
        R.drawable.gesture_icon_tap_2,
        R.drawable.gesture_icon_double_tap_2,
        R.drawable.gesture_icon_long_tap_2,
        R.drawable.gesture_icon_swipe_up_hold_2,
        R.drawable.gesture_icon_swipe_down_hold_2,
        R.drawable.gesture_icon_swipe_right_hold_2,
        R.drawable.gesture_icon_swipe_left_hold_2
	};
	
	/**
	 * Chooses which half of the command list is shown. Changing it through isTwoFingerHint does
	 * not refresh the list.
	 */
	private boolean mIsTwoFingerHint = false;
	private boolean mIsInEditMode = false;
	
    private int mSelectedItemPosition;
	private int mGestureSize;
	private GestureInfo gestureInfo;
	private Activity mControl;
    private IHarmonyActivity mCurrentActivity;
    private IHub mHub;
    
	int mGestureHintItems;
	LayoutInflater mInflater;
	ArrayList<GestureCommand> mActivityGestureCommands;

	

	/**
	 * Reads the active hub and its current activity once, from the Session application, so the
	 * activity's application must be a Session.
	 */
	public GestureAdapter( int gestureHintItems,
			GestureInfo gestureInfo, Activity control) {
		this.mGestureHintItems = gestureHintItems;
		this.gestureInfo = gestureInfo;
		mGestureSize = gestureInfo.getGestureSize();
		mInflater = LayoutInflater.from(control);
		
        mHub = ((Session)control.getApplication()).getActiveHub();
        mCurrentActivity = mHub.getCurrentActivity();
        
        mControl = control;
       
		
	}

	@Override
	public int getCount() {
		// The count is the gesture count, which is the size of one half of the command list.
		return mGestureSize;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, and convertView is ignored.
		convertView = mInflater.inflate(mGestureHintItems,null);

		ImageView imageViewCommand = (ImageView) convertView.findViewById(R.id.GSTHNT_HintImage);
		TextView textViewHint = (TextView) convertView.findViewById(R.id.GSTHNT_HintText);
		TextView textViewCommandName = (TextView) convertView.findViewById(R.id.GSTHNT_CmdName);
		 
		GestureCommand  gestureCommand = null;
		int resId = 0;
		if(!mIsTwoFingerHint) {
			gestureCommand = mActivityGestureCommands.get(position);
			resId = mOneTouchResource[gestureCommand.getPosition()];
		}else {
			// In two-finger mode both the list index and the icon index are shifted. With 11
			// gestures, row 2 reads list entry 13, and a command whose position is 13 gets icon 13
			// - 11 = 2, the two-finger swipe-right icon.
			gestureCommand = mActivityGestureCommands.get(mGestureSize + position);
			resId = mTwoTouchResource[(gestureCommand.getPosition() - mGestureSize)];
		}

		imageViewCommand.setImageResource(resId);
		
		// A row is editable only in edit mode, for a remappable command, with no cursor available.
		// Only on a tablet does such a row show the pencil and get enabled; on other devices its
		// views are left as inflated.
		if(mIsInEditMode && gestureCommand.isRemapable() && !gestureInfo.isCursorAvailable()) {//if it is Edit Mode
		    if (((Session)mControl.getApplication()).isTablet()){
    			convertView.findViewById(R.id.GSTHNT_HintArrow).setVisibility(View.GONE);
    			convertView.findViewById(R.id.GSTHNT_HintPencil).setVisibility(View.VISIBLE);
    			convertView.setEnabled(true);
		    }
		}else {
			convertView.findViewById(R.id.GSTHNT_HintArrow).setVisibility(View.GONE);
			convertView.setEnabled(false);
		}
		textViewHint.setText(gestureCommand.getGestureName());
		ICommand command = gestureCommand.getCommand();
		String commandName = null;
		// The label falls back from the command's display label, to the display label of the
		// current activity's command with the same ID, and then to the command's plain label.
		if(command != null) {
            commandName = command.getDisplayLabel();
            if (commandName == null) {
                ICommand iCommand = mCurrentActivity.getCommandFromId(command.getID());
                if (iCommand != null) {
                    commandName = iCommand.getDisplayLabel();
                }
                if (commandName == null) {
                    commandName = command.getLabel();
                }
            } 
        } else if(!gestureInfo.isCursorAvailable()) { //show the missing status when no cursor is available
			// With no command and no cursor, the row shows the missing-command text and returns
			// early.
			textViewCommandName.setText(R.string.GSTHNT_CmdMissing);
			return convertView;
		} else {
			// With a cursor, the default names for the activity type are indexed by row position,
			// which is not offset in two-finger mode.
			if(!mIsTwoFingerHint)
				commandName = gestureInfo.getGestureCommandNames(mCurrentActivity.getType())[position];
			else
				commandName = gestureInfo.getTwoFingerGestureCommandNames(mCurrentActivity.getType())[position];
		}
		
		textViewCommandName.setText(commandName);
		
		return convertView;
	}

	/**
	 * Only remappable gestures are clickable, read from the same half of the list that getView
	 * uses.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		GestureCommand  gestureCommand = null;
		
		if(!mIsTwoFingerHint) {
			gestureCommand = mActivityGestureCommands.get(position);
		}else {
			gestureCommand = mActivityGestureCommands.get(mGestureSize + position);
		}
		
		return gestureCommand.isRemapable();
	}

	public void isTwoFingerHint(boolean isTwoFingerHint) {
		mIsTwoFingerHint = isTwoFingerHint;
	}
	public void setEditMode(boolean isEditMode) {
		mIsInEditMode = isEditMode;
		notifyDataSetChanged();
	}
	public void setGestureCommands(ArrayList<GestureCommand> commands) {
		mActivityGestureCommands = commands;
	}

	public void setSelectedPos(int selectedPos){
		mSelectedItemPosition = selectedPos;
	}
    
    /**
     * The extras arrive as name, label and action strings plus an action type; empty strings
     * become null and the others are trimmed.
     */
    public void updateGesture(Intent intent) {
        String iconName = intent.getStringExtra("name");
        String commandId = intent.getStringExtra("label");
        String deviceId = intent.getStringExtra("action");
        int type = intent.getIntExtra("actiontype", 0);
        
        if(TextUtils.isEmpty(iconName))
            iconName = null;
        else
            iconName = iconName.trim();
        if(TextUtils.isEmpty(commandId))
            commandId = null;
        else
            commandId = commandId.trim();
        
        if(TextUtils.isEmpty(deviceId))
            deviceId = null;
        else
            deviceId = deviceId.trim();
            
        // The offset is added to the stored field itself, so setSelectedPos must be called with
        // the row position before each call.
        if(mIsTwoFingerHint)
            mSelectedItemPosition += mGestureSize;
    
        GestureCommand gestureCommand = mActivityGestureCommands.get(mSelectedItemPosition);
        // The entry is marked edited and given the action type whether a command is set or
        // cleared.
        gestureCommand.setEdited(true); //Set the current gesture command has been edited by user
        gestureCommand.setActionType(type);
        // Any non-null extra builds a new Command. The event is logged as an add when no command
        // was bound before, and as a replace otherwise.
        if(iconName != null || commandId != null || deviceId != null) {
            
            Command icmd = new Command(commandId, deviceId, iconName);
            icmd.setActionType(type);
            if(gestureCommand.getCommand() == null){
                AnalyticsManager.logAddEvent("Gesture_" + gestureCommand.getGestureName(), 
                        "added command " + icmd.getID());
            } else {
                AnalyticsManager.logReorderEvent("Gesture_" + gestureCommand.getGestureName(), 
                        "replaced command " + gestureCommand.getCommand().getID() + " with command " + icmd.getID());
            }
            
            // A failure to read the device ID is only logged, and the command is still set.
            try {
                gestureCommand.setDeviceId(icmd.getCommandDevice());
            } catch(Exception e) {
                e.printStackTrace();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("response", e.getMessage());
                Logger.debug("GestureAdapter","updateGesture","error", params);
            }
            gestureCommand.setCommand(icmd);
            
        } else {
            // With all three extras empty, the binding is cleared and logged as a delete.
            AnalyticsManager.logDeleteEvent("Gesture_" + gestureCommand.getGestureName(), 
                    "cleared");
            gestureCommand.setDeviceId(null);
            gestureCommand.setCommand(null);
        }
        notifyDataSetChanged();
    }

}
