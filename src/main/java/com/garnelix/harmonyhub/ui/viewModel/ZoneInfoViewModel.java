/*
 * A data-binding view model for one zone that looks up the zone device's commands through the
 * hub's config manager and turns touches on the mute, volume and power controls into hub commands.
 * Mute and volume touches go through fireCommands, which sends a press and starts a hold repeater
 * on ACTION_DOWN and sends the release on ACTION_UP or ACTION_CANCEL. A volume press can also
 * schedule a hint dialog. Power touches are debounced: each touch reposts one shared runnable 200
 * ms later, which sends a full press and release, posts an analytic event and, when the zone is
 * included in the activity, sends an input request through the session's JavaScript interface.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.widget.KeycodeMapping;

import java.util.HashMap;

import json.JsonException;
import json.JsonObject;

import logitech.HintDialog;

public class ZoneInfoViewModel extends BaseObservable {
    /**
     * Command IDs. Compared without regard to case in fireCommands, but case-sensitively in
     * isVolumeCommandId.
     */
    public static final String VOLUME = "Volume";
    public static final String VOLUME_UP = "VolumeUp";
    public static final String VOLUME_DOWN = "VolumeDown";
    public static final String MUTE = "Mute";
    private static final String POWER_ON = "PowerOn";
    private static final String POWER_OFF = "PowerOff";
    private static final String POWER_TOGGLE = "PowerToggle";
    /**
     * The zone info.
     */
    private final ZoneInfo zoneInfo;
    /**
     * The Harmony hub.
     */
    private IHub mHub;
    /**
     * Needed for the Session cast and the hint dialog; fireCommands does nothing while it is null.
     */
    private Context mContext = null;
    /**
     * Each mapping is built lazily the first time its control is touched, and then reused.
     */
    private KeycodeMapping muteKeycodeMapping = null;
    private KeycodeMapping volumeUpKeycodeMapping = null;
    private KeycodeMapping volumeDownKeycodeMapping = null;
    private KeycodeMapping powerToggleKeycodeMapping = null;
    private KeycodeMapping powerOnKeycodeMapping = null;
    private KeycodeMapping powerOffKeycodeMapping = null;
    /**
     * Created on the first power touch and reused afterwards, so removeCallbacks in onTouchPower
     * always cancels the same pending instance.
     */
    private Runnable myRunnable = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted with a delay by showHintDialog, so the dialog opens only after volume presses stop
     * for 2000 ms.
     */
    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            showVolumeHint();
        }
    };
    /**
     * Created once on first use and then shown again on each later hint.
     */
    private HintDialog mHarmonyHintDialog;

    /**
     * The parameter volume_up carries any command ID (initPowerKeymapping passes the power IDs,
     * for example); the device is the zone's own. Returns null when the device is missing or is
     * not an HEDevice, because instanceof is false for null.
     */
    public ICommand getCommandFromID(String volume_up) {
        String deviceId = String.valueOf(zoneInfo.getDeviceId());
        IDevice device = mHub.getConfigManager().getDeviceFromId(deviceId);
        if (!(device instanceof HEDevice)) {
            return null;
        }

        return ((HEDevice) device).getCommandByDeviceId(deviceId, volume_up);
    }

    /**
     * Same lookup for an explicitly given device ID.
     */
    public ICommand getCommandFromID(String deviceID, String commandID) {
        HEDevice heDevice = getDeviceFromId(deviceID);
        if (heDevice==null) {
            return null;
        }

        return heDevice.getCommandByDeviceId(deviceID, commandID);
    }

    /**
     * Creates instance of ZoneInfoViewModel
     *
     * @param zoneInfo The zone info
     * @param hub   The Harmony hub
     * @param context
     */
    public ZoneInfoViewModel(ZoneInfo zoneInfo, IHub hub, Context context) {
        super();
        // Only zoneInfo is checked. Hub and context may be null, but every command lookup
        // dereferences mHub.
        if (zoneInfo == null)
            throw new IllegalArgumentException("ZoneInfo should not be null");
        this.zoneInfo = zoneInfo;
        mHub = hub;
        mContext = context;
    }

    /**
     * Handles the touch event and fires the press or release command
     *
     * @param view            User interface view
     * @param event
     * @param keycodeMapping The KeycodeMapping
     */
    private void fireCommands(final View view, MotionEvent event, KeycodeMapping keycodeMapping) {
        // Any missing piece, including a mapping whose command was not found, turns the touch into
        // a no-op.
        if (mContext == null || mHub == null || keycodeMapping == null || keycodeMapping.getCommand() == null || view == null
                || event == null) {
            return;
        }

        Log.i("test", "fireReleaseCommand:" + keycodeMapping.getCommand().getLabel());

        // getAction is used rather than getActionMasked, so pointer-indexed multi-touch actions
        // fall through to the default branch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (keycodeMapping.getCommand().getID().equalsIgnoreCase(VOLUME_UP)
                        || keycodeMapping.getCommand().getID().equalsIgnoreCase(VOLUME_DOWN)) {
                    // Assumes the application object is a Session.
                    Session session = (Session) (mContext.getApplicationContext());
                    if (session.shouldShowVolumeTip()) {
                        showHintDialog();
                    }
                }

                // The press is sent and the hold repeater started on ACTION_DOWN; ACTION_UP and
                // ACTION_CANCEL send the release and stop it. Other actions are ignored.
                mHub.fireCommand((Command) keycodeMapping.getCommand(), ICommand.CommandState.Press);
                ActionHoldButton.getInstance(view, keycodeMapping.getCommand(), mHub).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHub.fireReleaseCommand(keycodeMapping.getCommand());
                ActionHoldButton.getInstance(view, keycodeMapping.getCommand(), mHub).stop();
                break;
            default:
                break;
        }
    }

    private HEDevice getDeviceFromId(String deviceID) {
        HEDevice heDevice = null;
        // A null or non-HEDevice result yields null.
        IDevice device = mHub.getConfigManager().getDeviceFromId(deviceID);
        if (!(device instanceof HEDevice)) {
            return heDevice;
        }
        heDevice = (HEDevice) device;

        return heDevice;
    }

    public float getButtonAlpha() {
        // Disabled controls are drawn at half opacity: 1.0 when volume control is enabled,
        // otherwise 0.5.
        return isVolumeControlEnable() ? 1.0f : 0.5f;
    }

    /**
     * Falls back to the toggle mapping, which may itself be null. For example, with inactivity
     * true and no PowerOn command, PowerToggle is returned. The only caller passes
     * isInculdeInActivity, so an included zone gets PowerOn and an excluded one gets PowerOff.
     */
    private KeycodeMapping getPowerKeycodeMapping(boolean inactivity) {
        KeycodeMapping result = powerToggleKeycodeMapping;
        if (inactivity && powerOnKeycodeMapping != null) {
            result = powerOnKeycodeMapping;
        } else if (!inactivity && powerOffKeycodeMapping != null) {
            result = powerOffKeycodeMapping;
        }

        return result;
    }

    public ZoneInfo getZoneInfo() {
        return zoneInfo;
    }

    public String getZoneName() {
        return zoneInfo.getZoneName();
    }

    /**
     * Runs on every power touch. The commands are looked up again each time, but a mapping is
     * assigned only once, and only when its command exists. All three mappings share the
     * zone_ctrl_cbx view ID.
     */
    private void initPowerKeymapping() {
        ICommand command = getCommandFromID(POWER_TOGGLE);
        if (command != null && powerToggleKeycodeMapping == null) {
            powerToggleKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_cbx, command);
        }

        command = getCommandFromID(POWER_ON);
        if (command != null && powerOnKeycodeMapping == null) {
            powerOnKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_cbx, command);
        }

        command = getCommandFromID(POWER_OFF);
        if (command != null && powerOffKeycodeMapping == null) {
            powerOffKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_cbx, command);
        }
    }

    public boolean isInputSame(ZoneInfoViewModel viewModel) {
        // A null input on either side counts as different, so two zones with no input are never
        // the same.
        if (viewModel == null || viewModel.getZoneInfo().getInput() == null || getZoneInfo().getInput() == null) {
            return false;
        }

        // Inputs are compared without regard to case.
        return getZoneInfo().getInput().equalsIgnoreCase(viewModel.getZoneInfo().getInput());
    }

    public static boolean isVolumeCommandId(String commandId) {
        if (commandId == null) {
            return false;
        }

        // Exact, case-sensitive match against the three volume IDs.
        return commandId.equals(VOLUME_DOWN) || commandId.equals(VOLUME_UP) || commandId.equals(MUTE);
    }

    public boolean isVolumeControlEnable() {
        // Both conditions must hold: the zone is included in the activity and its device has a
        // Volume control function.
        return zoneInfo.isInculdeInActivity() && isVolumeControlFound();
    }

    public boolean isVolumeControlFound() {
        HEDevice heDevice;
        String deviceID = String.valueOf(zoneInfo.getDeviceId());
        heDevice = getDeviceFromId(deviceID);
        if (heDevice == null) {
            return false;
        }

        // The control function is checked against the device's own ID, not the string built from
        // the zone.
        return heDevice.isControlFunctionFound(VOLUME, heDevice.getId());
    }

    //handlers

    public boolean onTouchMute(View view, MotionEvent event) {
        if (muteKeycodeMapping == null) {
            muteKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_mute, getCommandFromID(MUTE));
        }

        fireCommands(view, event, muteKeycodeMapping);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    public boolean onTouchPower(final View view, final MotionEvent event) {
        initPowerKeymapping();
        // Every touch event (down, move or up) cancels the pending run, so a burst of touches
        // produces one run 200 ms after the last event.
        mHandler.removeCallbacks(myRunnable);

        if (myRunnable == null) {
            // The runnable is never rebuilt and reads no touch event: whichever touch of the burst
            // came last, it sends the power command as a whole press and release.
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The inclusion state is read when the runnable runs, so a
                    // setInculdeInActivity call made within the 200 ms is honored.
                    KeycodeMapping keycodeMapping = getPowerKeycodeMapping(zoneInfo.isInculdeInActivity());
                    if (mHub != null && keycodeMapping != null && keycodeMapping.getCommand() != null) {
                        // Press and release are sent back to back, so no hold repeater is
                        // involved.
                        mHub.fireCommand((Command) keycodeMapping.getCommand(), ICommand.CommandState.Press);
                        mHub.fireReleaseCommand(keycodeMapping.getCommand());
                    }
                    HashMap<String, String> props = new HashMap<>(1);
                    props.put("deviceId", String.valueOf(zoneInfo.getDeviceId()));
                    // The event name follows the current inclusion state.
                    AnalyticEventManager.postActivityAnalyticEvent(zoneInfo.isInculdeInActivity() ? "zone added" : "zone deleted", props);

                    if (zoneInfo.isInculdeInActivity()) {
                        // Input selection is sent only for an included zone, after the power
                        // command.
                        setInput();
                    }
                }
            };
        }

        mHandler.postDelayed(myRunnable, 200);

        return false;
    }

    public boolean onTouchVolumeDown(View view, MotionEvent event) {
        if (volumeDownKeycodeMapping == null) {
            volumeDownKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_vol_down, getCommandFromID(VOLUME_DOWN));
        }

        fireCommands(view, event, volumeDownKeycodeMapping);
        return false;
    }

    public boolean onTouchVolumeUp(View view, MotionEvent event) {
        if (volumeUpKeycodeMapping == null) {
            volumeUpKeycodeMapping = new KeycodeMapping(R.id.zone_ctrl_vol_up, getCommandFromID(VOLUME_UP));
        }

        fireCommands(view, event, volumeUpKeycodeMapping);
        return false;
    }

    /**
     * Writes straight into the shared ZoneInfo, which changes the button alpha, the volume enable
     * state and the next power choice.
     */
    public void setInculdeInActivity(boolean inculdeInActivity) {
        this.zoneInfo.setIncludeInActivity(inculdeInActivity);
    }

    private void setInput() {
        // The Session's JavaScript interface is used without a null check.
        Session session = (Session) (mContext.getApplicationContext());
        JavaScriptInterface javaScriptInterface = session.getJavaScriptInterface();
        try {
            JsonObject data = new JsonObject();
            // Builds the payload {"data":{"deviceId":…, "state":"Input", "value":input}}.
            data.put("deviceId", String.valueOf(zoneInfo.getDeviceId()));
            data.put("state", "Input");
            data.put("value", zoneInfo.getInput());

            JsonObject object = new JsonObject();
            object.put("data", data);

            // Sent with connectMode true and no callback, so the result is never observed.
            javaScriptInterface.sendRequest(new RequestBuilder()
                    .method("home.hub.device.fireCommand")
                    .connectMode(true)
                    .payload(object)
                    .callback(null));
        } catch (JsonException e) {
            // A JSON failure is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    private void showVolumeHint() {
        if (mHarmonyHintDialog == null) {
            mHarmonyHintDialog = new HintDialog(mContext);
        }

        mHarmonyHintDialog.show();
    }

    /**
     * Repeated volume presses keep pushing the hint back; with presses at 0 s and 1.5 s, the
     * dialog opens at 3.5 s.
     */
    public void showHintDialog() {
        mHandler.removeCallbacks(volumeRunnable);
        mHandler.postDelayed(volumeRunnable, 2000);
    }
}
