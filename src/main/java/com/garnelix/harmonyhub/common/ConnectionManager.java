/*
 * Implements the SDK's app strategy: the hub layer calls it on connection changes, config and
 * content caching, firmware-update checks and config parsing. The static connect attaches a
 * database-backed HubModel to the hub as its custom object. Most later callbacks fetch that model
 * back through getHubModelFromHub and persist it through updateDB. When no model is found they log
 * and return, or simply skip their work. onConfigParsed brings the stored activity, sequence,
 * device and scene rows in line with the parsed config. The firmware and stream methods fill
 * discovery-service URL templates and call the backend.
 */
package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.text.TextUtils;

import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.data.SceneModel;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IAppStrategy;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager implements IAppStrategy {
	
	/**
	 * Used to post work onto the UI thread and to resolve discovery-service URLs.
	 */
	private Session session;

    public ConnectionManager(Session s) {
		session = s;
	}

	@Override
	public synchronized void onConnectionLost(IHub hub, String errCode) {
    	Logger.debug("ConnectionManager", "onConnectionLost", "in");
		// The hub may have reconnected before this callback runs, so the channel-changed notice is
		// only posted while the hub is still disconnected.
		if (hub.isConnected()) {
			Logger.debug("ConnectionManager", "onConnectionLost", "already connected!!!");
		} 
		/*
		*	If the hub is not connected, explicitly update the status of the connectivity
		*/
		else { 
			session.runInUIThread(new Runnable() {
				@Override
				public void run() {
					session.onSetupChannelChanged();
				}
			});
		}
		
	}

	@Override
	public void onReconnectionSuccessful(IHub hub) {
		Logger.debug("ConnectionManager", "onReconnectionSuccessful", "in");
		/*
		 * Explicitly update the status of the connectivity
		 */			
		session.runInUIThread(new Runnable() {				
			@Override
			public void run() {
				session.onSetupChannelChanged();											
			}
		});			 		
	}

	/**
	 * Checks against the backend compatibility list whether the firmware,
	 * paired devices or the app need an update for the given firmware version.
	 */
	@Override
	public JSONObject canUpdateFirmware(IHub hub, String newFWVer) {
		// Result flags start at these defaults and end up, unchanged unless overridden below, as
		// the six keys of the returned object.
		JSONObject fwObj = null;
		
		boolean fwUpgrade = false;	//Required
		boolean pcUpgrade = false;	//Required
		boolean appUpgrade = false;	//Required
		
		boolean newVerDevOSCompatible = true; //optional
		boolean newAppRequired = false;	//optional
		
		String appURL = null; //optional
		
		JSONObject returnObj = null;
		
		// A null hub, a missing discovery URI or any download failure returns null rather than an
		// object of default flags.
		if( hub == null ) {
			return returnObj;
		}

		HubInfo hubInfo = hub.getHubInfo();
        if(hubInfo == null || hubInfo.getDiscoveryServerUri() == null)
            return returnObj;

        JSONObject appJson2;
        try{
            String appURL2 = session.getDiscoveryItem(hubInfo.getDiscoveryServerUri(), "AppCompatability/MobileCtrlQL");
            appJson2 =  BackendServiceManager.downloadAppJson(appURL2);

            if( appJson2 == null || hub == null) {
                return returnObj;
            }
		}
		catch(Exception e)
		{
            Logger.error("ConnectionManager", "canUpdateFirmware", e.getMessage(), e);
            return returnObj;
		}

		int deviceOSVersion = SDKManager.deviceOSVersion;
		String appName = SDKManager.appName;
		String appVersion = SDKManager.deviceAppVersion;
		String hubType = hub.getHubInfo().getHubType().getID();
				
		JSONObject hubObj = appJson2.optJSONObject(hubType);
		// The compatibility JSON is read as hub type, then firmware version, then "android", then
		// app name, giving the minimum app version. An unknown firmware version falls back to the
		// version named under "latest".
		if(hubObj != null)	fwObj = hubObj.optJSONObject(newFWVer);
		
		/* if fwObj is null and hubObj is not null, check the 
		 * latest key for a firmware object
		 */
		if( hubObj != null && fwObj == null ) {
			String latestVer = hubObj.optString("latest", "");
			fwObj = hubObj.optJSONObject(latestVer);
		}
		
		JSONObject appObj = null;
		if(fwObj != null)	appObj = fwObj.optJSONObject("android");
		
		String minAppVerString = null;
		if( appObj != null ) {
			// org.json's optString yields an empty string, not null, for a missing app key. So
			// minAppVerString stays null only when no firmware or android entry was found, and
			// that case alone sets newAppRequired.
			minAppVerString = appObj.optString(appName);
		}
		
		if(minAppVerString == null) {
			newAppRequired = true;
		} else {
			int appResult = Utils.compareVersions(minAppVerString, appVersion);
			Logger.debug("BaseHub", "canUpdateFW", "appResult=" + appResult);
			// A result of -1 is taken as needing an app upgrade. The store link and minimum OS
			// then come from the top-level android.<appName> entry, not the per-firmware one.
			if(appResult == -1) {
				appUpgrade = true;

				JSONObject appObj1 = appJson2.optJSONObject("android");
				JSONObject appObj2 = null;
				if(appObj1 != null) {
					appObj2 = appObj1.optJSONObject(appName);
				}
				
				if (appObj2 != null){
					// optInt returns 0 when "minos" is absent, so a missing value never marks the
					// new version as OS-incompatible.
					int minSysVer = appObj2.optInt("minos");
					appURL = appObj2.optString("storelink");				
					if(minSysVer > deviceOSVersion) {
						newVerDevOSCompatible = false;
					}										
				}
			}
		}						
			
		// Here -1 sets fwUpgrade, and 0 means the hub already runs newFWVer. Paired devices are
		// only considered when a firmware upgrade is flagged.
		int fwResult = Utils.compareVersions(newFWVer, hub.getHubInfo().getFWVersion());
		//	fwResult == 0 --> same firmware
		if(fwResult == -1) {
			fwUpgrade = true;
			
			if( hub.getHubInfo().getPairedDevices() != null
					&& IHub.PairedDevice.canPairedDeviceUpdateFW(hub.getHubInfo().getPairedDevices())){
				pcUpgrade = true;
			}
		}

		returnObj = new JSONObject();
		try {
			returnObj.put("fwUpgrade", fwUpgrade);
			returnObj.put("pcUpgrade", pcUpgrade);
			returnObj.put("appUpgrade", appUpgrade);
			// With org.json, putting a null value removes the key, so "appURL" is absent when no
			// store link was found.
			returnObj.put("appURL", appURL);
			returnObj.put("newVerDevOSCompatible", newVerDevOSCompatible);
			returnObj.put("newAppRequired", newAppRequired);
		} catch (JSONException e) {
			returnObj = null;
			e.printStackTrace();
		}

		return returnObj;
	}

    /**
	 * Returns the cached config of the hub if the cached version matches
	 * the requested one, otherwise null.
	 */
	@Override
	public JSONObject retrieveConfig(IHub hub, int version) {
		Logger.debug("ConnectionManager", "retrieveConfig", "in");
		JSONObject jContent = null;
		HubModel hubModel = getHubModelFromHub(hub);
		
		if( hubModel == null ) {
			Logger.debug("ConnectionManager", "storeConfig", "Retrieving Config failed!!!");	
			return jContent;
		}

		
		// -1 is the never-cached marker set for new models, so it never matches. For example, a
		// cached 5 with a requested 5 reads the file, while a requested 6 returns null.
		if(hubModel.configVersion == version && version != -1 && hubModel.configVersion != -1) {
			String fileName = hubModel.configFile;
	    	if(fileName != null) {
	      		try {
		    		jContent = new JSONObject(Utils.readData(fileName));  
	      		} catch( JSONException e ) {
		    		Logger.error("BaseHub", "getConfigFileFromClient", e.getLocalizedMessage(), e);
		    	}
	    	}
    	} 
    	return jContent;
	}
	@Override
	public void storeConfig(IHub hub, String config, int version) {		
		Logger.debug("ConnectionManager", "storeConfig", "in");
		HubModel hubModel = getHubModelFromHub(hub);
		
		if( hubModel == null ) {
			Logger.debug("ConnectionManager", "storeConfig", "Storing Config failed!!!");
			return;
		}
		
		String fileName;

		// The version and file name are set before compression, and updateDB runs even if
		// compression throws, so the new version is recorded either way.
		hubModel.configVersion = version;	      
		// The file name is derived from the hub's UUID, giving one config file per hub that each
		// store overwrites.
		hubModel.configFile = hubModel.uUID + ".conf";
		fileName = hubModel.configFile; 		

		try
		{
			Utils.compressStringToFile(config, fileName);
		}
		catch(Exception e) 
		{
			Logger.error("ConnectionManager", "storeConfig", "Error compressing config to file" + e.getLocalizedMessage(), e);
		}
		
		updateDB(hubModel);
	}

	@Override
	public int getCachedConfigVersion(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		// Without an attached model this reports -1, the same value as a hub that was never
		// cached.
		return hubModel != null ? hubModel.configVersion : -1;
	}

	@Override
	public int getCachedContentVersion(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);		
		return hubModel != null ? hubModel.contentVersion : -1;
	}
	
	@Override
	public void setContentVersion(IHub hub, int version) {
		HubModel hubModel = getHubModelFromHub(hub);

		if( hubModel == null ) {
			Logger.debug("ConnectionManager", "setContentVersion", "Storing Content version failed!!!");
			return;
		}
			
		hubModel.contentVersion = version;
		updateDB(hubModel);
		
	}
	
	@Override
	public void onConnectionSuccess(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if( hubModel != null ) {
			hubModel.lastConnected = new Date();
			updateDB(hubModel);				
		}
	}
	
	@Override
	public void onBackendSync(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if( hubModel != null ) {
			hubModel.lastSynced = new Date();
			updateDB(hubModel);
		}
	}
    
	
	@Override
	public void onDisconnect(IHub hub) {
		AppUtils.resetAllDeviceCommandsList();
	}

	
	@Override
	public void onConfigParsed(IHub hub) {
		Logger.debug("ConnectionManager", "onConfigParsed", "in");
		HubModel hubModel = getHubModelFromHub(hub);
		if( hubModel == null ) {
			return; 
		}
		
		// The model is persisted before its hubPK is read for the activity rows below.
		updateDB(hubModel);			
		
		long hubPK = hubModel.hubPK;
		String hubUID = hub.getHubUID();
		IConfigManager cfgMgr = hub.getConfigManager();
		
		
        /* Get all the mapped sequences in DB.  Compare those mapped sequences  
         * with the current sequence list from the harmony hub.  Delete any mapped
         * sequences in DB that are not on the harmony hub anymore
         */
		ArrayList<String> dbSeq = CustomizationDao.getAllSequencesMapped(hubUID); 
		// removeAll leaves only the IDs that are stored but no longer on the hub. For example,
		// stored {a,b,c} against hub {b,c} deletes a.
		dbSeq.removeAll(cfgMgr.getSequenceIds());			
		CustomizationDao.deleteMappedSequences(dbSeq);
		
		/* Prepare all the activities for customization:
		 * for each activity from the hub, if the activity is not in DB, insert it to DB.
		 */
		Collection<IHarmonyActivity> actLst = cfgMgr.getActivities();		
		for( IHarmonyActivity hAct:actLst ) {			
			// Activities are keyed by hubPK and activity ID. New ones are inserted with the hub's
			// default order and no image hash, while existing rows are refreshed with the current
			// activity object.
			HarmonyActivityModel hAM = DBManager.getActivity(hubPK, hAct.getId());   
			if(hAM == null)  {
				hAM = new HarmonyActivityModel(hubUID, hAct);
				hAM.activityID = hAct.getId();	//save with respect to hub
				hAM.hubPK = hubPK;
				hAM.order = hAct.getDefaultOrder();
				hAM.imageHash = null;
				
				DBManager.insert(hAM);
			}
			else {
				hAM.setHubUID(hubUID);
				hAM.setActivity(hAct);
			}
			
			// The row is attached before customization is prepared for this activity.
			hAct.setCustomObject(hAM);
			CustomizationDao.prepareForCustomization(hAct);
		}
		
		/* 
		 * Delete the activities in DB that are not on the hub anymore,
		 * then prepare all the devices for customization.
		 */
		if(actLst.size() == 0)
			CustomizationDao.deleteAllActivities(hubUID, hubPK);
		else {
			// An empty activity list deletes every stored activity. Otherwise rows missing from
			// the hub are removed under both the hub UID key and the hubPK key.
			CustomizationDao.deleteUnavailabelActivities(hubUID,cfgMgr.getActivityIds());
			CustomizationDao.deleteUnavailabelActivities(hubPK, cfgMgr.getActivityIds());
		}
			
		Collection<IDevice> devLst = cfgMgr.getDevices();
		if(devLst.size() == 0) {
			CustomizationDao.deleteAllDevices(hubUID);
		}
		else {
			CustomizationDao.prepareForCustomization(hubUID, new ArrayList<String>(cfgMgr.getHEDeviceIds()));
		}
		
		
		/*
		 * Storing device data into DeviceModel
		 * 1) For each device, search by HubUID and DeviceID for it's equivalent in DB
		 * 2) If it is not in the DB, create a new model appended at the end of the order
		 * 3) Set the model to the custom object
		 */
		int highestOrder = 0;
		// New devices are numbered after those already stored. For example, with 4 stored and 2
		// new, the new devices get orders 4 and 5. Their models are attached to the device but not
		// inserted here, unlike scenes.
		if (DBManager.getAllSortedDevices(hub.getHubInfo().getUID()) != null) {
			highestOrder = DBManager.getAllSortedDevices(hub.getHubInfo().getUID()).size();
		}

		for( IDevice device:devLst ) {
			DeviceModel dM = DBManager.getDevice(hubUID, device.getId());
	    	if(dM == null) { 
	    		dM = new DeviceModel();
				dM.deviceID = device.getId();
				dM.hubUID = hubUID;
				dM.order = highestOrder;
				highestOrder ++;
	    	}
	    	device.setCustomObject(dM);		
		}
		
		// Device command lists are cleared here and also on disconnect.
		AppUtils.resetAllDeviceCommandsList();
		
		/*
		 * Scenes Customization
		 * Insert scenes into the database with hub id and scene id. If there are scenes
		 * that already exists in the database, we will retrieve it from database and just
		 * add it to the custom object.
		 * 
		 */
		Collection<IScenes> sceneLst =  cfgMgr.getScenes();	
		// Scene ordering restarts from the count of stored scenes, independent of the device count
		// above.
		highestOrder = 0;
		
		if (DBManager.getAllSortedScenes(hub.getHubInfo().getUID()) != null) {
			highestOrder = DBManager.getAllSortedScenes(hub.getHubInfo().getUID()).size();
		}
		
		for(IScenes mScene:sceneLst) {
			SceneModel sModel = DBManager.getScene(hubUID, mScene.getId());
			if( sModel == null ) {
				sModel = new SceneModel();
				sModel.sceneID = mScene.getId();
				sModel.hubUID = hubUID;
				sModel.order = highestOrder;
				// Each new scene row is inserted right away, before the order counter advances.
				DBManager.insert(sModel);
				highestOrder ++;
			}
			mScene.setCustomObject(sModel);
		}
	}
	

	/**
	 *  Attaches the cached hub model to the hub and connects to it.
	 */
	public static void connect(IHub hub, IRequestCallback connObserver, int transportType, boolean hasConnection) {			
		/*
		 * Setting the cached model to the hub for config meta data caching
		 */
		HubModel hubModel = getHubModel(hub);		
		// The model is attached before hub.connect, so that callbacks fired during connection can
		// find it. A hub with no UID gets no model.
		if( hubModel != null ){			
    		hub.setCustomObject(hubModel);
		}
				
		/*
		 * Connect and content sync 
		 */
		hub.connect(connObserver, transportType, hasConnection);		

		return;
	}
	
	/**
	 * Returns the stored model, or for a first-time hub a new unsaved one. The new model has -1
	 * config and content versions, epoch timestamps and a config file named after the UUID.
	 * Integer.parseInt throws if the hub type ID is not numeric.
	 */
	private static HubModel getHubModel(IHub hub) {
		HubModel hubModel = null;
		String hubUID = hub.getHubUID();

		if( hubUID != null ) {
	     		hubModel = DBManager.getHub(hub.getHubUID());
	     	
	     		//Hub is being used for the first time. Create a new model for it.
	     		if( hubModel == null ) {
					HubInfo hubInfo = hub.getHubInfo();	 	    			
					
					hubModel = new HubModel();
					hubModel.uUID = hubInfo.getUID();
					hubModel.lastConnected = new Date(0);
					hubModel.lastSynced = new Date(0);
					hubModel.configVersion = -1;
					hubModel.contentVersion = -1;
					hubModel.type = Integer.parseInt(hubInfo.getHubType().getID());
					hubModel.accountName = hubInfo.getEmail();					
					hubModel.configFile = hubModel.uUID + ".conf";
					hubModel.configHash = "0x0000000";
					
				} 
	    	}

		return hubModel;
	}
	
	/**
	 * Returns null when the hub's custom object is not a HubModel; the ClassCastException is
	 * logged, not rethrown.
	 */
	private static HubModel getHubModelFromHub(IHub hub) {
		HubModel hm = null;
		try {
			hm = (HubModel) hub.getCustomObject();		
		} catch( ClassCastException e ) {
			Logger.error("ConnectionManager", "getHubModelFromHub", "" + e.getMessage(), e);
		}
    	return hm;
	}
	
	/**
	 * A hubPK of -1 marks a model that has no database row yet, so it is inserted; any other value
	 * is updated. A null model is ignored.
	 */
	private static void updateDB(HubModel hubModel) {
		if( hubModel != null ) {
			if( hubModel.hubPK == -1 ) {			
				DBManager.insert(hubModel);
			} else {
				DBManager.update(hubModel);
			}
		}
	}


	@Override
	public HashMap<String, Object> setToSpecialStream(IHub targetHub, String macOverwrite, boolean toSpecialStream) {
		HashMap<String, Object> map = null;
		
		
		// The discovery item is a URL template with {productId} and {unitId} placeholders. For
		// example, ".../{productId}/{unitId}" with product "X" and unit "M" becomes ".../X/M",
		// plus "?set=preview" when moving to the special stream. String.replace throws on a null
		// macOverwrite.
		String urlStreamsStr = session.getDiscoveryItem(targetHub.getHubInfo().getDiscoveryServerUri() , "SoftwareUpdateService/streams");
		if(urlStreamsStr != null) {
			if (toSpecialStream == true) {
				urlStreamsStr = (urlStreamsStr.replace("{productId}", targetHub.getHubType().getID())).replace("{unitId}", macOverwrite) + "?set=preview";
			} else {
				urlStreamsStr = (urlStreamsStr.replace("{productId}", targetHub.getHubType().getID())).replace("{unitId}", macOverwrite);
			}
			map = BackendServiceManager.addHubToChannel(urlStreamsStr);
		}
		
			
		return map;
		
	}
		
	@Override
	public HashMap<String, Object> getStreamFirmware(IHub targetHub, String macOverwrite) {
		HashMap<String, Object> map = null; 
		// The channel comes from the discovery host and is appended as an extra query parameter
		// only when one is found.
		String channel = getChannel(targetHub.getHubInfo().getDiscoveryServerUri());;
		String urlLatestStreams = session.getDiscoveryItem(targetHub.getHubInfo().getDiscoveryServerUri(), "SoftwareUpdateService/Latest");
		if (urlLatestStreams != null) {
			if (channel != null) {
				urlLatestStreams = (urlLatestStreams.replace("{productId}", targetHub.getHubType().getID())).replace("{unitId}", macOverwrite) +
						"?streams=preview&sysBuild=" + targetHub.getHubInfo().getFWVersion() + "&channel=" + channel;
			} else {
				urlLatestStreams = (urlLatestStreams.replace("{productId}", targetHub.getHubType().getID())).replace("{unitId}", macOverwrite) +
						"?streams=preview&sysBuild=" + targetHub.getHubInfo().getFWVersion();
			}
			map = BackendServiceManager.getLatestFirmware(urlLatestStreams);
		}
		return map;						
	}
	
	@Override
	public String getLocalCapabilities(IHub hub) {
		String retVal = null;
		// read in the json contents
		FileInputStream fis = null;
		BufferedReader br = null;
		try {
			// Reads the app-private file capabilities_<hubUID>.json, the same name
			// storeCapabilities writes. Any failure, including a missing file, yields null.
			fis = SDKManager.getContext().openFileInput("capabilities_" + hub.getHubUID() + ".json");

			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(fis));

			String line;

			// readLine strips line breaks, so the returned text is the file's lines joined with
			// nothing between them.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			retVal = sb.toString();
		} catch (java.io.FileNotFoundException e) {
			retVal = null;
		} catch (java.io.IOException i) {
			retVal = null;
		} catch (Throwable t) {
			retVal = null;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (br != null)
					br.close();
			} catch (java.io.IOException io) {
			}
		}
		return retVal;
	}

	@Override
	public void storeCapabilities(String capabilities, IHub hub) {
		// getBytes uses the platform default charset. Open and write failures are swallowed,
		// leaving any earlier file as it was or partly written.
		byte[] mData = capabilities.getBytes();
		FileOutputStream fos = null;
		try {
			fos = SDKManager.getContext().openFileOutput("capabilities_" + hub.getHubUID() + ".json",	Context.MODE_PRIVATE);
			fos.write(mData);
			fos.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {

			}
		}
	}
	
	private static final String PRODUCT_ID = "{productId}";
	private static final String UNIT_ID = "{unitId}";

	
	private static final long DISCOVERY_TIMEOUT = 3000;
	private static final long CHECK_INTERVAL = 100;
	/**
	 * The observer writes these fields from its own callbacks; volatile makes the flag's new value
	 * visible to other threads.
	 */
	private volatile boolean isDiscoveryDone = false;
	private HubInfo hubInfo = null;
	
	/**
	 * Either outcome, error or a found hub, marks discovery as done; only a found hub replaces
	 * hubInfo.
	 */
	final IDiscoveryObserver hubDiscCallback = new IDiscoveryObserver() {

		@Override
		public void onDiscoveryError(String errorCode, String message, boolean isDiscoveryRunning) {
			isDiscoveryDone = true;
		}

		@Override
		public void onItemFound(HubInfo hubInfo) {
			ConnectionManager.this.hubInfo = hubInfo;
			isDiscoveryDone = true;
		}		
		
	};
	
	/**
	 * Takes the host's first dot-separated label and, only if it contains "-", removes "svcs-"
	 * from it. For example, "svcs-beta" yields "beta", a plain "svcs" yields null, and "api-x"
	 * stays "api-x". An unparsable URI or a URI without a host also gives null.
	 */
	private String getChannel(String discoveryServerUri) {
		String channel = null;
		URI uri = null;
		
		try {
			uri = new URI(discoveryServerUri);
		} catch (URISyntaxException e) {
			return channel;
		}
		
		String uriString = null; 
		if (uri != null) {
			uriString = uri.getHost();
		}
		
		if (uriString != null) {
			String[] msg = uriString.split("[.]");
			if (msg[0] != null) {
				if (msg[0].contains("-")) {
					channel = msg[0].replace("svcs-", "");
				}
			}
		}
		return channel;
	}
	
	@Override
	public void saveHubInfo(HubInfo hubInfo) {
		// For a known UUID, an existing remote ID selects the row to update by remote ID;
		// otherwise the row is updated by UUID. Unknown UUIDs are inserted. TextUtils.isEmpty
		// treats null as empty.
		if (DBManager.doesUuidExist(hubInfo.getUID())) {
			if (!TextUtils.isEmpty(hubInfo.getRemoteId())) {
				DBManager.updateHubInfo(hubInfo.getRemoteId(), hubInfo);
			} else {
				DBManager.update3xHubInfo(hubInfo.getUID(), hubInfo);
			}
		} else {
			DBManager.insertHubInfo(hubInfo);
		}
	}

}
