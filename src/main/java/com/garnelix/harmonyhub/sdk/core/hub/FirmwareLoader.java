/*
 * Runs a hub firmware update as a blocking sequence on the caller's thread. checkFirmwareUpdate
 * reads a status JSON, then may confirm with the user, start the download, poll progress and sync
 * the configuration, stopping between steps once the hub records a step error. Steps pass results
 * through the hub's step-error state and the target version, which must be set before monitoring
 * compares against it. The user's answer arrives through the updateFw callback while
 * waitForUserConfirmation spins. Progress reaches the caller through onProgress with category 2.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import android.os.SystemClock;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IAdditionalInfoCallback;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.HashMap;

import json.JsonException;
import json.JsonObject;

public class FirmwareLoader implements IFirmwareLoader{
	
	private final static String TAG = "FirmwareLoader";
	
	public static final int MINIMUM_MAJOR_FW = 4;

	public static final int MINIMUM_MINOR_FW = 5 ;
	/**
	 * Flag set during firmware upgrade
	 */
	protected volatile boolean mIsFirmwareLoading = false;

	/**
	 * Target firmware version to upgrade to.
	 */
	private String mTargetFWVer;

	protected IHub hub; 
	
	
	/**
	 * Volatile so the spin in waitForUserConfirmation sees the write made by updateFw.
	 */
	protected volatile boolean userConfirmationReceived = false;
	/**
	 * Null until confirmFirmwareUpdate creates it, so updateFw must not fire before a confirmation
	 * is requested.
	 */
	protected HashMap<String, JsonObject> additionalInfoRequest = null;

    
	public FirmwareLoader(IHub hub)
	{
		this.hub = hub;
	}
	
    /**
     * Stores the answer, then raises the volatile flag; this order lets the waiting thread find
     * the answer once it sees the flag.
     */
    final IAdditionalInfoCallback updateFw = new IAdditionalInfoCallback() {
            @Override
            public void setAdditionalInfo(String key, JsonObject additionalInfo) {
                additionalInfoRequest.put(key, additionalInfo);
                userConfirmationReceived = true;
            }
        };

	
	/**
	 * Runs the firmware update flow for the given firmware status.
	 * 
	 * 
	 * JSON format: 
	 * { "status" : <int>, 
	 * "newVersion" : <String>,
	 * "isCritical": <bool> }
	 * 
	 * @param data
	 * @param isSilent
	 * @param callback
	 */
	@Override
	public void checkFirmwareUpdate(JsonObject data,
			boolean isSilent, IRequestCallback callback)
	{
		// Without a connection it returns silently, with no callback and no step error.
		if (!hub.isConnected())
		{
			return;
		}

		RequestConfig config = hub.getRequestConfig();
		// This five-minute config goes to the download start and sync requests; monitoring uses
		// its own shorter timeout.
		config.requestTimeout = 300000;
		boolean isCritical = false;
		int status = data.getInt("status");
		// A missing or non-boolean isCritical stays false, and a missing newVersion becomes an
		// empty string.
		try{
		isCritical = data.getBoolean("isCritical");
		}catch(Exception e){}
		String newVersion = data.optString("newVersion", "");
		// Status 0 only syncs, status 2 monitors toward newVersion and then syncs, statuses 1 and
		// 3 run the full chain, and any other value does nothing.
		switch (status)
		{

			case 0:
				sync(config, callback);
				break;

			case 2:
				// Set the new version as target FW and monitor.
				// Sync.
				setTargetVersion(newVersion);
				monitorFirmwareUpgrade(config, callback);
				if (!hub.hasStepError())
				{
					sync(config, callback);
				}
				break;

			case 3:
			case 1:
				// Confirm the firmware update based on the isSilent and
				// isCritical.
				// Set the newVersion as target FW.
				// Do the FW upgrade.
				// Sync.
				confirmFirmwareUpdate(callback, newVersion, isSilent, isCritical);
				setTargetVersion(newVersion);
				// This also stops the flow after confirmation, which reports a rejection or a
				// missing compatibility answer only through the step error.
				if (hub.hasStepError())
				{
					break;
				}

				startFirmwareDownload(config, callback);
				if (hub.hasStepError())
				{
					break;
				}

				monitorFirmwareUpgrade(config, callback);
				if (hub.hasStepError())
				{
					break;
				}

				sync(config, callback);
				break;

			default:
				break;
		}

	}

	
	/**
	 * Unless silent, asks the app strategy whether the app can handle newFWVer. When a prompt is
	 * needed, sends a ConfirmFWUpdate request through onAdditionalInfoRequired and blocks until
	 * answered. A missing or false ConfirmFWUpgrade sets E0017.
	 */
	public void confirmFirmwareUpdate(IRequestCallback callback, String newFWVer, boolean isSilent, boolean isCritical)
	{
		Logger.debug(TAG, "confirmFirmwareUpdate", "in");
        JsonObject confirmation;
		
		boolean isAppUpgradeAvailable = false;
		boolean isAppResolvableForPatchDevOS = false;
		boolean isNewAppRequired = false ;
		
		if(!isSilent)
		{
			JsonObject appResponse = SDKManager.getAppStrategy().canUpdateFirmware(hub, newFWVer);
			
			if(appResponse == null){
                hub.setStepError("E5010", "App Compatibility JSON is null");             
                return ;
           }else
            try{
            	isAppUpgradeAvailable = appResponse.getBoolean("appUpgrade");
            }catch (Exception e) {}
            
            try{
               	isAppResolvableForPatchDevOS = appResponse.getBoolean("newVerDevOSCompatible");
            }catch (Exception e) {}
            
            try{
            	isNewAppRequired = appResponse.getBoolean("newAppRequired");
            }catch (Exception e) {}
		}
		
		// The flags are only read when not silent, so a silent call leaves them false and never
		// prompts. In effect the user is asked only when the update is neither critical nor
		// silent.
		if(!isCritical && (!isSilent  ||  ( isSilent && (isNewAppRequired ||  isAppUpgradeAvailable ))))
		{
		
			Logger.debug(TAG, "confirmFirmwareUpdate", "check with user for firmware update");
			JsonObject additionalInfo = new JsonObject();
            try
			{
				additionalInfo.put("NewFWRequiresAppUpdate", isAppUpgradeAvailable);
				additionalInfo.put("DevOSCompatibleWithAppUpgrade", isAppResolvableForPatchDevOS);
				additionalInfo.put("NewFWRequiresNewApp", isNewAppRequired);			
			} catch (JsonException e){
				Logger.error(TAG, "confirmFirmwareUpdate", "Additional Info JSON creation error." + e.getMessage(), e );
			}
                        
            // A fresh map is created before the request goes out, so updateFw has somewhere to
            // store the answer.
            additionalInfoRequest = new HashMap<String, JsonObject>(2);
            
            HarmonyMessage hmAdditionalInfo = new HarmonyMessage(additionalInfo,
                                                         "ConfirmFWUpdate", updateFw);
            
            // Wait for the user confirmation.
            userConfirmationReceived = false;
            callback.onAdditionalInfoRequired(2, hmAdditionalInfo);
            // Blocks with no timeout until updateFw runs.
            waitForUserConfirmation();
            confirmation = additionalInfoRequest.get("ConfirmFWUpdate");

            boolean isUserConfirmed = false  ;
            try{
              // If no "ConfirmFWUpdate" entry arrived, confirmation is null, the exception is
              // swallowed and the update counts as rejected.
              isUserConfirmed =  confirmation.getBoolean("ConfirmFWUpgrade") ;
            }catch (Exception e) {}
            if(!isUserConfirmed)
            {
                    hub.setStepError("E0017", "FW Update rejected");
            }
		}
		
	}

	/**
	 * Get firmware update related info
	 * 
	 * @param callback
	 * 
	 */
	@Override
	public HarmonyMessage getFirmwareInfo(IRequestCallback callback)
	{
		// Returns E0104 without touching the callback when not connected.
		if (!hub.isConnected())
		{
			return new HarmonyMessage("E0104",
			        "Request timeout");
		}

		RequestConfig config = hub.getRequestConfig();
		config.requestTimeout = 250000;
		Request request = new Request(
				"vnd.logtech.setup/vnd.logitech.firmware?check", -100);
		HarmonyMessage result = hub.request(request, config);
		Logger.debug(TAG, "doGetNewFirmwareInfo", "result=" + result.toString());
		// The same result is both returned and, if a callback is given, delivered as completion or
		// error.
		if (callback != null)
		{
			if (result.isSuccess)
			{
				callback.onComplete(-100, result);
			} else
			{ 
				callback.onError(-100,result);
			}

		}

		return result;

	}

	/**
	 * Retrieve the state of firmware update.
	 */
	@Override
	public boolean isFirmwareLoading()
	{
		return mIsFirmwareLoading;

	}

	/**
	 * Monitor firmware download/installation progress by polling the hub.
	 * 
	 * Response: { "status" : <int>, "currentVersion" :
	 * <String>, "bytesDownloaded" : <long>, "totalBytes" : <long> }
	 * 
	 * @param config
	 * @param callback
	 */
	@Override
	public void monitorFirmwareUpgrade(RequestConfig config, IRequestCallback callback)
	{

		Logger.debug(TAG, "monitorFirmwareUpgrade", "in");
		boolean stop = false;
		mIsFirmwareLoading = true;
		Request request = new Request("vnd.logtech.setup/vnd.logitech.firmware?status", -100);
		// Polls use a separate two-second timeout so each status check fails fast while the hub
		// restarts.
		RequestConfig newConfig = hub.getRequestConfig();
		newConfig.requestTimeout = 2000;
		// The window is 210 seconds from startTime, and a failed poll resets startTime. For
		// example, a failure at 150 s restarts the full window.
		long startTime = SystemClock.uptimeMillis();
		long duration = 0;
		JsonObject additionalInfo = new JsonObject();
		boolean hubConnectionLost = false ;
		
		while (!stop)
		{
			// Cleared every pass, so only an error set during the final pass survives the loop.
			hub.resetStepError();
			duration = SystemClock.uptimeMillis() - startTime;
			Logger.debug(TAG, "monitorFirmwareUpgrade", "duration=" + duration);
			if (duration < 0 || duration > 210000)
			{
				hub.setStepError("E0005", "Firmware download timed out");
				break;
			}

			// Waits ten seconds before each poll, so one window allows about twenty polls when
			// requests return quickly.
			Utils.sleep(10000);

			HarmonyMessage result = hub.request(request, newConfig);
			
			Logger.debug(TAG, "monitorFirmwareUpgrade", "result=" + result.toString());
			if (result.isSuccess)
			{
				Logger.debug(TAG, "monitorFirmwareUpgrade", "request success. isHubConnectionLost="+ hubConnectionLost);
				int status = 0;
				long bytesDownloaded = 0;
				long totalBytes = 0;
				String currentVer = null;

				hub.resetStepError();
				// Fields read before a missing one keep their values and the rest stay at
				// defaults. A missing status leaves 0, which ends the loop through the version
				// comparison.
				try{
					JsonObject respData = result.data;
					status = respData.getInt("status");
					currentVer = respData.getString("currentVersion");
					bytesDownloaded = respData.getLong("bytesDownloaded");
					totalBytes = respData.getLong("totalBytes");
				}catch (JsonException exception){
					Logger.error(TAG, "monitorFirmwareUpgrade", "Response process error " + exception.getMessage(), exception );	
				}

				switch (status)
				{

					case 0:
						// Monitoring ends; the hub must now run the target version.
						if (Utils.compareVersions(mTargetFWVer, currentVer) == 0)
						{
							hub.getStateDigest().setFWVersion(currentVer);
						}
						else
						{
							hub.setStepError("E0017", "FW Update failed");
						}
						stop = true;
						break;

					case 1:
						// Status 1 stops as soon as the reported version matches the target;
						// otherwise the loop polls again after a short pause.
						if (Utils.compareVersions(mTargetFWVer,
						        currentVer) == 0){
							stop = true;
							hub.getStateDigest().setFWVersion(currentVer);
						}
						else
						{
							Utils.sleep(250);
						}
						break;
						
					case 2: // Downloading.
						try{
							additionalInfo.put("ConnectStep", "FW:DownloadInProgress");
							additionalInfo.put("FWNewVersion", mTargetFWVer);
							if (currentVer != null){	
								additionalInfo.put("FWCurrentVersion", currentVer);
							}
							// A fraction from 0 to 1: 5,000,000 of 20,000,000 bytes gives 0.25.
							// Float division by a zero totalBytes gives NaN or infinity, not an
							// exception.
							additionalInfo.put("FWUpgradeProgress", ((float)bytesDownloaded)/totalBytes);
						} catch (JsonException e){
							Logger.error(TAG, "monitorFirmwareUpgrade", "FW Update Progress JSON error." + e.getMessage(), e );
						}
					
						// The same additionalInfo object is reused and changed across passes.
						callback.onProgress(2, new HarmonyMessage(additionalInfo,
								String.valueOf(100), (String) null));
						// A successful download poll rearms the restart wait for the next failure.
						hubConnectionLost = false ;
						break;

					default:
						Utils.sleep(250);
						break;
				}
			}

			else
			{
				Logger.debug(TAG, "monitorFirmwareUpgrade", "request failed. isHubConnectionLost="+ hubConnectionLost);				
						
				if (stop)
				{
					hub.setStepError(result.statusCode, result.errMsg);
				}
				else
				{
					// A failed poll is treated as the hub installing and rebooting, so the timeout
					// window restarts.
					startTime = SystemClock.uptimeMillis();
					try{
						
						additionalInfo.put("ConnectStep", "FW:InstallationInProgress");
						// The install phase reports no download fraction, so a stale value is
						// removed.
						if(additionalInfo.has("FWUpgradeProgress"))
							additionalInfo.remove("FWUpgradeProgress");
							
						additionalInfo.put("FWNewVersion", mTargetFWVer);
						additionalInfo.put("success", result.isSuccess);
						additionalInfo.put("statusCode", result.statusCode);
					} catch (JsonException e){
						Logger.error(TAG, "monitorFirmwareUpgrade", "FW Update Progress JSON error." + e.getMessage(), e );
					}
					callback.onProgress(2, new HarmonyMessage(additionalInfo,
							String.valueOf(100), (String) null));
				
					
					// The first failure after a success waits 35 seconds for a restart and sets
					// the flag. Later consecutive failures then poll again without that wait.
					if (!hubConnectionLost) {
						Logger.debug(TAG, "monitorFirmwareUpgrade", "Wait for 35000 msec to allow hub to restart");
						// E0102 ends the monitoring instead of waiting for the restart.
						if (result.statusCode != null && "E0102".equals(result.statusCode)) {
							break;
						}
							Utils.sleep(35000);
							hubConnectionLost = true;
					}
					
				}
			}
		}

		// Reached on every loop exit, including the timeout and the E0102 break.
		mIsFirmwareLoading = false;

	}

	/**
	 * Must run before monitorFirmwareUpgrade, which compares each reported version with this
	 * value.
	 */
	private void setTargetVersion(String currentVersion)
	{
		mTargetFWVer = currentVersion;
	}

	/**
	 * Start downloading the new firmware
	 * 
	 * 
	 * @param config
	 * @param callback
	 */
	public void startFirmwareDownload(RequestConfig config, IRequestCallback callback)
	{
		Logger.debug(TAG, "startFirmwareDownload", "in");
		Request request = new Request("vnd.logtech.setup/vnd.logitech.firmware?update", -100);
		HarmonyMessage result = hub.request(request, config);
		Logger.debug(TAG, "doStartFirmwareDownload", "result=" + result.toString());
		if (!result.isSuccess)
		{
			// E0102 maps to E0005, the code monitoring uses for a timeout; any other failure maps
			// to E0017.
			if(result.statusCode.equalsIgnoreCase("E0102")){
				hub.setStepError("E0005", result.errMsg);
			} else{
				hub.setStepError("E0017", result.errMsg);
			}
		}

	}

	public void sync(RequestConfig config, IRequestCallback callback)
	{
		Logger.debug(TAG, "sync", "in");
		
		JsonObject additionalInfo = new JsonObject();
		try{
			additionalInfo.put("ConnectStep", "sync:ConfigDownload");
		} catch (JsonException e){
			Logger.error(TAG, "sync", "Sync Progress JSON error." + e.getMessage(), e );
		}
		// The ConfigDownload step is announced before the request, so the caller sees progress
		// while sync blocks.
		callback.onProgress(2, new HarmonyMessage(additionalInfo,
				String.valueOf(100), (String) null));
		
		Request request = new Request("setup.sync", -100);
		// Only connection type 201 gets a request-level timeout of 20 on top of the config.
		if (201 == hub.getConnectionType())
		{
			request.setTimeout(20);
		}
		AnalyticEventManager.postAnalyticEvent ("sync start");
		HarmonyMessage result = hub.request(request, config);
		Logger.debug(TAG, "sync", "result=" + result.toString());
		// Analytics events bracket the request, and the end event carries the success flag.
		AnalyticEventManager.postSyncEndAnalyticEvent (result.isSuccess);
		if (!result.isSuccess)
		{
			// Any failure is reported as E0008, whatever status code the request returned.
			hub.setStepError("E0008", "Backend Sync timed out");
		}

	}
	
	/**
	 * Checks the volatile flag every 250 ms with no timeout, holding the caller's thread until
	 * updateFw sets it.
	 */
	public void waitForUserConfirmation ()
    {
            while(!userConfirmationReceived){                       
                    Utils.sleep(250);
            }       
    }

}
