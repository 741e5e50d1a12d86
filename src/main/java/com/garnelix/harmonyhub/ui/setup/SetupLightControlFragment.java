/*
 * Shows a light's controls during setup and reports each change to the hosting BrowserActivity.
 * newInstance serializes the light JSON into the arguments, and onCreateView parses it through
 * readBundle before it binds the views and hides controls by the device's capabilities. Power
 * taps, finished brightness seeks, color picks and temperature moves each edit the shared
 * present-state object. Each then wraps that object under the device id as stateInfo in one reused
 * result object and passes the result to onDeviceActionComplete. The home icon sends a final
 * result with status 0, adds the apply-to-all choice when the footer shows, and pops the back
 * stack. onDestroyView then drops the view and JSON references.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.BrightnessControlView;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.ColorControlView;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.TemperatureControlView;
import com.garnelix.harmonyhub.widget.SeekAnim;

import json.JsonException;
import json.JsonObject;

import color.ColorConverter;

/**
 * Its state comes only from the arguments set in newInstance, and readBundle parses them again on
 * each onCreateView, so edits made to the JSON objects here are lost if the view is rebuilt.
 */
@SuppressLint("ValidFragment")
public class SetupLightControlFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Amount added to the temperature per percent of slider travel; with LIGHT_MIN_KELVIN the
     * output spans 153 at 0 percent to 453 at 100 percent (100 * 3 + 153).
     */
    private static final float CONVERTYTOTEMP = 3.0f;
    /**
     * Top of the brightness scale written to presentState; a seek at the bar's full measured width
     * gives 255.
     */
    private static final int LIGHT_MAX_BRI_VAL = 255;
    private static final int LIGHT_MIN_KELVIN = 153;

    /**
     * Turns the temperature slider fraction into a whole percent before CONVERTYTOTEMP is applied.
     */
    private static final int PERCENT_CONV = 100;

    /**
     * Set in onCreateView when capabilities report temp; with a color flag it also decides whether
     * the color/temperature tabs show.
     */
    private boolean mTempCab;

    private static final String LIGHT_OBJECT = "lightObject";
    private BrightnessControlView mDeepDeviceBrightnessControlView;
    private ColorControlView mDeepDeviceColorControlView;
    private TemperatureControlView mDeepDeviceTemperatureControlView;
    private JsonObject mDeviceObj;
    private String mDeviceName = "";
    /**
     * The presentState taken from the device. Every control writes into this same object, so each
     * report carries all changes made so far, not only the latest one.
     */
    private JsonObject mPresentStateObj;
    /**
     * The color object inside presentState. Listeners add mode-specific keys to it, so after an xy
     * pick and then a temperature move, the xy entry stays while mode becomes temp.
     */
    private JsonObject mColorObj;
    private JsonObject mCapabilities;
    private JsonObject mSettingObj;
    /**
     * Echoed back as cbId in every result sent from this fragment.
     */
    private String mCallBackId = null;
    private ImageView mToggleImageView;
    /**
     * Handed to the brightness view as its start value; stays 1 if readBundle never reaches the
     * brightness key.
     */
    private int mBrightness = 1;
    private RelativeLayout mToggleLayout;
    /**
     * Flipped by lightToggle; read by updateImage and by the power layout coloring in
     * onCreateView.
     */
    private boolean mPowerState = false;
    private RelativeLayout mlightPowerLayout;
    /**
     * The four color/brightness flags below only ever turn true in onCreateView; the color
     * listener uses the first of xy, hueSat, rgb that is set.
     */
    private boolean mColorRGB;
    private boolean mColorHueSat;
    private boolean mBrightCab;
    private boolean mColorXY;
    private TextView mTitleText;
    View mBrightnesControl;
    private Button mTempButton;
    private Button mColorButton;
    private View mFooter;
    /**
     * Taken from settings.canShowApplyAll; when false the footer is hidden, and the home handler
     * then leaves canApplyAll out of the result.
     */
    private boolean showApplyToAll;
    /**
     * One result object is reused for every report. readBundle sets cbId and status -1 once, each
     * change replaces stateInfo, and status becomes 0 only when home is tapped.
     */
    private JsonObject mResult;
    private ImageView mPowerView;
    private ImageView mHome;
    private ImageView mBack;
    private CheckBox mApplyToAllCheckBox;

    /**
     * Root of the inflated layout, passed to each control view's initView.
     */
    private View view;

    /**
     * Called from onDestroyView. mResult is nulled too, and only readBundle creates it again on
     * the next onCreateView.
     */
    private void clear() {
        mDeepDeviceBrightnessControlView = null;
        mDeepDeviceColorControlView = null;
        mDeepDeviceTemperatureControlView = null;
        mToggleImageView = null;
        mBrightnesControl = null;
        mDeviceObj = null;
        mPresentStateObj = null;
        mColorObj = null;
        mCapabilities = null;
        mSettingObj = null;
        mlightPowerLayout = null;
        mResult = null;
        mPowerView = null;
        mHome = null;
        mBack = null;

    }

    /**
     * Used when the light supports neither dimUpDown nor dimLevel. It lets the power layout take
     * the full width and moves the power icon from the left edge to the horizontal center. addRule
     * with 0 clears ALIGN_PARENT_LEFT, which would otherwise hold the icon to the left beside the
     * centering rule.
     */
    private void hideBrightness() {
        mBrightnesControl.setVisibility(View.GONE);
        ViewGroup.LayoutParams widthParam = mlightPowerLayout.getLayoutParams();
        widthParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mlightPowerLayout.setLayoutParams(widthParam);
        RelativeLayout.LayoutParams paramsPower = (RelativeLayout.LayoutParams) mPowerView.getLayoutParams();
        paramsPower.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramsPower.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPowerView.setLayoutParams(paramsPower);


    }

    /**
     * Flips mPowerState and recolors the power layout, green for on and grey for off; the icon
     * drawable is the same in both cases. It then writes on into presentState and reports.
     * Example: starting off, one tap sets on to true and sends stateInfo holding the deviceId
     * mapped to presentState.
     */
    private void lightToggle() {
        try {
            if (mPowerState) {
                mPowerState = false;
                mPowerView.setImageResource(R.drawable.dd_power_b);
                mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.power_off_grey));
            } else {
                mPowerState = true;
                mPowerView.setImageResource(R.drawable.dd_power_b);
                mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.device_text_green));
            }
            mPresentStateObj.putBoolean("on", mPowerState);
            JsonObject stateObj = new JsonObject();
            stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
            mResult.put("stateInfo", stateObj);
            ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
        } catch (JsonException e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the light JSON as a string, since a Bundle cannot hold a JsonObject. readBundle
     * expects callbackId, settings, and a device with deviceId, presentState, capabilities and
     * name or rename.
     */
    public static SetupLightControlFragment newInstance(JsonObject lightObject) {
        Bundle bundle = new Bundle();
        bundle.putString(LIGHT_OBJECT, lightObject.toString());
        SetupLightControlFragment setupLightControlFragment = new SetupLightControlFragment();
        setupLightControlFragment.setArguments(bundle);
        return setupLightControlFragment;

    }

    /**
     * A null bundle leaves every field at its default. Keys are read in order, so a JsonException
     * on a required key skips everything after it, including the creation of mResult and the
     * device name.
     */
    private void readBundle(Bundle bundle) {
        if (null != bundle) {
            String iLightList = bundle.getString((LIGHT_OBJECT));
            JsonObject lightObj = null;
            try {
                lightObj = new JsonObject(iLightList);
                mCallBackId = lightObj.optString("callbackId");
                mDeviceObj = lightObj.getJsonObject("device");
                mSettingObj = lightObj.getJsonObject("settings");
                mPresentStateObj = mDeviceObj.getJsonObject("presentState");
                mColorObj = mPresentStateObj.getJsonObject("color");
                mBrightness = mPresentStateObj.getInt("brightness");
                mPowerState = mPresentStateObj.getBoolean("on");
                mCapabilities = mDeviceObj.getJsonObject("capabilities");

                // Read in its own try so that any failure here leaves apply-to-all hidden instead
                // of aborting the rest of the parse.
                boolean canShowApplyToAll = false;
                try {
                    canShowApplyToAll = mSettingObj.optBoolean("canShowApplyAll");
                } catch (Exception e) {
                    //use default
                }

                showApplyToAll = canShowApplyToAll;
                mResult = new JsonObject();
                try {
                    // Writes back the on value just read, then seeds the result with cbId and
                    // status -1; only the home handler changes status to 0.
                    mPresentStateObj.putBoolean("on", mPowerState);
                    mResult.put("cbId", mCallBackId);
                    mResult.putInt(-1, "status");
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "SetupLightControlFragment", e.getMessage());
                }
                // The title prefers a rename entry when the device has one, otherwise name.
                mDeviceName = mDeviceObj.has("rename") ? mDeviceObj.optString("rename") : mDeviceObj.optString("name");
            } catch (JsonException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Picks the on or off art from mPowerState, so callers must change mPowerState first.
     */
    private void updateImage() {
        int imageRes = mPowerState ? R.drawable.light_on : R.drawable.light_off;
        mToggleImageView.setBackgroundResource(imageRes);
    }

    /**
     * Returns the empty extras, so view models created through this fragment's default factory
     * receive no application, saved-state or argument extras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // The toggle icon is wired to this listener and its id is in this check, so tapping it
        // changes power as well as refreshing the image.
        if (v.getId() == R.id.light_PowerLayout || v.getId() == R.id.dd_powerView || v.getId() == R.id.DeepDeviceOnOFF
                || v.getId() == R.id.DeepDeviceOnOFFImageView) {
            lightToggle();
        }
        // Runs on every click routed here and after lightToggle, so the toggle icon shows the new
        // state.
        updateImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        view = inflater.inflate(R.layout.deep_device_light_control, parent, false);
        // Must run before the views are bound: the power colors, title, footer and capability
        // checks all read the fields it fills.
        readBundle(getArguments());
        mPowerView = (ImageView) view.findViewById(R.id.dd_powerView);
        mlightPowerLayout = (RelativeLayout) view.findViewById(R.id.light_PowerLayout);
        // Colors the power layout from the state in the arguments; lightToggle repeats the same
        // mapping on each tap.
        if (mPowerState) {
            mPowerView.setImageResource(R.drawable.dd_power_b);
            mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.device_text_green));
        } else {
            mPowerView.setImageResource(R.drawable.dd_power_b);
            mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.power_off_grey));
        }
        mBack = (ImageView) view.findViewById(R.id.DDC_icon_back);
        mBack.setVisibility(View.GONE);
        mHome = (ImageView) view.findViewById(R.id.DDC_icon_Device);
        mHome.setImageResource(R.drawable.device_navigate_black);

        mTitleText = (TextView) view.findViewById(R.id.DDC_title_text);
        mBrightnesControl = view.findViewById(R.id.light_BrightnessControl);
        mTempButton = (Button) view.findViewById(R.id.button_WARM_COOL);
        mColorButton = (Button) view.findViewById(R.id.button_COLORS);
        mFooter = view.findViewById(R.id.light_footer);
        TextView footerText = (TextView) view.findViewById(R.id.Footer_CheckText);
        footerText.setText(R.string.DDC_FooterCheckText_General);
        mApplyToAllCheckBox = (CheckBox) view.findViewById(R.id.Footer_CheckBox);
        mTempButton.setTextColor(Color.LTGRAY);
        mHome.setVisibility(View.VISIBLE);
        if (!showApplyToAll) {
            // INVISIBLE keeps the footer's space. The home handler checks this visibility to
            // decide whether canApplyAll is sent.
            mFooter.setVisibility(View.INVISIBLE);
        }
        mTitleText.setText(mDeviceName);
        mDeepDeviceColorControlView = (ColorControlView) view.findViewById(R.id.DeepDeviceColorControl);
        mDeepDeviceTemperatureControlView = (TemperatureControlView) view.findViewById(R.id.DeepDeviceTemperatureControl);
        mDeepDeviceBrightnessControlView = (BrightnessControlView) view.findViewById(R.id.light_BrightnessControl);
        mToggleLayout = (RelativeLayout) view.findViewById(R.id.DeepDeviceOnOFF);
        mToggleImageView = (ImageView) view.findViewById(R.id.DeepDeviceOnOFFImageView);
        // Temperature tab: darkens its own label, greys the color label, swaps the visible control
        // and re-binds the temperature view to its listener. The color tab below mirrors it.
        mTempButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mColorButton.setTextColor(Color.LTGRAY);
                mTempButton.setTextColor(Color.BLACK);
                mDeepDeviceColorControlView.setVisibility(View.GONE);
                mDeepDeviceTemperatureControlView.setVisibility(View.VISIBLE);
                mDeepDeviceTemperatureControlView.initView(view, mTemperatureChangedListner);

            }
        });
        mColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mColorButton.setTextColor(Color.BLACK);
                mTempButton.setTextColor(Color.LTGRAY);
                mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
                mDeepDeviceColorControlView.setVisibility(View.VISIBLE);
                mDeepDeviceColorControlView.initView(view, mColorChangedListener);

            }
        });
        mlightPowerLayout.setOnClickListener(this);
        mPowerView.setOnClickListener(this);
        mDeepDeviceColorControlView.SetIsSetup(true);
        mToggleImageView.setOnClickListener(this);
        // Home ends the screen. It calls onBackButtonPressed first, then sends the final result
        // with status 0, then pops this fragment off the back stack. A JsonException skips only
        // the report, and the pop still runs.
        mHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BrowserActivity)getActivity()).onBackButtonPressed();
                try {
                    JsonObject stateObj = new JsonObject();
                    stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateObj);
                    mResult.putInt(0, "status");

                    if (mFooter.getVisibility() == View.VISIBLE) {
                        mResult.putBoolean("canApplyAll", mApplyToAllCheckBox.isChecked());
                    }
                    ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), " mBack : setOnClickListener()", e.getMessage());
                }
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        // The color and brightness views are always bound; the capability checks below may hide
        // the color view afterwards.
        mDeepDeviceColorControlView.initView(view, mColorChangedListener);
        mDeepDeviceBrightnessControlView.initView(view, mBrighnessListener);
        mDeepDeviceBrightnessControlView.setBrightness(mBrightness);
        // Flags start false and are never reset, so a view rebuilt on the same instance keeps
        // flags set on an earlier pass.
        if (mCapabilities.getBoolean("xy")) {
            mColorXY = true;
        }
        if (mCapabilities.getBoolean("hueSat")) {
            mColorHueSat = true;
        }
        if (mCapabilities.getBoolean("rgb")) {
            mColorRGB = true;
        }
        if (mCapabilities.getBoolean("temp")) {
            mTempCab = true;
        }
        // Either dimming capability is enough to keep the brightness bar.
        if (mCapabilities.getBoolean("dimUpDown") || mCapabilities.getBoolean("dimLevel")) {
            mBrightCab = true;
        }

        if (!mColorXY && !mColorHueSat && !mColorRGB) {

            mDeepDeviceColorControlView.setVisibility(View.GONE);
        }
        // The title bar and both tab buttons show only when the light has a color model and temp;
        // in every other case there is nothing to switch between.
        if ((mColorXY || mColorHueSat || mColorRGB) && mTempCab) {
        }else {
            view.findViewById(R.id.light_title_bar).setVisibility(View.GONE);
            mTempButton.setVisibility(View.GONE);
            mColorButton.setVisibility(View.GONE);
        }
        // A light with no color model and no temp gets the plain on/off toggle image instead,
        // drawn from mPowerState.
        if (!mColorXY && !mColorHueSat && !mColorRGB && !mTempCab) {

            mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
            mDeepDeviceColorControlView.setVisibility(View.GONE);
            mToggleLayout.setVisibility(View.VISIBLE);
            updateImage();
            view.findViewById(R.id.light_title_bar).setVisibility(View.GONE);
            mColorButton.setVisibility(View.GONE);
            mTempButton.setVisibility(View.GONE);
            view.findViewById(R.id.DividerTwo).setVisibility(View.GONE);

        }
        if (!mBrightCab) {
            hideBrightness();
        }
        // Runs last, so it sets the temperature view's final visibility; with temp support it also
        // binds the view to its listener here.
        if (!mTempCab) {
            mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
        } else {
            mDeepDeviceTemperatureControlView.setVisibility(View.VISIBLE);
            mDeepDeviceTemperatureControlView.initView(view, mTemperatureChangedListner);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clear();
    }

    /**
     * Only onSeekComplete acts, so dragging sends nothing until the seek ends; isSeekInProgress
     * always reports false.
     */
    private SeekAnim.OnSeekListener mBrighnessListener = new SeekAnim.OnSeekListener() {

        @Override
        public void onSeekStarted(View view, int markerPosition, int actualPosition) {
        }

        @Override
        public void onSeekProgress(View view, int markerPosition, int actualPosition) {
        }

        @Override
        public boolean isSeekInProgress() {
            return false;
        }

        @Override
        public void onSeekComplete(View view, int markerPosition, int actualPosition) {
            // Maps the marker over the bar's measured width onto 0 to 255. For a width of 400 and
            // a marker at 200, 200 * 255 / 400 = 127 after integer division. A marker at 0 or
            // below gives 0.
            int brightness = 0;
            if (markerPosition > 0) {
                brightness = (markerPosition * LIGHT_MAX_BRI_VAL) / view.getMeasuredWidth();
            }
            try {
                mPresentStateObj.putInt(brightness, "brightness");
                JsonObject stateObj = new JsonObject();
                stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                mResult.put("stateInfo", stateObj);
                ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
            } catch (JsonException e) {
                Logger.debug(getClass().getSimpleName(), "mBrighnessListener", e.getMessage());
            }
        }

        @Override
        public void setPendingRequest(boolean flag) {
        }

    };
    /**
     * Converts the picked color to the first model the light supports, in the order xy, hueSat,
     * rgb. It stores the color under that model's key, sets mode and reports. color must hold red,
     * green and blue at indexes 0 to 2. With no color flag set, nothing is sent.
     */
    private ColorControlView.OnColorChangeListener mColorChangedListener = new ColorControlView.OnColorChangeListener() {
        public void onColorChanged(View view, int[] color) {
            JsonObject jsObj = new JsonObject();

            if (mColorXY) {
                try {
                    int r = color[0];
                    int g = color[1];
                    int b = color[2];
                    int rgb = Color.rgb(r, g, b);
                    float[] xy = ColorConverter.colorToXy(rgb);
                    // Rounds each coordinate to four decimals: 0.31274 becomes round(3127.4) /
                    // 10000 = 0.3127.
                    jsObj.putDouble("x", (Math.round(xy[0] * 10000.0) / 10000.0));
                    jsObj.putDouble("y", (Math.round(xy[1] * 10000.0) / 10000.0));
                    mColorObj.put("xy", jsObj);
                    mColorObj.put("mode", "xy");
                    mPresentStateObj.put("color", mColorObj);
                    JsonObject stateObj = new JsonObject();
                    stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateObj);
                    ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    Logger.debug(getClass().getSimpleName(), "OnColorChangeListener", e.getMessage());
                }
            } else if (mColorHueSat) {
                try {
                    int r = color[0];
                    int g = color[1];
                    int b = color[2];
                    int rgb = Color.rgb(r, g, b);
                    float[] hsv = new float[3];
                    // Android's colorToHSV gives hue in degrees from 0 to 360 and saturation from
                    // 0 to 1; both are sent unscaled, and the value component is not sent.
                    Color.colorToHSV(rgb, hsv);
                    jsObj.putDouble("hue", hsv[0]);
                    jsObj.putDouble("sat", hsv[1]);
                    mColorObj.put("hueSat", jsObj);
                    mColorObj.put("mode", "hueSat");
                    mPresentStateObj.put("color", mColorObj);
                    JsonObject stateObj = new JsonObject();
                    stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateObj);
                    ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            } else if (mColorRGB) {
                try {
                    int r = color[0];
                    int g = color[1];
                    int b = color[2];
                    // Components go out as the raw 0 to 255 ints from the picker.
                    jsObj.putInt(r, "r");
                    jsObj.putInt(g, "g");
                    jsObj.putInt(b, "b");
                    mColorObj.put("rgb", jsObj);
                    mColorObj.put("mode", "rgb");
                    mPresentStateObj.put("color", mColorObj);
                    JsonObject stateObj = new JsonObject();
                    stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                    mResult.put("stateInfo", stateObj);
                    ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * value is a position along the slider's measured height, with 0 mapping to 100 percent.
     * Example: height 300 and value 150 give (300 - 150) * 100 / 300 = 50, then 50 * 3 + 153 =
     * 303. Value 0 gives 453 and value 300 gives 153.
     */
    private TemperatureControlView.OnTemperatureChangeListener mTemperatureChangedListner = new TemperatureControlView.OnTemperatureChangeListener() {
        public void onTemperatureChanged(View view, int value) {
            int gab = view.getMeasuredHeight();
            int newTemp = (gab - value) * PERCENT_CONV / gab;
            int kelvin = (int) (newTemp * CONVERTYTOTEMP + LIGHT_MIN_KELVIN);
            try {
                // Creates a color object when presentState had none; it is attached to
                // presentState a few lines below.
                if (null == mColorObj)
                    mColorObj = new JsonObject();
                mColorObj.put("mode", "temp");
                mColorObj.putInt(kelvin, "temp");
                mPresentStateObj.put("color", mColorObj);
                JsonObject stateObj = new JsonObject();
                stateObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
                mResult.put("stateInfo", stateObj);
                ((BrowserActivity) getActivity()).onDeviceActionComplete(mResult);
            } catch (JsonException e) {
                Logger.debug(getClass().getSimpleName(), "OnTemperatureChangeListener", e.getMessage());
            }
        }
    };
}
