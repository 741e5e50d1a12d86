/*
 * Shows a control screen for one thermostat: onCreateView resolves the device from the fragment
 * arguments, builds a segment bar with one tagged item per supported capability, and sets up the
 * temperature dial once the first layout pass is done. Tapping a segment opens a
 * ThermostatCapabilities chooser. The chooser reports back through onCapabilitySelected, which
 * updates the label, stores local preferences and sends new state with setState. Dial drags end in
 * onSeekEnd, which also sends state. Device updates arrive through onStateChanged while the
 * fragment is registered as an observer (onResume to onDestroy), and they redraw the mode, fan and
 * hold labels from the refreshed device.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.adapter.LockHandler;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

public class ThermostatControlFragment extends BaseFragment implements IDeviceStateChangeObserver, ThermostatCapabilities.CapabilitySelectionListener{

    /**
     * Stored values for the per-device turn-off-away preference, also offered as the chooser's two
     * choices.
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    /**
     * Suffix appended to the device id to build the preference key for the turn-off-away setting.
     */
    public static final String KEY_TURNOFFAWAY = "Key:TurnOffAway";
    private View mParentView;
    private LinearLayout segmentBar;
    private IHCDevice mThermostat;
    private LockHandler mLockHandler;
    private static final String DEVICE_ID = "deviceId";
    /**
     * Used twice: as the bundle key for the unit choices, and as the action of the local broadcast
     * sent after the unit changes.
     */
    private static final String ACTION_UNITSCHANGED = "units";
    /**
     * Mode in device value form, set only by updateMode; it stays null until the first updateMode
     * call, so the first state change always takes the updateMode branch in onStateChanged.
     */
    private String mCurrentMode;
    private static final String TAG = ThermostatControlFragment.class.getSimpleName();
    /**
     * Assigned only in the first global layout callback, so invalidateView must not run before
     * that callback.
     */
    private ThermostatControlView mTempControlView;

    /**
     * Shared click handler for every segment; the view's integer tag picks which choice list and
     * current selection are passed to the chooser (1 mode, 2 fan, 3 turn-off-away, 4 hold, 5
     * unit).
     */
    View.OnClickListener onSelectCapability = new View.OnClickListener() {

        // On a tablet the x position is made relative to the parent's visible left edge (left
        // minus the size of its translation), e.g. parent left 400, translationX -100, segment
        // left 450 gives 450 - 300 = 150.
        private int getLeft(int viewLeft) {
            if (isLaunchedFromTablet) {
                View currentView = (View) mParentView.getParent();
                float currentViewLeft = Math.abs((currentView.getLeft()-Math.abs(currentView.getTranslationX())));
                return Math.abs((int)(viewLeft-currentViewLeft));
            }
            return Math.abs(viewLeft);
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            ThermostatCapabilities thermostatCapabilities = new ThermostatCapabilities();
            thermostatCapabilities.setCapabilityListener(ThermostatControlFragment.this);
            ArrayList<String> data = new ArrayList<>();
            Rect rect = new Rect();
            // The segment's on-screen position and width go to the chooser so it can place itself
            // under the tapped segment.
            view.getGlobalVisibleRect(rect);
            TextView title = (TextView) view.findViewById(R.id.segment_title);
            bundle.putInt("width", view.getWidth());
            bundle.putInt("left", getLeft(rect.left));
            bundle.putString("capability_title", title.getText().toString());
            // The unboxing cast relies on every segment getting an Integer tag in onCreateView
            // before it can be clicked.
            switch ((int) view.getTag()) {
                case 1:
                    // Only modes the device supports are listed, and "off" is always appended; for
                    // the matching manufacturer, auto is shown under the heat-cool label.
                    if (mThermostat.hasCapability("thermostat.heat"))
                        data.add(getResource(R.string.THERMOSTAT_heat));
                    if (mThermostat.hasCapability("thermostat.cool"))
                        data.add(getResource(R.string.THERMOSTAT_cool));
                    if (mThermostat.hasCapability("thermostat.auto"))
                        data.add(mThermostat.getManufacturerName().equalsIgnoreCase("nest")?getResource(R.string.THERMOSTAT_heatcool):getResource(R.string.THERMOSTAT_auto));
                    if (mThermostat.hasCapability("thermostat.eco"))
                        data.add(getResource(R.string.THERMOSTAT_eco));
                    data.add(getResource(R.string.THERMOSTAT_off));
                    bundle.putInt("capability", 1);
                    // The selection is the raw device mode, except that auto is mapped to the
                    // heat-cool label for that manufacturer so it matches the list entry.
                    bundle.putString("selection", mThermostat.getString("mode", "").equalsIgnoreCase("auto")&&mThermostat.getManufacturerName().equalsIgnoreCase("nest")?getResource(R.string.THERMOSTAT_heatcool):mThermostat.getString("mode",""));
                    bundle.putStringArrayList("modes", data);
                    break;
                case 2:
                    // Auto and on are always offered; off and duty cycle only with the matching
                    // capabilities.
                    data.add(getResource(R.string.THERMOSTAT_auto));
                    data.add(getResource(R.string.THERMOSTAT_on));
                    bundle.putString("selection", mThermostat.getString("fanMode", ""));
                    if (mThermostat.hasCapability("fanOff"))
                        data.add("off");
                    if (mThermostat.hasCapability("fanDutyCycle"))
                        data.add("duty cycle");
                    bundle.putStringArrayList("fan", data);
                    bundle.putInt("capability", 2);
                    break;
                case 3:
                    data.add(ENABLED);
                    data.add(DISABLED);
                    bundle.putInt("capability", 3);
                    // Selection comes from local preferences, not from the device, and defaults to
                    // disabled.
                    bundle.putString("selection",HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId() +KEY_TURNOFFAWAY,DISABLED));
                    bundle.putStringArrayList("turnoffaway",data);
                    break;
                case 4:
                    data.add(getResource(R.string.THERMOSTAT_on));
                    data.add(getResource(R.string.THERMOSTAT_off));
                    bundle.putInt("capability", 4);
                    bundle.putString("selection", getHoldState(mThermostat.getString("hold", "")));
                    bundle.putStringArrayList("hold", data);
                    break;
                case 5:
                    data.add("c");
                    data.add("f");
                    // The unit selection defaults to the locale-based unit when nothing is stored
                    // for this device.
                    bundle.putString("selection", HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId()+"Key:Units",getTempUnit()));
                    bundle.putInt("capability", 5);
                    bundle.putStringArrayList(ACTION_UNITSCHANGED,data);
                    break;
            }
            thermostatCapabilities.setArguments(bundle);
            launchCapability(thermostatCapabilities);
        }
    };

    /**
     * Only the exact string "true" maps to the on label; an empty or any other value shows off.
     */
    private String getHoldState(String hold) {
        return getResource(hold.equals("true")?R.string.THERMOSTAT_on:R.string.THERMOSTAT_off);
    }

    /**
     * Inflates one segment, adds it to the bar with weight 1 so all segments share the width
     * equally, and hooks up the shared click handler.
     */
    private View createSegment(LinearLayout segmentBar, String title) {
        View item = View.inflate(mParentView.getContext(), R.layout.thermostat_capability_item, null);
        item.setMinimumWidth((int) segmentBar.getResources().getDimension(R.dimen.thermostat_segmentbar_itemMinwidth));
        segmentBar.addView(item);
        // The layout params are read only after addView, because the item is inflated without a
        // parent and only gets LinearLayout params when it is added.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        itemLayoutParams.weight = 1.0f;
        item.setLayoutParams(itemLayoutParams);
        TextView segmentTitle = (TextView) item.findViewById(R.id.segment_title);
        segmentTitle.setText(title);
        item.setOnClickListener(onSelectCapability);
        return item;
    }

    /**
     * The id stored here is read back by readBundle in onCreateView.
     */
    public static ThermostatControlFragment newInstance(String thermostatId) {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID, thermostatId);
        ThermostatControlFragment fragment = new ThermostatControlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * mThermostat stays null when there are no arguments or no active hub and config manager;
     * onCreateView then returns no view.
     */
    private void readBundle(Bundle arguments) {
        if (arguments != null) {
            String thermostatId = arguments.getString(DEVICE_ID);
            if (mSession.getActiveHub() != null && mSession.getActiveHub().getConfigManager() != null)
                mThermostat = mSession.getActiveHub().getConfigManager().getHCDeviceFromId(thermostatId);
        }
    }

    /**
     * Updates the mode label, stores the mode value and sends it to the thermostat.
     * @param modeTextView
     * @param value
     */
    private void updateMode(View modeTextView, String value) {
        // The label is redrawn only for a non-empty value, but the mode is always converted,
        // stored in mCurrentMode and sent to the device.
        Logger.debug(TAG, "updateMode", "mode: " + value);
        if (!TextUtils.isEmpty(value))
            invalidateView(modeTextView,value);
        mCurrentMode = ThermostatHelper.getValueFromString(value,getActivity());
        try {
            JsonObject state = new JsonObject();
            state.put("mode",mCurrentMode);
            // A JsonException while building the state is swallowed, so nothing is sent in that
            // case.
            mThermostat.setState(state);
        } catch (JsonException e) {
            //ignore
        }
    }
    /**
     * Refreshes the mode label and the temperature control for the given mode.
     * @param modeTextView
     * @param actualMode
     */
    private void invalidateView(View modeTextView, String actualMode) {
        // Redraws the mode label and the dial from the device's current values in the stored unit;
        // it needs mTempControlView, so it only runs after the first layout.
        Logger.debug(TAG, "invalidateView", "actualMode: "+actualMode);
        String mode = ThermostatHelper.getStringFromValue(actualMode,getActivity());
        Logger.debug(TAG, "invalidateView", "getStringFromMode mode: "+mode);
        if (mTempControlView!=null)
            mTempControlView.clearLocalCache();
        // Unit comes from the per-device preference, falling back to the locale default from
        // getTempUnit.
        String units = HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId() + "Key:Units", getTempUnit());
        mTempControlView.setUnit(units);
        String heatTargetTempStr = null,coolTargetTempStr=null,ambientTempStr=null;
        // Each temperature is read with default "15"; a numeric string is parsed and its text copy
        // set to null, while a non-numeric one keeps its text and leaves the float at 0, and the
        // text is what reaches the view.
        float heatTargetTemp = 0, coolTargetTemp=0,ambientTemp=0;
        // convert the temps; a non-numeric value is shown as text
        if (units.equalsIgnoreCase("c")) {
            // Celsius values are used as read, with a dial range of 10 to 32.
            mTempControlView.setTempRange(10,32);
            coolTargetTempStr = mThermostat.getString("coolTargetTemp", "15");
            if (Utils.isNumeric(coolTargetTempStr)) {
                coolTargetTemp = Float.valueOf(coolTargetTempStr);
                coolTargetTempStr = null;
            }
            heatTargetTempStr=  mThermostat.getString("heatTargetTemp", "15");
            if (Utils.isNumeric(heatTargetTempStr)) {
                heatTargetTemp = Float.valueOf(heatTargetTempStr);
                heatTargetTempStr = null;
            }
            ambientTempStr =  mThermostat.getString("ambientTemp", "15");
            if (Utils.isNumeric(ambientTempStr)) {
                ambientTemp = Float.valueOf(ambientTempStr);
                ambientTempStr = null;
            }
        } else {
            coolTargetTempStr = mThermostat.getString("coolTargetTemp", "15");
            if (Utils.isNumeric(coolTargetTempStr)) {
                // Device values are converted from Celsius to Fahrenheit, e.g. ambient "21"
                // becomes 21 * 1.8 + 32 = 69.8, and the dial range is 50 to 90.
                coolTargetTemp = Float.valueOf(coolTargetTempStr) * 1.8f + 32.0f;
                coolTargetTempStr = null;
            }
            heatTargetTempStr = mThermostat.getString("heatTargetTemp", "15");
            if (Utils.isNumeric(heatTargetTempStr)) {
                heatTargetTemp = Float.valueOf(heatTargetTempStr) * 1.8f + 32.0f;
                heatTargetTempStr = null;
            }
            ambientTempStr =  mThermostat.getString("ambientTemp", "15");
            if (Utils.isNumeric(ambientTempStr)) {
                ambientTemp = Float.valueOf(ambientTempStr) * 1.8f + 32.0f;
                ambientTempStr = null;
            }
            mTempControlView.setTempRange(50,90);
        }
        ((TextView)modeTextView).setText(mode);
        // For the matching manufacturer, auto is shown with the heat-cool label; the target
        // branches below still compare the unmapped label.
        if (mThermostat.getManufacturerName().equalsIgnoreCase("nest")&&mode.equalsIgnoreCase(getResource(R.string.THERMOSTAT_auto)))
            ((TextView)modeTextView).setText(getResource(R.string.THERMOSTAT_heatcool));
        // Cool sets only the cool target, heat only the heat target, auto sets both, and off or
        // any other mode sets neither.
        if (mode.equals(getResource(R.string.THERMOSTAT_cool))) {
            if (coolTargetTempStr != null)
                mTempControlView.setCoolTargetTemp(coolTargetTempStr);
            else
                mTempControlView.setCoolTargetTemp(coolTargetTemp);
        } else if(mode.equals(getResource(R.string.THERMOSTAT_heat))) {
            if (heatTargetTempStr == null)
                mTempControlView.setHeatTargetTemp(heatTargetTemp);
            else
                mTempControlView.setHeatTargetTemp(heatTargetTempStr);
        } else if (!mode.equals(getResource(R.string.THERMOSTAT_off))) {
            if (mode.equals(getResource(R.string.THERMOSTAT_auto))) {
                // set both the temperatures
                if (coolTargetTempStr != null)
                    mTempControlView.setCoolTargetTemp(coolTargetTempStr);
                else
                    mTempControlView.setCoolTargetTemp(coolTargetTemp);
                if (heatTargetTempStr == null)
                    mTempControlView.setHeatTargetTemp(heatTargetTemp);
                else
                    mTempControlView.setHeatTargetTemp(heatTargetTempStr);
            }
        }
        // The raw mode value is passed to the dial, while the label uses the display string.
        mTempControlView.setMode(actualMode);
        if (ambientTempStr != null)
            mTempControlView.setCurrentTemp(ambientTempStr);
        else
            mTempControlView.setCurrentTemp(Float.valueOf(ambientTemp));
        mTempControlView.invalidateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a view event, inflates the layout and resolves the device before anything that
        // reads mThermostat.
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_VIEWED));
        mParentView = inflater.inflate(R.layout.controls_thermostat,container,false);
        mLockHandler = new LockHandler(getActivity());
        readBundle(getArguments());
        // The whole screen is built only when the device was found and the hub is available;
        // otherwise the method returns null.
        if (mThermostat != null && mSession.getActiveHub() != null && mSession.getActiveHub().getConfigManager() != null) {
            // Asks the device for fresh state; results come back through onStateChanged.
            mThermostat.refreshDeviceState();
            mParentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_right_to_left));
            // On a tablet the title bar is hidden; on a phone it gets the device name and a back
            // arrow wired to onTitleClick.
            if (isLaunchedFromTablet)
                ((TitleBar)mParentView.findViewById(R.id.title_bar)).setVisibility(View.GONE);
            else {
                TitleBar title = ((TitleBar) mParentView.findViewById(R.id.title_bar)).
                        setTitle(mThermostat.getName()).setTitleColor(Color.WHITE).setBgColor(0xfffbb262)
                        .setLeftIcon(R.drawable.arrow_back_white).setRightIcon(Color.WHITE).build();
                title.getLeftLayout().setOnClickListener(onTitleClick);
                title.getLeftView().setOnClickListener(onTitleClick);
                title.setOnClickListener(new TripleClickListener(getActivity()));
            }
            segmentBar = (LinearLayout) mParentView.findViewById(R.id.segmentbar);
            // create dynamic bar depending on the thermostat capabilities
            if (mThermostat.hasCapability("thermostat.heat"
            ) || mThermostat.hasCapability("thermostat.cool"
            ) || mThermostat.hasCapability("thermostat.auto"
            ) || mThermostat.hasCapability("thermostat.eco"
            )) {
                View capabilityTextView = createSegment(segmentBar,getResource(R.string.THERMOSTAT_mode));
                capabilityTextView.setTag(1);
                TextView value = (TextView) capabilityTextView.findViewById(R.id.segment_state);
                value.setText(mThermostat.getString("mode", ""));
            }
            // Segments are added in the order mode, turn-off-away, hold, fan, unit; their tags,
            // not their positions, are used to find them later.
            if (mThermostat.hasCapability("thermostat.presence")) {
                View capabilityTextView = createSegment(segmentBar, "turn off away");
                capabilityTextView.setTag(3);
                TextView value = (TextView) capabilityTextView.findViewById(R.id.segment_state);
                value.setText(HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId() + KEY_TURNOFFAWAY, DISABLED));
            }

            if (mThermostat.hasCapability("thermostat.hold")) {
                View capabilityTextView = createSegment(segmentBar,getResource(R.string.THERMOSTAT_hold));
                capabilityTextView.setTag(4);
                TextView value = (TextView) capabilityTextView.findViewById(R.id.segment_state);
                String hold = mThermostat.getString("hold", "");
                value.setText(getHoldState(hold));
            }
            if (mThermostat.hasCapability("thermostat.fan"
            )) {
                View capabilityTextView = createSegment(segmentBar,getResource(R.string.THERMOSTAT_fan));
                capabilityTextView.setTag(2);
                TextView value = (TextView) capabilityTextView.findViewById(R.id.segment_state);
                value.setText(mThermostat.getString("fanMode", ""));
            }
            // The unit segment is always added, so tag 5 always exists.
            View capabilityTextView = createSegment(segmentBar,getResource(R.string.THERMOSTAT_unit));
            capabilityTextView.setTag(5);
            TextView value = (TextView) capabilityTextView.findViewById(R.id.segment_state);
            String mode = HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId()+"Key:Units",getTempUnit());
            value.setText(mode);
            // The dial's size is only known after layout, so its setup is deferred to the first
            // layout pass.
            mParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so this setup runs once.
                    mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mTempControlView = (ThermostatControlView) mParentView.findViewById(R.id.temp_control);
                    mTempControlView.init(false);
                    mTempControlView.setOnSeekListener(onSeek);
                    // The first redraw happens only when a mode segment exists and the device
                    // reports a non-empty mode.
                    if (segmentBar.findViewWithTag(1)!=null){
                        String currentMode = mThermostat.getString("mode","");
                        View textView = segmentBar.findViewWithTag(1);
                        TextView modeTextView = (TextView)textView.findViewById(R.id.segment_state);
                        if (!TextUtils.isEmpty(currentMode))
                            invalidateView(modeTextView,currentMode);
                    }
                }
            });
            // Tablet screens get fixed side margins.
            if (mSession.isTablet())
                setLayoutParam();
            return mParentView;
        }
        return null;
    }

    /**
     * Only the back arrow and its layout close the screen: it plays the exit animation, pops the
     * back stack and tells the container activity.
     */
    View.OnClickListener onTitleClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.left_command || view.getId() == R.id.left_command_layout) {
                mParentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dd_left_to_right));
                getActivity().getFragmentManager().popBackStack();
                ((DeepDeviceContainerActivity)getActivity()).onExitDDCActivity();
            }
        }
    };

    /**
     * Returns "c" when the session locale's country is anything other than US, and "f" for US or
     * when there is no session.
     */
    public String getTempUnit() {
        return mSession != null && !mSession.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US") ? "c" : "f";
    }

    /**
     * Undoes the observer registration done in onResume, if a hub and config manager exist.
     */
    @Override
    public void onDestroy() {
        Session session = ((Session)getActivity().getApplication());
        if (session.getActiveHub() != null && session.getActiveHub().getConfigManager() != null) {
            session.getActiveHub().getConfigManager().unRegisterDeviceStateObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Session session = ((Session)getActivity().getApplication());
        if (session.getActiveHub() != null && session.getActiveHub().getConfigManager() != null) {
            session.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
        }
        super.onResume();

    }
    @Override
    public void onStateChanged(ArrayList<String> deviceIDs) {
        if(this.isRemoving()) return;

        if (deviceIDs != null && deviceIDs.contains(mThermostat.getId())) {
            Session session = (Session) getActivity().getApplication();
            Log.i(TAG, "thermostat state changed: " + session.getConfigManager() + " current: "+mThermostat);
            // Replaces the cached device with the config manager's current instance so later reads
            // see the new state.
            mThermostat = session.getConfigManager().getHCDeviceFromId(mThermostat.getId());
            // A stale device shows an error dialog on the UI thread and skips all label updates.
            if (mThermostat.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLockHandler.errorDialog(mThermostat);
                        }
                    });
                    return;
            }
            // Label changes are posted to the view so they run on the UI thread.
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    // A mode that differs from mCurrentMode goes through updateMode, which also
                    // sends it back to the device; an unchanged mode only redraws the dial with
                    // the new temperatures.
                    if (!mThermostat.getString("mode", "").equals(mCurrentMode)) {
                        if (mParentView.findViewWithTag(1) != null)
                            updateMode((TextView) mParentView.findViewWithTag(1).findViewById(R.id.segment_state), mThermostat.getString("mode", ""));
                    }   else {
                        if (mParentView.findViewWithTag(1) != null) {
                            TextView modeTextView = (TextView) mParentView.findViewWithTag(1).findViewById(R.id.segment_state);
                            if (!TextUtils.isEmpty(mCurrentMode))
                                invalidateView(modeTextView,mCurrentMode);
                        }
                    }
                    // Tags 2 and 4 are looked up only under the same capability checks that
                    // created those segments.
                    if (mThermostat.hasCapability("thermostat.fan")) {
                        TextView textView = (TextView) mParentView.findViewWithTag(2).findViewById(R.id.segment_state);
                        textView.setText(mThermostat.getString("fanMode", ""));
                    }
                    if (mThermostat.hasCapability("thermostat.hold")) {
                        TextView textView = (TextView) mParentView.findViewWithTag(4).findViewById(R.id.segment_state);
                        textView.setText(getHoldState(mThermostat.getString("hold", "")));
                    }
                }
            });
            Logger.info(TAG, "onStateChanged", " thermostat device state changed");
        }
    }

    ThermostatControlView.ISeekListener onSeek = new ThermostatControlView.ISeekListener() {
        @Override
        public void onSeekStarted(int start, int end) {

        }

        @Override
        public void onSeekProgress(int start, int end) {

        }

        // Called when a drag on the dial ends; the temperature is sent in Celsius under the key
        // for the current mode.
        @Override
        public void onSeekEnd(float temp, String currentMode, String from) {
            JsonObject jsonObject = new JsonObject();
            String units = HarmonyPrefManager.getInstance(getActivity()).getString(mThermostat.getId()+ "Key:Units",getTempUnit());
            boolean convertToCelcius = units.equals("f");
            try{
                // A Fahrenheit value above 32 is converted back, e.g. 68 gives (68 - 32) *
                // 0.5555556 = 20.0.
                if (convertToCelcius && temp > 32) {
                    temp = (temp - 32) * 0.5555556f;
                }
                String eventToLog = "";
                // Cool and heat log an event and set their own target; in auto, from picks the
                // cool target only when it equals the cool label, else the heat target.
                if (currentMode.equals(getResource(R.string.THERMOSTAT_cool))) {
                    jsonObject.put("coolTargetTemp", temp);
                    eventToLog = getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_COOL);
                } else if (currentMode.equals(getResource(R.string.THERMOSTAT_heat))) {
                    jsonObject.put("heatTargetTemp", temp);
                    eventToLog = getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_HEAT);
                } else if (currentMode.equals(getResource(R.string.THERMOSTAT_auto))) {
                    if (from != null && from.equals(getResource(R.string.THERMOSTAT_cool))) {
                        jsonObject.put("coolTargetTemp", temp);
                    } else {
                        jsonObject.put("heatTargetTemp", temp);
                    }

                }
                if (!TextUtils.isEmpty(eventToLog))
                    AnalyticsManager.genericLogEvent(eventToLog);
                mThermostat.setState(jsonObject);
            } catch (JsonException e) {
                //do nothing
            }

        }
    };

    @Override
    public void onCapabilitySelected(int capability, String value) {
        TextView textView = null;

        switch (capability) {
            case 1:
                AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_MODE));
                // Mode picks go through updateMode, which sends the device value and redraws when
                // the mode segment is present.
                if (mParentView.findViewWithTag(1)!=null){
                    textView = (TextView)mParentView.findViewWithTag(1).findViewById(R.id.segment_state);
                    updateMode(textView,value);
                }
                break;
            case 3:
                textView = (TextView)mParentView.findViewWithTag(3).findViewById(R.id.segment_state);
                textView.setText(value);
                String eventToLog = value.equalsIgnoreCase(ENABLED)?getActivity().getResources()
                        .getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_ENABLE_TURNOFFAWAY):getActivity()
                        .getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_DISABLE_TURNOFFAWAY);
                AnalyticsManager.genericLogEvent(eventToLog);
                // Turn-off-away is kept only in local preferences; nothing is sent to the device.
                HarmonyPrefManager.getInstance(getActivity()).putString(mThermostat.getId()+KEY_TURNOFFAWAY,value);
                break;
            case 2:
                textView = (TextView)mParentView.findViewWithTag(2).findViewById(R.id.segment_state);
                textView.setText(value);
                // The label shows the chosen string, while the device gets its converted value
                // under fanMode.
                value = ThermostatHelper.getValueFromString(value, getActivity());
                AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_FAN));
                try {
                    JsonObject state = new JsonObject();
                    state.put("fanMode", value);
                    mThermostat.setState(state);
                } catch (JsonException e) {
                    //ignore
                }
                break;
            case 4:
                textView = (TextView)mParentView.findViewWithTag(4).findViewById(R.id.segment_state);
                textView.setText(value);
                // The hold flag is true only when the converted value is exactly "on".
                String statusValue = ThermostatHelper.getValueFromString(value, getActivity());
                boolean hold = statusValue.equals("on");
                try {
                    JsonObject object = new JsonObject();
                    object.put("hold",hold);
                    mThermostat.setState(object);
                } catch (JsonException e) {
                    //ignore
                }
                break;
            case 5:
                textView = (TextView)mParentView.findViewWithTag(5).findViewById(R.id.segment_state);
                textView.setText(value);
                String unitEvent = value.equalsIgnoreCase("c")?getActivity().getResources()
                        .getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_UNIT_C):getActivity()
                        .getResources().getString(R.string.FLURRY_HA4_DDC_THERMOSTAT_SET_UNIT_F);
                AnalyticsManager.genericLogEvent(unitEvent);
                // The unit preference is saved whether or not a mode segment exists.
                HarmonyPrefManager.getInstance(getActivity()).putString(mThermostat.getId() + "Key:Units",value);
                // Changing the unit redraws the dial only when a mode segment exists and a mode
                // was already stored.
                if (mParentView.findViewWithTag(1)!=null){
                    View modeView = mParentView.findViewWithTag(1);
                    TextView modeTextView = (TextView)modeView.findViewById(R.id.segment_state);
                    if (!TextUtils.isEmpty(mCurrentMode)) {
                        invalidateView(modeTextView,mCurrentMode);
                    }
                }
                // Lets other local receivers know the unit changed.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_UNITSCHANGED));
                break;
        }
    }

    /**
     * Expects the arguments bundle to be set already, since tablet mode adds extra keys to it; on
     * a tablet the chooser goes into the container's center pane, otherwise onto the back stack.
     */
    public void launchCapability(ThermostatCapabilities capability) {
        if (isLaunchedFromTablet) {
            TabletHomeContainer activity = (TabletHomeContainer)getActivity();
            capability.getArguments().putBoolean("isTablet", true);
            capability.getArguments().putString("title", mThermostat.getName());
            activity.addCenterFragment(capability, true, "thermostatcapability");
        } else
            getActivity().getSupportFragmentManager().beginTransaction().
                    add(R.id.fragment_container,capability,"Capabilities").addToBackStack(null).commit();
    }
    /**
     * Sets 60-pixel side margins; the cast holds only when the container gives the view
     * FrameLayout params.
     */
    public void setLayoutParam(){
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) mParentView.getLayoutParams();
        params.leftMargin=60;
        params.rightMargin=60;
        mParentView.setLayoutParams(params);
    }

}
