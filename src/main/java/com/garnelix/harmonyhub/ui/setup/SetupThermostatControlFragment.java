/*
 * Builds and runs a thermostat control screen from a JSON device description passed in as a string
 * argument. readBundle parses that string into the device, its presentState and capabilities
 * objects, and a reusable result object. onCreateView then builds a bar of tagged segments (1
 * mode, 3 turn-off-away, 2 fan, 5 unit) and sets up the dial once the first layout pass has run.
 * Tapping a segment opens a ThermostatCapabilities fragment; the chosen value returns through
 * onCapabilitySelected. Selections and dial drags write into presentState and report it to the
 * host activity through onDeviceActionComplete, and the title's right button sends a final report
 * with status 0.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.ThermostatCapabilities;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.ThermostatControlView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

public class SetupThermostatControlFragment extends BaseFragment implements ThermostatCapabilities.CapabilitySelectionListener {

    /**
     * Option values for the turn-off-away segment; the chosen one is stored per device in
     * HarmonyPrefManager.
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";

    private final static String TAG = SetupThermostatControlFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the device JSON string that readBundle parses.
     */
    private static final String THERMOSTAT_OBJECT = "thermostatObject";

    /**
     * Set in onAttach; receives every onDeviceActionComplete report and the onBackButtonPressed
     * call.
     */
    private BrowserActivity mActivity;
    private View mParentView;

    private String mDeviceName = "";
    private ThermostatControlView mTempControlView;
    private String mCallBackId = null;
    /**
     * The device's presentState, changed in place by selections and seeks and sent whole as
     * stateInfo in each report.
     */
    private JsonObject mPresentStateObj;
    private JsonObject mCapabilities;
    /**
     * Either "c" or "f". It is chosen in onCreateView and changed by the unit segment, and it
     * decides how temperatures are converted for display and back.
     */
    private String mDegree;
    /**
     * Holds the mode value produced by ThermostatHelper.getValueFromString, not the label shown to
     * the user; invalidateView converts it back to a label.
     */
    private String mCurrentMode;
    private JsonObject mDeviceObj;
    /**
     * One object reused for every report: cbId and status -1 from readBundle, status 0 after title
     * confirmation, and stateInfo overwritten on each report.
     */
    private JsonObject mResult;
    private LinearLayout segmentBar;
    private ArrayList<Integer> viewList = new ArrayList();

    public SetupThermostatControlFragment() {
    }

    /**
     * Adds one segment to the bar with weight 1, so all segments share the width equally, and with
     * a minimum width taken from the dimension resource. The caller must set an Integer tag
     * afterwards, because onSelectCapability unboxes v.getTag() to choose the option list.
     */
    private View createSegment(LinearLayout parent, String capability) {
        View segmentView = View.inflate(mParentView.getContext(), R.layout.thermostat_capability_item, null);
        int minwidth = (int) parent.getResources().getDimension(R.dimen.thermostat_segmentbar_itemMinwidth);
        segmentView.setMinimumWidth(minwidth);
        parent.addView(segmentView);
        // The LinearLayout params exist only once the view has been added to the parent, so the
        // weight is applied after addView.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
        params.weight = 1.0f;
        segmentView.setLayoutParams(params);

        TextView title = (TextView) segmentView.findViewById(R.id.segment_title);
        title.setText(capability);
        segmentView.setOnClickListener(onSelectCapability);

        return segmentView;
    }

    /**
     * Builds the arguments for ThermostatCapabilities: where the tapped segment sits on screen,
     * its title, the capability code, the current selection and an option list whose key depends
     * on the segment. The fragment's choice comes back through onCapabilitySelected.
     */
    View.OnClickListener onSelectCapability = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            ThermostatCapabilities helper = new ThermostatCapabilities();
            helper.setCapabilityListener(SetupThermostatControlFragment.this);
            ArrayList<String> capabilities = new ArrayList<String>();

            // Screen coordinates let the option popup line up with the segment; for example, a
            // segment at screen x 240 that is 240 px wide puts left=240 and width=240 in the
            // bundle.
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);

            TextView capabilityTitle = (TextView) v.findViewById(R.id.segment_title);
            bundle.putInt("width", v.getWidth());
            bundle.putInt("left", rect.left);
            bundle.putString("capability_title", capabilityTitle.getText().toString());

            int tag = (Integer) v.getTag();
            switch (tag) {
                // Mode options come in the order cool, heat, auto or heat-cool, then eco, with off
                // always last, and each is added only when its capability exists.
                case 1:
                    if (mCapabilities != null) {
                        if (mCapabilities.hasCapability("cool"))
                            capabilities.add(getResource(R.string.THERMOSTAT_cool));
                        if (mCapabilities.hasCapability("heat"))
                            capabilities.add(getResource(R.string.THERMOSTAT_heat));
                        if (mCapabilities.hasCapability("auto")) {

                            // For the one manufacturer string the code special-cases, the auto
                            // capability is offered under the heat-cool label.
                            if (mDeviceObj.getString("manufacturer").equalsIgnoreCase("nest"))
                                capabilities.add(getResource(R.string.THERMOSTAT_heatcool));
                            else
                                capabilities.add(getResource(R.string.THERMOSTAT_auto));
                        }
                        if (mCapabilities.hasCapability("eco"))
                            capabilities.add(getResource(R.string.THERMOSTAT_eco));
                        capabilities.add(getResource(R.string.THERMOSTAT_off));

                        bundle.putInt("capability", 1);
                        // For that manufacturer, a present mode of "auto" is preselected as the
                        // heat-cool label; in every other case the raw mode string is passed, for
                        // example "cool".
                        bundle.putString("selection", ((mPresentStateObj.getString("mode").equalsIgnoreCase("auto")) && (mDeviceObj.getString("manufacturer").equalsIgnoreCase("nest"))) ? getResource(R.string.THERMOSTAT_heatcool) : mPresentStateObj.getString("mode"));
                        bundle.putStringArrayList("modes", capabilities);
                    }
                    break;
                // Auto and on are always offered; off and duty cycle are added only for the fanOff
                // and fanDutyCycle capabilities.
                case 2:
                    capabilities.add(getResource(R.string.THERMOSTAT_auto));
                    capabilities.add(getResource(R.string.THERMOSTAT_on));
                    bundle.putString("selection", mPresentStateObj.getString("fanMode"));

                    if (mCapabilities != null && mCapabilities.hasCapability("fanOff"))
                        capabilities.add("off");

                    if (mCapabilities != null && mCapabilities.hasCapability("fanDutyCycle"))
                        capabilities.add("duty cycle");
                    bundle.putStringArrayList("fan", capabilities);
                    bundle.putInt("capability", 2);
                    break;
                // The unit options are fixed to "c" and "f", preselected with the current mDegree.
                case 5:
                    bundle.putString("selection", mDegree);
                    capabilities.add("c");
                    capabilities.add("f");
                    bundle.putInt("capability", 5);
                    bundle.putStringArrayList("units", capabilities);
                    break;

                case 3:
                    bundle.putInt("capability", 3);
                    capabilities.add(ENABLED);
                    capabilities.add(DISABLED);

                    try {
                        // The preference key is the deviceId followed by "Key:TurnOffAway", and it
                        // defaults to "disabled". If deviceId is absent, getStringOrThrow throws
                        // and no selection is put.
                        bundle.putString("selection", HarmonyPrefManager.getInstance(getActivity()).getString(mDeviceObj.getStringOrThrow("deviceId") + "Key:TurnOffAway", "disabled"));
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    bundle.putStringArrayList("turnoffaway", capabilities);
                    break;
            }

            helper.setArguments(bundle);

            // The helper is added over this fragment, not in place of it, and goes on the back
            // stack so that Back removes only the helper.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, helper, "Capabilities");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /**
     * The device object travels as a string in the arguments, and readBundle parses it back when
     * the view is created.
     */
    public static SetupThermostatControlFragment newInstance(JsonObject thermostatObject) {

        Bundle args = new Bundle();
        args.putString(THERMOSTAT_OBJECT, thermostatObject.toString());

        SetupThermostatControlFragment frag = new SetupThermostatControlFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BrowserActivity, or this cast throws ClassCastException.
        mActivity = (BrowserActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null bundle leaves every field at its default. Parsing stops at the first JsonException,
     * which is printed, and fields assigned before it keep their values.
     */
    private void readBundle(Bundle bundle) {

        if (bundle != null) {
            String thermpObj = bundle.getString(THERMOSTAT_OBJECT);

            JsonObject deviceObj;
            try {
                deviceObj = new JsonObject(thermpObj);
                mCallBackId = deviceObj.getString("callbackId");
                mDeviceObj = deviceObj.getJsonObject("device");
                mPresentStateObj = mDeviceObj.getJsonObject("presentState");
                mCapabilities = mDeviceObj.getJsonObject("capabilities");
                // mResult starts with the callback id and status -1; only onTitleClick sets status
                // 0.
                mResult = new JsonObject();
                try {
                    mResult.put("cbId", mCallBackId);
                    mResult.putInt(-1, "status");
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "SetupThermostatControlFragment", e.getMessage());
                }
                // A "rename" entry takes priority over "name" for the title bar.
                if (mDeviceObj.hasKey("rename"))
                    mDeviceName = mDeviceObj.getString("rename");
                else
                    mDeviceName = mDeviceObj.getString("name");

            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies empty extras to any ViewModel factory used by this fragment.
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Used only in onCreateView, as the last fallback when presentState has no isFahrenheit and no
     * "Key:Units" preference is stored for the device.
     */
    public String getTempUnit() {
        // Fahrenheit for the US locale or when no session is available,
        // celsius otherwise
        Context session = mSession;
        return (((session == null || session.getResources().getConfiguration().locale
                .getCountry().equalsIgnoreCase("US")) ? "f" : "c"));
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCapabilitySelected(int capability, String data) {
        switch (capability) {
            case 1:

                // The mode segment exists only when a mode capability exists, hence the lookup
                // check; updateMode converts the label, redraws and reports.
                if (mParentView.findViewWithTag(1) != null) {
                    TextView modeText = (TextView) mParentView.findViewWithTag(1).findViewById(R.id.segment_state);
                    updateMode(modeText, data);
                }
                break;
            case 2:
                // The chosen fan label is stored directly as fanMode and reported at once.
                TextView fanText = (TextView) mParentView.findViewWithTag(2).findViewById(R.id.segment_state);
                fanText.setText(data);
                try {
                    mPresentStateObj.put("fanMode", data);
                    JsonObject deviceObj = new JsonObject();
                    deviceObj.put(mDeviceObj.getStringOrThrow("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", deviceObj);
                    mActivity.onDeviceActionComplete(mResult);

                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "onCapabilitySelected", e.getMessage());

                }
                break;
            case 5:
                // Changing the unit only updates mDegree and redraws the dial in the new unit.
                // Nothing is reported here, and isFahrenheit is written only when the title is
                // confirmed.
                TextView textview = (TextView) mParentView.findViewWithTag(5).findViewById(R.id.segment_state);
                textview.setText(data);
                mDegree = data;
                if (mParentView.findViewWithTag(1) != null) {
                    TextView modeText = (TextView) mParentView.findViewWithTag(1).findViewById(R.id.segment_state);
                    invalidateView(modeText, mCurrentMode);
                }
                break;

            case 3:
                // Turn-off-away is kept only in preferences under the device's key; it is not
                // written to presentState or reported.
                TextView presence = (TextView) mParentView.findViewWithTag(3).findViewById(R.id.segment_state);
                presence.setText(data);
                try {
                    HarmonyPrefManager.getInstance(getActivity()).putString(mDeviceObj.getStringOrThrow("deviceId") + "Key:TurnOffAway", data);
                } catch (JsonException e) {

                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Redraws the dial from presentState, whose temperatures are treated as Celsius and default to
     * "15" when missing. In Fahrenheit each is converted as value × 1.8 + 32, so a coolTargetTemp
     * of "20" becomes 68, inside the 50–90 range; in Celsius the range is 10–32.
     */
    private void invalidateView(View v, String mode) {
        Logger.debug(TAG, "invalidateView", "actualMode: " + mode);
        String stringMode = ThermostatHelper.getStringFromValue(mode, getActivity());
        Logger.debug(TAG, "invalidateView", "getStringFromMode mode: " + stringMode);
        if (mTempControlView != null)
            mTempControlView.clearLocalCache();

        mTempControlView.setUnit(mDegree);
        float coolTargetTemp, heatTargetTemp, currentTemp;
        // celsius
        if (mDegree.equalsIgnoreCase("c")) {
            mTempControlView.setTempRange(10, 32);
            coolTargetTemp = Float.valueOf(mPresentStateObj.getString("coolTargetTemp", "15"));
            heatTargetTemp = Float.valueOf(mPresentStateObj.getString("heatTargetTemp", "15"));

            currentTemp = Float.valueOf(mPresentStateObj.getString("ambientTemp", "15"));
        }

        // F
        else {

            coolTargetTemp = Float.valueOf(mPresentStateObj.getString("coolTargetTemp", "15")) * 1.8f + 32;
            heatTargetTemp = Float.valueOf(mPresentStateObj.getString("heatTargetTemp", "15")) * 1.8f + 32;

            currentTemp = Float.valueOf(mPresentStateObj.getString("ambientTemp", "15")) * 1.8f + 32;
            mTempControlView.setTempRange(50, 90);
        }

        ((TextView) v).setText(stringMode);
        // This only relabels the segment; stringMode stays the auto label, so both targets are
        // still pushed below.
        if (mDeviceObj.getString("manufacturer").equalsIgnoreCase("nest")) {
            if (stringMode.equalsIgnoreCase(getResource(R.string.THERMOSTAT_auto)))
                ((TextView) v).setText(getResource(R.string.THERMOSTAT_heatcool));
        }

        // Which targets are pushed depends on the mode label: cool pushes only the cool target,
        // heat only the heat target, off neither, and auto both.
        if (stringMode.equals(getResource(R.string.THERMOSTAT_cool))) {
            mTempControlView.setCoolTargetTemp(coolTargetTemp);

        } else if (stringMode.equals(getResource(R.string.THERMOSTAT_heat))) {
            mTempControlView.setHeatTargetTemp(heatTargetTemp);

        } else if (stringMode.equals(getResource(R.string.THERMOSTAT_off))) {

        } else if (stringMode.equals(getResource(R.string.THERMOSTAT_auto))) {
            mTempControlView.setCoolTargetTemp(coolTargetTemp);
            mTempControlView.setHeatTargetTemp(heatTargetTemp);
        }

        // The dial receives the raw mode value, not the display label.
        mTempControlView.setMode(mode);
        mTempControlView.setCurrentTemp(currentTemp);
        mTempControlView.invalidateView();
    }


    /**
     * Receives a display label from the option list and converts it to the device's mode value
     * before redrawing, storing it in presentState and reporting.
     */
    private void updateMode(View v, String mode) {
        Logger.debug(TAG, "updateMode", "mode: " + mode);
        mCurrentMode = ThermostatHelper.getValueFromString(mode, getActivity());

        invalidateView(v, mCurrentMode);
        try {
            mPresentStateObj.put("mode", mCurrentMode);
            JsonObject deviceObj = new JsonObject();
            deviceObj.put(mDeviceObj.getStringOrThrow("deviceId"), mPresentStateObj);
            mResult.put("stateInfo", deviceObj);
            mActivity.onDeviceActionComplete(mResult);

        } catch (JsonException e) {
            Logger.debug(getClass().getSimpleName(), "updateMode", e.getMessage());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readBundle must run before the segments are built, since they read mCapabilities,
        // mPresentStateObj and mDeviceObj.
        mParentView = inflater.inflate(R.layout.controls_thermostat, container, false);
        readBundle(getArguments());

        // mCapabilities may be missing when the device object has no "capabilities", so it is
        // read here only when present.
        if (mCapabilities != null)
            mCapabilities.getString("interface", null);
        mParentView.findViewById(R.id.setupTextLayout).setVisibility(View.GONE);
        TitleBar titleBar = (TitleBar) mParentView.findViewById(R.id.title_bar);

        // Clicks on the right icon go to onTitleClick, which matches the right_command id.
        titleBar.setTitle(mDeviceName).setRightIcon(R.drawable.device_navigate_black).setLeftIcon(-1).build().getRighttView().setOnClickListener(onTitleClick);
        segmentBar = (LinearLayout) mParentView.findViewById(R.id.segmentbar);

        View capabilityView;

        if (mCapabilities != null) {

            // One mode segment covers any of the heat, cool, auto or eco capabilities.
            if (mCapabilities.hasCapability("heat") || mCapabilities.hasCapability("cool") || mCapabilities.hasCapability("auto") || mCapabilities.hasCapability("eco")) {
                capabilityView = createSegment(segmentBar, getResource(R.string.THERMOSTAT_mode));
                capabilityView.setTag(1);
                TextView textView = (TextView) capabilityView.findViewById(R.id.segment_state);
                textView.setText(mPresentStateObj.getString("mode"));

            }

            // Turn-off-away is shown only for the presence capability and only when the
            // manufacturer is not the special-cased one.
            if (mCapabilities.hasCapability("presence") && !mDeviceObj.getString("manufacturer").equalsIgnoreCase("nest")) {
                capabilityView = createSegment(segmentBar, "turn off away");
                capabilityView.setTag(3);
                TextView textView = (TextView) capabilityView.findViewById(R.id.segment_state);
                try {
                    textView.setText(HarmonyPrefManager.getInstance(getActivity()).getString(mDeviceObj.getStringOrThrow("deviceId") + "Key:TurnOffAway", "disabled"));
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }

            if (mCapabilities.hasCapability("fan")) {
                capabilityView = createSegment(segmentBar, getResource(R.string.THERMOSTAT_fan));
                capabilityView.setTag(2);
                TextView textView = (TextView) capabilityView.findViewById(R.id.segment_state);
                textView.setText(mPresentStateObj.getString("fanMode"));
            }


        }

        // The unit segment is always added last, even when the device has no capabilities object.
        capabilityView = createSegment(segmentBar, getResource(R.string.THERMOSTAT_unit));
        capabilityView.setTag(5);
        TextView textView = (TextView) capabilityView.findViewById(R.id.segment_state);

        // The unit comes from presentState's isFahrenheit if present (true gives "f"), else from
        // the "Key:Units" preference for this device, else from getTempUnit.
        if (mPresentStateObj.hasKey("isFahrenheit")) {
            try {
                mDegree = mPresentStateObj.getBoolean("isFahrenheit") ? "f" : "c";
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } else {
            mDegree = HarmonyPrefManager.getInstance(getActivity()).getString(mDeviceObj.getString("deviceId") + "Key:Units", getTempUnit());
        }


        textView.setText(mDegree);
        // Defaults to an empty string when presentState has no mode.
        mCurrentMode = mPresentStateObj.getString("mode", "");

        // The dial is set up after the first layout pass, when the view tree has been laid out.
        // The listener removes itself first, so this runs once.
        mParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mTempControlView = (ThermostatControlView) mParentView.findViewById(R.id.temp_control);
                mTempControlView.init(true);
                mTempControlView.setOnSeekListener(onSeek);
                // The first draw happens only when a mode segment exists to carry the label.
                if (mCurrentMode != null && segmentBar.findViewWithTag(1) != null) {

                    TextView modeText = (TextView) segmentBar.findViewWithTag(1).findViewById(R.id.segment_state);
                    invalidateView(modeText, mCurrentMode);
                }

            }
        });

        return mParentView;
    }

    /**
     * Only onSeekEnd acts; the start and progress callbacks are empty.
     */
    ThermostatControlView.ISeekListener onSeek = new ThermostatControlView.ISeekListener() {

        @Override
        public void onSeekStarted(int val, int count) {

        }

        @Override
        public void onSeekProgress(int val, int count) {
        }

        @Override
        public void onSeekEnd(float val, String capability, String secondaryCapability) {
            // presentState holds Celsius, so a Fahrenheit reading is converted back: 68 becomes
            // (68 − 32) × 5/9 = 20. Values of 32 or below are stored unchanged.
            boolean isDegreesF = mDegree.equals("f");
            try {
                if (isDegreesF) {
                    if (val > 32)
                        val = (val - 32) * (5.0f / 9);
                }

                // The capability strings are compared with display labels. In auto mode, the
                // secondary capability picks the cool target, and anything else, null included,
                // sets the heat target.
                if (capability.equals(getResource(R.string.THERMOSTAT_cool))) {
                    mPresentStateObj.putFloat("coolTargetTemp", val);
                } else if (capability.equals(getResource(R.string.THERMOSTAT_heat))) {
                    mPresentStateObj.putFloat("heatTargetTemp", val);
                } else if (capability.equals(getResource(R.string.THERMOSTAT_auto))) {

                    if (secondaryCapability != null && secondaryCapability.equals(getResource(R.string.THERMOSTAT_cool)))
                        mPresentStateObj.putFloat("coolTargetTemp", val);
                    else
                        mPresentStateObj.putFloat("heatTargetTemp", val);

                }


                // Every seek end reports the whole presentState under the device id.
                JsonObject deviceObj;
                deviceObj = new JsonObject();
                deviceObj.put(mDeviceObj.getStringOrThrow("deviceId"), mPresentStateObj);
                mResult.put("stateInfo", deviceObj);

                mActivity.onDeviceActionComplete(mResult);
            } catch (JsonException e) {
                Logger.debug(getClass().getSimpleName(), "onSeekEnd", e.getMessage());

            }

        }
    };

    /**
     * Handles only the right_command view. It writes isFahrenheit only when that key was already
     * present, marks the result with status 0, reports it and then pops this fragment's back stack
     * entry.
     */
    View.OnClickListener onTitleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.right_command) {
                mActivity.onBackButtonPressed();
                try {
                    JsonObject deviceObj = new JsonObject();

                    if (mPresentStateObj.hasKey("isFahrenheit")) {
                        if (mDegree.equalsIgnoreCase("f"))
                            mPresentStateObj.putBoolean("isFahrenheit", true);
                        else
                            mPresentStateObj.putBoolean("isFahrenheit", false);
                    }

                    deviceObj.put(mDeviceObj.getStringOrThrow("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", deviceObj);
                    mResult.putInt(0, "status");
                    mActivity.onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "onTitleClick()", e.getMessage());

                }
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }
    };


}
