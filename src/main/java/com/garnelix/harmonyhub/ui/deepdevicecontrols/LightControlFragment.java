/*
 * Shows a detail screen for one hub light with a power toggle, a brightness slider, a colour
 * picker and a temperature picker, each shown only when the device reports the matching
 * capability. Each gesture becomes a JSON state object passed to setState, either on the light or,
 * when the footer checkbox is ticked and a group exists, on the group. onCreateView looks up the
 * light and group from the IDs that newInstance puts in the arguments, using the active hub's
 * config manager, and returns no view if the light is not found. While resumed it is registered as
 * a device state observer and refreshes the brightness and power display on the UI thread. The
 * power display relies on setPowerIconLayout inverting mPowerState each time it runs, so after
 * each state read it holds the opposite of the light's "on" flag.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.SeekAnim;

import java.util.ArrayList;

import color.ColorConverter;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyCheckBox;
import logitech.HarmonyTextView;

/**
 * Built through newInstance, so the device and group IDs travel in the arguments Bundle that
 * readBundle reads back.
 */
@SuppressLint("ValidFragment")
public class LightControlFragment extends BaseFragment implements View.OnClickListener, IDeviceStateChangeObserver {

    View view;
    private IHub mHub;
    /**
     * mDevice is the light and receives setState unless mIsGroupChecked is set; mGroup is the
     * optional group and stays null when its ID resolves to nothing.
     */
    IHCDevice mDevice, mGroup;
    /**
     * Latest copy of the light fetched in onStateChanged, kept in a field because the posted
     * Runnable reads it later on the UI thread.
     */
    private IHCDevice device;
    private Context mContext;
    Button mTempButton, mColorButton;
    private static final String DEVICE_ID = "deviceId";
    private static final String GROUP_ID = "groupId";
    HarmonyTextView mFooterTextView;
    HarmonyTextView mBrightnessTextView;
    ImageView mPowerView;
    /**
     * True only while the footer checkbox is checked and mGroup is non-null; every listener then
     * sends to mGroup instead of mDevice.
     */
    boolean mIsGroupChecked;
    private HarmonyCheckBox mFooterCheckBox;
    CheckBox mGroupCheck;
    RelativeLayout mLightFooter;
    /**
     * Scales the 0–100 temperature percentage onto the "temp" value, so 0 gives 153 and 100 gives
     * 453.
     */
    private static final float CONVERTYTOTEMP = 3.0F;
    /**
     * Stays 1 when no device is found; otherwise readBundle and onStateChanged replace it with the
     * device's "brightness".
     */
    int mBrightness = 1;
    ColorControlView mDeepDeviceColorControlView;
    TemperatureControlView mDeepDeviceTemperatureControlView;
    BrightnessControlView mDeepDeviceBrightnessControlView;
    ImageView mBack, mHome;
    TextView mTitleText;
    View mBrightnesControl;
    RelativeLayout mlightPowerLayout;
    private View mDividerOne, mDividerTwo, mDividerThree, mDividerFour, mDividerFive;
    private RelativeLayout mToggleLayout;
    private ImageView mToggleImageView;

