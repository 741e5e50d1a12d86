/*
 * Row view for covering devices in the device list, built on DeviceItemView's shared holder and
 * static theme. The constructor checks once whether the config manager holds any covering scenes,
 * and that flag, together with edit mode, decides whether the scene icon shows. Both update
 * methods first call the base version, which sets the name and makes the icon visible. They then
 * apply the edit or normal layout, with green or white colours chosen by active state or open
 * count. For groups, the scene icon depends on the flag for virtual groups, or on the HCGroup's
 * own scenes, and a group with scenes also loses its seek bar and, outside edit mode, its right
 * arrow.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.ui.adapter.VirtualDeviceGroup;

public class CoveringView extends DeviceItemView {

	private boolean isSceneAvailable;
	public CoveringView(Context context) {
		super(context);
		// The application context must be a Session. When the config manager is null,
		// isSceneAvailable stays false and the scene icon never shows.
		IConfigManager configManager = ((Session)context.getApplicationContext()).getConfigManager();
	    if(configManager!= null)
		{
	    	if(configManager.getCoveringScenes().size()>0)
	    	{
	    		isSceneAvailable= true;
	    	}
	    }
	}
	
	private void updateSceneIcons(IDevice device)
	{
		if (isSceneAvailable&& !isEditMode)
		{
			holder.sceneView.setVisibility(View.VISIBLE);
			// The device is stored as a tag under R.id.scenes_device so whatever handles the scene
			// icon's click can tell which device it belongs to.
			holder.sceneView.setTag(R.id.scenes_device, device);
		}
		else
		{
			holder.sceneView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void updateChildView(IDevice iDevice, boolean isActive) {
		super.updateChildView(iDevice, isActive);
		if (isEditMode) 
		{
			onChildEdit();
		} 
		else 
		{
			holder.seekView.setVisibility(View.VISIBLE);
		}

		// An active child gets green icons and a visible navigate arrow outside edit mode; in edit
		// mode it keeps white icons.
		if (isActive) {
			if (isEditMode) {
				holder.deviceIcon.setImageResource(R.drawable.device_blind_white);
				holder.deviceName.setTextColor(theme.getTextColor());
			} else {
				holder.rightIcon.setVisibility(View.VISIBLE);
				holder.rightIcon.setImageResource(R.drawable.device_navigate_green);
				holder.deviceIcon.setImageResource(R.drawable.device_blind_green);
				holder.deviceName.setTextColor(theme.getGreenColor());
			}
		} else {
			holder.deviceName.setTextColor(theme.getTextColor());
			if (!isEditMode)
				holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
			holder.deviceIcon.setImageResource(R.drawable.device_blind_white);
		}
	}

	@Override
	public void updateGroupView(IDevice iDevice, boolean isActive,int n_open_count) {
		super.updateGroupView(iDevice, isActive,n_open_count);
		if (isEditMode)
		{
			super.onGroupEdit(isActive);
		} 
		else 
		{	
			holder.seekView.setVisibility(View.VISIBLE);
		}
		// With n_open_count 2, outside edit mode the state reads "2 OPEN" in green and the expand
		// or collapse arrow turns green.
		if(n_open_count>0)
		{
			if(!isEditMode)
			{
				holder.deviceState.setVisibility(View.VISIBLE);
				holder.deviceState.setText(n_open_count+" OPEN");
				holder.deviceState.setTextColor(theme.getGreenColor());
				holder.deviceName.setTextColor(theme.getGreenColor());
				holder.rightIcon.setImageResource(isActive?R.drawable.collapse_green:R.drawable.expand_green);
			}
			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(iDevice,true,isEditMode));
		}
		else
		{
			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(iDevice,false,isEditMode));
			holder.deviceName.setTextColor(theme.getTextColor());
			if(!isEditMode)
			{
				holder.deviceState.setVisibility(View.INVISIBLE);
				holder.rightIcon.setImageResource(isActive?R.drawable.collapse_white:R.drawable.expand_white);
			}
		}
		
		// Any group that is not a VirtualDeviceGroup is cast to HCGroup, so it must be one.
		if(iDevice instanceof VirtualDeviceGroup)
		{	
			updateSceneIcons(iDevice);
		}
		else
		{
			if(((HCGroup)iDevice).getScenes().size()>0)
			{
				updateSceneIcons(iDevice);
				if (!isEditMode)
				{
					holder.rightIcon.setVisibility(View.INVISIBLE);
				}
				if (isEditMode)
				{
					holder.editArrow.setVisibility(View.INVISIBLE);
				}
				holder.seekView.setVisibility(View.GONE);
			}
			else
			{
				holder.sceneView.setVisibility(View.GONE);
				if (!isEditMode)
				{
					holder.rightIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
