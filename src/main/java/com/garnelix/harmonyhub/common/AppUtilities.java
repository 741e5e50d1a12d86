/*
 * Implements the SDK's IAppStrategy callbacks by keeping one HubModel record per hub in the local
 * database and mirroring each parsed hub configuration into activity, scene and device models. The
 * callbacks that use the HubModel read it from the hub's custom object, change a field and save it
 * through updateDB. When no HubModel is attached, they do nothing, log, or return -1 or null.
 * Config text and capabilities are kept in files named after the hub UID. Firmware and stream
 * requests fill discovery URI templates and pass them to BackendServiceManager.
 */
package com.garnelix.harmonyhub.common;

import app.authorization.EnumNames;

import android.content.Context;
import android.text.TextUtils;

import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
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
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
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

import json.JsonException;
import json.JsonObject;

public class AppUtilities implements IAppStrategy {

	/**
	 * Placeholders in discovery URI templates: UNIT_ID is replaced by the software type and
	 * PRODUCT_ID by the hub type ID.
	 */
	private static final String UNIT_ID = "{unitId}";
	private static final String PRODUCT_ID = "{productId}";
	/**
	 * Supplies the application context for config files, discovery lookups and posting work to the
	 * UI thread.
	 */
	private Session session;

	public AppUtilities(Session session) {
		this.session = session;
	}

	/**
	 * Returns the first dot-separated label of the URI host with every "svcs-" removed, but only
	 * when that label contains a hyphen. For example, a first label "svcs-beta" gives "beta",
	 * while "svcs" gives null. It also returns null for an unparsable URI or one without a host.
	 */
	private String getChannel(String discoveryServerUri) {
		String channel = null;
		URI domainURI;
		try {
			domainURI = new URI(discoveryServerUri);
		} catch (URISyntaxException e) {
			return channel;
		}
		String domainName = domainURI.getHost();
		if(domainName != null ){
			String[] domainBuckets = domainName.split("[.]");
			// A host with no dots splits into one element, the whole host.
			String buckets = domainBuckets[0];			
			if(buckets!= null && buckets.contains("-")){
				channel = domainBuckets[0].replace("svcs-","");
			}
		}			
		return channel;
	}

	private static final String INFO_TAG = "ConnectionManager";

	/**
	 * Returns null when the hub has no UID. Otherwise it returns the stored record, or a new
	 * unsaved one whose epoch dates and -1 versions mark it as never connected, synced or loaded.
	 * That -1 matches what the cached-version getters return when no model exists.
	 */
	public static HubModel getHubModel(IHub hub) {
		if(null == hub.getHubUID()) {
			return null;
		}
		HubModel hubModel = DBManager.getHub(hub.getHubUID());
		if (null == hubModel) {
			HubInfo hubInfo = hub.getHubInfo();
			hubModel = new HubModel();
			hubModel.uUID = hubInfo.getUID();
			hubModel.lastConnected = new Date(0);
			hubModel.lastSynced = new Date(0);
			hubModel.configVersion = -1;
			hubModel.contentVersion = -1;
			hubModel.stateVersion = -1;
			hubModel.type = Integer.parseInt(hubInfo.getHubType().getID());
			hubModel.accountName = hubInfo.getEmail();
			hubModel.configFile = EnumNames.appendAndBuild(new StringBuilder(), hubModel.uUID,".conf");
			hubModel.configHash = "0x0000000";
		}
		return hubModel;
	}

	/**
	 * Reads the HubModel attached to the hub. A null custom object gives null, and an object of
	 * another type is logged and also gives null.
	 */
	private static HubModel getHubModelFromHub(IHub hub) {
		HubModel hubModel = null;
		try {
			hubModel = (HubModel) hub.getCustomObject();
		} catch(ClassCastException e) {
			Logger.error(INFO_TAG,"getHubModelFromHub",""+e.getMessage(),e);
		}		
		return hubModel;
	}

	/**
	 * Inserts when hubPK is -1 and updates otherwise, so the key decides whether a row already
	 * exists. A null model is ignored.
	 */
	private static void updateDB(HubModel hubModel) {
		if(null != hubModel) {
			if(hubModel.hubPK == -1) {
				DBManager.insert(hubModel);
			} else {
				DBManager.update(hubModel);
			}
		}
	}