    /**
     * Only onSeekComplete acts, so a drag sends one brightness request when it ends rather than
     * one per step.
     */
    private SeekAnim.OnSeekListener mBrighnessListener = new SeekAnim.OnSeekListener() {
        public void onSeekStarted(View seekView, int seekValue, int maxValue) {
        }

        public void onSeekComplete(View seekView, int seekValue, int maxValue) {
            AnalyticsManager.genericLogEvent(mContext.getResources().getString(
                    R.string.FLURRY_HA4_DDC_LIGHTS_SET_BRIGHTNESS));

            // Scales the seek position in pixels to 0–255 against the slider's measured width:
            // width 600 and seek 300 give 300*255/600 = 127 with integer division, and a negative
            // seek sends 0. The slider must already be measured with a non-zero width, or the
            // integer division throws.
            int brightnessValue = 0;
            if (seekValue >= 0) {
                brightnessValue = seekValue * 255 / mBrightnesControl.getMeasuredWidth();
            }
            JsonObject jsonObject = new JsonObject();
            try {
                // This JsonObject's putInt takes the value before the key, the reverse of put and
                // putDouble.
                jsonObject.putInt(brightnessValue, "brightness");
                IHCDevice deviceObj;
                if (mIsGroupChecked)
                    deviceObj = mGroup;
                else
                    deviceObj = mDevice;

                deviceObj.setState(jsonObject);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        public void onSeekProgress(View seekView, int seekValue, int maxValue) {
        }

        public void setPendingRequest(boolean pending) {
        }

        public boolean isSeekInProgress() {
            return false;
        }
    };

    /**
     * Sends exactly one colour format, picked by capability in the order xy, hueSat, rgb; with
     * none of the three set, the picked colour is dropped and nothing is sent.
     */
    private ColorControlView.OnColorChangeListener mColorChangedListener = new ColorControlView.OnColorChangeListener() {

        @Override
        public void onColorChanged(View view, int[] rgb) {
            AnalyticsManager.genericLogEvent(mContext.getResources().getString(
                    R.string.FLURRY_HA4_DDC_LIGHTS_SET_COLOR));
            JsonObject jsonObject = new JsonObject();
            JsonObject jsonSubObject = new JsonObject();
            IDevice device;
            if (xyCapability) {
                JsonObject xy = new JsonObject();
                try {
                    int color_int = Color.rgb(rgb[0], rgb[1], rgb[2]);
                    // The picked colour becomes x and y values, each rounded to four decimals:
                    // 0.31271 becomes round(3127.1)/10000 = 0.3127.
                    float[] xyValues = ColorConverter.rgbToXy(color_int);

                    double x = xyValues[0];
                    double y = xyValues[1];
                    x = Math.round(x * 10000);
                    x = x / 10000;
                    y = Math.round(y * 10000);
                    y = y / 10000;
                    jsonSubObject.putDouble("x", x);
                    jsonSubObject.putDouble("y", y);
                    xy.put("xy", jsonSubObject);
                    xy.put("mode", "xy");
                    jsonObject.put("color", xy);

                    if (mIsGroupChecked)
                        device = mGroup;
                    else
                        device = mDevice;

                    device.setState(jsonObject);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            } else if (hueSatCapability) {
                JsonObject hue = new JsonObject();
                try {
                    int color_int = Color.rgb(rgb[0], rgb[1], rgb[2]);
                    float[] hsvValues = new float[3];
                    // colorToHSV gives hue in degrees from 0 to 360 and saturation from 0 to 1,
                    // both sent as they are; pure red (255,0,0) sends hue 0 and sat 1. The HSV
                    // value component is not sent.
                    Color.colorToHSV(color_int, hsvValues);
                    double hue_value = hsvValues[0];
                    double sat = hsvValues[1];
                    jsonSubObject.putDouble("hue", hue_value);
                    jsonSubObject.putDouble("sat", sat);
                    hue.put("hueSat", jsonSubObject);
                    hue.put("mode", "hueSat");
                    jsonObject.put("color", hue);

                    if (mIsGroupChecked)
                        device = mGroup;
                    else
                        device = mDevice;

                    device.setState(jsonObject);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            } else if (rgbCapability) {
                JsonObject rgbObject = new JsonObject();
                try {
                    // The 0–255 channel values go out unchanged.
                    jsonSubObject.putInt(rgb[0], "r");
                    jsonSubObject.putInt(rgb[1], "g");
                    jsonSubObject.putInt(rgb[2], "b");
                    rgbObject.put("rgb", jsonSubObject);
                    rgbObject.put("mode", "rgb");
                    jsonObject.put("color", rgbObject);
                    if (mIsGroupChecked)
                        device = mGroup;
                    else
                        device = mDevice;
                    device.setState(jsonObject);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    boolean brightnessCapability;
    boolean xyCapability;
    boolean hueSatCapability;
    boolean rgbCapability;
    boolean tempCapability;

    private TemperatureControlView.OnTemperatureChangeListener mTemperatureChangedListner = new TemperatureControlView.OnTemperatureChangeListener() {

        @Override
        public void onTemperatureChanged(View view, int pos) {
            AnalyticsManager.genericLogEvent(mContext.getResources().getString(
                    R.string.FLURRY_HA4_DDC_LIGHTS_SET_TEMP));
            int height = view.getMeasuredHeight();
            // Turns the touch position into a percentage of the view's height counted from the
            // bottom. The arithmetic is integer before it is widened to float, so height 400 and
            // pos 100 give 300*100/400 = 75.
            float temp = (height - pos) * 100 / height;
            // Continuing the example, 75*3 + 153 = 378; pos 0 gives 453 and pos equal to the
            // height gives 153.
            int tempInKelvin = (int) ((temp * CONVERTYTOTEMP) + 153);

            JsonObject jObj = new JsonObject();
            JsonObject colorObject = new JsonObject();

            try {
                // Hubs on older firmware are sent mode "ct" and newer ones "temp"; the value key
                // is "temp" in both cases.
                if (Utils.isOlderFirmware(mHub.getHubInfo().getFWVersion()))
                    colorObject.put("mode", "ct");
                else
                    colorObject.put("mode", "temp");
                colorObject.putInt(tempInKelvin, "temp");
                jObj.put("color", colorObject);

                IHCDevice deviceObj;
                if (mIsGroupChecked)
                    deviceObj = mGroup;
                else
                    deviceObj = mDevice;

                deviceObj.setState(jObj);

            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Power display flag; setPowerIconLayout explains why it is kept inverted.
     */
    private boolean mPowerState = false;

    /**
     * Sends the pending "on" value, then setPowerIconLayout inverts mPowerState and repaints the
     * power button before setState is called, without waiting for a state update.
     */
    private void lightToggle() {
        AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_DDC_LIGHTS_SET_ONOFF));
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonObject();
            // mPowerState already holds the inverse of the current light state
            jsonObject.putBoolean("on", mPowerState);
            setPowerIconLayout();
            IHCDevice deviceObj;
            if (mIsGroupChecked)
                deviceObj = mGroup;
            else
                deviceObj = mDevice;

            deviceObj.setState(jsonObject);
        } catch (JsonException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both IDs go into the arguments, which the framework keeps when it recreates the fragment.
     */
    public static LightControlFragment newInstance(String id, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID, id);
        bundle.putString(GROUP_ID, groupId);
        LightControlFragment fragment = new LightControlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Resolves the light and group through the active hub's config manager; a missing hub or
     * config manager leaves both null. It seeds brightness and power from the light's current
     * state, so mPowerState holds the real "on" flag until setBackground inverts it.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            mHub = mSession.getActiveHub();
            String deviceId = bundle.getString(DEVICE_ID);
            if (mHub != null && mHub.getConfigManager() != null)
                mDevice = (IHCDevice) mHub.getConfigManager().getDeviceFromId(deviceId);

            String groupId = bundle.getString(GROUP_ID);
            if (mHub != null && mHub.getConfigManager() != null)
                mGroup = mHub.getConfigManager().getHCDeviceFromId(groupId);

            if (mDevice != null) {
                mBrightness = mDevice.getState().getInt("brightness");
                mPowerState = mDevice.getState().getBoolean("on");
            }
        }
    }

    /**
     * Applies the dark colours to the text, buttons, checkbox and dividers, and to the title bar
     * icons on phones. It needs mFooterCheckBox and the dividers to be set, and also mBack, mHome
     * and mTitleText when not launched from a tablet, which onCreateView sets up before calling
     * it. It ends with setPowerIconLayout, which inverts mPowerState.
     */
    @SuppressLint("NewApi")
    private void setBackground() {
        mTempButton = (Button) view.findViewById(R.id.button_WARM_COOL);
        mColorButton = (Button) view.findViewById(R.id.button_COLORS);
        mFooterTextView = (HarmonyTextView) view.findViewById(R.id.Footer_CheckText);
        mBrightnessTextView = (HarmonyTextView) view.findViewById(R.id.Brightness_High);

        view.setBackgroundColor(getResources().getColor(R.color.devices_color_darkbg));
        mTempButton.setTextColor(getResources().getColor(R.color.white));
        mColorButton.setTextColor(getResources().getColor(R.color.white));
        mBrightnessTextView.setTextColor(getResources().getColor(R.color.white));
        mFooterTextView.setTextColor(getResources().getColor(R.color.white));
        mFooterCheckBox.setButtonDrawable(R.drawable.checkbox_whiteborder);
        if (!isLaunchedFromTablet) {
            setBackgroundDrawable(mBack, getResources().getDrawable(R.drawable.arrow_back_white));
            setBackgroundDrawable(mHome, getResources().getDrawable(R.drawable.navigate_white));
            mTitleText.setTextColor(getResources().getColor(R.color.font_white));
        }

        mDividerOne.setBackgroundColor(
                getResources().getColor(R.color.devices_separator_color_darkbg));
        mDividerTwo.setBackgroundColor(
                getResources().getColor(R.color.devices_separator_color_darkbg));
        mDividerThree.setBackgroundColor(
                getResources().getColor(R.color.devices_separator_color_darkbg));
        mDividerFour.setBackgroundColor(
                getResources().getColor(R.color.devices_separator_color_darkbg));
        mDividerFive.setBackgroundColor(
                getResources().getColor(R.color.devices_separator_color_darkbg));
        setPowerIconLayout();
    }

    /**
     * Paints the power control from mPowerState and then inverts the flag. A true flag (light on)
     * gives a white icon on green and becomes false; a false flag gives a dark icon on the dark
     * background and becomes true. So right after a state read and this call, mPowerState is the
     * opposite of the light's "on", which is the value the next tap must send.
     */
    private void setPowerIconLayout() {
        if (mPowerState) {
            mPowerState = false;
            mPowerView.setImageResource(R.drawable.dd_power_w);
            mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.device_text_green));

        } else {
            mPowerState = true;
            mPowerView.setImageResource(R.drawable.dd_power_b);
            mlightPowerLayout.setBackgroundColor(getResources().getColor(R.color.devices_color_darkbg));
        }

    }

    private void setBackgroundDrawable(View v, Drawable d) {
        ViewUtil.setBackground(v, d);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Keeps the application context, which outlives the activity; it is used only to read
        // resource strings for analytics events.
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        // All three power views toggle the light; updateImage then runs for any click routed here,
        // refreshing the toggle image from the inverted mPowerState.
        switch (v.getId()) {

            case R.id.light_PowerLayout:
            case R.id.dd_powerView:
            case R.id.DeepDeviceOnOFF:
                lightToggle();
                break;

        }
        updateImage();
    }

    public class BackGroundChangereceiver extends BroadcastReceiver {

        private BackGroundChangereceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // setBackground calls getResources, which throws IllegalStateException on a fragment
            // that is not attached, so the broadcast is ignored unless isAdded.
            if (LightControlFragment.this.isAdded())
                setBackground();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_DDC_LIGHTS_VIEWED));
        view = inflater.inflate(R.layout.deep_device_light_control, container, false);
        mDividerOne = view.findViewById(R.id.DividerOne);
        mDividerTwo = view.findViewById(R.id.DividerTwo);
        mDividerThree = view.findViewById(R.id.DividerThree);
        mDividerFour = view.findViewById(R.id.DividerFour);
        mDividerFive = view.findViewById(R.id.DividerFive);
        Bundle args = getArguments();
        // readBundle must run before the check below because it is what fills mDevice.
        readBundle(args);
        // Without the light, hub or config manager this returns null, so no view is shown and none
        // of the listeners below are wired.
        if (mDevice == null || mSession.getActiveHub() == null
                || mSession.getActiveHub().getConfigManager() == null)
            return null;


        mDevice.refreshDeviceState();

        Animation LeftToRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dd_right_to_left);
        view.startAnimation(LeftToRightAnimation);
        mFooterTextView = (HarmonyTextView) view.findViewById(R.id.Footer_CheckText);
        mBrightnessTextView = (HarmonyTextView) view.findViewById(R.id.Brightness_High);
        mFooterCheckBox = (HarmonyCheckBox) view.findViewById(R.id.Footer_CheckBox);
        // The footer label names the group when there is one with a non-empty name, and uses the
        // generic text otherwise.
        if (null != mGroup && !mGroup.getName().isEmpty())
            mFooterTextView.setText(getResources().getString(R.string.DDC_FooterCheckText_Group, mGroup.getName()));
        else
            mFooterTextView.setText(getResources().getString(R.string.DDC_FooterCheckText_General));

        mPowerView = (ImageView) view.findViewById(R.id.dd_powerView);
        mlightPowerLayout = (RelativeLayout) view.findViewById(R.id.light_PowerLayout);

        // On tablets the title bar is hidden and mBack, mHome and mTitleText stay null;
        // setBackground avoids them by checking the same flag.
        if (isLaunchedFromTablet) {
            View titleBar = view.findViewById(R.id.title_bar);
            titleBar.setVisibility(View.GONE);
        } else {
            mBack = (ImageView) view.findViewById(R.id.DDC_icon_back);
            mHome = (ImageView) view.findViewById(R.id.DDC_icon_Device);
            mTitleText = (TextView) view.findViewById(R.id.DDC_title_text);
            mTitleText.setText(mDevice.getName());
            mTitleText.setOnClickListener(new TripleClickListener(getActivity()));

            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Plays the exit animation, pops the back stack and notifies the container;
                    // the cast throws ClassCastException unless the host is a
                    // DeepDeviceContainerActivity.
                    Animation RightToLeftAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.dd_left_to_right);
                    view.startAnimation(RightToLeftAnimation);
                    getActivity().getFragmentManager().popBackStack();
                    ((DeepDeviceContainerActivity) getActivity()).onExitDDCActivity();
                }
            });
        }

