/*
 * Drives the hub firmware update screen, which has a download row, an install row, a prepare-hub
 * row shown only when provisioning is required, and an overall percentage bar. onCreateView binds
 * the views, seeds them from a fixed initial status and asks the hub to report firmware status.
 * Between onStart and onStop, firmware-status and sysInfo notifications arrive through
 * notificationCallback. updateFWStatus maps each step to its row and folds the step counters into
 * the shared currentProgress field. When installation finishes it either reports success to the
 * host activity or starts provisioning through PrepareHubHelper, whose onProgress, onError and
 * onSuccess callbacks come back here.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.FWUpdate;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.INotificationCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.Notification;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

// class
public class UpdateFirmwareFragment extends BaseFragment
        implements PrepareHubHelper.PrepareHubCallback, Observer {
    // member variables
    public static String TAG = UpdateFirmwareFragment.class.getSimpleName();
    private static final int SHOW_COPYSETTINGS = 40;
    /**
     * Step states returned by updateStepStatus and compared by value in updateFWStatus to decide
     * which row and counters apply next.
     */
    private static int NOT_STARTED = 0;
    private static int STARTED = 1;
    private static int COMPLETED = 2;
    /**
     * Full scale of the overall bar. With provisioning, the prepare-hub share is this minus
     * downloadInstallTotal.
     */
    private static int MAX_PROGRESS = 100;
    private IFastSetup parentActivity;
    private TitleBar titlebar;
    private TextView textViewFwUpdatePercent, textViewFwUpdateDownload,
            textViewFwUpdateInstallation, textViewFwUpdatePrepareHub;
    private ProgressBar progressFwUpdate, progressFwUpdateDownload, progressFwUpdateInstallation,
            progressFwUpdatePrepareHub;
    private ImageView imageViewFwUpdateDownload, imageViewFwUpdateInstallation,
            imageViewFwUpdatePrepareHub;
    /**
     * Each onProgress adds prepareHubActual / stepsPrepareHub to currentProgress. With the seeded
     * totals, prepareHubActual is 100 - 30 = 70, so ten calls add 7 each and reach 100.
     */
    private int stepsPrepareHub = 10, currentProgress = 0, prepareHubActual = 0;
    /**
     * Defaults to true and is overridden by the "isProvisionRequired" argument. It selects the
     * percent mode in getCurrentProgress and decides whether the prepare-hub row is bound and
     * provisioning runs.
     */
    private boolean isProvisionRequired = true;
    /**
     * Set only when a firmware-status notification fails, and cleared again in update() once the
     * check reports back.
     */
    private FWUpdate fwUpdateRetry;

    // method: get current progress
    private int getCurrentProgress(int maxProgress, int appendProgress) {
        // local variables
        int currentProgress;

        // logic
        if (!isProvisionRequired) {
            // Without provisioning, download and install fill the whole bar, so the counter is
            // scaled to a percent. For example, a counter of 15 with a total of 30 gives 15/30*100
            // = 50.
            currentProgress = (int) (((float) appendProgress / (float) maxProgress) * MAX_PROGRESS);
        } else {
            // With provisioning the counter is used as a percent as is, leaving the rest of the
            // bar for the prepare-hub increments.
            currentProgress = appendProgress;
        }
        return currentProgress;
    }

    // method: initialize fw update notification
    private void initializeFWUpdateNotification() {
        // local variables
        String input;

        // logic
        try {
            // Fixed starting status with download started. Passing it through updateFWStatus
            // resets the rows, and because downloadInstallTotal is still 0, fixes it at 15 + 15 =
            // 30.
            input = "{\"notification\":true,\"res\":{\"data\":[{\"actual\":15,\"current\":0,\"status\":\"started\",\"step\":\"Downloading\"},{\"actual\":15,\"current\":0,\"status\":\"null\",\"step\":\"Installing\"},{\"actual\":70,\"current\":0,\"status\":null,\"step\":\"PreparingHub\"}]},\"type\":\"firmware.status?notify\"}";
            Log.i(TAG, "start firmware loading storing bookmark:");
            JsonArray firmwareObj = new JsonObject(input).getJsonObject("res").getJsonArray("data");
            // Download is "started" with current 0, so currentProgress becomes 0 and the bar shows
            // 0%.
            updateFWStatus(firmwareObj);
        } catch (JsonException e) {
            // A parse failure is only logged, and the rows keep their inflated state.
            Logger.error(TAG, "initializeFWUpdateNotification", "Error while resetting firmware update", e);
        }
    }

    // method: show application error dialog
    private void showAppErrorDialog(String dialogTitle, String dialogMessage) {
        // local variables
        final HarmonyDialog dialog = new HarmonyDialog(getActivity(), 32);

        // logic
        dialog.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
        dialog.setTitleAndMessageText(dialogTitle, dialogMessage);

        // The title view is hidden when no title is given, so only the message shows.
        HarmonyTextView titleView = (HarmonyTextView) dialog.findViewById(R.id.title);
        if (dialogTitle == null) {
            titleView.setVisibility(View.GONE);
        }

        dialog.show();

        // Left and neutral presses leave this screen for the hub list, while the right press does
        // nothing.
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onNeutralButtonPress() {
                mSession.showHubListScreen(getActivity(), false);
            }

            @Override
            public void onLeftButtonPress() {
                mSession.showHubListScreen(getActivity(), false);
            }
        });
    }

    // method: update firmware progress
    private void updateFirmwareProgress() {
        // logic
        if (currentProgress >= 100) {
            // Clamps the bar: values above 100 become 100, and negative values become 1 rather
            // than 0.
            currentProgress = 100;
        } else if (currentProgress < 0) {
            currentProgress = 1;
        }
        progressFwUpdate.setProgress(currentProgress);
        textViewFwUpdatePercent.setText(currentProgress + "%");
    }

    // method: update prepare hub progress
    private void updatePrepareHubProgress() {
        // local variables
        int appendProgress;

        // logic
        appendProgress = prepareHubActual / stepsPrepareHub;

        // The increment comes from integer division, so any remainder is lost. A prepareHubActual
        // of 75 would add 7 per step and end 5 short after ten steps.
        currentProgress += appendProgress;
        updateFirmwareProgress();
    }

    // method: update the views of a single fw update step
    // {Download, Installation}
    private int updateStepStatus(JsonObject mstep, TextView textView,
                                 ProgressBar progressBar, ImageView imageView) {
        // local variables
        int currentState = NOT_STARTED;

        // logic
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);

        // A JSON null status counts as not started: the spinner shows and the label turns white.
        if (mstep.isNull("status")) {
            currentState = NOT_STARTED;
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            textView.setTextColor(mParentActivity.getResources().getColor(R.color.white));
            return currentState;
        }

        switch (mstep.getString("status")) {
            case "started":
                currentState = STARTED;
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                break;
            case "done":
                currentState = COMPLETED;
                progressBar.setVisibility(View.INVISIBLE);
                imageView.setImageDrawable(mParentActivity.getResources().getDrawable(R.drawable.fwupdate_tick));
                imageView.setVisibility(View.VISIBLE);
                break;
            default:
                // unknown status: leave the text color unchanged
                currentState = NOT_STARTED;
                return currentState;
        }
        // Reached only for "started" and "done", which both turn the label white.
        textView.setTextColor(mParentActivity.getResources().getColor(R.color.white));
        return currentState;
    }

    // method: get default view model creation extras
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Hands view-model factories no creation extras instead of the default ones.
        return CreationExtras.Empty.INSTANCE;
    }

    // method: on activity created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must hold focus for its key listener to receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the back key on ACTION_DOWN keeps the user on this screen while the
                // update runs. Other keys and ACTION_UP pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    // method: on create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Posted each time the view is created.
        AnalyticEventManager.postAnalyticEvent("hub upgrade");
        View view = inflater.inflate(R.layout.fastsetup_fw_update, container, false);

        titlebar = (TitleBar) view.findViewById(R.id.header_menu);
        titlebar.setTitle(
                getResources().getString(R.string.fw_update_updating_sw))
                .setTitleColor(Color.WHITE).setLeftIcon(-1)
                .setBgColor(getActivity().getColor(R.color.titlebar_bg_color))
                .setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
                .build();
        setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));

        textViewFwUpdatePercent = (TextView) view.findViewById(R.id.fw_update_percent);
        progressFwUpdate = (ProgressBar) view.findViewById(R.id.fw_update_progress);


        // Each step row is an included layout that reuses the same child ids, so lookups must go
        // through that row's view, not the root.
        View viewInclude = view.findViewById(R.id.fw_update_download_layout);
        textViewFwUpdateDownload = (TextView) viewInclude.findViewById(R.id.fw_update_status_text);
        textViewFwUpdateDownload.setText(R.string.fw_update_downloading_sw);
        imageViewFwUpdateDownload = (ImageView) viewInclude.findViewById(R.id.fw_update_done_image);
        progressFwUpdateDownload = (ProgressBar) viewInclude.findViewById(R.id.fw_update_progress);


        viewInclude = view.findViewById(R.id.fw_update_installing_layout);
        textViewFwUpdateInstallation = (TextView) viewInclude.findViewById(R.id.fw_update_status_text);
        textViewFwUpdateInstallation.setText(R.string.fw_update_installing_sw);
        imageViewFwUpdateInstallation = (ImageView) viewInclude.findViewById(
                R.id.fw_update_done_image);
        progressFwUpdateInstallation = (ProgressBar) viewInclude.findViewById(
                R.id.fw_update_progress);

        // Read before the prepare-hub row is set up, since it decides whether that row's views are
        // bound at all.
        if (this.getArguments() != null) {
            isProvisionRequired = this.getArguments().getBoolean("isProvisionRequired", true);
        }
        viewInclude = view.findViewById(R.id.fw_update_prepare_hub);
        if (isProvisionRequired) {
            viewInclude.setVisibility(View.VISIBLE);
            // The prepare-hub views are bound only here. When provisioning is not required they
            // stay null, and updateFWStatus touches them only on the provisioning path.
            textViewFwUpdatePrepareHub = (TextView) viewInclude.findViewById(R.id.fw_update_status_text);
            textViewFwUpdatePrepareHub.setText(R.string.fw_update_prepare_hub);
            imageViewFwUpdatePrepareHub = (ImageView) viewInclude.findViewById(
                    R.id.fw_update_done_image);
            progressFwUpdatePrepareHub = (ProgressBar) viewInclude.findViewById(
                    R.id.fw_update_progress);
        } else {
            viewInclude.setVisibility(View.INVISIBLE);
        }
        // The host activity must implement IFastSetup; otherwise this cast throws.
        parentActivity = (IFastSetup) getActivity();
        // Must run after the row views are bound, because updateStepStatus writes to them.
        initializeFWUpdateNotification();

        // request the firmware update status from the hub
        mSession.getJavaScriptInterface().notifyFirmwareUpdateStatus(javaScriptCallback);

        return view;
    }

    // method: on error
    @Override
    public void onError(int currentStep, String errorString, boolean isStepRetry, boolean isFinal) {
        // local variables
        HarmonyDialog dialog;
        String dialogMessage;
        int rightButtonString = -1;

        // logic
        Logger.debug(TAG, "onError", "onError currentStep=" + currentStep, null);
        // Only this step gets a retry dialog; every other failing step goes straight to the error
        // screen.
        if (currentStep == 9) { // extender connect step
            // On a first failure or a final one, the dialog offers both retry and a skip button,
            // with both messages joined. A repeated non-final failure shows retry only.
            if (isStepRetry == false || isFinal == true) {
                dialog = new HarmonyDialog(getActivity(), 64);
                dialogMessage = getString(R.string.moosehead_extender_connect_retry) +
                        "\n\n" + getString(R.string.moosehead_extender_connect_skip);
                dialog.setTitle(R.string.fast_setup_error_title);
                dialog.setMessageText(dialogMessage);
                rightButtonString = R.string.skip;
            } else {
                dialog = new HarmonyDialog(getActivity(), 96);
                dialog.setTitle(R.string.fast_setup_error_title);
                dialog.setTitleAndMessageText(R.string.fast_setup_error_title,
                        R.string.moosehead_extender_connect_retry);
            }
            // In the retry-only case rightButtonString is still -1.
            dialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, rightButtonString);
            dialog.setMessgeTextSize(14);
            dialog.show();

            // show retry dialog
            final int PrepareHubCurrentStep = currentStep;
            dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
                @Override
                public void onRightButtonPress() {
                    // Skipping is handled as if provisioning succeeded, so the flow moves on to
                    // copy settings.
                    onSuccess();
                }

                @Override
                public void onNeutralButtonPress() {
                    // restart provisioning from the failed step
                    parentActivity.getPrepareHubHelper().startHubProvisionWithStepCount(
                            PrepareHubCurrentStep, UpdateFirmwareFragment.this);
                }

                @Override
                public void onLeftButtonPress() {
                    // restart provisioning from the failed step
                    parentActivity.getPrepareHubHelper().startHubProvisionWithStepCount(
                            PrepareHubCurrentStep, UpdateFirmwareFragment.this);
                }
            });
        } else {
            parentActivity.launchErrorScreen();
        }
    }

    // method: on progress
    @Override
    public void onProgress(int currentstep) {
        // local variables - none

        // logic
        Logger.debug(TAG, "onProgress", "onProgress Step count =" + currentstep, null);
        // The step number is only logged, and each call adds the same fixed increment whatever
        // step is reported.
        updatePrepareHubProgress();
    }

    // method: on resume
    @Override
    public void onResume() {
        // local variables - none

        // logic
        executePendingUIRequests();
        super.onResume();
    }

    // method: on start
    @Override
    public void onStart() {
        // local variables - none

        // logic
        super.onStart();
        // Registered here and unregistered in onStop with the same callback, so notifications
        // reach this fragment only while it is started.
        mSession.getJavaScriptInterface().registerNotification("firmware.status?notify",
                notificationCallback);
        mSession.getJavaScriptInterface().registerNotification("hub.sysInfo?notify",
                notificationCallback);
    }

    // method: on stop
    @Override
    public void onStop() {
        // local variables - none

        // logic
        super.onStop();
        mSession.getJavaScriptInterface().unregisterNotification("firmware.status?notify",
                notificationCallback);
        mSession.getJavaScriptInterface().unregisterNotification("hub.sysInfo?notify",
                notificationCallback);
    }

    // method: on success
    @Override
    public void onSuccess() {
        // local variables
        HashMap<String, String> dimension = new HashMap<>();

        // logic
        dimension.put("country", null);
        AnalyticEventManager.postMetricEvent(null, dimension, null, "hub provision");
        AnalyticEventManager.postAnalyticEvent("hub provision");
        // The host decides whether the copy-settings screen follows.
        parentActivity.launchCopySettingsIfRequired();
    }

    // method: on view state restored
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    // method: update
    @Override
    public void update(Observable o, Object arg) {
        // local variables
        int retStatus;

        // logic
        retStatus = (int) arg;
        // Unregistering first means each check result is handled at most once.
        fwUpdateRetry.unregisterObserver(this);
        if (retStatus == FWUpdate.FWUPDATE_CHK_COMPLETED) {
            // If an update is still available, the fragment asks for status again and waits for
            // new notifications.
            if (fwUpdateRetry.isFWUpdateAvailable()) {
                mSession.getJavaScriptInterface().notifyFirmwareUpdateStatus(javaScriptCallback);
            } else {
                // If no update is pending, the fragment starts provisioning from step 0, or
                // without provisioning, reports success.
                if (isProvisionRequired) {
                    parentActivity.getPrepareHubHelper().startHubProvisionWithStepCount(
                            0, this);
                } else {
                    updateFirmwareProgress();
                    parentActivity.onFirmwareUpdate(true);
                }
            }
        } else if (retStatus == FWUpdate.FWUPDATE_CHK_FAILED) {
            // A failed check ends in an error dialog that returns to the hub list.
            showAppErrorDialog(getString(R.string.fast_setup_error_title),
                    getString(R.string.fast_setup_errorcode_E2012));
        }
        // Cleared so that a later failed notification creates a fresh check.
        fwUpdateRetry = null;
    }

    // method: update fw status
    public void updateFWStatus(JsonArray taskList) {
        // local variables
        int downloaddState, installState, currentProgress;

        // logic
        try {
            // Index 0 is download and index 1 is install. The third entry is not read here.
            final JsonObject downloadstep = taskList.getJsonObject(0);
            final JsonObject installstep = taskList.getJsonObject(1);

            // Set only while still 0, so in practice from the seeded status (30). Later
            // notifications cannot change it.
            if (downloadInstallTotal == 0) {
                downloadInstallTotal = downloadstep.getInt("actual") + installstep.getInt("actual");
            }

            downloaddState = updateStepStatus(downloadstep, textViewFwUpdateDownload,
                    progressFwUpdateDownload, imageViewFwUpdateDownload);
            // The install row is refreshed only after download reports "done".
            if (downloaddState == STARTED) {
                currentProgress = getCurrentProgress(downloadInstallTotal,
                        downloadstep.getInt("current"));
                this.currentProgress = currentProgress;
            } else if (downloaddState == COMPLETED) {
                installState = updateStepStatus(installstep, textViewFwUpdateInstallation,
                        progressFwUpdateInstallation, imageViewFwUpdateInstallation);
                if (installState == STARTED) {
                    // While installing, the counter is the sum of both steps' "current" values.
                    currentProgress = getCurrentProgress(downloadInstallTotal,
                            downloadstep.getInt("current") + installstep.getInt("current"));
                    this.currentProgress = currentProgress;
                } else if (installState == COMPLETED) {
                    // Passing the total as the counter gives 100 without provisioning, or 30 with
                    // it under the seeded total.
                    currentProgress = getCurrentProgress(downloadInstallTotal, downloadInstallTotal);
                    this.currentProgress = currentProgress;
                    Log.i(TAG, "installation complete");
                    if (!isProvisionRequired) {
                        updateFirmwareProgress();
                        parentActivity.onFirmwareUpdate(true);
                        // Returns early because the bar was just updated and the host has been
                        // told of success.
                        return;
                    } else {
                        // Gives prepare hub the rest of the bar: 100 - 30 = 70.
                        prepareHubActual = MAX_PROGRESS - downloadInstallTotal;
                        progressFwUpdatePrepareHub.setVisibility(View.VISIBLE);
                        imageViewFwUpdatePrepareHub.setVisibility(View.INVISIBLE);
                        textViewFwUpdatePrepareHub.setTextColor(mParentActivity.getResources().getColor(R.color.white));
                        // Provisioning starts at step 0. Its onProgress, onError and onSuccess
                        // calls come back to this fragment.
                        parentActivity.getPrepareHubHelper().startHubProvisionWithStepCount(
                                0, this);
                    }
                }
            }
        } catch (JsonException e) {
            // update unsuccessful
            parentActivity.onFirmwareUpdate(false);
            e.printStackTrace();
        }
        // Runs after a parse failure too, so the bar still shows the last stored progress.
        updateFirmwareProgress();
    }

    /**
     * Zero means no total has been taken yet; updateFWStatus fills it once.
     */
    int downloadInstallTotal = 0;
    // callback for hub status update
    IJavaScriptCallback javaScriptCallback = new IJavaScriptCallback() {

        @Override
        public void onResponseReceived(int responseCode, JavaScriptResponse response) {
            Logger.debug(TAG, "OnResponseReceived", "response", null);
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                response.method.equalsIgnoreCase("home.hub.firmware.notifyStatus");
            } else {
                // A non-OK response is only logged. No retry is started from here.
                Logger.debug(TAG, "Firmware_notify_status", "failed to notify fw status", null);
            }
        }
    };

    // callback for hub status update
    INotificationCallback notificationCallback = new INotificationCallback() {

        @Override
        public void onNotificationReceived(String type, Notification notification) {
            // Only non-OK firmware-status notifications lead to a retry check; a failed sysInfo
            // notification is just logged.
            if (notification.getStatus() == HttpsURLConnection.HTTP_OK) {
                if (type.equalsIgnoreCase("firmware.status?notify")) {
                    // The firmware-status payload is expected to be the step array that
                    // updateFWStatus reads.
                    JsonArray fwStatus = (JsonArray) notification.getResponse();

                    // skip empty status lists
                    if (fwStatus.length() != 0) {
                        updateFWStatus(fwStatus);
                    }
                    Logger.debug(TAG, "notificationCallback", "", null);
                } else if (type.equalsIgnoreCase("hub.sysInfo?notify")) {
                    JsonObject sysinfoObject = (JsonObject) notification.getResponse();

                    // Read before the empty check; an object without "data" gives a null version.
                    JsonObject sysinfoData = sysinfoObject.optJsonObject("data");
                    String mFWver = sysinfoData != null ? sysinfoData.optString("fw_ver") : null;
                    // An empty sysInfo object is neither forwarded to the host nor reported.
                    if (sysinfoObject.length() != 0) {
                        parentActivity.updateSysInfo(sysinfoObject.toString());
                        HashMap<String, String> dimension = new HashMap<>();
                        dimension.put("hubFWVersion", mFWver);
                        AnalyticEventManager.postAnalyticEvent(
                                "hub upgrade", dimension);
                    }
                }
            } else {
                Logger.debug(TAG, "notificationCallback",
                        "Failed to update the notification", null);
                if (type.equalsIgnoreCase("firmware.status?notify")) {
                    // A new FWUpdate is created per failed notification. Its completed or failed
                    // result arrives in update(), which unregisters and drops it.
                    fwUpdateRetry = new FWUpdate(
                            mSession.getJavaScriptInterface());
                    fwUpdateRetry.addObserver(UpdateFirmwareFragment.this);
                    fwUpdateRetry.checkFirmwareUpdate();
                }
            }
        }
    };
}
