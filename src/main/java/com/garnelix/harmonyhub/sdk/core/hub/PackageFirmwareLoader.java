/*
 * Runs a hub firmware update by polling the hub's firmware status request and acting on the
 * numeric status it reports. checkFirmwareUpdate reads the status of an update entry and picks a
 * path: confirm and start a download, watch an update already under way, or only sync.
 * monitorFirmwareUpgrade polls every ten seconds and treats one failed request as a hub restart.
 * It passes package downloads and installation to handlePackageUpdate, which polls every five
 * seconds until the base package reports no update. Both loops set the shared mIsFirmwareLoading
 * flag while they run and report failure through the hub's step error, so callers check
 * hasStepError after each step.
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

import json.JsonException;
import json.JsonObject;

/**
 * This is responsible for handling the package firmware update
 *
 */
public class PackageFirmwareLoader extends FirmwareLoader {

    public static final String MINIMUM_FW = "5";
    private static final String PACKAGE_BASE = "base";
    private static final String PACKAGE_MOOSEHEAD = "moosehead";
    private static final String TAG = "PackageFirmwareLoader";
    /**
     * Pause in milliseconds between status polls in handlePackageUpdate.
     */
    private static final long MOOSEHEAD_SLEEPTIME = 5000;
    /**
     * Overall budget for handlePackageUpdate: 15 * 60 * 1000 = 900000 ms, measured from the loop's
     * start.
     */
    private static final long MOOSEHEAD_TIMEOUT = 15 * 60 * 1000;

    /**
     *
     *
     * @param hub
     *            the pimento hub
     */
    public PackageFirmwareLoader(IHub hub) {
        super(hub);
    }

