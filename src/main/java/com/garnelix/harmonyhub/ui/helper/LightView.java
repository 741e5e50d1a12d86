/*
 * Draws a light or plug row in the device list, building on the shared DeviceItemView layout. Rows
 * choose icon, text colour, navigation arrow and brightness control from whether the device is on,
 * whether edit mode is active, and whether setPlug marked the row as a plug. Group rows show how
 * many members are on, and non-plug virtual groups get a scene shortcut when any light scenes
 * exist.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.ui.adapter.VirtualDeviceGroup;

public class LightView extends DeviceItemView {

	private boolean isPlug;
	/**
	 * Set once in the constructor and never cleared, so scenes added or removed later are not
	 * reflected by this view.
	 */
	private boolean isSceneAvailable;

	public LightView(Context context) {
		super(context);
		// Assumes the application context is the Session.
		Session session = ((Session) context.getApplicationContext());
		IConfigManager configHelper = session.getConfigManager();
		if (configHelper != null && configHelper.getLightScenes().size() > 0) {
			isSceneAvailable = true;
		}
	}

	private int getPlugGroupIcon(boolean isOn, boolean isEdit) {

		int resid = 0;
		if (isOn && !isEdit) {

			resid = R.drawable.group_plug_on;

		} else {

			resid = R.drawable.group_plug_off_w;
		}
		return resid;
	}

	private void updateSceneIcons(IDevice groupDevice) {

		if (isSceneAvailable && !isEditMode) {

			holder.sceneView.setVisibility(VISIBLE);

			holder.sceneView.setTag(R.id.scenes_device, groupDevice);

		} else {

			holder.sceneView.setVisibility(GONE);
		}
	}

	public void setPlug(boolean flag) {
		isPlug = flag;
	}

	@Override
	public void updateChildView(IDevice device, boolean isOn) {

		super.updateChildView(device, isOn);

		// Made visible first because the plug branches below hide it again.
		holder.rightIcon.setVisibility(VISIBLE);

		if (isEditMode) {
			super.onChildEdit();
		}

		if (isOn) {

			if (!isEditMode) {

				// Plugs have no brightness control, so the seek bar and arrow are hidden and a
				// plug icon is shown instead.
				if (isPlug) {
					holder.rightIcon.setVisibility(View.INVISIBLE);
					holder.deviceIcon.setImageResource(R.drawable.device_plug_green);
					holder.seekView.setVisibility(View.GONE);

				} else {
					holder.rightIcon.setImageResource(R.drawable.device_navigate_green);
					holder.deviceIcon.setImageResource(R.drawable.device_light_on);
					holder.seekView.setVisibility(View.VISIBLE);

				}

				holder.deviceName.setTextColor(theme.getGreenColor());

			} else {

				if (!isPlug) {

					holder.deviceIcon.setImageResource(R.drawable.device_light_off_w);

				} else {

					holder.deviceIcon.setImageResource(R.drawable.device_plug_white);

				}

				holder.seekView.setVisibility(View.GONE);

			}

		} else {

			holder.deviceName.setTextColor(theme.getTextColor());

			if (!isEditMode) {

				holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
				holder.seekView.setVisibility(View.VISIBLE);

			} else {

				holder.seekView.setVisibility(View.GONE);

			}

			if (!isPlug) {

				holder.deviceIcon.setImageResource(R.drawable.device_light_off_w);

			} else {

				if (!isEditMode) {
					holder.rightIcon.setVisibility(View.INVISIBLE);

				}
				holder.deviceIcon.setImageResource(R.drawable.device_plug_white);
				holder.seekView.setVisibility(View.GONE);

			}

		}

		// A stale single device never shows the seek bar, whatever branch ran above.
		if (!device.isGroup() && device.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {

			holder.seekView.setVisibility(View.GONE);

		}

	}

	@Override
	public void updateGroupView(IDevice groupDevice, boolean isExpanded,
			int onCount) {

		super.updateGroupView(groupDevice, isExpanded, onCount);

		// Only real groups get the group edit treatment.
		if ((isEditMode) && (groupDevice.isGroup())) {
			super.onGroupEdit(isExpanded);
		}

		if (onCount > 0) {

			if (isEditMode) {

				holder.deviceName.setTextColor(theme.getTextColor());

			} else {

				holder.deviceState.setVisibility(VISIBLE);
				// The count is formatted into the DDC_ON string with a trailing space, for example
				// "3 ".
				holder.deviceState.setText(getResources().getString(R.string.DDC_ON, onCount + " "));
				holder.deviceState.setTextColor(theme.getGreenColor());
				holder.deviceName.setTextColor(theme.getGreenColor());

				holder.rightIcon.setImageResource(isExpanded ? R.drawable.collapse_green : R.drawable.expand_green);

				if (this.isPlug) {

					holder.seekView.setVisibility(View.GONE);

				} else {

					holder.seekView.setVisibility(View.VISIBLE);
				}

			}

			if (isPlug) {

				holder.deviceIcon.setImageResource(getPlugGroupIcon(true, isEditMode));

			} else {

				holder.deviceIcon.setImageResource(Skin.getDeviceIcon(groupDevice, true, isEditMode));
			}

		} else {

			if (isPlug) {

				holder.deviceIcon.setImageResource(getPlugGroupIcon(false, isEditMode));

			} else {

				holder.deviceIcon.setImageResource(Skin.getDeviceIcon(groupDevice, false, isEditMode));
			}

			holder.deviceName.setTextColor(theme.getTextColor());

			if (!isEditMode) {

				holder.rightIcon.setImageResource(isExpanded ? R.drawable.collapse_white : R.drawable.expand_white);
			}

		}

		// The scene shortcut is only offered for non-plug virtual groups; for other groups,
		// updateSceneIcons is not called and sceneView is left as it was.
		if (!isPlug) {

			if (groupDevice instanceof VirtualDeviceGroup) {

				updateSceneIcons(groupDevice);
			}

		}

	}

}
