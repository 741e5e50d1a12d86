/*
 * Drives the progress and error dialogs shown while a lock changes state. A caller selects a
 * device with setLock, then onLockStateInitiated shows a progress dialog and arms a 60-second
 * timeout. checkLockState or the cancel button end the wait through onLockStateCompleted, which
 * clears the selection and dismisses the dialog; if the timeout fires first, onTimeOut shows the
 * error dialog instead. A second path, onStartProgress followed by onStopProgress or
 * onStopProgressWithAlert, shows the same progress dialog with no cancel button, and the alert
 * variant then shows errorDialog for the device stored at start. Both dialogs are built lazily
 * from mContext and reused until the onStopProgress paths drop the progress dialog.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.Logger;

import logitech.HarmonyButton;

public class LockHandler {
    /**
     * Milliseconds, as Handler.postDelayed expects, so 60000 means onTimeOut runs 60 seconds after
     * onLockStateInitiated unless it is removed first.
     */
    private static final long LOCK_TIMEOUT = 60000;

    /**
     * Shared by onLockStateInitiated and onStartProgress; null until first needed, and set back to
     * null by the onStopProgress paths, which forces the next call to inflate a fresh layout.
     */
    private Dialog mProgressState = null;
    private Context mContext;
    /**
     * The device whose state change is awaited; set by setLock, cleared by resetLock, and read by
     * checkLockState and onTimeOut, which do nothing while it is null.
     */
    private IDevice mSelectedLock;
    private Dialog mErrorState = null;
    /**
     * Holds the pending timeout; replaced with a new Handler on every onLockStateInitiated call.
     */
    private Handler mLockHandler;
    /**
     * Captured by onStartProgress for onStopProgressWithAlert, which casts it to IHCDevice, so it
     * must be one by then.
     */
    private IDevice device;

    /**
     * 
     * This method will get back message from its respective status list in a locks error state alert
     * @param statusText
     */
    private String getMessage(String statusText) {
        // Default text for a null status and for "notrdy" or "unknwn". The other listed statuses
        // overwrite it, and any unlisted status, "limex" included, returns an empty string.
        // Matching ignores case, so "NOCON" gives LOCK_NO_CONNECTION.
        int textId = R.string.device_stale_msgTwo;
        Resources res;
        if (statusText != null) {
            if (statusText.equalsIgnoreCase("locked")) {
                res = mContext.getResources();
                textId = R.string.DS_LOCKED_Msg;
            } else if (statusText.equalsIgnoreCase("nodev")) {
                res = mContext.getResources();
                textId = R.string.DS_NO_DEVICE_Msg;
            } else if (statusText.equalsIgnoreCase("notrdy") || statusText.equalsIgnoreCase("unknwn")) {
                res = mContext.getResources();
            } else if (statusText.equalsIgnoreCase("noauth")) {
                res = mContext.getResources();
                textId = R.string.DS_LOGIN_REQUIRED_Msg;
            } else if (statusText.equalsIgnoreCase("nocon")) {
                res = mContext.getResources();
                textId = R.string.LOCK_NO_CONNECTION;
            } else if (statusText.equalsIgnoreCase("vacon")) {
                res = mContext.getResources();
                textId = R.string.WATERHEATER_ERROR_MSG;
            } else {
                return "";
            }
        } else {
            res = mContext.getResources();
        }

        return res.getString(textId);
    }

    /**
     * 
     * This method will get back title from its respective status list in a locks error state alert
     * @param statusCode
     */
    private String getTitle(String statusCode, String deviceName, String manufac) {
        String title;
        // Most branches also log an analytics event whose name comes from a FLURRY_ string
        // resource, so each call has that side effect; null, "unknwn" and "vacon" log nothing.
        // deviceName fills the locked, nodev and nocon titles, manufac only the noauth title, and
        // an unlisted status gives an empty title.
        if (statusCode != null) {
            if (statusCode.equalsIgnoreCase("locked")) {
                title = mContext.getResources().getString(R.string.DS_LOCKED_Title, deviceName);
                AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_LOCKED));
                return title;
            } else if (statusCode.equalsIgnoreCase("nodev")) {
                title = mContext.getResources().getString(R.string.DS_NO_LOCK_DEVICE_Title, deviceName);
                AnalyticsManager.genericLogEvent(
                        mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_NODEV));
                return title;
            } else if (statusCode.equalsIgnoreCase("notrdy")) {
                title = mContext.getResources().getString(R.string.device_stale_msgOne);
                AnalyticsManager.genericLogEvent(
                        mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_NOTREADY));
                return title;
            } else if (statusCode.equalsIgnoreCase("limex")) {
                title = mContext.getResources().getString(R.string.DS_LIMIT_EXCEEDED_Title);
                AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_LIMEX));
                return title;
            } else if (statusCode.equalsIgnoreCase("noauth")) {
                title = mContext.getResources().getString(R.string.DS_LOGIN_REQUIRED_Title, manufac);
                AnalyticsManager.genericLogEvent(
                        mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_NOAUTH));
                return title;
            } else if (statusCode.equalsIgnoreCase("nocon")) {
                title = mContext.getResources().getString(R.string.DS_NO_LOCK_DEVICE_Title, deviceName);
                AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_ERROR_ALERT_NOCON));
                return title;
            } else if (statusCode.equalsIgnoreCase("unknwn")) {
                title = mContext.getResources().getString(R.string.device_stale_msgOne);
                return title;
            } else if (statusCode.equalsIgnoreCase("vacon")) {
                title = mContext.getResources().getString(R.string.WATERHEATER_ERROR_TITLE);
                return title;
            } else {
                return "";
            }
        } else {
            title = mContext.getResources().getString(R.string.device_stale_msgOne);
            return title;
        }
    }

    public LockHandler(Context currContext) {
        mContext = currContext;
    }

    public void checkLockState(String deviceID) {
        // mContext must be an Activity whose Application is a Session with an active hub, or these
        // casts fail; the lookup runs even when no lock is selected.
        IConfigManager configmanager = ((Session) (((Activity) mContext).getApplication())).getActiveHub()
                .getConfigManager();

        // deviceID is used only to check the device type; it is not compared with mSelectedLock.
        if (mSelectedLock != null && (configmanager.getHCDeviceFromId(deviceID)
                .getDeviceType() == IDevice.DeviceType.Lock)) {
            // Group and single locks both complete once their status is Current; the group branch
            // only adds a debug log of that status.
            if (mSelectedLock.isGroup()) {
                IDevice.DeviceStatus deviceStatus = mSelectedLock.getDeviceStatus();
                Logger.debug("DeviceListAdapter", "onStateChanged",
                        "mSelectedDevice.getDeviceStatus() : " + deviceStatus);
                if (deviceStatus == IDevice.DeviceStatus.Current) {
                    onLockStateCompleted();
                }
            } else {
                if (mSelectedLock.getDeviceStatus() == IDevice.DeviceStatus.Current) {
                    onLockStateCompleted();
                }
            }

        }
    }

    /**
     * This will dismiss the selected lock progress state dialog
     */

    public void dismissDialogs() {
        // Any exception from isShowing or dismiss is printed and swallowed. Fields are not nulled,
        // so later calls reuse the same dialogs.
        try {
            if (mProgressState != null && mProgressState.isShowing()) {
                mProgressState.dismiss();
            }
            if (mErrorState != null && mErrorState.isShowing()) {
                mErrorState.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is common error dialog mainly for locks
     *
     * @param hcDevice
     *            device whose status is shown
     */
    public void errorDialog(IHCDevice hcDevice) {

        // Built once with no title bar and the lock_error layout; later calls only refresh its
        // texts and listener.
        if (mErrorState == null) {
            mErrorState = new Dialog(mContext);

            mErrorState.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mErrorState.setContentView(R.layout.lock_error);
        }

        mErrorState.setCancelable(false);
        mErrorState.setCanceledOnTouchOutside(false);
        mErrorState.show();

        TextView title = (TextView) mErrorState.findViewById(R.id.title);
        // Title and message both derive from the status text. For example, "locked" gives the
        // DS_LOCKED title formatted with the device name, the DS_LOCKED message, and the locked
        // analytics event.
        title.setText(getTitle(hcDevice.getDeviceStatusMsg(), hcDevice.getName(), hcDevice.getManufacturerName()));
        TextView msg = (TextView) mErrorState.findViewById(R.id.message);
        msg.setText(getMessage(hcDevice.getDeviceStatusMsg()));

        TextView msgDescription = (TextView) mErrorState.findViewById(R.id.messageDescription);
        // Gateway IDs starting with "smartthings" get an extra re-login line. All others hide it,
        // so a reused dialog does not keep an earlier hint.
        if ((hcDevice.getGatewayId() != null && hcDevice.getGatewayId().startsWith("smartthings"))) {
            msgDescription.setVisibility(TextView.VISIBLE);
            msgDescription.setText(mContext.getResources().getString(R.string.DS_SMARTTHINGS_RELOGIN));
        } else {
            msgDescription.setVisibility(TextView.GONE);
        }

        HarmonyButton cancel = (HarmonyButton) mErrorState.findViewById(R.id.dismiss);
        // Only dismisses; mErrorState is kept for the next error.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mErrorState.isShowing()) {
                    mErrorState.dismiss();
                }
            }
        });
    }

    public void onLockStateCompleted() {
        // The selection is cleared first, so later checkLockState calls do nothing until setLock
        // is called again.
        resetLock();

        if (mProgressState != null && mProgressState.isShowing()) {
            mProgressState.dismiss();

            // removeCallbacks matches by instance, which is why the same timeout field is both
            // posted and removed. This runs only when the progress dialog was still showing.
            if (mLockHandler != null) {
                mLockHandler.removeCallbacks(timeout);
            }
        }
    }

    /**
     * checkLockState and onTimeOut only act when a lock was set with setLock beforehand.
     */
    public void onLockStateInitiated(String lock_title) {
        if (mProgressState == null) {
            mProgressState = new Dialog(mContext);

            mProgressState.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressState.setContentView(R.layout.lock_progress);
        }

        mProgressState.setCancelable(false);
        mProgressState.setCanceledOnTouchOutside(false);

        // Start Handler for 60 seconds
        mLockHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread.
        mLockHandler.postDelayed(timeout, LOCK_TIMEOUT);

        HarmonyButton cancelBtn = (HarmonyButton) mProgressState.findViewById(R.id.cancel);
        // Forced visible because onStartProgress hides the cancel button on the same shared
        // dialog.
        cancelBtn.setVisibility(View.VISIBLE);

        TextView title = (TextView) mProgressState.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(lock_title);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancelling ends the wait exactly as a confirmed state does: the selection is
                // cleared, the dialog dismissed and the timeout removed.
                onLockStateCompleted();
            }
        });
        mProgressState.show();
    }

    /**
     * Hides the cancel button and message, so this wait ends only when code calls onStopProgress,
     * onStopProgressWithAlert or dismissDialogs.
     */
    public void onStartProgress(IDevice iDevice) {
        if (mProgressState == null) {
            mProgressState = new Dialog(mContext);

            mProgressState.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressState.setContentView(R.layout.lock_progress);
        }
        device = iDevice;
        TextView title = (TextView) mProgressState.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.device_stale_retrievingState));
        TextView message = (TextView) mProgressState.findViewById(R.id.message);
        message.setVisibility(TextView.GONE);

        HarmonyButton cancelBtn = (HarmonyButton) mProgressState.findViewById(R.id.cancel);
        cancelBtn.setVisibility(View.GONE);

        mProgressState.setCancelable(false);
        mProgressState.setCanceledOnTouchOutside(false);
        mProgressState.show();
    }

    public void onStopProgress() {

        // A dialog that is not showing is neither dismissed nor dropped, and stays for reuse.
        if (mProgressState != null && mProgressState.isShowing()) {
            mProgressState.dismiss();
            mProgressState = null;
        }

    }

    public void onStopProgressWithAlert() {
        if (mProgressState != null && mProgressState.isShowing()) {
            mProgressState.dismiss();
            mProgressState = null;
            // The error dialog appears only if the progress dialog was actually showing, and uses
            // the device passed to the last onStartProgress.
            errorDialog((IHCDevice) device);
        }
    }

    public void onTimeOut() {
        IDevice selectedLock = mSelectedLock;
        onLockStateCompleted();

        // Uses the lock selected before it was cleared; with no lock selected, the error dialog
        // below is not shown.
        if (selectedLock == null) {
            return;
        }

        // Show the error dialog
        if (mErrorState == null) {
            mErrorState = new Dialog(mContext);
            mErrorState.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mErrorState.setContentView(R.layout.lock_error);
        }

        // Unlike errorDialog, this sets no title or message. The dialog shows whatever the
        // lock_error views already hold, from the layout or from an earlier errorDialog call.
        mErrorState.setCancelable(false);
        mErrorState.setCanceledOnTouchOutside(false);
        mErrorState.show();

        HarmonyButton cancel = (HarmonyButton) mErrorState.findViewById(R.id.dismiss);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mErrorState != null && mErrorState.isShowing()) {
                    mErrorState.dismiss();
                }
            }
        });

    }

    public void resetLock() {
        mSelectedLock = null;
    }

    public void setLock(IDevice adressedLock) {
        mSelectedLock = adressedLock;
    }

    /**
     * A single package-private instance shared by postDelayed and removeCallbacks. It runs
     * onTimeOut on the thread of the handler that posted it.
     */
    Runnable timeout = new Runnable() {
        public void run() {
            onTimeOut();
        }
    };
}