    /**
     * This function handles the package type(moosehead) firmware update.
     *
     */
    private void handlePackageUpdate(IRequestCallback callback) {
        String method = "handlePackageUpdate";

        Logger.debug(TAG, method, "in");

        boolean done = false;
        mIsFirmwareLoading = true;
        String requestPath = "vnd.logtech.setup/vnd.logitech.firmware?status";
        Request request = new Request(requestPath, -100);
        RequestConfig requestConfig = hub.getRequestConfig();
        // A short per-request timeout keeps each poll quick, so the loop's own elapsed-time check
        // decides when to give up.
        requestConfig.requestTimeout = 2000;
        long duration = 0;
        // uptimeMillis counts time since boot and is unaffected by wall-clock changes, so the
        // elapsed time cannot jump when the user changes the clock.
        long startTime = SystemClock.uptimeMillis();

        while (!done) {
            // Clears the previous pass's error, so the error left after the loop comes only from
            // the final pass or the timeout.
            hub.resetStepError();
            duration = SystemClock.uptimeMillis() - startTime;
            Logger.debug(TAG, method, "duration=" + duration);
            // For example, a duration of 900001 ms ends the loop with E0005.
            if (duration > MOOSEHEAD_TIMEOUT) {
                hub.setStepError("E0005", "Firmware download timed out");
                break;
            }

            HarmonyMessage result = hub.request(request, requestConfig);
            Logger.debug(TAG, method, "result=" + result.toString());
            // A failed request skips parsing and waits the trailing 5 s before retrying; failures
            // are not counted, so only the timeout ends a run of them.
            if (result.isSuccess) {

                try {
                    JsonObject content = result.data;
                    String packageID;
                    JsonObject packages = content.getJsonObject("packages");
                    packageID = content.getString("packageId");
                    // An empty or "base" packageId (any letter case) means the top-level fields
                    // describe the whole update; any other id is read from its own entry under
                    // "packages".
                    if (TextUtils.isEmpty(packageID) || (PACKAGE_BASE.equalsIgnoreCase(packageID))) {
                        Logger.debug(TAG, method, "packageID = base - " + result.toString());
                        int hubFWUpgradeStatus = content.getInt("status");
                        // Any status other than NOUPDATE waits 5 s and polls again; continue skips
                        // the trailing sleep, so each pass waits only once.
                        if (hubFWUpgradeStatus != FirmwareStatus.NOUPDATE) {
                            Utils.sleep(MOOSEHEAD_SLEEPTIME);
                            continue;
                        }
                        // All stages done means the update completed
                        int bFWIsLatest = content.getInt("stage");
                        // Matching counts, such as stage 3 of expectedStages 3, record
                        // currentVersion as the hub's firmware version; a mismatch sets E0017.
                        // Either way the loop ends.
                        int expectedFWIsLatest = content.getInt("expectedStages");
                        if (bFWIsLatest == expectedFWIsLatest) {
                            hub.getStateDigest().setFWVersion(content.getString("currentVersion"));
                            done = true;
                        } else {
                            hub.setStepError("E0017", "FW Update failed");
                            Logger.debug(TAG, method, "ERROR_CODE_FW_UPGRADE_FAILED");
                            done = true;
                        }
                        // done is now true, so continue skips the trailing sleep and the loop
                        // exits at once.
                        continue;

                    } else {
                        JsonObject moosehead = packages.getJsonObject(packageID);
                        // No case here sets done, so a non-base package keeps polling until the
                        // reply switches to the base path, a parse error occurs or the timeout is
                        // reached. After the switch the trailing 5 s sleep still runs, so
                        // UPDATE_AVAILABLE waits 250 ms plus 5000 ms.
                        switch (moosehead.getInt("status")) {
                        case FirmwareStatus.NOUPDATE:
                            break;
                        case FirmwareStatus.UPDATE_AVAILABLE:
                            Utils.sleep(250);
                            break;
                        case FirmwareStatus.DOWNLOADING:
                            long bytesDownloaded = moosehead.getLong("bytesDownloaded");
                            long totalBytes = moosehead.getLong("totalBytes");
                            JsonObject progress = new JsonObject();
                            try {
                                progress.put("ConnectStep", "FW:DownloadInProgress");
                                // Fraction from 0 to 1; for example, 512 of 2048 bytes gives 0.25.
                                // Because this is float division, a totalBytes of 0 yields NaN or
                                // Infinity rather than throwing.
                                progress.put("FWUpgradeProgress", ((float) bytesDownloaded) / totalBytes);
                            } catch (JsonException e) {
                                Logger.error(TAG, method,
                                                "FW Update Progress JSON error." + e.getLocalizedMessage(), e);
                            }
                            // The progress message is still sent if a put failed, carrying
                            // whatever keys were added before the error.
                            callback.onProgress(2, new HarmonyMessage(progress,
                                            "100", "moosehead package"));
                            break;
                        case FirmwareStatus.READY_TO_INSTALL:
                            Utils.sleep(250);
                            break;
                        case FirmwareStatus.INSTALLING:
                            JsonObject progress1 = new JsonObject();
                            try {
                                progress1.put("ConnectStep", "FW:InstallationInProgress");
                            } catch (JsonException e) {
                                Logger.error(TAG, method,
                                                "FW Update Progress JSON error." + e.getLocalizedMessage(), e);
                            }
                            callback.onProgress(2, new HarmonyMessage(progress1,
                                            "100",
                                            "moosehead package installation"));
                            break;
                        default:
                            Utils.sleep(250);
                            break;

                        }
                    }
                } catch (JsonException e) {
                    // Any missing or malformed field in the reply ends the whole package update
                    // with E0017.
                    hub.setStepError("E0017", "Json Parse Exception");
                    Logger.error(TAG, method, "Response process error " + e.getLocalizedMessage() + "  Response : ", e);
                    done = true;
                }
            }
            // Avoids a needless 5 s wait once the loop has finished.
            if (!done) {
            Utils.sleep(MOOSEHEAD_SLEEPTIME);
            }

        }
        // Reached after both the timeout break and a normal loop exit.
        mIsFirmwareLoading = false;
    }

