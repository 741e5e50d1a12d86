/*
 * Tracks a firmware update check for observers. checkFirmwareUpdate hands the shared callback to
 * the JavaScript interface and marks the check started; the callback later records the outcome and
 * notifies registered Observers, passing the status code as the argument. Only responses for the
 * method home.hub.firmware.startDownload are considered. The availability and over-the-air flags
 * are kept in fields and read through the getters after a notification.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup;

import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;

import java.util.Observable;
import java.util.Observer;

import json.JsonException;
import json.JsonObject;

public class FWUpdate extends Observable {
    private static String TAG = "FWUpdate";
    private JavaScriptInterface javaScriptInterface;
    /**
     * Status codes passed to observers; NOT_STARTED holds until checkFirmwareUpdate runs.
     */
    public static int FWUPDATE_CHK_STARTED = 0;
    public static int FWUPDATE_CHK_COMPLETED = 1;
    public static int FWUPDATE_CHK_NOT_STARTED = 2;
    public static int FWUPDATE_CHK_FAILED = 3;
    private int mFwUpdateCheckStatus = FWUPDATE_CHK_NOT_STARTED;
    private boolean isFWUpdateAvailable = false;
    private boolean canUpdateOTA = false;

    IJavaScriptCallback callback = new IJavaScriptCallback() {
        @Override
        public void onResponseReceived(final int statusCode, final JavaScriptResponse response) {
            if (response.method.equalsIgnoreCase("home.hub.firmware.startDownload")) {
                Logger.debug(TAG, "OnResponseReceived", "response : ", null);
                // A 200 is marked completed before parsing, so a malformed payload still reports
                // completed, with the flags keeping their previous values.
                if (statusCode == 200) {
                    try {
                        mFwUpdateCheckStatus = FWUPDATE_CHK_COMPLETED;
                        JsonObject receivedPacket = new JsonObject(response.response.toString());
                        isFWUpdateAvailable = receivedPacket.getBoolean("isFWUpdateAvailable");
                        canUpdateOTA = receivedPacket.optBoolean("canUpdateOta");
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    mFwUpdateCheckStatus = FWUPDATE_CHK_FAILED;
                }
                setChanged();
                notifyObservers(mFwUpdateCheckStatus);
            }
        }
    };

    public FWUpdate(JavaScriptInterface javaScriptInterface) {
        this.javaScriptInterface = javaScriptInterface;
    }

    public boolean canUpdateOTA() {
        return canUpdateOTA;
    }

    public void checkFirmwareUpdate() {
        javaScriptInterface.checkFirmwareUpdate(callback);
        mFwUpdateCheckStatus = FWUPDATE_CHK_STARTED;
        // Only marks a change; observers hear nothing until the response arrives and the callback
        // calls notifyObservers.
        setChanged();
    }

    public int getFwUpdateCheckStatus() {
        return mFwUpdateCheckStatus;
    }

    public boolean isFWUpdateAvailable() {
        return isFWUpdateAvailable;
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }
}
