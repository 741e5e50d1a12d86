/*
 * Shows a water heater's controls: a dial for the target temperature and a row of tapped segments
 * for mode, vacation and display units. setDevice must be called before onCreateView, which reads
 * the heater's state, inflates the layout and builds the segments; once laid out, the dial is set
 * up and every refresh runs through invalidateView. A tapped segment opens WaterHeaterCapabilities
 * with a Bundle, and the choice comes back through onCapabilitySelected, which sends it to the
 * heater and redraws. The heater's own changes arrive through onStateChanged, registered in
 * onResume and removed in onDestroy. The unit choice is kept per device in HarmonyPrefManager
 * under the device id plus "Key:Units", defaulting to "f".
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.adapter.LockHandler;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WaterHeaterControlFragment extends BaseFragment implements IDeviceStateChangeObserver, WaterHeaterCapabilities.CapabilitySelectionListener {

    /**
     * Serves both as the broadcast action sent when units change and as the Bundle key for the
     * unit list.
     */
    private static final String ACTION_UNITSCHANGED = "units";
    WaterHeaterControlView mWaterHeaterControlView;
    private IHCDevice mWaterHeater;
    private View mParentView;
    /**
     * The empty string means the heater reported no mode; it is read again from the device in
     * onCreateView.
     */
    private String mCurrentMode = "";
    /**
     * An empty value at view creation means no vacation segment is built.
     */
    private String mCurrentVacationState = "";
    /**
     * Held in the unit shown on screen, because invalidateView stores the converted Fahrenheit
     * value when "f" is chosen.
     */
    private float mCurrentTemperature;
    private HarmonyTextView mMaxTempView;
    private LockHandler mLockHandler;

    /**
     * Receives drags from the dial: progress only refreshes the maximum label, and the heater is
     * told only at the end of a drag.
     */
    WaterHeaterControlView.ISeekListener onSeek = new WaterHeaterControlView.ISeekListener() {

        @Override
        public void onSeekStarted(int direction, int value) {
        }

        @Override
        public void onSeekProgress(float progress, int direction, int value) {
            updateUI(progress);
        }

        @Override
        public void onSeekEnd(float progress, String units) {

            updateUI(progress);

            JsonObject state = new JsonObject();
            float temperature;
            String currentUnit = HarmonyPrefManager
                    .getInstance(getActivity()).getString(
                            mWaterHeater.getId() + "Key:Units",
                            "f");

            // The target temperature is always sent in Celsius
            if (currentUnit.equals("f") && progress > 32f) {
                // Converts Fahrenheit to Celsius: 140 F gives 108 * 0.5555556 = 60 C. A Fahrenheit
                // value at or below 32 takes the else branch and is sent unchanged.
                temperature = (progress - 32f) * 0.5555556f;
            } else {
                temperature = progress;
            }

            // A JsonException is swallowed, so a failed send leaves the dial at the dragged value
            // without telling the user.
            try {
                state.putNumber("heatTargetTemp", temperature);
                mWaterHeater.setState(state);

            } catch (JsonException e) {
            }

        }

    };

    /**
     * Handles the back arrow of the phone title bar; on tablets the title bar is hidden and these
     * listeners are never set.
     */
    View.OnClickListener onTitleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if ((v.getId() == R.id.left_command)
                    || (v.getId() == R.id.left_command_layout)) {

                WaterHeaterControlFragment.this.mParentView
                        .startAnimation(AnimationUtils.loadAnimation(
                                getActivity(), R.anim.dd_left_to_right));
                // Pops this fragment and then calls the hosting activity, which must be a
                // DeepDeviceContainerActivity or the cast fails.
                getActivity().getSupportFragmentManager().popBackStack();
                ((DeepDeviceContainerActivity) getActivity())
                        .onExitDDCActivity();
            }

        }
    };


    /**
     * Builds the argument Bundle for the selection screen from the tapped segment's tag: 1 is
     * mode, 2 vacation, 3 units. The segment's width and left edge are passed so the selection
     * screen can line up with it.
     */
    View.OnClickListener onSelectCapability = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            WaterHeaterCapabilities waterHeaterCapabilities = new WaterHeaterCapabilities();
            waterHeaterCapabilities.setCapabilityListener(WaterHeaterControlFragment.this);
            int capability;
            ArrayList<String> modes = new ArrayList<String>();

            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            TextView tv = (TextView) v.findViewById(R.id.segment_title);

            args.putInt("width", v.getWidth());
            args.putInt("left", getLeft(r.left));
            args.putString("capability_title", tv.getText().toString());

            // The key holding the list differs per capability: "modes", "vacation" or "units",
            // while the current value always goes under "selection".
            switch ((Integer) v.getTag()) {

                case 1:
                    capability = 1;
                    // "off" and "energySaver" are always offered; an electric heater adds one mode
                    // and a heat pump adds three.
                    modes.add("off");
                    modes.add("energySaver");
                    if (mWaterHeater.hasCapability("waterheater.class") && mWaterHeater
                            .getCapabilityDetails("class").equalsIgnoreCase("electric")) {
                        modes.add("performance");
                    } else if (mWaterHeater.hasCapability("waterheater.class") && mWaterHeater
                            .getCapabilityDetails("class").equalsIgnoreCase("heatpump")) {
                        modes.add("heatPumpOnly");
                        modes.add("highDemand");
                        modes.add("electricOnly");

                    }

                    args.putInt("capability", capability);
                    args.putString("selection", mCurrentMode);
                    args.putStringArrayList("modes", modes);
                    break;
                case 2:
                    capability = 2;
                    modes.add("on");
                    modes.add("off");
                    args.putInt("capability", capability);
                    args.putString("selection", mCurrentVacationState);
                    args.putStringArrayList("vacation", modes);
                    break;
                case 3:
                    capability = 3;
                    modes.add("c");
                    modes.add("f");
                    args.putString("selection", HarmonyPrefManager.getInstance(
                            getActivity()).getString(mWaterHeater.getId() + "Key:Units",
                            "f"));

                    args.putInt("capability", capability);
                    args.putStringArrayList(ACTION_UNITSCHANGED, modes);
                    break;
            }
            waterHeaterCapabilities.setArguments(args);
            launchCapability(waterHeaterCapabilities);

        }

        // On tablets the on-screen x is made relative to the parent container. For example, left
        // 500 with parent left 300 and translation -100 gives 500 - abs(300 - 100) = 300.
        private int getLeft(int left) {
            if (isLaunchedFromTablet) {
                ViewGroup mViewGroup = (ViewGroup) mParentView.getParent();
                left = (int) (left - Math.abs(mViewGroup.getLeft() - Math.abs(mViewGroup
                        .getTranslationX())));
            }
            return Math.abs(left);
        }
    };


    /**
     * Adds the segments in order mode, vacation, units, tagging them 1, 2 and 3 so other methods
     * can find them with findViewWithTag. Mode appears only for electric or heat pump heaters,
     * vacation only when a vacation state was read, and units always.
     */
    private void addSegments() {

        final LinearLayout segmentBar = (LinearLayout) mParentView
                .findViewById(R.id.segmentbar);

        if (mWaterHeater.hasCapability("waterheater.class")) {
            if (mWaterHeater.getCapabilityDetails("class").equalsIgnoreCase("electric") || mWaterHeater
                    .getCapabilityDetails("class").equalsIgnoreCase("heatpump")) {
                View mode_view = createSegment(segmentBar, "mode");
                mode_view.setTag(1);
                ((TextView) mode_view.findViewById(R.id.segment_state))
                        .setText(mCurrentMode);
            }
        }

        if (!mCurrentVacationState.equalsIgnoreCase("")) {
            View vacation_view = createSegment(segmentBar, "vacation");

            vacation_view.setTag(2);

            ((TextView) vacation_view.findViewById(R.id.segment_state))
                    .setText(mCurrentVacationState);
        }

        View temperatureUnits_view = createSegment(segmentBar, "units");
        temperatureUnits_view.setTag(3);
        String temperatureUnit = HarmonyPrefManager.getInstance(getActivity())
                .getString(mWaterHeater.getId() + "Key:Units",
                        "f");
        TextView units_tv = (TextView) temperatureUnits_view
                .findViewById(R.id.segment_state);
        units_tv.setText(temperatureUnit);

        // The dial is set up only after the first layout pass, and the listener removes itself so
        // this runs once.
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

                        // updateMode and updateVacation both end in invalidateView, which sets the
                        // dial's range, unit and temperature; if neither segment exists, this
                        // callback never calls invalidateView.
                        if (segmentBar.findViewWithTag(1) != null) {
                            TextView tv = (TextView) segmentBar.findViewWithTag(1)
                                    .findViewById(R.id.segment_state);
                            updateMode(tv, mCurrentMode);
                        }

                        if (segmentBar.findViewWithTag(2) != null) {
                            TextView tv = (TextView) segmentBar.findViewWithTag(2)
                                    .findViewById(R.id.segment_state);
                            updateVacation(tv, mCurrentVacationState);
                        }
                    }
                });
        mParentView.invalidate();
    }

    /**
     * Inflates one segment item and adds it to the bar before touching its layout params, since
     * inflating with a null root leaves none and addView supplies LinearLayout params.
     */
    private View createSegment(LinearLayout segmentbar, String title) {

        View waterHeater_view = View.inflate(mParentView.getContext(),
                R.layout.water_heater_capability_item, null);
        waterHeater_view.setMinimumWidth((int) segmentbar.getResources()
                .getDimension(R.dimen.waterHeater_segmentbar_itemMinwidth));
        segmentbar.addView(waterHeater_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) waterHeater_view
                .getLayoutParams();
        params.rightMargin = (int) segmentbar.getResources()
                .getDimension(R.dimen.thermostat_segmentbar_marginRight);
        params.leftMargin = (int) segmentbar.getResources()
                .getDimension(R.dimen.thermostat_segmentbar_marginLeft);
        params.gravity = Gravity.CENTER;
        waterHeater_view.setLayoutParams(params);

        ((TextView) waterHeater_view.findViewById(R.id.segment_title))
                .setText(title);

        waterHeater_view.setOnClickListener(onSelectCapability);
        return waterHeater_view;
    }

    /**
     * Recomputes the dial from the heater and the chosen unit, toggles the mode segment and sets
     * the tapped segment's text. The dial is used without a null check after the first line, so
     * this must run after the layout callback in addSegments.
     */
    private void invalidateView(View segment, String view) {

        if (mWaterHeaterControlView != null) {
            mWaterHeaterControlView.clearLocalCache();
        }

        String units = HarmonyPrefManager.getInstance(getActivity()).getString(
                mWaterHeater.getId() + "Key:Units", "f");

        mWaterHeaterControlView.setUnit(units);

        if (units.equalsIgnoreCase("c")) {
            // In Celsius the limits are rounded directly, with defaults 43 to 60. The target
            // defaults to "43" here, the same string as the Fahrenheit branch.
            int maxTemp = Math.round(Float.valueOf(mWaterHeater.getString("maxTemp", "60")));
            int minTemp = Math.round(Float.valueOf(mWaterHeater.getString("minTemp", "43")));
            mWaterHeaterControlView.setTempRange(minTemp, maxTemp);
            mCurrentTemperature = Float.valueOf(mWaterHeater.getString("heatTargetTemp", "43"));
        } else {
            // Device limits are converted with F = C * 1.8 + 32, so 60 C becomes 140 F. The
            // defaults are the same Celsius limits as above, converted the same way.
            int maxTemp = Math.round(Float.valueOf(mWaterHeater.getString("maxTemp", "60")) * 1.8f + 32f);
            int minTemp = Math.round(Float.valueOf(mWaterHeater.getString("minTemp", "43")) * 1.8f + 32f);
            // With no reported target, 43 C becomes 43 * 1.8 + 32 = 109.4 F, kept unrounded.
            mCurrentTemperature = Float.valueOf(mWaterHeater.getString("heatTargetTemp", "43")) * 1.8f + 32f;
            mWaterHeaterControlView.setTempRange(minTemp, maxTemp);

        }

        updateUI(mCurrentTemperature);
        // While vacation is on, the mode segment is hidden; any other value shows it again.
        if (mCurrentVacationState.equalsIgnoreCase("on")) {
            if (mParentView.findViewWithTag(1) != null) {
                mParentView.findViewWithTag(1).setVisibility(View.GONE);
            }
        } else {
            if (mParentView.findViewWithTag(1) != null) {
                mParentView.findViewWithTag(1).setVisibility(View.VISIBLE);
            }
        }

        // The segment is cast to TextView only for "mode" and "vacation"; callers passing the
        // parent view use "temp" or "units" to skip the cast.
        if (view.equalsIgnoreCase("mode")) {
            ((TextView) segment).setText(mCurrentMode);
        } else if (view.equalsIgnoreCase("vacation")) {
            ((TextView) segment).setText(mCurrentVacationState);
        }


        mWaterHeaterControlView.setMode(mCurrentMode);
        mWaterHeaterControlView.setVacation(mCurrentVacationState);
        mWaterHeaterControlView.setCurrentTemp(mCurrentTemperature);
        mWaterHeaterControlView.invalidate();

    }

    private void updateMode(View segmentView, String mode) {
        mCurrentMode = mode;
        invalidateView(segmentView, "mode");
    }

    private void updateVacation(View segmentView, String vacation) {
        mCurrentVacationState = vacation;
        invalidateView(segmentView, "vacation");
    }

    /**
     * Shows the maximum label when the level reaches the limit for the current unit, and always
     * hides it when the mode is "off" or vacation is "on". A level of zero or less leaves the
     * label as it was.
     */
    private void updateUI(float level) {

        if (level > 0) {
            String currentUnit = HarmonyPrefManager
                    .getInstance(getActivity()).getString(
                            mWaterHeater.getId() + "Key:Units",
                            "f");

            if (isMaximumTemp(level, currentUnit)) {
                mMaxTempView.setVisibility(View.VISIBLE);
            } else {
                mMaxTempView.setVisibility(View.INVISIBLE);
            }

            if (mCurrentMode.equalsIgnoreCase("off") || mCurrentVacationState
                    .equalsIgnoreCase("on")) {
                mMaxTempView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true for 120 or more in Fahrenheit and 48.5 or more for any other unit string.
     */
    public boolean isMaximumTemp(float temp, String unit) {
        if (unit.equals("f")) {
            if (!(temp < 120)) {
                return true;

            }
        } else {
            if (!(temp < 48.5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The capability fragment must already have arguments, as set by onSelectCapability, since
     * both are changed here without a null check.
     */
    public void launchCapability(
            WaterHeaterCapabilities mWaterHeaterCapabilities) {
        if (isLaunchedFromTablet) {
            TabletHomeContainer fa = (TabletHomeContainer) getActivity();

            mWaterHeaterCapabilities.getArguments().putBoolean("isTablet", true);
            mWaterHeaterCapabilities.getArguments().putString("title", mWaterHeater.getName());

            // On tablets the selection screen goes through the tablet container and is also given
            // the heater's name and a tablet flag.
            fa.addCenterFragment(mWaterHeaterCapabilities, true, "waterheatercapability");
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // On phones it is added over this fragment with a back-stack entry, so back returns to
            // these controls.
            ft.add(R.id.fragment_container, mWaterHeaterCapabilities, "Capabilities");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onCapabilitySelected(int capability, String value) {
        switch (capability) {
            case 1: {
                mCurrentMode = value;
                TextView tv = (TextView) mParentView.findViewWithTag(1)
                        .findViewById(R.id.segment_state);
                try {
                    JsonObject state = new JsonObject();
                    state.putString("mode", value);
                    mWaterHeater.setState(state);
                } catch (JsonException e) {
                }
                updateMode(tv, value);
                break;
            }
            case 2: {
                mCurrentVacationState = value;
                TextView tv = (TextView) mParentView.findViewWithTag(2)
                        .findViewById(R.id.segment_state);
                try {
                    JsonObject state = new JsonObject();
                    state.putString("vacation", value);
                    mWaterHeater.setState(state);
                } catch (JsonException e) {
                }
                updateVacation(tv, value);
                break;
            }
            case 3:
                ((TextView) mParentView.findViewWithTag(3)
                        .findViewById(R.id.segment_state)).setText(value);
                // Saves the new unit, broadcasts the "units" action to local receivers, then
                // recomputes the dial's range and temperature in that unit.
                HarmonyPrefManager.getInstance(getActivity())
                        .putString(mWaterHeater.getId() + "Key:Units", value);
                LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent(ACTION_UNITSCHANGED));
                invalidateView(mParentView, "units");
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLockHandler = new LockHandler(getActivity());
        // Without a device from setDevice, the fragment removes itself and returns no view.
        if (mWaterHeater == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return null;
        }

        // Asks the heater to refresh before mode and vacation are read from it.
        mWaterHeater.refreshDeviceState();

        mCurrentMode = mWaterHeater.getString("mode", "");
        mCurrentVacationState = mWaterHeater.getString("vacation", "");

        mParentView = inflater.inflate(
                R.layout.deep_device_waterheater_control, container, false);

        mParentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right_view));

        mMaxTempView = (HarmonyTextView) mParentView.findViewById(R.id.setupTextView);
        if (isLaunchedFromTablet) {
            TitleBar title_bar = (TitleBar) mParentView.findViewById(R.id.title_bar);
            title_bar.setVisibility(View.GONE);
        } else {
            TitleBar title_bar = (TitleBar) mParentView.findViewById(R.id.title_bar);
            title_bar = title_bar.setTitle(mWaterHeater.getName()).setTitleColor(Color.WHITE).setBgColor(-282014)
                    .setLeftIcon(R.drawable.arrow_back_white).setRightIcon(-1).build();
            title_bar.getLeftLayout().setOnClickListener(onTitleClick);
            title_bar.getLeftView().setOnClickListener(onTitleClick);
            title_bar.setOnClickListener(new TripleClickListener(getActivity()));
        }

        addSegments();

        // On tablets the root view gets side margins; updateUI then does nothing on a first
        // creation because the temperature is still zero until the layout callback runs
        // invalidateView.
        if (mSession.isTablet()) {
            setLayoutParam();
        }
        updateUI(mCurrentTemperature);

        return mParentView;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
    public void onDestroy() {
        // The observer is removed only when a hub is still active; onResume registers without that
        // check.
        Session session = (Session) getActivity().getApplication();
        if (session.getActiveHub() != null) {
            session.getActiveHub().getConfigManager()
                    .unRegisterDeviceStateObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {

        Session session = (Session) getActivity().getApplication();
        session.getActiveHub().getConfigManager()
                .registerDeviceStateObserver(this);
        super.onResume();
    }

    @Override
    public void onStateChanged(ArrayList<String> ids) {

        if (isRemoving()) {
            return;
        }
        if (ids != null && ids.contains(mWaterHeater.getId())) {
            Session session = (Session) getActivity().getApplication();
            // Replaces the held device with the config manager's current object for the same id.
            mWaterHeater = session.getConfigManager().getHCDeviceFromId(mWaterHeater.getId());
            IDevice.DeviceStatus status = mWaterHeater.getDeviceStatus();
            // A stale heater gets an error dialog on the UI thread instead of a redraw.
            if (status.equals(IDevice.DeviceStatus.Stale)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLockHandler.errorDialog(mWaterHeater);
                    }
                });
            } else {
                mParentView.post(new Runnable() {

                    @Override
                    public void run() {
                        // When mode and vacation match, only the target temperature can differ,
                        // and the dial is redrawn when the raw reported value differs from the
                        // stored one.
                        if (mWaterHeater.getString("mode", "").equals(mCurrentMode) && mWaterHeater
                                .getString("vacation", "").equals(mCurrentVacationState)) {

                            float temperature = Float.valueOf(mWaterHeater.getString("heatTargetTemp", "0"));
                            if (mCurrentTemperature != temperature) {
                                invalidateView(mParentView, "temp");
                            }
                        } else {
                            if (!mWaterHeater.getString("mode", "")
                                    .equals(mCurrentMode)) {
                                // Without a mode segment only the stored mode and the view are
                                // updated.
                                View modeSegment = mParentView.findViewWithTag(1);
                                if (modeSegment != null) {
                                    TextView tv = (TextView) modeSegment.findViewById(
                                            R.id.segment_state);
                                    updateMode(tv, mWaterHeater.getString("mode", ""));
                                } else {
                                    mCurrentMode = mWaterHeater.getString("mode", "");
                                    invalidateView(mParentView, "temp");
                                }
                            }

                            if (!mWaterHeater.getString("vacation", "")
                                    .equals(mCurrentVacationState)) {
                                // The vacation segment exists only if a state was read at
                                // creation, so a heater that reports vacation later takes the else
                                // branch.
                                View vacationSegment = mParentView.findViewWithTag(2);
                                if (vacationSegment != null) {
                                    TextView tv = (TextView) vacationSegment.findViewById(
                                            R.id.segment_state);
                                    updateVacation(tv, mWaterHeater.getString("vacation", ""));
                                } else {
                                    mCurrentVacationState = mWaterHeater.getString("vacation", "");
                                    invalidateView(mParentView, "temp");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void setDevice(IHCDevice device) {
        mWaterHeater = device;
    }

    /**
     * Sets 60-pixel side margins; the cast needs the container given to onCreateView to supply
     * FrameLayout params.
     */
    public void setLayoutParam() {

        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mParentView
                .getLayoutParams();
        mParams.leftMargin = 60;
        mParams.rightMargin = 60;
        mParentView.setLayoutParams(mParams);
    }

}
