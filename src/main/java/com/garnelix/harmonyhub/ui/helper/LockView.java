/*
 * Draws a lock row in the device list, building on the shared DeviceItemView layout. A device row
 * shows white icons when isOn is true or edit mode is active, and green icons otherwise. Group
 * rows with a positive onCount show that count with the DDC_UnLock string in green.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IDevice;

public class LockView extends DeviceItemView {

	public LockView(Context context) {
		super(context);
	}

	@Override
	public void updateChildView(IDevice device, boolean isOn) {

		super.updateChildView(device, isOn);

		if (isEditMode) {

			super.onChildEdit();

		} else {
			
			holder.seekView.setVisibility(View.VISIBLE);
			
		}

		// Edit mode always uses the white lock icon and plain text colour, whatever the state.
		if (isOn || isEditMode) {

			if (!isEditMode) {
				holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
			}

			holder.deviceIcon.setImageResource(R.drawable.device_lock_white);
			holder.deviceName.setTextColor(theme.getTextColor());

		} else {

			// Always true here, since the outer condition already excluded isOn.
			if (!isOn) {

				holder.deviceName.setTextColor(theme.getGreenColor());
				holder.deviceIcon.setImageResource(R.drawable.device_lock_green);
				holder.rightIcon.setImageResource(R.drawable.device_navigate_green);

			}

		}

	}

	@Override
	public void updateGroupView(IDevice groupDevice, boolean isExpanded,
			int onCount) {

		super.updateGroupView(groupDevice, isExpanded, onCount);

		if (isEditMode) {

			super.onGroupEdit(isExpanded);

		} else {

			holder.seekView.setVisibility(View.VISIBLE);

		}

		if (onCount > 0) {

			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(groupDevice, true, isEditMode));

			if (!isEditMode) {

				holder.deviceState.setVisibility(VISIBLE);
				holder.deviceState.setTextColor(theme.getGreenColor());
				holder.deviceName.setTextColor(theme.getGreenColor());
				// The count comes before the string, for example "2 " followed by the DDC_UnLock
				// text.
				holder.deviceState.setText(onCount
						+ " "
						+ getResources().getString(
								R.string.DDC_UnLock));

				holder.rightIcon.setImageResource(isExpanded ? R.drawable.collapse_green : R.drawable.expand_green);

			}

		} else {

			// Clears any count left over from an earlier bind of this reused row.
			holder.deviceState.setText("");
			holder.deviceIcon.setImageResource(Skin.getDeviceIcon(groupDevice,
					false, isEditMode));
			holder.deviceName.setTextColor(theme.getTextColor());

			if (!isEditMode) {

				holder.rightIcon.setImageResource(isExpanded ? R.drawable.collapse_white : R.drawable.expand_white);

			}
		}

	}
}
