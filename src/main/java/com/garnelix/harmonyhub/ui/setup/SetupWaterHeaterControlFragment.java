/*
 * Lets the user set a water heater's mode, vacation state, temperature unit and target temperature
 * during setup, and hands the edited state back to the hosting BrowserActivity as JSON. The device
 * JSON arrives as a string argument; readBundle parses it into the device, its presentState, its
 * capabilities and a result object that starts with status -1. onCreateView builds tappable
 * segments tagged 1, 2 and 3, and each one opens a WaterHeaterCapabilities picker. The picker's
 * onCapabilitySelected callback and the dial's seek listener write changes into presentState and
 * the result. Tapping the title bar's right command sends the result with status 0 and pops this
 * fragment.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.WaterHeaterCapabilities;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.WaterHeaterControlView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

public class SetupWaterHeaterControlFragment  extends BaseFragment implements WaterHeaterCapabilities.CapabilitySelectionListener {

    /**
     * Looked up only inside the first global layout pass, so it stays null until that listener has
     * run.
     */
    WaterHeaterControlView mWaterHeaterControlView;
    /**
     * Mode and vacation mirror the "mode" and "vacation" strings of presentState; mDegree holds
     * the display unit, "f" or "c", and is set in onCreateView.
     */
    private String mCurrentMode, mDeviceName = "", mCurrentVacationState;
    private View mParentView, mMaxTempView;
    /**
     * mResult is the object returned to the activity: "cbId", "status", and a "stateInfo" object
     * that wraps presentState under the device id.
     */
    private JsonObject mDeviceObj, mCapabilities, mPresentStateObj, mResult;
    private String mCallBackId = null;
    private float mCurrentTemperature = 0;
    private String mDegree;
    private static final String WATER_HEATER_OBJECT = "WaterHeaterObject";

    /**
     * Progress ticks only refresh the maximum-temperature notice; the value is written into the
     * state only when the seek ends.
     */
    WaterHeaterControlView.ISeekListener onSeek = new WaterHeaterControlView.ISeekListener() {

        @Override
        public void onSeekStarted(int progress, int degree) {
        }

        @Override
        public void onSeekProgress(float tempVal, int progress, int degree) {
            updateUI(tempVal);
        }

        @Override
        public void onSeekEnd(float tempVal, String mode) {
            updateUI(tempVal);
            // The dial reports values in the display unit, while presentState holds Celsius, as
            // invalidateView reads it; for example, 140 F becomes (140 - 32) * 0.5555556 = 60.0 C.
            float value = tempVal;
            if (mDegree.equals("f")) {
                if (value > 32) {
                    value = (value - 32) * (float) 0.5555556;
                }
            }
            try {
                mPresentStateObj.put("heatTargetTemp", value);
                JsonObject stateinfo = new JsonObject();
                // stateInfo is rebuilt on each edit, so the result always carries the latest
                // presentState under the device id.
                stateinfo.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                mResult.put("stateInfo", stateinfo);
            } catch (JsonException e) {
            }

        }
    };

    private static final String ACTION_UNITSCHANGED = "units";
    View.OnClickListener onTitleClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the right command is handled, since the left icon is cleared with -1 when the
            // title bar is built.
            if (view.getId() == R.id.right_command) {
                ((BrowserActivity)getActivity()).onBackButtonPressed();
                try {
                    JsonObject stateInfoObj = new JsonObject();
                    // The chosen unit is written back only when the device state already carried
                    // an "isFahrenheit" key.
                    if (mPresentStateObj.has("isFahrenheit")) {
                        if (mDegree.equalsIgnoreCase("f")) {
                            mPresentStateObj.put("isFahrenheit", true);
                        } else {
                            mPresentStateObj.put("isFahrenheit", false);
                        }
                    }

                    stateInfoObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateInfoObj);
                    // putInt takes the value first; 0 replaces the -1 set in readBundle and marks
                    // the result as confirmed.
                    mResult.putInt(0, "status");
                    ((BrowserActivity)getActivity()).onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "onTitleClick()", e
                            .getMessage());
                }

                // Once the result has been delivered, this fragment is removed from the back
                // stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * The device object travels as its string form in the argument Bundle, and readBundle parses
     * it back into JSON.
     */
    public static SetupWaterHeaterControlFragment newInstance(JsonObject waterheaterObject) {
        Bundle b = new Bundle();
        b.putString(WATER_HEATER_OBJECT, waterheaterObject.toString());
        SetupWaterHeaterControlFragment fragment = new SetupWaterHeaterControlFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Expects "callbackId" and a "device" object that holds "presentState" and "capabilities". A
     * JsonException is only printed, which leaves the later fields unset.
     */
    private void readBundle(Bundle arg) {
        if (arg != null) {
            String waterHeaterObject = arg.getString(WATER_HEATER_OBJECT);
            try {
                JsonObject waterHeaterObj = new JsonObject(waterHeaterObject);
                mCallBackId = waterHeaterObj.optString("callbackId");
                mDeviceObj = waterHeaterObj.getJsonObject("device");
                mPresentStateObj = mDeviceObj.getJsonObject("presentState");

                mCapabilities = this.mDeviceObj.getJsonObject("capabilities");
                mResult = new JsonObject();
                try {
                    mResult.put("cbId", mCallBackId);
                    // Status stays -1 unless the user confirms through the title bar.
                    mResult.putInt(-1, "status");
                } catch (JsonException e) {
                    Logger.debug(this.getClass().getSimpleName(), "SetupWaterHeaterControlFragment", e.getMessage());
                }
                // A "rename" value takes precedence over the device's "name" for the title.
                mDeviceName = mDeviceObj.has("rename") ? mDeviceObj.optString("rename") : mDeviceObj.optString("name");

            } catch (JsonException e1) {
                e1.printStackTrace();
            }

        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mParentView = inflater.inflate(R.layout.deep_device_waterheater_control,
                container, false);
        mParentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right_view));

        mMaxTempView = mParentView.findViewById(R.id.setupTextView);
        mParentView.findViewById(R.id.setupMsg).setVisibility(View.VISIBLE);
        // Must run before presentState is read below, because readBundle is what assigns
        // mPresentStateObj.
        readBundle(getArguments());
        mCurrentMode = mPresentStateObj.optString("mode", "");
        mCurrentVacationState = mPresentStateObj.optString("vacation", "");
        TitleBar titleBar = (TitleBar) mParentView
                .findViewById(R.id.title_bar);
        titleBar.setTitle(mDeviceName)
                .setRightIcon(R.drawable.device_navigate_black)
                .setLeftIcon(-1).build()
                .getRighttView().setOnClickListener(onTitleClick);
        LinearLayout segmentBar = (LinearLayout) mParentView
                .findViewById(R.id.segmentbar);

        View view;
        // The mode segment appears only for capability class "electric" or "heatpump", matched
        // without regard to case.
        if (mCapabilities.optString("class", "").equalsIgnoreCase("electric") || mCapabilities.optString("class", "").equalsIgnoreCase("heatpump")) {
            view = createSegment(segmentBar, "mode");
            view.setTag(1);
            ((TextView) view.findViewById(R.id.segment_state)).setText(mCurrentMode);
        }

        // The vacation segment appears only when presentState carries a non-empty "vacation"
        // value.
        if (!mPresentStateObj.optString("vacation", "").equalsIgnoreCase("")) {
            view = createSegment(segmentBar, "vacation");
            view.setTag(2);
            ((TextView) view.findViewById(R.id.segment_state)).setText(mCurrentVacationState);
        }

        // The units segment is always added.
        view = createSegment(segmentBar, "units");
        view.setTag(3);
        TextView degree = (TextView) view.findViewById(R.id.segment_state);
        // The unit comes from the device's own "isFahrenheit" flag when present, and otherwise
        // from preferences.
        if (mPresentStateObj.has("isFahrenheit")) {
            try {
                if (mPresentStateObj.getBoolean("isFahrenheit")) {
                    mDegree = "f";

                } else {
                    mDegree = "c";

                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } else {
            // The preference key is the device id followed by "Key:Units"; for device id "abc"
            // that is "abcKey:Units", with "f" as the default.
            mDegree = HarmonyPrefManager.getInstance(getActivity()).getString(mDeviceObj.optString("deviceId") + "Key:Units", "f");
        }
        degree.setText(mDegree);

        final LinearLayout parentLayout = segmentBar;
        // The control view is set up only after layout, when it has been measured. The listener
        // removes itself first so this runs once. updateMode and updateVacation then call
        // invalidateView, which sets the dial's range, unit and temperature; when neither segment
        // exists, that setup does not happen here.
        mParentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mParentView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        mWaterHeaterControlView = (WaterHeaterControlView) mParentView
                                .findViewById(R.id.temp_control);
                        mWaterHeaterControlView.init();
                        mWaterHeaterControlView.setOnSeekListener(onSeek);
                        if (parentLayout.findViewWithTag(1) != null) {
                            TextView modeStateText = (TextView) parentLayout
                                    .findViewWithTag(1).findViewById(
                                            R.id.segment_state);
                            updateMode(modeStateText, mCurrentMode);
                        }
                        if (parentLayout.findViewWithTag(2) != null) {
                            TextView vacayStateText = (TextView) parentLayout
                                    .findViewWithTag(2).findViewById(
                                            R.id.segment_state);
                            updateVacation(vacayStateText, mCurrentVacationState);
                        }
                    }
                });
        // mCurrentTemperature is still 0 at this point, so updateUI changes nothing until
        // invalidateView has computed a temperature.
        updateUI(mCurrentTemperature);

        return mParentView;
    }

    /**
     * Inflates one segment with the given title and makes it open the capability picker when
     * tapped.
     */
    private View createSegment(LinearLayout segmentBar, String displayText) {

        View view = View.inflate(mParentView.getContext(), R.layout.water_heater_capability_item, null);
        int minWidth = (int) segmentBar.getResources().getDimension(R.dimen.waterHeater_segmentbar_itemMinwidth);
        view.setMinimumWidth(minWidth);
        segmentBar.addView(view);
        // The layout params are read only after addView, because a view inflated with a null root
        // has none until the LinearLayout assigns them.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.rightMargin = (int) segmentBar.getResources().getDimension(R.dimen.thermostat_segmentbar_marginRight);
        lp.leftMargin = (int) segmentBar.getResources().getDimension(R.dimen.thermostat_segmentbar_marginLeft);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        ((TextView) view.findViewById(R.id.segment_title)).setText(displayText);
        view.setOnClickListener(onSelectCapability);

        return view;
    }

    /**
     * Opens the picker for the tapped segment and passes its width, its screen left edge, its
     * title, the current selection and the allowed states.
     */
    View.OnClickListener onSelectCapability = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            WaterHeaterCapabilities capability = new WaterHeaterCapabilities();
            capability.setCapabilityListener(SetupWaterHeaterControlFragment.this);
            ArrayList<String> states = new ArrayList<String>();
            Rect location = new Rect();
            v.getGlobalVisibleRect(location);
            TextView segmentNameText = (TextView) v.findViewById(R.id.segment_title);
            args.putInt("width", v.getWidth());
            args.putInt("left", getLeft(location.left));
            args.putString("capability_title", segmentNameText.getText().toString());
            // The segment's tag selects the list. Mode always offers "off" and "energySaver", then
            // adds "performance" for electric units or three heat-pump modes for heatpump units.
            switch ((int) v.getTag()) {
                case 1:
                    states.add("off");
                    states.add("energySaver");
                    if (mCapabilities.optString("class", "").equalsIgnoreCase("electric")) {
                        states.add("performance");
                    } else if (mCapabilities.optString("class", "").equalsIgnoreCase("heatpump")) {
                        states.add("heatPumpOnly");
                        states.add("highDemand");
                        states.add("electricOnly");
                    }
                    args.putInt("capability", 1);
                    args.putString("selection", mCurrentMode);
                    args.putStringArrayList("modes", states);
                    break;
                case 2:
                    states.add("on");
                    states.add("off");
                    args.putInt("capability", 2);
                    args.putString("selection", mCurrentVacationState);
                    args.putStringArrayList("vacation", states);
                    break;
                case 3:
                    states.add("c");
                    states.add("f");
                    args.putString("selection", mDegree);
                    args.putInt("capability", 3);
                    args.putStringArrayList("units", states);
                    break;
            }
            // The picker is added on top of this fragment rather than replacing it, and the back
            // stack entry lets Back dismiss it.
            capability.setArguments(args);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, capability, "Capabilities");
            ft.addToBackStack(null);
            ft.commit();
        }

        // On tablets the fragment container may be offset, so adjust the global position by it
        private int getLeft(int globalLeft) {
            if (isLaunchedFromTablet) {
                ViewGroup fragmentContainer = (ViewGroup) mParentView.getParent();
                // For example, a container at left 300 with translationX -100 gives x = 200, so a
                // global left of 450 becomes 250.
                float x = Math.abs(fragmentContainer.getLeft() - Math.abs(fragmentContainer.getTranslationX()));
                return Math.abs((int) (globalLeft - x));
            } else {
                return Math.abs(globalLeft);
            }
        }
    };

    /**
     * Modes 1 and 2 update presentState and rebuild stateInfo before refreshing the dial. Units
     * (3) only change mDegree and the display; they reach presentState only through the title bar
     * handler.
     */
    @Override
    public void onCapabilitySelected(int capabilityType, String state) {
        JsonObject stateinfo;
        switch (capabilityType) {
            case 1:
                TextView modeStateText = (TextView) mParentView.findViewWithTag(1).findViewById(R.id.segment_state);
                try {
                    mPresentStateObj.put("mode", state);
                    stateinfo = new JsonObject();
                    stateinfo.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateinfo);
                } catch (JsonException e) {
                }
                updateMode(modeStateText, state);
                break;
            case 2:
                TextView vacationStateText = (TextView) mParentView.findViewWithTag(2).findViewById(R.id.segment_state);
                try {
                    mPresentStateObj.put("vacation", state);
                    stateinfo = new JsonObject();
                    stateinfo.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateinfo);
                } catch (JsonException e) {
                }
                updateVacation(vacationStateText, state);
                break;
            case 3:
                TextView unitStateText = (TextView) mParentView.findViewWithTag(3).findViewById(R.id.segment_state);
                unitStateText.setText(state);
                mDegree = state;
                // Passing "units" means invalidateView sets no segment text, because the unit text
                // was already set above. It still recomputes the range and temperature in the new
                // unit.
                invalidateView(mParentView, ACTION_UNITSCHANGED);
                // Sends a local broadcast with action "units" so that other receivers in the app
                // can react to the change.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_UNITSCHANGED));
                break;
        }
    }

    /**
     * Values of 0 or below are ignored. At or above the maximum threshold the notice is shown, but
     * it is always hidden while mode is "off" or vacation is "on".
     */
    private void updateUI(float tempVal) {
        if (tempVal > 0) {
            if (isMaximumTemp(tempVal, mDegree)) {
                mMaxTempView.setVisibility(View.VISIBLE);
            } else {
                mMaxTempView.setVisibility(View.GONE);
            }
            if (mCurrentMode != null && mCurrentVacationState != null) {
                if (mCurrentMode.equalsIgnoreCase("off") || mCurrentVacationState.equalsIgnoreCase("on")) {
                    mMaxTempView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The limits are inclusive, 120 for "f" and 48.5 otherwise; any unit other than "f" is treated
     * as Celsius.
     */
    public boolean isMaximumTemp(float currTemp, String currentUnit) {
        if (currentUnit.equals("f")) {
            return (currTemp < 120) ? false : true;
        } else {
            return (currTemp < 48.5) ? false : true;
        }
    }

    /**
     * The new mode is stored first so that invalidateView reads it when it redraws.
     */
    private void updateMode(View vview, String mode) {
        mCurrentMode = mode;
        invalidateView(vview, "mode");
    }

    private void updateVacation(View vview, String vacation) {
        mCurrentVacationState = vacation;
        invalidateView(vview, "vacation");
    }

    /**
     * Reapplies the unit and the Celsius range and target from presentState to the dial, refreshes
     * the notice and the mode segment's visibility, then redraws.
     */
    private void invalidateView(View vview, String type) {
        if (mWaterHeaterControlView != null) {
            mWaterHeaterControlView.clearLocalCache();
        }
        mWaterHeaterControlView.setUnit(mDegree);
        if (mDegree.equalsIgnoreCase("c")) {
            // The defaults are 60 and 43 C when the keys are missing, and the limits are rounded
            // to whole degrees.
            int maxTemp = Math.round(Float.valueOf(mPresentStateObj.optString("maxTemp", "60")));
            int minTemp = Math.round(Float.valueOf(mPresentStateObj.optString("minTemp", "43")));
            mWaterHeaterControlView.setTempRange(minTemp, maxTemp);
            mCurrentTemperature = Float.valueOf(mPresentStateObj.optString("heatTargetTemp", "43"));
        } else {
            // Converts Celsius to Fahrenheit: 60 gives 140, and 43 gives 109.4, which rounds to
            // 109. The target temperature is left unrounded.
            int maxTemp = Math.round(Float.valueOf(mPresentStateObj.optString("maxTemp", "60")) * (float) 1.8 + 32);
            int minTemp = Math.round(Float.valueOf(mPresentStateObj.optString("minTemp", "43")) * (float) 1.8 + 32);
            mCurrentTemperature = Float.valueOf(mPresentStateObj.optString("heatTargetTemp", "43")) * (float) 1.8 + 32;
            mWaterHeaterControlView.setTempRange(minTemp, maxTemp);
        }

        updateUI(mCurrentTemperature);

        // The mode segment is hidden while vacation is on and shown again otherwise.
        if (mCurrentVacationState.equalsIgnoreCase("on") && mParentView.findViewWithTag(1) != null) {
            mParentView.findViewWithTag(1).setVisibility(View.GONE);
        } else if (mParentView.findViewWithTag(1) != null) {
            mParentView.findViewWithTag(1).setVisibility(View.VISIBLE);
        }

        // Only the mode and vacation segments get their text updated here.
        if (type.equalsIgnoreCase("mode")) {
            ((TextView) vview).setText(mCurrentMode);
        } else if (type.equalsIgnoreCase("vacation")) {
            ((TextView) vview).setText(mCurrentVacationState);
        }
        // The current state is pushed into the control view before invalidate() so the redraw uses
        // it.
        mWaterHeaterControlView.setMode(mCurrentMode);
        mWaterHeaterControlView.setVacation(mCurrentVacationState);
        mWaterHeaterControlView.setCurrentTemp(mCurrentTemperature);

        mWaterHeaterControlView.invalidate();
    }

}
