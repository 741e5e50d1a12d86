/*
 * Drives a manual hub sync screen: once the view is created it asks the active hub to sync with
 * the backend, then turns the SDK's progress, additional-info and error callbacks of type 2 into
 * step text, progress bars, a firmware confirmation page and troubleshooting screens. A
 * ViewFlipper holds the sync progress page as child 0 and the firmware confirmation page as child
 * 1; confirmFirmwareUpdate flips to child 1 and the install button flips back. The callback and
 * request id saved in onAdditionalInfoRequired are what the confirmation buttons answer through.
 * Results go to the host activity cast to IManualSyncListener, and userRejectedFWUpdate and isback
 * carry the user's firmware choice into onError.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import app.authorization.EnumNames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.UIThreadCallback;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IAdditionalInfoCallback;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.EventManager;
import com.garnelix.harmonyhub.ui.FWUpdateByPCActivity;
import com.garnelix.harmonyhub.ui.TroubleshootActivity;
import com.garnelix.harmonyhub.util.PingTest;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyButton;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Implements the PingTest listener so that connectivity errors are first checked with a background
 * ping and the troubleshooting screen is chosen in onPingResult.
 */
public class SyncHubFragment extends BaseFragment implements PingTest.PinkStatusListener{
    /**
     * Active hub taken from the session in onCreateView; onResume calls isConnected on it and
     * onError reads it, so both rely on the view having been created first.
     */
    IHub                                        hub;
    ProgressBar                                 mProgress;
    ProgressBar                                 mFWProgress;
    /**
     * Header text for the current phase; onProgress switches it between the sync-in-progress and
     * firmware-update strings.
     */
    TextView                                    mCurrentProcess;
    /**
     * Detail text naming the current step, set to the initialization step in onCreateView and
     * replaced as ConnectStep values arrive.
     */
    TextView                                    mCurrentStep                = null;
    private static final int                    SETTINGS_SYNC_UPDATE        = 0;
    private static final int                    FIRMWARE_UPDATE             = 1;
    /**
     * Host activity held from onAttach until onDetach; the callbacks treat null here as a detached
     * fragment.
     */
    private Activity                            activity;
    private View	                            view;
    private View                                syncview;
    private View                                firmwareupdateview;
    /**
     * Callback from the latest additional-info request; together with aiReqID it is how the
     * confirmation buttons send the user's answer back, and a newer request overwrites both.
     */
    IAdditionalInfoCallback                     fwUpdateCallback            = null;
    String                                      aiReqID                     = null;
    private HarmonyButton			            installnow;
    private ImageView  	    		    		installcancel;
    private ImageView  	    		    		backfrominstallfw;
    private ViewFlipper 			            mviewflipper;
    /**
     * Set when the user declines the update with cancel or back, so that a following E0017 error
     * does not open the troubleshooting screen.
     */
    boolean                                     userRejectedFWUpdate        = false;
    /**
     * Set by the back button on the confirmation page so the next handled error in onError does
     * not report a failed sync; onError clears it after each use.
     */
    boolean							            isback						= false;
    /**
     * Returns the empty CreationExtras singleton, so view models built with the default factory
     * receive no extras from this fragment.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    /*******************************************************************************************************
	 * Function				: onComplete
	 * <p/>
	 * Description			: Callback to signal the completion of an operation.
	 *
	 * @param etype             : type of event
	 * @param results           : AsyncEventMessage object.
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onComplete(final SDKManager.EventType etype, final AsyncEventMessage results) {
        Logger.debug("SyncHubFragment", "onComplete", "event=" + etype, null);
        super.onComplete(etype, results);

        // Only BackendSync events act here, and they are dropped while the app is in the
        // background so no screen change happens off-screen.
        if (etype == SDKManager.EventType.BackendSync) {
            if(!mSession.isApplicationInForeground()) {
                Logger.debug("SyncHubFragment", "onComplete", "App is in background. Don't do anything", null);
                return;
            }
            // Casting a null activity yields null, so a detached fragment falls through to popping
            // itself off the back stack instead of notifying the host.
            final IManualSyncListener lis = (IManualSyncListener)this.activity;
            if (lis != null) {
                lis.onManualSyncComplete(true);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /*******************************************************************************************************
	 * Function				: onComplete
	 * <p/>
	 * Description			: Callback to signal the completion of an operation.
	 *
	 * @param type              : type of callback
	 * @param results           : HarmonyMessage object.
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onComplete(int type, HarmonyMessage results) {
        super.onComplete(type, results);
        // A type 2 completion reports success; the listener call or back-stack pop is posted
        // through runOnUiThread so it runs on the UI thread.
        if (type == 2) {
            // Local copy of the field so the null check and the posted runnable use the same
            // activity even if onDetach clears the field meanwhile.
            final Activity a = this.activity;
            if (a == null) {
                return;
            }
            final IManualSyncListener lis = (IManualSyncListener)this.activity;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lis != null) {
                        lis.onManualSyncComplete(true);
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }
    }

    /*******************************************************************************************************
	 * Function				: onProgress
	 * <p/>
	 * Description			: Progress of an operation is notified through this callback.
	 *
	 * @param type              : type of callback
	 * @param data              : HarmonyMessage object.
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onProgress(int type, HarmonyMessage data) {
        super.onProgress(type, data);
        if (type == 2) {
            if (activity == null) {
                return;
            }
            // ConnectStep names the phase; a missing key gives an empty string, which matches no
            // branch and leaves only the generic sync text set on the next line.
            String connectStep = data.getString("ConnectStep", "");
            mCurrentProcess.setText(getString(R.string.SYNCHUB_SyncInProgress));

            // The two config steps and the firmware check show the indeterminate spinner and hide
            // the percentage bar.
            if(connectStep.equalsIgnoreCase("sync:ConfigDownload")){
                mCurrentProcess = (TextView)view.findViewById(R.id.SYNCHUB_SyncInProgress);
                mCurrentStep.setText(R.string.SYNCHUB_StepConfigDownload);
                mProgress.setVisibility(View.VISIBLE);
                mFWProgress.setVisibility(View.INVISIBLE);
            }else if(connectStep.equalsIgnoreCase("sync:ConfigInstallInProgress")){
                mCurrentProcess = (TextView)view.findViewById(R.id.SYNCHUB_SyncInProgress);
                mCurrentStep.setText(R.string.SYNCHUB_StepConfigInstall);
                mProgress.setVisibility(View.VISIBLE);
                mFWProgress.setVisibility(View.INVISIBLE);
            }else if(connectStep.equalsIgnoreCase("FW:CheckForFirmware")){
                mCurrentProcess = (TextView)view.findViewById(R.id.SYNCHUB_SyncInProgress);
                mCurrentStep.setText(R.string.FWUPDATE_CheckForFirmware);
                mProgress.setVisibility(View.VISIBLE);
                mFWProgress.setVisibility(View.INVISIBLE);
            }else {

                // Download shows the percentage bar fed with FWUpgradeProgress as a fraction, so
                // 0.42 becomes 42 in updatePercentageCompleted.
                if(connectStep.equalsIgnoreCase("FW:DownloadInProgress")){
                    IHub.HubType hubType = (IHub.HubType) data.data.opt("key:HubType");
                    mCurrentProcess.setText(getString(R.string.FWUPDATE_InProgress));
                    mCurrentStep.setText(R.string.FWUPDATE_StepDownload);
                    mProgress.setVisibility(View.INVISIBLE);
                    mFWProgress.setVisibility(View.VISIBLE);
                    updatePercentageCompleted(data.getDouble("FWUpgradeProgress", 0));
                }else  if(connectStep.equalsIgnoreCase("FW:InstallationInProgress")){
                    IHub.HubType hubType = (IHub.HubType) data.data.opt("key:HubType");
                    // Installation uses a different install string for one hub type, defaulting to
                    // the generic one when the type is missing, and goes back to the spinner
                    // because no percentage is shown for this step.
                    int resStr = R.string.FWUPDATE_StepInstall;
                    if(hubType!= null && hubType == IHub.HubType.MOOSEHEAD){
                        resStr = R.string.fwupdate_moosehead_install;
                    }
                    mCurrentProcess.setText(getString(R.string.FWUPDATE_InProgress));
                    mCurrentStep.setText(resStr);
                    mFWProgress.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*******************************************************************************************************
	 * Function				: onAdditionalInfoRequired
	 * <p/>
	 * Description			: Handler method to set the call back
	 * 						  and the req.ID of the FW callback
	 *
	 * @param type              : type of callback
	 * @param msg               : HarmonyMessage object.
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onAdditionalInfoRequired(int type, HarmonyMessage msg) {
        super.onAdditionalInfoRequired(type, msg);
        if (type == 2) {
            // Missing flags default to app update required, OS compatible and no new app needed,
            // which leads confirmFirmwareUpdate to the app-upgrade prompt.
            boolean newFwRequiresAppUpdate = msg.getBoolean("NewFWRequiresAppUpdate", true);
            boolean devOsCompatibleWithUpgrade = msg.getBoolean("DevOSCompatibleWithAppUpgrade", true);
            boolean newFwRequiresNewApp = msg.getBoolean("NewFWRequiresNewApp", false);
            
            // Saved before the prompt appears because the button handlers answer this request
            // later through these two fields.
            fwUpdateCallback = msg.callback;
            aiReqID = msg.reqId;
            confirmFirmwareUpdate(newFwRequiresAppUpdate, devOsCompatibleWithUpgrade, newFwRequiresNewApp);
        }
    }

    /*******************************************************************************************************
	 * Function				: displayFWUpdateTroubleShootingScreen
	 * <p/>
	 * Description			: Displays FW update trouble shooting screen.
	 *
	 * @param msg               : HarmonyMessage object
	 * @return void
	 *******************************************************************************************************/
    private void displayFWUpdateTroubleShootingScreen(HarmonyMessage msg) {
        // Detached, the fragment only pops itself; otherwise TroubleshootActivity gets the status
        // code, a log message tagged with this class's simple name and troubleshoot id 2007.
        if (activity == null) {
            getFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent(activity, TroubleshootActivity.class);
            intent.putExtra("key:ErrorCode", msg.statusCode);
            intent.putExtra("key:LogglyMessage", "FWUpdateTroubleShoot " + this.getClass().getSimpleName());
            intent.putExtra("key:TroubleshootID", 2007);
            startActivity(intent);
        }
        
    }

