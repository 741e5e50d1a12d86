/*
 * Static helpers for thermostat screens. They format temperatures in the user's unit, map a slider
 * value to a temperature inside a fixed range per unit, translate mode keywords to and from
 * localized labels, and show a dialog that can end away mode. The unit is a string in which
 * lowercase f means Fahrenheit and any other value is treated as Celsius; getTemp reads it from
 * preferences keyed by device label. Both mode translations go through the same six string
 * resources, so the two mapping methods must stay in step.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.Thermostat;

import json.JsonException;
import json.JsonObject;

/**
 * Every member is static and the class keeps no state.
 */
public class ThermostatHelper {

    public static final String TAG = "ThermostatHelper";

    /**
     * Convert Temp
     * @param mCurrentTemp
     * @param mUnitsTemp
     * @return
     */
    public static String convertTemp(String mCurrentTemp, String mUnitsTemp) {

        float mConvertCurrentTemp = 0f;
        // Only lowercase f converts; any other unit keeps the input, which is read as Celsius. A
        // null unit or a non-numeric temperature throws.
        boolean isF = mUnitsTemp.equals("f");
        mConvertCurrentTemp = Float.valueOf(mCurrentTemp);
        if (isF) { // in case F , convert to F
            mConvertCurrentTemp = mConvertCurrentTemp * 1.8f + 32f;
        }

        // Fahrenheit rounds to a whole degree and Celsius to the nearest half. An input of 22.3
        // gives 72 for f and 22.5 otherwise.
        float mCurrent = Math.round(mConvertCurrentTemp);
        String mStr = String.valueOf(mUnitsTemp.equals("f") ? mCurrent : (Math.round(mConvertCurrentTemp * 2) / 2.0f));
        if (mUnitsTemp.equals("f")) {
            // The rounded value is shown as a whole number without the trailing ".0".
            mStr = String.valueOf(Math.round(mCurrent));
        } else {
            // Celsius text longer than four characters is cut to its first four.
            mStr = mStr.length() > 4 ? mStr.substring(0, 4) : mStr;
        }

        return mStr;
    }

    /**
     * The part of a temperature text before its decimal point: "72.5" gives "72"; a text without a
     * point is kept whole.
     */
    public static String wholeDegrees(String temp) {
        int dot = temp.indexOf('.');
        return dot >= 0 ? temp.substring(0, dot) : temp;
    }

    /**
     * Read Max Thermo Stat Temp
     * @param mU
     * @return
     */
    private static float getMaxTemp(String mU) {

        // Together with getMinTemp, this gives a 50 to 90 range for f and a 10 to 32 range
        // otherwise.
        return mU.equals("f") ? 90 : 32f;
    }

    /**
     * Read Min Thermo Stat Temp
     * @param mU
     * @return
     */
    private static float getMinTemp(String mU) {

        return mU.equals("f") ? 50 : 10f;
    }

    /**
     * Get String For Thermostat State Mode.
     * 
     * @param pMode
     * @return
     */
    public static String getStringFromValue(String pMode, Context pContext) {

        Logger.debug(TAG, "getStringFromMode", "mode: " + pMode);
        int mModeID = 0;
        // Matching ignores case. A null or empty mode, or an unknown keyword, gives an empty
        // string.
        if (!TextUtils.isEmpty(pMode)) {
            switch (pMode.toLowerCase()) {
                case "auto":
                    mModeID = R.string.THERMOSTAT_auto;
                    break;
                case "heat":
                    mModeID = R.string.THERMOSTAT_heat;
                    break;
                case "cool":
                    mModeID = R.string.THERMOSTAT_cool;
                    break;
                case "off":
                    mModeID = R.string.THERMOSTAT_off;
                    break;
                case "eco":
                    mModeID = R.string.THERMOSTAT_eco;
                    break;
                case "on":
                    mModeID = R.string.THERMOSTAT_on;
                    break;
                default:
                    mModeID = 0;
                    break;
            }
            return mModeID > 0 ? pContext.getString(mModeID) : "";
        }
        return "";

    }

