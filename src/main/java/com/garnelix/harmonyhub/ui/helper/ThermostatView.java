/*
 * Fills a thermostat row, showing the ambient temperature in place of the icon and the mode or
 * target temperature in the state line. Every temperature is converted with ThermostatHelper into
 * the device's preferred unit, which is read from HarmonyPrefManager. Mode and presence choose the
 * colours, the seek bar and the state text. A stale device is handled last, so its status message
 * and grey colours override whatever the mode logic set. Edit mode is applied through onChildEdit,
 * and in that mode most state-line changes are skipped.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;

public class ThermostatView extends DeviceItemView {

    private static final String TAG = ThermostatView.class.getName();

    public ThermostatView(Context context) {
        super(context);
    }

    public void updateThermostatView(IHCDevice d) {

        super.updateChildView(d, false);
        if (isEditMode) {
            super.onChildEdit();
        }

        String currentUnit, targetTempStr;
        String unitsStr = getResources().getString(R.string.degree);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.deviceIcon.setVisibility(View.INVISIBLE);

        if (!isEditMode) {
            holder.rightIcon.setImageResource(R.drawable.device_navigate_green);
        }

        // Green only for a live device outside edit mode. The off, eco, away and stale branches
        // below override these colours.
        if (d.getDeviceStatus() != IDevice.DeviceStatus.Stale && !isEditMode) {
            holder.leftText.setTextColor(theme.getGreenColor());
            holder.deviceName.setTextColor(theme.getGreenColor());

        } else {
            holder.deviceName.setTextColor(theme.getTextColor());
            holder.leftText.setTextColor(theme.getTextColor());
        }
        String ambientTemp = d.getString("ambientTemp", null);
        String mode = d.getString("mode", "off");
        String ddcPresence = d.getString("presence", null);

        // The unit preference is stored per device under "<id>Key:Units" and defaults to "f".
        String unitKey = d.getId() + "Key:Units";
        String prefUnit = HarmonyPrefManager.getInstance(getContext()).getString(unitKey, "f");

        // Without an ambient temperature, none of the mode or presence handling runs, and only the
        // stale block below can update the row.
        if (ambientTemp != null) {

            currentUnit = ThermostatHelper.convertTemp(ambientTemp, prefUnit);
            // Keeps only the whole-number part of the converted value: "72.4" gives "72".
            currentUnit = ThermostatHelper.wholeDegrees(currentUnit);
            currentUnit += unitsStr;
            holder.leftText.setText(currentUnit);
            holder.deviceName.setText(d.getName());
            if (!isEditMode) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setTextColor(theme.getGreenColor());
            }

            // When not away, the seek bar is shown, then hidden again for auto, off and eco. It
            // therefore stays visible only for cool, heat and unrecognized modes.
            if ((ddcPresence == null) || (ddcPresence != null && !ddcPresence.equals("away") && !ddcPresence.equals("auto-away"))) {
                if (!isEditMode) {
                    holder.seekView.setVisibility(View.VISIBLE);
                }
                if (mode.equals("auto")) {
                    if (!isEditMode) {
                        holder.seekView.setVisibility(View.GONE);
                        // A missing target defaults to "15" before conversion. In auto mode,
                        // converted values "68" and "75" give " 68" + degree + " - 75" + degree,
                        // which is placed into thermo_targettemp.
                        String heatTargetTemp = d.getString("heatTargetTemp", "15");
                        String coolTargetTemp = d.getString("coolTargetTemp", "15");
                        heatTargetTemp = ThermostatHelper.convertTemp(heatTargetTemp, prefUnit);
                        coolTargetTemp = ThermostatHelper.convertTemp(coolTargetTemp, prefUnit);
                        Object[] args = new Object[1];
                        targetTempStr = " " + heatTargetTemp + unitsStr + " - " + coolTargetTemp + unitsStr;
                        args[0] = targetTempStr;
                        holder.deviceState.setText(getResources().getString(R.string.thermo_targettemp, args));
                    }

                } else if (mode.equals("off")) {
                    // Off and eco hide the seek bar and grey the temperature and name even in edit
                    // mode. Only the state text and the arrow icon are limited to non-edit mode.
                    holder.seekView.setVisibility(View.GONE);
                    holder.leftText.setTextColor(theme.getTextColor());
                    holder.deviceName.setTextColor(theme.getTextColor());
                    if (!isEditMode) {
                        holder.deviceState.setTextColor(theme.getTextColor());
                        holder.deviceState.setText(getResources().getString(R.string.DDC_OFF));
                        holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
                    }

                } else if (mode.equals("eco")) {
                    holder.seekView.setVisibility(View.GONE);
                    holder.leftText.setTextColor(theme.getTextColor());
                    holder.deviceName.setTextColor(theme.getTextColor());
                    if (!isEditMode) {
                        holder.deviceState.setTextColor(theme.getTextColor());
                        holder.deviceState.setText(getResources().getString(R.string.DDC_EcoMode));
                        holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
                    }

                } else if (mode.equals("cool")) {
                    if (!isEditMode) {
                        String coolTargetTemp = d.getString("coolTargetTemp", "15");
                        coolTargetTemp = ThermostatHelper.convertTemp(coolTargetTemp, prefUnit);
                        targetTempStr = " " + coolTargetTemp + unitsStr;
                        Object[] args = new Object[1];
                        args[0] = targetTempStr;
                        holder.deviceState.setText(getResources().getString(R.string.thermo_targettemp, args));
                    }
                } else if (mode.equals("heat")) {
                    if (!isEditMode) {
                        String heatTargetTemp = d.getString("heatTargetTemp", "15");
                        heatTargetTemp = ThermostatHelper.convertTemp(heatTargetTemp, prefUnit);
                        targetTempStr = " " + heatTargetTemp + unitsStr;
                        Object[] args = new Object[1];
                        args[0] = targetTempStr;
                        holder.deviceState.setText(getResources().getString(R.string.thermo_targettemp, args));
                    }
                }

            } else {
                if (ddcPresence != null && (ddcPresence.equals("away") || ddcPresence.equals("auto-away"))) {
                    // For Nest in away or auto-away nothing is changed, so the colours set above
                    // stay as they are.
                    if ("nest".equalsIgnoreCase(d.getManufacturerName())) {
                        Logger.debug(TAG, "updateThermostatView",
                                "Device is Nest and presence mode is there. Hence do nothing", null);
                    } else {
                        holder.leftText.setTextColor(theme.getTextColor());
                        holder.deviceName.setTextColor(theme.getTextColor());
                        if (!isEditMode) {
                            holder.deviceState.setTextColor(theme.getTextColor());
                            // Uses literal text rather than a string resource.
                            holder.deviceState.setText(ddcPresence.equals("away") ? "AWAY" : "AUTO-AWAY");
                            holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
                        }
                    }
                }

            }
        }

        // Runs after the mode logic, so for a stale device the status message from
        // getDeviceStatusMsg replaces any mode text and the arrow turns white.
        if (d.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {

            if (!isEditMode) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(getDeviceStatusMsg(d, getContext()));
                holder.deviceState.setTextColor(theme.getTextColor());
                holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
            }
            // Reads ambientTemp directly from the state object with optString. When it is absent,
            // the temperature label is hidden instead of keeping the value set earlier.
            String ambientTempStr = d.getState().optString("ambientTemp", null);

            // Forcing temperature to be white when device status is stale
            holder.leftText.setTextColor(theme.getTextColor());

            if (ambientTempStr != null) {
                holder.leftText.setVisibility(View.VISIBLE);
                currentUnit = ThermostatHelper.convertTemp(ambientTempStr, prefUnit);
                currentUnit = ThermostatHelper.wholeDegrees(currentUnit);
                currentUnit += unitsStr;
                holder.leftText.setText(currentUnit);
            } else {
                holder.leftText.setVisibility(View.INVISIBLE);
            }
        }

        // For a stale device the seek bar is hidden in every mode, edit mode included.
        if (d.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
            holder.seekView.setVisibility(View.GONE);
        }

    }
}