    @Override
    public void checkFirmwareUpdate(final JsonObject entry, final boolean forcedUpdate, IRequestCallback callback) {
        RequestConfig requestConfig = hub.getRequestConfig();

        // 300000 ms (5 minutes) applies to the confirm, download start and sync calls made with
        // this config.
        requestConfig.requestTimeout = 300000;

        int hubUpgradeStatus = entry.getInt("status");
        boolean isCritical = false;
        try{
            // isCritical stays false if the key is missing or unreadable.
            isCritical = entry.getBoolean("isCritical");
        }catch(Exception e){
            //Ignore
        }

        // An empty or missing newVersion selects the package path below, which skips user
        // confirmation.
        String newVersion = entry.optString("newVersion", "");

        switch (hubUpgradeStatus) {

        // An update is already running, so it is only watched, then synced if no step error is
        // left; this path returns without reaching the shared sync.
        case FirmwareStatus.DOWNLOADING:
        case FirmwareStatus.INTERMEDIATE:
            monitorFirmwareUpgrade(requestConfig, callback);

            if (!hub.hasStepError()) {
                sync(requestConfig, callback);
            }
            return;

        case FirmwareStatus.UPDATE_AVAILABLE:
        case FirmwareStatus.READY_TO_INSTALL:
            // Each step (confirm, start download, monitor) runs only if the step before it left no
            // step error.
            if (!TextUtils.isEmpty(newVersion)) {

                confirmFirmwareUpdate(callback, newVersion, forcedUpdate, isCritical);

                if (hub.hasStepError()) {
                    return;
                }

                startFirmwareDownload(requestConfig, callback);

                if (hub.hasStepError()) {
                    return;
                }

                monitorFirmwareUpgrade(requestConfig, callback);

                // Also stops before syncing if the hub is no longer connected after the long
                // monitoring step.
                if (hub == null || !hub.isConnected() || hub.hasStepError()) {
                    // Stop here if the connection was lost or the upgrade failed.
                    return;
                }
            } else {

                // Without a version, the download starts without confirmation and is tracked by
                // handlePackageUpdate rather than monitorFirmwareUpgrade.
                startFirmwareDownload(requestConfig, callback);

                if (!hub.hasStepError()) {
                    handlePackageUpdate(callback);
                }
                if (hub.hasStepError()) {
                    return;
                }
            }
            // falls through to sync

        case FirmwareStatus.NOUPDATE:
            // NOUPDATE only syncs; the successful update paths above fall through to the same
            // sync.
            break;

        // INSTALLING and any unknown status return without syncing.
        default:
            return;
        }

        sync(requestConfig, callback);
    }

    /**
     *  The different states of moosehead firmware
     *
     *
     */
    public static final class FirmwareStatus {
        /**
         * Holds only constants, so it is never instantiated.
         */
        private FirmwareStatus() {
        }

        /**
         * Values of the "status" fields in the hub's firmware replies, shared by both polling
         * loops and checkFirmwareUpdate.
         */
        private static final int NOUPDATE = 0;
        private static final int UPDATE_AVAILABLE = 1;
        private static final int DOWNLOADING = 2;
        private static final int READY_TO_INSTALL = 3;
        private static final int INSTALLING = 4;
        private static final int INTERMEDIATE = 5;
    }

