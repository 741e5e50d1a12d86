/*
 * Wraps a SonosInfo for data binding, exposing the speaker's name, volume level and inclusion
 * flag. The volume control counts as enabled only when the speaker is included in the list and the
 * hub's configuration holds an HEDevice for its device id that reports a "Volume" control
 * function; getButtonAlpha dims the button to half when it is not.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.ui.model.SonosInfo;

public class SonosInfoViewModel extends BaseObservable {
    private static final String VOLUME = "Volume";
    private final SonosInfo sonosInfo;
    private IHub mHub;

    /**
     * A null SonosInfo is rejected here; the hub is not checked but is used by every
     * volume-control check.
     */
    public SonosInfoViewModel(SonosInfo sonosInfo, IHub hub) {
        if (sonosInfo == null) {
            throw new IllegalArgumentException("SonosInfo should not be null");
        }
        this.sonosInfo = sonosInfo;
        this.mHub = hub;
    }

    public String getSpeakerName() {
        return sonosInfo.getSpeakerName();
    }

    public boolean isVolumeControlEnable() {
        return sonosInfo.isIncludedInList() && isVolumeControlFound();
    }

    public float getButtonAlpha() {
        return isVolumeControlEnable() ? 1f : 0.5f;
    }

    public boolean isVolumeControlFound() {
        // Check if the associated device has volume control
        // To uniquely identify the device, id and deviceID are used
        HEDevice device =
                getDeviceFromId(String.valueOf(sonosInfo.getDeviceId()));
        return (device != null) &&
                device.isControlFunctionFound(VOLUME, device.getId());
    }

    /**
     * Returns null when the id is unknown or the device is not an HEDevice, as instanceof is false
     * for null.
     */
    private HEDevice getDeviceFromId(String deviceId) {
        // Fetch the device from configManager
        IDevice device =
                mHub.getConfigManager().getDeviceFromId(deviceId);
        if (!(device instanceof HEDevice)) {
            return null;
        } else {
            return (HEDevice)device;
        }
    }

    public void setInculdeInActivity(boolean isIncluded) {
        sonosInfo.setIncludedInList(isIncluded);
    }

    public int getVolumeLevel() {
        return sonosInfo.getVolumeLevel();
    }

    /**
     * Stops the parent from intercepting this touch sequence and returns false so the view still
     * handles the event itself.
     */
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    public SonosInfo getSonosInfo() {
        return sonosInfo;
    }
}