    /*******************************************************************************************************
	 * Function				: onAttach
	 * <p/>
	 * Description			: Attaches the fragment to activity
	 *
	 * @param activity          : activity object
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept apart from getActivity so the callbacks can tell from null that onDetach has run.
        this.activity = activity;
    }

    /*******************************************************************************************************
	 * Function				: onCreateView
	 * <p/>
	 * Description			: Creates the fragment's view and starts the sync with the backend.
	 *
	 * @param inflater          : layout inflater
	 * @param container         : container
	 * @param savedInstanceState :
	 * @return View
	 *******************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the flipper layout and starts on child 0, the sync progress page; the firmware
        // page buttons are looked up once here so confirmFirmwareUpdate can wire them later.
        view = inflater.inflate(R.layout.manualsyncviewflipper, container, false);
        mviewflipper=(ViewFlipper) view.findViewById(R.id.msviewFlipper);
        mviewflipper.setDisplayedChild(0);
        syncview = view.findViewById(R.id.syncinprogressview);
        firmwareupdateview = view.findViewById(R.id.firmwareupdateview);
        installnow= (HarmonyButton) firmwareupdateview.findViewById(R.id.MANUALSYNC_UpdateNowBtn);
        installcancel= (ImageView) firmwareupdateview.findViewById(R.id.TITLE_MenuClose);
        backfrominstallfw= (ImageView) firmwareupdateview.findViewById(R.id.TITLE_Back);

        // Must be read before the sync call below, which is made on it.
        hub = mSession.getActiveHub();
        mProgress = (ProgressBar)syncview.findViewById(R.id.SYNCHUB_ProgressBar);
        mFWProgress = (ProgressBar)syncview.findViewById(R.id.FWDWN_ProgressBar);
        mCurrentStep =(TextView)syncview.findViewById(R.id.SYNCHUB_CurrentStep);
        mCurrentStep.setText(R.string.SYNCHUB_StepInitalization);
        mCurrentProcess = (TextView)syncview.findViewById(R.id.SYNCHUB_SyncInProgress);

        // The sync starts as soon as the view exists; results come back to this fragment's
        // callback methods through the UIThreadCallback wrapper.
        hub.syncWithBackend(new UIThreadCallback(this));

        //Disable hamburger
        View headerMenu = syncview.findViewById(R.id.header_menu);
        headerMenu.setVisibility(View.GONE);
        setbackgroundTransparent(R.id.SYNCHUB_InnerLayout, syncview);


        // Consuming every touch keeps taps on the progress page from reaching views beneath it.
        syncview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        return view;
    }

    /*******************************************************************************************************
	 * Function				: onDetach
	 * <p/>
	 * Description			: Called when the fragment is no longer attached to its activity.
	 *
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference is what the null checks in the callbacks use to detect a detached
        // fragment.
        activity = null;
    }
    /*******************************************************************************************************
	 * Function				: onStop
	 * <p/>
	 * Description			: Sent to notify that the fragment is no longer fragment visible.
	 *
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onStop() {
        super.onStop();
    }
    /*******************************************************************************************************
	 * Function				: onResume
	 * <p/>
	 * Description			: Sent to notify that the fragment has become visible.
	 * 						  Checks for Hub connectivity; Exits from UI if hub is not connected.
	 *
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Leaves the screen when the hub has lost its connection, finishing the host activity
        // rather than just this fragment.
        if(!hub.isConnected()){
            activity.finish();
        }
    }
    /*******************************************************************************************************
	 * Function				: onError
	 * <p/>
	 * Description			: Error of an operation is notified through this callback.Displays the network error screens
	 * 						  based error status code.
	 *
	 * @param type              : type of callback
	 * @param results           : HarmonyMessage object.
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onError(int type, HarmonyMessage results) {
        super.onError(type, results);
        if(type == 2){
            // With no activity, the fragment has been detached and the error is ignored.
            if (activity == null) {
                return;
            }
            // Errors are acted on when there is no hub, the hub is still connected or it reports a
            // step error; a disconnected hub without a step error takes the retry branch instead.
            if(hub == null || hub.isConnected() || hub.hasStepError()){
                // E0018 opens the PC firmware update screen, E0008 and 1006 go through the ping
                // check, E0005 opens firmware troubleshooting, E0017 does so only if the user did
                // not decline, and E0019 or any other code opens nothing.
                if(results.statusCode.equalsIgnoreCase("E0018")){
                    Intent upgradeWithPC = new Intent(activity, FWUpdateByPCActivity.class);
                    startActivity(upgradeWithPC);
                } else if(results.statusCode.equalsIgnoreCase("E0008")){
                    showNoInternet(results);
                } else if(results.statusCode.equalsIgnoreCase("E0005")){
                    displayFWUpdateTroubleShootingScreen(results);
                } else if(results.statusCode.equalsIgnoreCase("E0017")){
                    if(!userRejectedFWUpdate)
                        displayFWUpdateTroubleShootingScreen(results);
                } else if(results.statusCode.equalsIgnoreCase("E0019")){
                    // Do Nothing
                } else if(results.statusCode.equalsIgnoreCase("1006")){
                    showNoInternet(results);
                }
            } else {
                // Sync again
                if(mSession.isApplicationInForeground()) {
                    if(hub!=null){
                        hub.syncWithBackend(new UIThreadCallback(this));
                    } else{
                        if (activity == null) {
                            getFragmentManager().popBackStack();
                        } else {
                            // Take the user back to hub list screen
                            mSession.showHubListScreen(activity, true);
                            activity.finish();
                        }
                    }
                    return;
                }
                else {
                    Logger.debug("SyncHubFragment", "onError", "App is in background. Don't do anything", null);
                    return;
                }
            }

            // Report the failed sync unless the user went back from the firmware confirmation
            if(!isback){
                IManualSyncListener lis = (IManualSyncListener)this.activity;
                lis.onManualSyncComplete(false);
            }
            // Cleared after every handled error so a single back press suppresses only one failure
            // report.
            isback=false;
        }
    }

    /*******************************************************************************************************
	 * Function				: onDestroy
	 * <p/>
	 * Description			: unregisters from async events.
	 *
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onDestroy() {
        // Removes this fragment as a BackendSync observer before the base teardown, so the event
        // onComplete no longer receives those events.
        EventManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
        super.onDestroy();
    }

    /**
     * Picks the prompt text, wires the three buttons to answer the pending request, then shows the
     * confirmation page. A new app being required wins; otherwise an app update chooses by OS
     * compatibility, else the plain confirm text is used; for example (false, true, false) gives
     * FWUPDATE_ConfirmRequest_AppUpgrade.
     */
    private void confirmFirmwareUpdate(boolean newFwRequiresAppUpdate, boolean devOsCompatibleWithUpgrade, boolean newFwRequiresNewApp) {
        int errStr = R.string.FWUPDATE_ConfirmRequest;
        if(newFwRequiresNewApp )
            errStr = R.string.FWUPDATE_ConfirmRequest_NewApp;
        else{
            if(newFwRequiresAppUpdate) {
                if(devOsCompatibleWithUpgrade)
                    errStr = R.string.FWUPDATE_ConfirmRequest_AppUpgrade;
                else
                    errStr = R.string.FWUPDATE_ConfirmRequest_AppUpgradeDevOSCompatibility;
            }
        }
        TextView updatetext=(TextView)firmwareupdateview.findViewById(R.id.updatetext);
        updatetext.setText(errStr);
        // Accepting sends ConfirmFWUpgrade true and flips back to the progress page so the
        // following download and install steps are visible.
        installnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject additionalInfo = new JsonObject();
                try {
                    additionalInfo.put("ConfirmFWUpgrade", true);
                } catch (JsonException e) {
                    EnumNames.logErrorWithCause(e, new StringBuilder("FW update positive confirmation failed."),
                            "SettingsSyncHubActivity.confirmFirmwareUpdate(...).new OnClickListener() {...}",
                            "onClick", e);
                }
                fwUpdateCallback.setAdditionalInfo(aiReqID, additionalInfo);
                mviewflipper.setDisplayedChild(0);
            }
        });

        // Cancel declines the update but stays on the confirmation page; the flag stops an E0017
        // error that follows from opening the troubleshooting screen.
        installcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject additionalInfo = new JsonObject();
                try {
                    additionalInfo.put("ConfirmFWUpgrade", false);
                } catch (JsonException e) {
                    EnumNames.logErrorWithCause(e, new StringBuilder("FW update negative confirmation failed."),
                            "SettingsSyncHubActivity.confirmFirmwareUpdate(...).new OnClickListener() {...}",
                            "onClick", e);
                }
                userRejectedFWUpdate = true;
                fwUpdateCallback.setAdditionalInfo(aiReqID, additionalInfo);
            }
        });
        // Back declines and also leaves the fragment; isback then keeps the next handled error
        // from reporting a failed sync to the listener.
        backfrominstallfw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject additionalInfo = new JsonObject();
                try {
                    additionalInfo.put("ConfirmFWUpgrade", false);
                } catch (JsonException e) {
                    EnumNames.logErrorWithCause(e, new StringBuilder("FW update negative confirmation failed."),
                            "SettingsSyncHubActivity.confirmFirmwareUpdate(...).new OnClickListener() {...}",
                            "onClick", e);
                }
                userRejectedFWUpdate = true;
                fwUpdateCallback.setAdditionalInfo(aiReqID, additionalInfo);
                getFragmentManager().popBackStack();
                isback = true;
            }
        });
        // The page is shown only after all three handlers are set, so every button is wired by the
        // time the user can press it.
        mviewflipper.setDisplayedChild(1);
    }

    /*******************************************************************************************************
	 * Function				: showNoInternet
	 * <p/>
	 * Description			: Navigates to the No Internet connectivity Screen
	 *
	 * @param msg               : HarmonyMessage object
	 * @return void
	 *******************************************************************************************************/
    private void showNoInternet(HarmonyMessage msg){
        // When attached, connectivity errors are checked with a background ping whose result
        // arrives in onPingResult; detached, the fragment just pops itself.
        if (activity == null) {
            getFragmentManager().popBackStack();
        } else {
            pingServer(msg);
        }
        
    }

    private void pingServer(HarmonyMessage data){
        // This fragment is the listener, and the error message is handed to the task so it comes
        // back with the result to onPingResult.
        PingTest task = new PingTest(this, data);
        task.execute("www.google.com", "ping.myharmony.com");
    }

    private void updatePercentageCompleted(double fwUpgradeProgress) {
        // Treats the value as a fraction and truncates, so 0.456 becomes 45.
        int progress = (int)(fwUpgradeProgress*100);
        mFWProgress.setProgress(progress);
    }

    /*******************************************************************************************************
	 * Function				: onPingResult
	 * <p/>
	 * Description			: On return of result from AsyncTask of pingServer, showes error screen
	 * 						  based on result.
	 *
	 * @param result            : integer value for screen display logic
	 * @param msg               : HarmonyMessage Class object
	 * @return void
	 *******************************************************************************************************/
    @Override
    public void onPingResult(int result, HarmonyMessage msg) {
        // Ignored once detached or without a message; results 0, 1 and 2 pick troubleshoot ids
        // 2005, 2006 and 2004, and any other result still opens TroubleshootActivity with only the
        // error code.
        if(getActivity() != null && msg != null){
            Logger.debug("SyncHubFragment", "onPingResult", "error", null);
            Intent intent;
            intent = new Intent(getActivity(), TroubleshootActivity.class);
            intent.putExtra("key:ErrorCode",msg.statusCode);
            switch (result){
                case 0:
                    intent.putExtra("key:TroubleshootID",2005);
                    break;
                case 1:
                    intent.putExtra("key:TroubleshootID",2006);
                    break;
                case 2:
                    intent.putExtra("key:TroubleshootID",2004);
                    break;
                default:
                    //Do Nothing
                    break;
            }
            startActivity(intent);
        }
    }


}
