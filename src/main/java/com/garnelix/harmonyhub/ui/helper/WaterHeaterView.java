/*
 * Draws one water-heater row in the device list. It shows the name, mode label and target
 * temperature, or a plain icon, using colours chosen from stale status, mode, vacation flag and
 * edit mode. `refreshView` sets default visibilities first, then each branch overrides them.
 * Temperature units come from the same per-device preference as `WaterHeaterHelper`.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;

public class WaterHeaterView extends DeviceItemView {

    public WaterHeaterView(Context context) {
        super(context);
    }
    
    /**
     * Maps the three known modes, case-insensitively, to localized labels. Any other value is
     * upper-cased, for example "eco" becomes "ECO", and a null mode stays null.
     */
    private String getWaterHeaterMode(String modeValue) {
        if (modeValue != null) {
            if (modeValue.equalsIgnoreCase("off")) {
                return getResources().getString(R.string.WATERHEATER_MODE_Off);
            }
            
            if (modeValue.equalsIgnoreCase("energySaver")) {
                return getResources().getString(R.string.WATERHEATER_MODE_EnergySaver);
            }
            
            if (modeValue.equalsIgnoreCase("performance")) {
                return getResources().getString(R.string.WATERHEATER_MODE_Performance);
            }
            
            return modeValue.toUpperCase();
        }
        
        return null;
        
    }

    /**
     * The base-class update and the edit-mode hook run first. The visibility settings below then
     * overwrite whatever they set for these views.
     */
    public void refreshView(final IHCDevice deviceValue) {
        final IHCDevice device = deviceValue;
        super.updateChildView(device,false);

        if(super.isEditMode){
            super.onChildEdit();         
        }

        String unit = getResources().getString(R.string.degree);
        holder.deviceIcon.setVisibility(View.INVISIBLE);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.seekView.setVisibility(View.VISIBLE);

        holder.leftText.setTextColor(theme.getTextColor());
        holder.deviceName.setTextColor(theme.getTextColor());

        // The status message is read only when the status is `Stale`, so it must be non-null then.
        // A stale device whose message is "vacon" is still drawn as live.
        boolean stale = device.getDeviceStatus() == IDevice.DeviceStatus.Stale && !device.getDeviceStatusMsg().equalsIgnoreCase("vacon");
        if (stale) {

            holder.seekView.setVisibility(View.GONE);
            holder.deviceIcon.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.INVISIBLE);
            holder.deviceIcon.setImageResource(R.drawable.device_waterheater_white);
            if (!isEditMode) {
                holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(getDeviceStatusMsg(device, getContext()));
            }
        } else if (!isEditMode) {
            holder.seekView.setVisibility(View.VISIBLE);
            holder.leftText.setTextColor(theme.getGreenColor());
            holder.deviceName.setTextColor(theme.getGreenColor());
        }

        String temp = device.getString("heatTargetTemp", null);
        String mode = getWaterHeaterMode(device.getString("mode", null));
        String vacation = device.getString("vacation", "off");
        String units = HarmonyPrefManager.getInstance(getContext()).getString(device.getId() + "Key:Units", "f");

        String deviceName = device.getName();
        holder.deviceName.setText(deviceName);
        // The mode label replaces the state text only for a live row outside edit mode.
        if (mode!=null && !isEditMode && !stale) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(mode);
        }

        // A device with a temperature but no mode value is treated as not off.
        if (!stale && temp != null && (mode == null || !mode.equalsIgnoreCase("off")) && vacation.equalsIgnoreCase("off")) {
                // Fahrenheit shows the converted value directly. Other units also pass through
                // `ThermostatHelper.wholeDegrees` before the degree sign is added.
                if(units.equalsIgnoreCase("f"))
                    holder.leftText.setText(ThermostatHelper.convertTemp(temp,units) + unit);
                else
                    holder.leftText.setText(ThermostatHelper.wholeDegrees(ThermostatHelper.convertTemp(temp,units)) + unit);

                if (!isEditMode) {
                    holder.deviceName.setTextColor(theme.getGreenColor());
                    holder.deviceState.setTextColor(theme.getGreenColor());
                    holder.rightIcon.setImageResource(R.drawable.device_navigate_green);
                }
        } else {
            // This branch is reached when the device is stale, has no temperature, is off, or has
            // a vacation value other than "off". Only a value of exactly "on" swaps in the
            // vacation label; the slider is hidden and the plain icon shown in every case.
            holder.seekView.setVisibility(View.GONE);
            if(vacation.equalsIgnoreCase("on") && !isEditMode){
                holder.deviceState.setText(getResources().getString(R.string.DS_VACATION_ON));
                holder.deviceState.setTextColor(theme.getTextColor());
            }

            holder.deviceIcon.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.INVISIBLE);
            holder.deviceIcon.setImageResource(R.drawable.device_waterheater_white);
            if (!isEditMode) {
                holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
            }

            holder.deviceName.setTextColor(theme.getTextColor());
        }

    }

}
