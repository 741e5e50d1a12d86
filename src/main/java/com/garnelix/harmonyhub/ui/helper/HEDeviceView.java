/*
 * Extends the device list row with speaker-group handling on top of the base row that
 * DeviceItemView fills. Devices the speaker manager reports as group-capable get an icon chosen by
 * model and manufacturer. Devices with a non-empty group then get a group icon and a title from
 * the speaker manager. updateGroupView switches between the edit control and the expand or
 * collapse arrow.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sonos.SonosManager;

import java.util.List;

public class HEDeviceView extends DeviceItemView {

    public HEDeviceView(Context context) {
        super(context);
    }
    public HEDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when any device in the list has DeviceType AVR; an empty list gives false.
     */
    private boolean isContainAVRDevices(List<HEDevice> sonosGroupDevices) {
        for (int i=0; i<sonosGroupDevices.size(); i++) {
            if (sonosGroupDevices.get(i).getDeviceType() == IDevice.DeviceType.AVR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once directly with null and once from the layout listener, which it then removes, so
     * the title is set now and again on only the first layout pass.
     */
    private void setNameBasedOnWidth(ViewTreeObserver.OnGlobalLayoutListener listener, IDevice device) {
        holder.device_state_layout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        SonosManager.getInstance().updateTitleBarText(device, holder.deviceName, null);
    }

    private void setSpeakerName(final IDevice device) {
        final List<HEDevice> sonosGroupDevice = ((HEDevice) device).getSonosGroupDevice();
        // A null or empty group leaves the icon and name as already set.
        if(sonosGroupDevice != null && sonosGroupDevice.size() != 0){
            boolean isDenon = device.getManufacturerName().equals("Denon");

            holder.deviceIcon.setImageResource(isDenon ? R.drawable.heosgroup : R.drawable.sonosgroup);

            holder.device_state_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setNameBasedOnWidth(this, device);
                }
            });
            setNameBasedOnWidth(null, device);
        }
    }

    /**
     * The icon is cleared first, then set to a playbar or generic icon by manufacturer;
     * setSpeakerName may then replace it with a group icon.
     */
    private void updateSpeakerTitle(IDevice device) {
        if (SonosManager.isSpeakerGroupSupport(device)) {
            holder.deviceIcon.setImageDrawable(null);

            boolean isDenon = device.getManufacturerName().equals("Denon");

            if (device.getModelNumber().equalsIgnoreCase("playbar"))
                holder.deviceIcon.setImageResource(isDenon ? R.drawable.heosplaybar : R.drawable.sonosplaybar);
            else
                holder.deviceIcon.setImageResource(isDenon ? R.drawable.device_heos_white : R.drawable.device_sonos_white);
            setSpeakerName(device);
        }
    }

    public void updateChildHEView(IDevice device) {
        super.updateHEView(device);
        updateSpeakerTitle(device);
    }

    @Override
    public void updateGroupView(IDevice device, boolean isExpand,int selectedGroupPosition) {

        super.updateHEView(device);

        // A group row in edit mode shows the base class edit state; otherwise the right icon shows
        // collapse when expanded and expand when not.
        if (isEditMode && device.isGroup()) {
            super.onChildEdit();

        } else {
            holder.rightIcon.setImageResource(isExpand ? R.drawable.collapse_white : R.drawable.expand_white);
        }
    }

    @Override
    public void updateHEView(IDevice device) {
        super.updateHEView(device);
    }

}