        // Must come after mFooterCheckBox, the dividers and the title bar views are found, since
        // setBackground uses all of them.
        setBackground();

        // The capability flags start false and are set only here; the colour and temperature
        // listeners read them each time they fire.
        if (mDevice.hasCapability("lamp.xy")) {
            xyCapability = true;
        }
        if (mDevice.hasCapability("lamp.hueSat")) {
            hueSatCapability = true;
        }
        if (mDevice.hasCapability("lamp.rgb")) {
            rgbCapability = true;
        }
        if (mDevice.hasCapability("lamp.temp")) {
            tempCapability = true;
        }

        // Either dimming capability is enough to keep the brightness slider.
        if (mDevice.hasCapability("lamp.dimUpDown") || mDevice.hasCapability("lamp.dimLevel")) {
            brightnessCapability = true;
        }

        mlightPowerLayout.setOnClickListener(this);
        mPowerView.setOnClickListener(this);
        mBrightnesControl = view.findViewById(R.id.light_BrightnessControl);
        mTempButton = (Button) view.findViewById(R.id.button_WARM_COOL);
        mColorButton = (Button) view.findViewById(R.id.button_COLORS);
        mGroupCheck = (CheckBox) view.findViewById(R.id.Footer_CheckBox);
        mLightFooter = (RelativeLayout) view.findViewById(R.id.light_footer);
        mToggleLayout = (RelativeLayout) view.findViewById(R.id.DeepDeviceOnOFF);
        mToggleImageView = (ImageView) view.findViewById(R.id.DeepDeviceOnOFFImageView);