	/**
	 * The cached getters return -1 when no model is attached, which callers can read as "nothing
	 * cached".
	 */
	@Override
	public int getCachedConfigVersion(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			return hubModel.configVersion;
		}
		return -1;
	}

	@Override
	public int getCachedContentVersion(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			return hubModel.contentVersion;
		}
		return -1;
	}

	@Override
	public int getCachedStateVersion(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			return hubModel.stateVersion;
		}
		return -1;
	}

	/**
	 * The setters persist each change immediately. Without a model, they only log and store
	 * nothing.
	 */
	@Override
	public void setContentVersion(IHub hub, int contentVersion) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			hubModel.contentVersion = contentVersion;
			updateDB(hubModel);
		} else {
			Logger.debug(INFO_TAG,"setContentVersion","Storing Content version failed!!!",null);
		}
	}

	@Override
	public void setStateVersion(IHub hub, int stateVersion) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			hubModel.stateVersion = stateVersion;
			updateDB(hubModel);
		} else {
			Logger.debug(INFO_TAG,"setStateVersion","Storing State version failed!!!",null);
		}
	}


	/**
	 * Saves the hub record, then reconciles stored sequences, activities, devices and scenes with
	 * the newly parsed config. It attaches a model to each activity, device and scene as its
	 * custom object.
	 */
	@Override
	public void onConfigParsed(IHub hub) {
		Logger.debug(INFO_TAG,"onConfigParsed","in",null);
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			updateDB(hubModel);
		} else {
			return;
		}
		// hubPK is read after updateDB, so activity lookups and inserts use the key the model
		// holds after the save.
		long hubPK = hubModel.hubPK;
		String hubUID = hub.getHubUID();

		IConfigManager configManager = hub.getConfigManager();
		ArrayList<String> mappedSequenceIds = CustomizationDao.getAllSequencesMapped(hubUID);
		// Leaves only the mapped sequence IDs that no longer exist. For example, mapped {a,b,c}
		// and config {a,c} leaves {b}, which is then deleted.
		mappedSequenceIds.removeAll(configManager.getSequenceIds());
		CustomizationDao.deleteMappedSequences(mappedSequenceIds);

		// HarmonyActivity
		Collection<IHarmonyActivity> activites = configManager.getActivities();
		for(IHarmonyActivity harmonyActivity : activites) {
			HarmonyActivityModel model = DBManager.getActivity(hubPK, harmonyActivity.getId());
			// A new activity is inserted with its default order and no image hash. An existing one
			// keeps its stored order and only gets the current hub UID and activity.
			if(null == model) {
				model = new HarmonyActivityModel(hubUID, harmonyActivity);
				model.activityID = harmonyActivity.getId();
				model.hubPK = hubPK;
				model.order = harmonyActivity.getDefaultOrder();
				model.imageHash = null;
				DBManager.insert(model);
			} else {
				model.setHubUID(hubUID);
				model.setActivity(harmonyActivity);
			}
			// The model must be attached before prepareForCustomization, which receives the
			// activity.
			harmonyActivity.setCustomObject(model);
			CustomizationDao.prepareForCustomization(harmonyActivity);
		}
		// An empty activity list removes every stored activity. Otherwise only activities missing
		// from the config are removed, once by hub UID and once by hub key.
		if(activites.size() == 0) {
			CustomizationDao.deleteAllActivities(hubUID, hubPK);
		} else {
			CustomizationDao.deleteUnavailabelActivities(hubUID, configManager.getActivityIds());
			CustomizationDao.deleteUnavailabelActivities(hubPK,configManager.getActivityIds());
		}



		// Devices
		Collection<IDevice> devices = configManager.getDevices();

		// An empty device list removes every stored device for the hub. Otherwise customization is
		// prepared for the config's HE device IDs.
		if(devices.size() == 0) {
			CustomizationDao.deleteAllDevices(hubUID);
		} else {
			CustomizationDao.prepareForCustomization(hubUID, new ArrayList<String>(configManager.getHEDeviceIds()));
		}

		// New items are numbered after those already stored. For example, with 3 sorted devices
		// stored, two new devices get orders 3 and 4.
		int counter = 0;
		ArrayList<String> allDevices = DBManager.getAllSortedDevices(hub.getHubInfo().getUID());
		if(allDevices != null) {
			counter = DBManager.getAllSortedDevices(hub.getHubInfo().getUID()).size();
		}

		for(IDevice device : devices) {

			DeviceModel model = DBManager.getDevice(hubUID, device.getId());
			if(null == model) {
				model = new DeviceModel();
				model.deviceID = device.getId();
				model.hubUID = hubUID;
				model.order = counter;
				counter ++;
			}
			device.setCustomObject(model);
		}
		// Cached device command lists are cleared so they are rebuilt from the new devices.
		AppUtils.resetAllDeviceCommandsList();

		// scenes
		Collection<IScenes> scenes = configManager.getScenes();
		// Scenes are numbered the same way, starting from the count of stored sorted scenes, and
		// new scene models are inserted at once.
		counter = 0;
		if(DBManager.getAllSortedScenes(hub.getHubInfo().getUID())!=null){
			counter = DBManager.getAllSortedScenes(hub.getHubInfo().getUID()).size();
		}
		for(IScenes scene:scenes){
			SceneModel model = DBManager.getScene(hubUID,scene.getId());
			if(null==model){
				model = new SceneModel();
				model.sceneID = scene.getId();
				model.hubUID = hubUID;
				model.order = counter;
				DBManager.insert(model);
				counter ++;
			}
			scene.setCustomObject(model);

		}
	}

	@Override
	public void onBackendSync(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			hubModel.lastSynced = new Date();
			updateDB(hubModel);
		}
	}

	/**
	 * Sets the version and file name, then writes the compressed config. A write failure is only
	 * logged, so the new version and file name are still saved by updateDB.
	 */
	public void storeConfig(IHub hub, String config, int configVersion) {
		Logger.debug(INFO_TAG,"storeConfig","in",null);
		HubModel hubModel = getHubModelFromHub(hub);
		if(null == hubModel) {
			Logger.debug(INFO_TAG,"storeConfig","Storing Config failed!!!",null);
			return;
		}
		hubModel.configVersion = configVersion;
		String fileName = EnumNames.appendAndBuild(new StringBuilder(), hubModel.uUID,".conf");
		hubModel.configFile = fileName;
		try {
			Utils.compressStringToFile(config, fileName,session.getApplicationContext());
		} catch(Exception e) {
			Logger.error(INFO_TAG,"storeConfig","Error compressing config to file"+e.getLocalizedMessage(),e);

		}
		updateDB(hubModel);
	}

	/**
	 * Reads the file named in the hub record and parses it as JSON. It returns null when there is
	 * no model, no file name, no data, or the JSON does not parse. The configVersion argument is
	 * not read.
	 */
	public JsonObject retrieveConfig(IHub hub,int configVersion) {
		JsonObject config = null;
		Logger.debug(INFO_TAG,"retrieveConfig","in",null);
		HubModel hubModel = getHubModelFromHub(hub);
		if(null == hubModel) {
			Logger.debug(INFO_TAG,"storeConfig","Retrieving Config failed!!!",null);
			return null;
		}

		String fileName = hubModel.configFile;
		if(fileName != null) {
			try {
				String data = Utils.readData(fileName);
				if(data != null) {
					config = new JsonObject(data);
				}
			} catch(JsonException e) {

				Logger.error("BaseHub","getConfigFileFromClient",e.getLocalizedMessage(),e);
			}
		}
		return config;
	}

	@Override
	public void onConnectionSuccess(IHub hub) {
		HubModel hubModel = getHubModelFromHub(hub);
		if(null != hubModel) {
			hubModel.lastConnected = new Date();
			updateDB(hubModel);
		}
	}

	@Override
	public synchronized void onConnectionLost(IHub hub,String reason) {
		Logger.debug(INFO_TAG,"onConnectionLost","in",null);
		if(hub.isConnected()) {
			Logger.debug(INFO_TAG,"onConnectionLost","already connected!!!",null);
			return;
		}
	}


	/**
	 * Builds the upgrade flags for the hub. It returns null when the hub, its HubInfo or its
	 * discovery URI is missing, or when filling the JSON fails.
	 */
	@Override
	public JsonObject canUpdateFirmware(IHub hub, String latestVersion) {
		JsonObject backwardCompatibility = null;
		if(hub == null){
			return backwardCompatibility;
		}
		HubInfo hInfo = hub.getHubInfo();
		if(hInfo != null && hInfo.getDiscoveryServerUri() != null){
			backwardCompatibility = new JsonObject();

			int deviceOsApiVer = SDKManager.deviceOSVersion;
			String appVersion = SDKManager.deviceAppVersion;
			String hubType = hub.getHubInfo().getHubType().getID();
			boolean appUpgradeRequired = false;
			boolean deviceOsCompatible = true;
			String storeLink = null;
			int cIntervalForNotification = AppCompatibility.getInstance().getCaiPNotification();

			if(AppCompatibility.getInstance().getVersionCheckMap() != null){
				String minAppVersion = AppCompatibility.getInstance().getMinAppVersion(deviceOsApiVer);
				storeLink	 	  = AppCompatibility.getInstance().getNewAppDetails().getStorelink();
				// True only when a minimum app version exists for this OS level and
				// compareVersions(minimum, current app version) returns -1.
				appUpgradeRequired    = ((minAppVersion != null && Utils.compareVersions(minAppVersion, appVersion) == -1));
			}

			// The firmware flag is true when compareVersions(latest, installed firmware) returns
			// -1.
			boolean requiresFirmwareUpdating = Utils.compareVersions(latestVersion, hub.getHubInfo().getFWVersion()) == -1;
			// A peripheral coprocessor upgrade is reported only when a firmware update is needed
			// and the paired devices report that they can update.
			boolean requiresPeripheralCoprocessorFirmwareCheck = (requiresFirmwareUpdating && (hub.getHubInfo().getPairedDevices() != null)
					&& (IHub.PairedDevice.canPairedDeviceUpdateFW(hub.getHubInfo().getPairedDevices())));
			String slaModifiedDayString = AppCompatibility.getInstance().getSLAModifiedDate();
			// Side effect: the hub info gets the Bluetooth instruction URL from the compatibility
			// settings.
			hInfo.setBTInstructionURL(AppCompatibility.getInstance().getBtInstructionURL());

			try {
				backwardCompatibility.put("fwUpgrade", requiresFirmwareUpdating);
				backwardCompatibility.put("pcUpgrade", requiresPeripheralCoprocessorFirmwareCheck);
				backwardCompatibility.put("appUpgrade", appUpgradeRequired);			
				backwardCompatibility.put("appURL", storeLink);
				backwardCompatibility.put("newVerDevOSCompatible", deviceOsCompatible);
				backwardCompatibility.put("newAppRequired", false);
				backwardCompatibility.put("SLAModifiedDate", slaModifiedDayString);
				backwardCompatibility.put(cIntervalForNotification, "CAIPNotifyIntervalInDays");
			} catch (JsonException e) {
				// Any put failure discards the partly built object, so callers get null, never
				// partial flags.
				backwardCompatibility = null;
				e.printStackTrace();
				Logger.error("AppUtilities", "canUpdateFirmware", "backwardCompatibility parse error", e);
			}
		}
		return backwardCompatibility;
	}

	/**
	 * A known UID is updated by remote ID when one is present, otherwise by UID through
	 * update3xHubInfo. An unknown UID is inserted.
	 */
	@Override
	public void saveHubInfo(HubInfo hubInfo) {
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

	@Override
	public void getCompatabilityJson(IHub hub) {
		try{
			AppCompatibility.getInstance().refreshConfig();
		}catch(Exception e){
			Logger.error("ConnectionManager","canUpdateFirmware",e.getMessage(),e);
		}
	}

	/**
	 * Writes the capabilities in the platform default charset to the private file
	 * "capabilities_<hubUID>.json", replacing earlier content. I/O errors are ignored.
	 */
	@Override
	public void storeCapabilities(String capabilities, IHub hub) {
		byte[] capab = capabilities.getBytes();
		FileOutputStream fileOutput = null;
		try {
			fileOutput = SDKManager.getContext().openFileOutput("capabilities_"+hub.getHubUID()+".json", Context.MODE_PRIVATE);
			fileOutput.write(capab);
			fileOutput.flush();
		} catch (FileNotFoundException e) {
		}catch (IOException e) {
		} finally {
			if (null != fileOutput) {
				try {
					fileOutput.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the stored capabilities for the hub, or null when the file is missing or any error
	 * occurs.
	 */
	@Override
	public String getLocalCapabilities(IHub hub) {
		FileInputStream fileInputStream = null;
		BufferedReader buffReader = null;
		try {			
			fileInputStream = SDKManager.getContext().openFileInput("capabilities_"+hub.getHubUID()+".json");
			StringBuilder capabilityString = new StringBuilder();
			buffReader = new BufferedReader(new InputStreamReader(fileInputStream));
			String keyValuePair = null;
			// Lines are joined without separators, so line breaks in the stored text are dropped.
			while((keyValuePair = buffReader.readLine()) != null){
				capabilityString.append(keyValuePair);
			}
			return capabilityString.toString();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Throwable e) {
			return null;
		}finally{
			try {
				if(fileInputStream != null) {
					fileInputStream.close();
				}
				if(buffReader != null) {
					buffReader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * reloadSetup is posted to the UI thread through the session, so this callback can be called
	 * from any thread.
	 */
	@Override
	public void onReconnectionSuccessful(IHub hub) {
		Logger.debug(INFO_TAG,"onReconnectionSuccessful","in",null);
		session.runInUIThread(new Runnable(){
			public void run(){
				session.reloadSetup();
			}
		});

	}

	@Override
	public void onDisconnect(IHub hub) {
		AppUtils.resetAllDeviceCommandsList();
	}

	/**
	 * Fills the discovery template and asks the backend for the latest firmware. For example,
	 * template ".../{productId}/{unitId}/latest" with hub type "7", swType "fw", firmware "1.2"
	 * and channel "beta" becomes ".../7/fw/latest?streams=preview&sysBuild=1.2&channel=beta". It
	 * returns null when discovery has no template.
	 */
	@Override
	public HashMap<String, Object> getStreamFirmware(IHub hub, String swType) {
		String discoveryServerUri = hub.getHubInfo().getDiscoveryServerUri();
		
		// channel name taken from the discovery server host, null if it has none
		String channelName = getChannel(discoveryServerUri);
		
		String latestFirmwareUriFormat = session.getDiscoveryItem(hub.getHubInfo().getDiscoveryServerUri(), "SoftwareUpdateService/Latest");
		if(latestFirmwareUriFormat != null){
			String processedLatestFrimwareUri;
			// The channel parameter is added only when getChannel found one in the discovery host.
			if(channelName != null) {
				processedLatestFrimwareUri = latestFirmwareUriFormat.replace(PRODUCT_ID,hub.getHubType().getID())
						.replace(UNIT_ID, swType) 
						+ "?streams=preview&sysBuild=" 
						+ hub.getHubInfo().getFWVersion() 
						+ "&channel=" + channelName;
			} else {
				processedLatestFrimwareUri = latestFirmwareUriFormat.replace(PRODUCT_ID,hub.getHubType().getID())
						.replace(UNIT_ID, swType) 
						+ "?streams=preview&sysBuild=" 
						+ hub.getHubInfo().getFWVersion();
			}
			return BackendServiceManager.getLatestFirmware(processedLatestFrimwareUri);
		}
		return null;
	}

	/**
	 * Fills the streams template. "?set=preview" is appended only when preview is true, otherwise
	 * the bare URI is sent. It returns null when discovery has no template.
	 */
	@Override
	public HashMap<String, Object> setToSpecialStream(IHub hub, String swType, boolean preview) {
		HashMap<String, Object> streamResponse = null;
		String uriFormat = session.getDiscoveryItem(hub.getHubInfo().getDiscoveryServerUri(), "SoftwareUpdateService/streams");		
		if(uriFormat != null){
			String uri;
			if(preview){
				uri = uriFormat.replace(PRODUCT_ID,hub.getHubType().getID()).replace(UNIT_ID, swType)+"?set=preview";
			}else{
				uri = uriFormat.replace(PRODUCT_ID,hub.getHubType().getID()).replace(UNIT_ID, swType);
			}
			streamResponse = BackendServiceManager.addHubToChannel(uri);
		}
		
		return streamResponse;
	}
}
