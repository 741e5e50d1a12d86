/*
 * Runs a hub firmware update as a chain of blocking steps, where each step reports failure by
 * setting the hub's step error and later steps run only while none is set. checkFirmwareUpdate
 * reads the availability status and picks a path: sync only, confirm then download then monitor
 * then sync for a base version, or download then poll the moosehead package.
 * monitorFirmwareUpgrade polls the firmware status endpoint and sends progress to the callback. It
 * treats a failed poll as a hub restart, and hands off to handleMooseheadUpdate when the status
 * points at the moosehead package. Both polling loops hold mIsFirmwareLoading true while they run
 * and store the new version in the state digest on success.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MooseheadFirmwareLoader extends FirmwareLoader {
    private static final String TAG = MooseheadFirmwareLoader.class.getSimpleName();

    /**
     * Pause between moosehead polls that have not finished: 5000 ms.
     */
    private static final long MOOSEHEAD_SLEEPTIME       = 5 * 1000L;
    /**
     * Overall deadline for handleMooseheadUpdate, 600000 ms (ten minutes), counted from its start
     * and never reset.
     */
    private static final long MOOSEHEAD_TIMEOUT         = (10 * 60 * 1000L);
    /**
     * packageId values in a status-2 response; PACKAGE_BASE is also the default when the field is
     * absent.
     */
    private static final String PACKAGE_BASE            = "base";
    private static final String PACKAGE_MOOSEHEAD   = "moosehead";

    public static final String MINIMUM_FW       	= "5";

    /**
     * Status codes carried in the "status" field; monitorFirmwareUpgrade switches on the same
     * numbers written as literals.
     */
    private static final class FirmwareStatus {
        private static final int NOUPDATE = 0;
        private static final int UPDATE_AVAILABLE = 1;
        private static final int DOWNLOADING = 2;
        private static final int READY_TO_INSTALL = 3;
        private static final int INSTALLING = 4;
        private static final int INTERMEDIATE = 5;

    }

    public MooseheadFirmwareLoader(IHub hub) {
        super(hub);
    }

    @Override
    public void checkFirmwareUpdate(JSONObject response, boolean ignoreCompatibility, IRequestCallback callback) throws JSONException {
        // A 300000 ms (five minute) timeout used for sync and the download start;
        // monitorFirmwareUpgrade gets it as params but builds its own 2000 ms config for polling.
        RequestConfig reqConfig = hub.getRequestConfig();
        reqConfig.requestTimeout = 300000L;

        // getInt throws JSONException if "status" is missing, and it reaches the caller; the other
        // fields fall back to defaults.
        int fwAvailableStatus = response.getInt("status");
        boolean isCriticalFW = response.optBoolean("isCritical",false);
        String newFWVersion = response.optString("newVersion", "");
        boolean isBaseFirmwareUpdate = false;
        // Example: status 1 with newVersion set takes the base path; status 1 with an empty
        // newVersion downloads and then polls the moosehead package directly; an unknown status
        // such as 7 does nothing and makes no callback.
        switch (fwAvailableStatus) {
        case FirmwareStatus.NOUPDATE: // 0
            sync(reqConfig, callback);
            break;
        case FirmwareStatus.UPDATE_AVAILABLE: // 1
        case FirmwareStatus.READY_TO_INSTALL: // 3
            isBaseFirmwareUpdate = !TextUtils.isEmpty(newFWVersion);
            if (isBaseFirmwareUpdate) {
                confirmFirmwareUpdate(callback, newFWVersion, ignoreCompatibility, isCriticalFW);
                // Each step is checked before the next, so a confirm, download or monitor failure
                // skips everything after it.
                if (!hub.hasStepError()) {
                    startFirmwareDownload(reqConfig, callback);
                    if (!hub.hasStepError()) {
                        monitorFirmwareUpgrade(reqConfig, callback);
                        // monitorFirmwareUpgrade can return because the hub disconnected with no
                        // error set, so connection is checked again before syncing.
                        if (hub != null && hub.isConnected() && !hub.hasStepError()) {
                            sync(reqConfig, callback);
                        }
                    }
                }
            }
            else {
                startFirmwareDownload(reqConfig, callback);
                if (!hub.hasStepError()) {
                    handleMooseheadUpdate(callback);
                }
                // This check also covers a download failure, because when startFirmwareDownload
                // set an error the moosehead step above was skipped and the error is still set.
                if (!hub.hasStepError()) {
                    sync(reqConfig, callback);
                }
            }
            break;
        // The download is already under way, so confirm and start are skipped and only monitoring
        // and sync remain.
        case FirmwareStatus.DOWNLOADING: // 2
        case FirmwareStatus.INTERMEDIATE: // 5
            monitorFirmwareUpgrade(reqConfig, callback);
            if (!hub.hasStepError()) {
                sync(reqConfig, callback);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void monitorFirmwareUpgrade(RequestConfig params, IRequestCallback callback) {
     Logger.debug(TAG, "monitorFirmwareUpgrade", "in");
     HarmonyMessage result = null;
     JSONObject data = null;
     mIsFirmwareLoading = true;

     Request req = new Request(hub.getConnectionType(), "vnd.logtech.setup/vnd.logitech.firmware?status", -100);
     RequestConfig statusReqConfig = hub.getRequestConfig();
     // A poll with no answer in 2000 ms counts as failed, and that drives the restart branch
     // below.
     statusReqConfig.requestTimeout = 2000L;
     boolean isHubRestarted = false;
     boolean isDownloadComplete = false;
     long startTime = SystemClock.uptimeMillis();
     // Download is supposed to be completed within 3 minutes, give some slack.
     long timeout = 210000L;
     // The loop ends on completion, disconnection, timeout, or a second failed poll in a row.
     while (!isDownloadComplete && hub != null && hub.isConnected()) {
         // Errors are cleared on each pass, so only an error set on the pass that ends the loop
         // reaches the caller, such as E0017 on status 0.
         hub.resetStepError();

         long duration = SystemClock.uptimeMillis() - startTime;
         Logger.debug(TAG, "monitorFirmwareUpgrade", "duration=" + duration);
         if (duration > timeout) {
             hub.setStepError("E0005", "Firmware download timed out");
             break;
         }
         // The timeout check comes before this sleep and the request, so a pass can run past 210 s
         // by up to ten seconds plus the request time.
         Utils.sleep(10000);
         result = hub.request(req, statusReqConfig);
         Logger.debug(TAG, "monitorFirmwareUpgrade", "result=" + result.toString());
         if (result.isSuccess) {
             Logger.debug(TAG, "monitorFirmwareUpgrade",
                     "request success. isHubRestarted=" + isHubRestarted);

             long totalBytes = 0;
             long dnldBytes = 0;
             try {
                 JSONObject responseJson = result.data;
                 // 0 means finished, 1 is waiting, 2 is downloading, and 4 hands control to the
                 // moosehead poller.
                 switch (responseJson.getInt("status")) {
                 case 0:
                     // if the update was successful, then store it.
                     int stage = responseJson.getInt("stage");
                     int expectedStage = responseJson.getInt("expectedStages");
                     String currentVersion = responseJson.getString("currentVersion");
                     // Success needs stage to equal expectedStages, for example 3 of 3; stage 2 of
                     // 3 sets E0017 but still ends the loop.
                     if (stage == expectedStage) {
                         hub.getStateDigest().setFWVersion(currentVersion);
                     }
                     else {
                         hub.setStepError("E0017","FW Update failed");
                     }
                     isDownloadComplete = true;
                     break;
                 case 1:
                     Utils.sleep(250);
                     break;
                 case 2:
                     // A packageId that is neither value leaves both byte counts at 0, so the
                     // ratio is 0/0 = NaN and the put below throws, which is caught there.
                     String packageId = responseJson.optString("packageId", PACKAGE_BASE);
                     String message = null;
                     if (packageId.equals(PACKAGE_BASE)) {
                         message = "hub firmware";
                         dnldBytes = responseJson.getLong("bytesDownloaded");
                         totalBytes = responseJson.getLong("totalBytes");
                     } else if (packageId.equals(PACKAGE_MOOSEHEAD)) {
                         // launch the handling of moosehead
                         handleMooseheadUpdate(callback);
                         isDownloadComplete = true;
                         // This break leaves only the switch; isDownloadComplete is what ends the
                         // while loop.
                         break;
                     }
                     data = new JSONObject();

                     try {
                         data.put("ConnectStep", "FW:DownloadInProgress");
                         data.put("key:HubType", IHub.HubType.HARMONY_HUB);
                         // Example: 512000 of 2048000 bytes gives 0.25; a totalBytes of 0 gives a
                         // non-finite value, the put throws, and the message is sent without a
                         // progress figure.
                         data.put("FWUpgradeProgress", ((float)dnldBytes/totalBytes));
                     } catch (JSONException e) {
                         Logger.error(TAG, "monitorFirmwareUpgrade", "FW Update Progress JSON error." + e.getLocalizedMessage(),e);
                     }

                     // A successful progress poll clears the restart flag, so a later failure is
                     // again read as a restart and not as an error.
                     isHubRestarted = false;
                     HarmonyMessage hm = new HarmonyMessage(data, "100",message);
                     callback.onProgress(2,hm);
                     break;

                 // Installing is handed to the moosehead poller, and this loop ends when that
                 // poller returns.
                 case 4:
                     handleMooseheadUpdate(callback);
                     isDownloadComplete=true;
                     break;
                 default:
                     Utils.sleep(250);
                     break;
                 }
             } catch (JSONException e) {
                 // A JSONException from a malformed response, or one raised inside
                 // handleMooseheadUpdate, is only logged; no error is set and the loop polls
                 // again.
                 Logger.error(TAG, "monitorFirmwareUpgrade",
                         "Response process error " + e.getLocalizedMessage(),e);
             }

        } else {
             Logger.debug(TAG, "monitorFirmwareUpgrade",
                     "request failed. isHubRestarted=" + isHubRestarted);
             // The first failed poll is read as the hub rebooting; only a second failure in a row,
             // with no success between, is reported as an error, and that error ends the loop.
             if (isHubRestarted) {
                 // hub is up after restart, but download failed. Error out
                 hub.setStepError(result.statusCode, result.errMsg);
                 break;
             }
             else {
                 // hub status returned failure, assume hub is restarting
                 isHubRestarted = true;
                 // Resetting the start time gives the rebooted hub a fresh 210 s window.
                 startTime = SystemClock.uptimeMillis();
                 // wait for hub to come back up
                 data = new JSONObject();

                 try {
                     data.put("ConnectStep", "FW:InstallationInProgress");
                     data.put("key:HubType", IHub.HubType.HARMONY_HUB);
                 } catch (JSONException e) {
                     Logger.error(TAG, "monitorFirmwareUpgrade", "FW Update Progress JSON error." + e.getLocalizedMessage(),e);
                 }

                 HarmonyMessage hm = new HarmonyMessage(data, "100",(String)null);
                 callback.onProgress(2,hm);
                 Logger.debug(TAG, "monitorFirmwareUpgrade", "Wait for" + 35000 + "seconds to allow hub to restart");

                 // Blocks for 35000 ms before the next pass, which then sleeps its usual 10000 ms
                 // before polling.
                 Utils.sleep(35000);
             }

         }
     }
     mIsFirmwareLoading = false;

    }

    /**
     * Polls the moosehead package status until it finishes or the ten-minute deadline passes; it
     * sets mIsFirmwareLoading false on return even when monitorFirmwareUpgrade called it.
     */
    private void handleMooseheadUpdate(IRequestCallback callback) throws JSONException {
        Logger.debug(TAG, "handleMooseheadUpdate", "in");
        HarmonyMessage result = null;
        mIsFirmwareLoading = true;

        Request req = new Request(hub.getConnectionType(), "vnd.logtech.setup/vnd.logitech.firmware?status", -100);
        RequestConfig statusReqConfig = hub.getRequestConfig();
        statusReqConfig.requestTimeout = 2000L;
        boolean isDownloadComplete = false;
        long startTime = SystemClock.uptimeMillis();
        long timeout = MOOSEHEAD_TIMEOUT;

        // Unlike monitorFirmwareUpgrade this loop does not check the connection; failed polls just
        // wait and retry until the deadline.
        while (!isDownloadComplete) {
            hub.resetStepError();

            long duration = SystemClock.uptimeMillis() - startTime;
            Logger.debug(TAG, "handleMooseHeadUpdate", "duration=" + duration);
            if (duration > timeout) {
                hub.setStepError("E0005", "Firmware download timed out");
                break;
            }

            result = hub.request(req, statusReqConfig);
            Logger.debug(TAG, "handleMooseHeadUpdate", "result=" + result.toString());
            if (result.isSuccess) {
                try {
                    JSONObject responseJson = result.data;
                    // The status comes from packages.moosehead, while stage, expectedStages and
                    // currentVersion are read from the top level of the response.
                    JSONObject packages = responseJson.getJSONObject("packages");
                    JSONObject moosehead = packages.getJSONObject("moosehead");
                    switch (moosehead.getInt("status")) {
                    case FirmwareStatus.NOUPDATE:
                        int stage = responseJson.getInt("stage");
                        int expectedStage = responseJson.getInt("expectedStages");
                        if (stage == expectedStage) {
                            hub.getStateDigest().setFWVersion(responseJson.getString("currentVersion"));
                        } else {
                            hub.setStepError("E0017", "FW Update failed");
                        }
                        isDownloadComplete = true;
                        break;
                    case FirmwareStatus.UPDATE_AVAILABLE:
                        Utils.sleep(250);
                        break;
                    // Reports progress as in monitorFirmwareUpgrade, but tagged with the MOOSEHEAD
                    // hub type.
                    case FirmwareStatus.DOWNLOADING:
                        String message = "moosehead package";
                        long dnldBytes = moosehead.getLong("bytesDownloaded");
                        long totalBytes = moosehead.getLong("totalBytes");
                        JSONObject p = new JSONObject();
                        try {
                            p.put("ConnectStep", "FW:DownloadInProgress");
                            p.put("key:HubType", IHub.HubType.MOOSEHEAD);
                            p.put("FWUpgradeProgress", ((float)dnldBytes/totalBytes));
                        } catch (JSONException e) {
                            Logger.error(TAG, "handleMooseHeadUpdate", "FW Update Progress JSON error." + e.getLocalizedMessage(),e);
                        }

                        HarmonyMessage hm = new HarmonyMessage(p,"100",message);
                        callback.onProgress(2, hm);
                        break;
                    // Installing only reports progress and keeps polling until status 0 arrives.
                    case FirmwareStatus.INSTALLING:
                        JSONObject d = new JSONObject();
                        try {
                            d.put("ConnectStep", "FW:InstallationInProgress");
                            d.put("key:HubType", IHub.HubType.MOOSEHEAD);
                        } catch (JSONException e) {
                            Logger.error(TAG, "handleMooseHeadUpdate", "FW Update Progress JSON error." + e.getLocalizedMessage(),e);
                        }
                        HarmonyMessage m = new HarmonyMessage(d,"100","moosehead package installation");
                        callback.onProgress(2, m);
                        break;
                    default:
                        Utils.sleep(250);
                        break;
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "handleMooseHeadUpdate", "Response process error " + e.getLocalizedMessage(),e);
                }
            }
            // Every unfinished pass waits 5000 ms, so a status-1 pass waits 5250 ms in all.
            if (!isDownloadComplete) {
                Utils.sleep(MOOSEHEAD_SLEEPTIME);
            }

        }
        mIsFirmwareLoading = false;

    }







    }