        mToggleLayout.setOnClickListener(this);
        // prevent click of view
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Greys the temperature tab so the colour tab, left white by setBackground, reads as
        // selected.
        mTempButton.setTextColor(Color.LTGRAY);

        mGroupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking has an effect only when a group exists; at that moment the group is
                // given the light's current state so it starts out matching the light.
                mIsGroupChecked = isChecked && mGroup != null;
                if (mIsGroupChecked) {
                    mGroup.setState(mDevice.getState());
                    AnalyticsManager.genericLogEvent(mContext.getResources().getString(
                            R.string.FLURRY_HA4_DDC_LIGHTS_APPLYTOALL));
                }
            }
        });
        // A tap anywhere on the footer toggles the checkbox, which then goes through the listener
        // above.
        mLightFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGroupCheck.isChecked()) {
                    mGroupCheck.setChecked(false);
                } else {
                    mGroupCheck.setChecked(true);
                    AnalyticsManager.genericLogEvent(mContext.getResources().getString(
                            R.string.FLURRY_HA4_DDC_LIGHTS_APPLYTOALL));
                }
            }
        });

        // Switches to the temperature picker and initialises it again with the temperature
        // listener each time this tab is chosen.
        mTempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorButton.setTextColor(Color.LTGRAY);
                mTempButton.setTextColor(Color.WHITE);

                mDeepDeviceColorControlView.setVisibility(View.GONE);
                mDeepDeviceTemperatureControlView.setVisibility(View.VISIBLE);
                mDeepDeviceTemperatureControlView.initView(view, mTemperatureChangedListner);
            }
        });

        mColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorButton.setTextColor(Color.WHITE);
                mTempButton.setTextColor(Color.LTGRAY);
                mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
                mDeepDeviceColorControlView.setVisibility(View.VISIBLE);
                mDeepDeviceColorControlView.initView(view, mColorChangedListener);
            }
        });

        // These views are found after the tab listeners are attached, which is enough because the
        // listeners read the fields only when clicked.
        mDeepDeviceColorControlView = (ColorControlView) view.findViewById(R.id.DeepDeviceColorControl);
        mDeepDeviceTemperatureControlView = (TemperatureControlView) view
                .findViewById(R.id.DeepDeviceTemperatureControl);
        mDeepDeviceBrightnessControlView = (BrightnessControlView) view.findViewById(R.id.light_BrightnessControl);

        // The colour picker is wired at once as the default tab; the temperature picker is
        // initialised only when its tab is chosen or when it is the only picker shown.
        mDeepDeviceColorControlView.initView(view, mColorChangedListener);
        mDeepDeviceBrightnessControlView.initView(view, mBrighnessListener);
        // Shows the brightness that readBundle loaded.
        mDeepDeviceBrightnessControlView.setBrightness(mBrightness);
        mDeepDeviceColorControlView.SetIsSetup(false);

        if (!xyCapability && !hueSatCapability && !rgbCapability) {
            mColorButton.setVisibility(View.GONE);
            mDeepDeviceColorControlView.setVisibility(View.GONE);
        }
        if (!tempCapability) {
            mTempButton.setVisibility(View.GONE);
            mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
        }
        // A lamp with temperature but no colour capability shows the temperature picker at once,
        // with its tab highlighted.
        if (!xyCapability && !hueSatCapability && !rgbCapability && tempCapability) {
            mTempButton.setTextColor(Color.WHITE);
            mDeepDeviceColorControlView.setVisibility(View.GONE);
            mDeepDeviceTemperatureControlView.setVisibility(View.VISIBLE);
            mDeepDeviceTemperatureControlView.initView(view, mTemperatureChangedListner);
        }
        // A lamp with neither colour nor temperature capability gets the plain on/off toggle
        // instead of the tabs, the light title bar and the second divider; updateImage sets the
        // toggle image from mPowerState.
        if (!xyCapability && !hueSatCapability && !rgbCapability && !tempCapability) {
            mDeepDeviceTemperatureControlView.setVisibility(View.GONE);
            mDeepDeviceColorControlView.setVisibility(View.GONE);
            mToggleLayout.setVisibility(View.VISIBLE);
            updateImage();

            view.findViewById(R.id.light_title_bar).setVisibility(View.GONE);
            mColorButton.setVisibility(View.GONE);
            mTempButton.setVisibility(View.GONE);
            view.findViewById(R.id.DividerTwo).setVisibility(View.GONE);

        }
        if (!brightnessCapability) {
            hideBrightness();
        }

        // The tablet margins are applied last, once the view and its layout params exist.
        if (mSession.isTablet()) {
            setLayoutParam();
        }
        return view;
    }

    /**
     * Because mPowerState is the inverse of the light state after each update, false means the
     * light is on and selects light_on.
     */
    private void updateImage() {
        int resId;
        if (!mPowerState) {
            resId = R.drawable.light_on;
        } else {
            resId = R.drawable.light_off;
        }
        mToggleImageView.setBackgroundResource(resId);
    }

    /**
     * Hides the slider, lets the power area fill the width and moves the power icon from the left
     * edge to the centre; addRule with 0 clears ALIGN_PARENT_LEFT.
     */
    public void hideBrightness() {
        mBrightnesControl.setVisibility(View.GONE);
        android.view.ViewGroup.LayoutParams mLayoutParams = mlightPowerLayout.getLayoutParams();
        mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mlightPowerLayout.setLayoutParams(mLayoutParams);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mPowerView.getLayoutParams();
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPowerView.setLayoutParams(layoutParams2);
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer that onResume registered, provided a hub and config manager are
        // still available.
        Session application = (Session) getActivity().getApplication();
        if (application.getActiveHub() != null && application.getActiveHub().getConfigManager() != null)
            application.getActiveHub().getConfigManager().unRegisterDeviceStateObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registers for device state changes each time the fragment resumes.
        Session application = (Session) getActivity().getApplication();
        if (application.getActiveHub() != null && application.getActiveHub().getConfigManager() != null)
            application.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
        super.onResume();

    }

    /**
     * Receives the IDs whose state changed and reacts only when this light's ID is among them and
     * the fresh copy is not Stale.
     */
    public void onStateChanged(final ArrayList<String> diffAttributes) {
        if ((diffAttributes != null) && (mDevice != null) && (diffAttributes.contains(mDevice.getId()))) {
            device = mSession.getConfigManager().getHCDeviceFromId(mDevice.getId());
            if (device != null && !device.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
                // view.post runs the update on the UI thread, the only thread allowed to touch
                // these views.
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        mBrightness = device.getState().getInt("brightness");
                        // Loads the real "on" flag; setPowerIconLayout below turns it back into
                        // the inverse that the toggle logic expects.
                        mPowerState = device.getState().getBoolean("on");
                        mDeepDeviceBrightnessControlView.setBrightness(mBrightness);
                        mDeepDeviceBrightnessControlView.invalidate();
                        if (isAdded())
                            setPowerIconLayout();

                        updateImage();
                    }
                });
            }

        }
    }

    public void setLayoutParam() {
        // The cast relies on the container being a FrameLayout, because inflating with
        // attachToRoot false gives the root layout params generated by the container; the 60
        // margins are raw pixels.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = 60;
        layoutParams.rightMargin = 60;
        view.setLayoutParams(layoutParams);
    }
}