    @Override
    public void monitorFirmwareUpgrade(RequestConfig requestConfig, IRequestCallback callback) {

        String method = "monitorFirmwareUpgrade";
        Logger.debug(TAG, method, "in");
        boolean done = false;
        boolean isHubRestarted = false;
        mIsFirmwareLoading = true;

        String requestPath = "vnd.logtech.setup/vnd.logitech.firmware?status";
        Request request = new Request(requestPath, -100);
        // Polls use their own 2 s timeout, so each status check fails fast while the hub is busy
        // or restarting.
        RequestConfig syncRequestConfig = hub.getRequestConfig();
        syncRequestConfig.requestTimeout = 2000;
        long duration = 0;
        long startTime = SystemClock.uptimeMillis();

        while (!done) {

            hub.resetStepError();

            duration = SystemClock.uptimeMillis() - startTime;
            Logger.debug(TAG, method, "duration=" + duration);
            // The 210000 ms (3.5 minute) budget restarts when the first request failure resets
            // startTime.
            if (duration > 210000) {
                hub.setStepError("E0005", "Firmware download timed out");
                break;
            }
            // The 10 s wait comes before every poll, including the first, which gives the hub time
            // to change state.
            Utils.sleep(10000);
            HarmonyMessage result = hub.request(request, syncRequestConfig);
            Logger.debug(TAG, method, "result=" + result.toString());
            if (result.isSuccess) {
                Logger.debug(TAG, method, "request success. isHubRestarted=" + isHubRestarted);

                try {
                    JsonObject content  = result.data;
                    final int hubFwUpgradeStatus = content.getInt("status");
                    String packageID;

                    switch (hubFwUpgradeStatus) {
                        case FirmwareStatus.NOUPDATE:

                            // All stages done means the update completed
                            final int bFWIsLatest = content.getInt("stage");
                            final int expectedFWIsLatest = content.getInt("expectedStages");
                            if (bFWIsLatest == expectedFWIsLatest) {
                                final String currentVersion = content.getString("currentVersion");
                                hub.getStateDigest().setFWVersion(currentVersion);

                            } else {
                                hub.setStepError("E0017", "FW Update failed");
                            }

                            done = true;
                            break;

                        case FirmwareStatus.UPDATE_AVAILABLE:
                            Utils.sleep(250);
                            break;
                        case FirmwareStatus.DOWNLOADING:
                            // A missing packageId counts as base. A non-base package is handed to
                            // handlePackageUpdate, which runs its own 15-minute loop, and
                            // monitoring then ends.
                            packageID = content.optString("packageId", PACKAGE_BASE);
                            if (!packageID.equals(PACKAGE_BASE)) {
                                handlePackageUpdate(callback);
                                done = true;
                            } else {
                                long bytesDownloaded = content.getLong("bytesDownloaded");
                                long totalBytes = content.getLong("totalBytes");
                                JsonObject progress = new JsonObject();
                                try {
                                progress.put("ConnectStep", "FW:DownloadInProgress");
                                progress.put("key:HubType", IHub.HubType.HARMONY_HUB);
                                progress.put("FWUpgradeProgress", ((float) bytesDownloaded) / totalBytes);
                                } catch (JsonException e) {
                                    Logger.error(TAG, method,
                                            "FW Update Progress JSON error." + e.getLocalizedMessage(), e);
                                }

                                callback.onProgress(2, new HarmonyMessage(
                                        progress, "100", "hub firmware"));
                                // A successful base download poll clears the restart flag, so a
                                // later failed request is again treated as a restart rather than
                                // an error.
                                isHubRestarted = false;

                                // Try again.
                                continue;
                            }
                            break;
                        case FirmwareStatus.READY_TO_INSTALL:
                            Utils.sleep(250);
                            break;

                        case FirmwareStatus.INSTALLING:
                            // Installation is followed by handlePackageUpdate, which waits for the
                            // final NOUPDATE reply and records the version or error.
                            handlePackageUpdate(callback);
                            done = true;
                            break;
                        default:
                            // try again
                            Utils.sleep(250);
                            break;
                    }

                }  catch (JsonException e) {
                    // Unlike handlePackageUpdate, a parse error here is only logged and polling
                    // continues until done or the timeout.
                    Logger.error(TAG, method,
                            "Response process error " + e.getLocalizedMessage(), e);
                }
            } else {
                Logger.debug(TAG, method, "request failed. isHubRestarted=" + isHubRestarted);
                // The first failed request is taken as the hub restarting. A second failure, with
                // no base download success in between, ends monitoring with the request's own
                // status code and message.
                if (isHubRestarted) {
                    // A second failure in a row is reported as the step error and ends the loop.
                    hub.setStepError(result.statusCode, result.errMsg);
                    break;
                } else {
                    JsonObject retry = new JsonObject();
                    // Restarting the timeout window keeps the restart wait from using up the 210 s
                    // budget.
                    startTime = SystemClock.uptimeMillis();
                    try {
                        retry.put("ConnectStep", "FW:InstallationInProgress");
                        retry.put("key:HubType", IHub.HubType.HARMONY_HUB);

                    } catch (JsonException e) {
                        Logger.error(TAG, method,
                                "FW Update Progress JSON error." + e.getLocalizedMessage(), e);
                    }

                    callback.onProgress(2, new HarmonyMessage(
                            retry, "100", (String) null));

                    Logger.debug(TAG, method, "Wait for35000seconds to allow hub to restart");
                    // A 35 s wait plus the next pass's 10 s pre-poll sleep gives the hub about 45
                    // s before the next status request.
                    Utils.sleep(35000);
                    isHubRestarted = true;
                }

            }
        }
        // Cleared on both the timeout and failure breaks and on normal completion.
        mIsFirmwareLoading = false;
    }

}