    /**
     * Get Temp Value by absolute units.
     * @param mCurrentValue
     * @param mAbsMin
     * @param mAbsMax
     * @param mDeviceLabel
     * @param mContext
     * @return
     */
    public static float getTemp(int mCurrentValue, float mAbsMin, int mAbsMax, String mDeviceLabel,
            Context mContext) {

        // Units are stored per device label and default to f.
        String mUnits = HarmonyPrefManager.getInstance(mContext).getString(
                mDeviceLabel + "Key:Units", "f");
        float mMaxTemp = getMaxTemp(mUnits);
        float mMinTemp = getMinTemp(mUnits);
        float mPercentValue = mCurrentValue;
        // Values below mAbsMin clamp to the unit's minimum, and values reaching mAbsMax minus
        // mAbsMin clamp to its maximum.
        if (mPercentValue < mAbsMin) {
            return mMinTemp;
        } else if (mPercentValue >= mAbsMax - mAbsMin) {
            return mMaxTemp;
        } else {
            // With mAbsMin 0 and mAbsMax 100 in f, a value of 50 gives mTemp 50. The scaled part
            // is 40 * 0.5 = 20, and the result is 70.
            float mTemp = mPercentValue - (mAbsMin - mPercentValue / (mAbsMax - mAbsMin) * mAbsMin);
            float maxDiff = mMaxTemp - mMinTemp;
            float mVal = maxDiff * (mTemp / (mAbsMax - mAbsMin));
            boolean isF = mUnits.equals("f");
            // Rounds like convertTemp, to whole degrees for f and to halves otherwise, before the
            // minimum is added.
            mVal = isF ? Math.round(mVal) : (Math.round(mVal * 2) / 2.0f);
            mVal = mMinTemp + mVal;
            return mVal;
        }
    }

    /**
     * Thermostat mode String value
     * 
     * @return String value of mode for communication to backend
     */
    public static String getValueFromString(String mode, Context pContext) {

        // Reverses getStringFromValue: a label matching a localized mode string, ignoring case,
        // becomes its keyword. Anything else, null included, is returned unchanged.
        String modeString = mode;
        Logger.debug(TAG, "getModeFromString", "modeString: " + modeString);
        if (pContext.getString(R.string.THERMOSTAT_auto).equalsIgnoreCase(mode)) {
            modeString = "auto";
        } else if (pContext.getString(R.string.THERMOSTAT_heat).equalsIgnoreCase(mode)) {
            modeString = "heat";
        } else if (pContext.getString(R.string.THERMOSTAT_cool).equalsIgnoreCase(mode)) {
            modeString = "cool";
        } else if (pContext.getString(R.string.THERMOSTAT_off).equalsIgnoreCase(mode)) {
            modeString = "off";
        } else if (pContext.getString(R.string.THERMOSTAT_eco).equalsIgnoreCase(mode)) {
            modeString = "eco";
        } else if (pContext.getString(R.string.THERMOSTAT_on).equalsIgnoreCase(mode)) {
            modeString = "on";

        }
        return modeString;
    }

    /**
     * This method shows away mode warning.
     * 
     * @param pDevice
     */
    public static void showThermostatAway(final Thermostat pDevice, final Context pContext) {

        View mAwayWarningView = View.inflate(pContext, R.layout.thermostat_away_warning, null);
        TextView mMessage = (TextView) mAwayWarningView.findViewById(R.id.message);
        mMessage.setText(pContext.getString(R.string.thermostat_away_message, pDevice.getName()));
        final Button mPos = (Button) mAwayWarningView.findViewById(R.id.positive);
        mPos.setText(R.string.end_away);
        final Button mNeg = (Button) mAwayWarningView.findViewById(R.id.negative);
        mNeg.setText(R.string.remain_away);
        ImageView mCrossBtn = (ImageView) mAwayWarningView.findViewById(R.id.cross);
        // The dialog is not cancelable, so only its three buttons close it.
        AlertDialog.Builder mSettingsDialog = new AlertDialog.Builder(pContext).setCancelable(
                false).setView(
                mAwayWarningView);
        mSettingsDialog.setInverseBackgroundForced(false);
        final AlertDialog mThermostat = mSettingsDialog.create();
        mThermostat.show();
        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the device is stale, every button does nothing and the dialog stays open.
                if (pDevice.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
                    return;
                }
                // Only the end-away button sends a state, which sets presence to home. A
                // JsonException is ignored and the dialog still closes.
                if (v.getId() == R.id.positive) {
                    JsonObject mAway = null;
                    try {
                        mAway = new JsonObject();
                        mAway.put("presence", "home");
                        pDevice.setState(mAway);

                    } catch (JsonException e) {
                    }
                }
                mThermostat.dismiss();
            }
        };
        mPos.setOnClickListener(mClickListener);
        mNeg.setOnClickListener(mClickListener);
        mCrossBtn.setOnClickListener(mClickListener);
    }

}
