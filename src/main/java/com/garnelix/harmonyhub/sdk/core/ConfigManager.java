/*
 * Parses the hub's user configuration and home-automation configuration into lookup maps for
 * activities, sequences, devices, groups, gateways and scenes, then serves them through the
 * IConfigManager getters and handles device state updates. parseConfig clears every map and then
 * fills them in a fixed order: sequences, then activities (which also assign multi-zone orders),
 * then devices, then the haConfig part, which needs the devices and activities already loaded.
 * State updates arrive either as a full snapshot (parseAutomationState) or as deltas queued by
 * parseDeviceStateChange and drained by processDeviceStateChange. Both paths widen the changed ids
 * to the groups that contain them and notify the registered observers. Outgoing state requests are
 * kept in requestLst by request id until onDeviceStateResponse resolves them.
 */
package com.garnelix.harmonyhub.sdk.core;

import android.util.Log;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDevice.DeviceType;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IFactory;
import com.garnelix.harmonyhub.sdk.IGateway;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.ISequence;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.config.Scenes;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.model.RunningZoneList;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.ImageDownloadhelper.ImageDownloadManager;

/**
 * Parses the hub configuration and keeps the activities, sequences,
 * devices, groups, gateways and scenes of the hub.
 *
 */
public class ConfigManager implements IConfigManager {



	// Constants
	public static final String TRANSPORT_IP_IR_DEVICE = "65";

	// Hub Instance
	IHub hub = null;

	// Object Lists

	final LinkedHashMap<String, IDevice> devLst = new LinkedHashMap<String, IDevice>();
	/**
	 * Activities keyed by activity id; the programs step of parseHaConfig looks activities up
	 * here, so it must be filled first.
	 */
	HashMap<String, IHarmonyActivity> actLst = new HashMap<String, IHarmonyActivity>();
	HashMap<String, ISequence> seqLst = new HashMap<String, ISequence>();
	HashMap<String, IGateway> gWayLst = new HashMap<String, IGateway>();
	// HCDevices->Automation related devices and groups
	HashMap<String, IHCDevice> hcDevLst = new HashMap<String, IHCDevice>();
	/**
	 * IR-style devices from the userConfig "device" array, keyed by device id; these are also
	 * counted in deviceCount.
	 */
	HashMap<String, IHEDevice> heDevLst = new HashMap<String, IHEDevice>();
	/**
	 * Every scene from "scenes2". Each scene is also placed in exactly one of the two maps below,
	 * chosen by its scene device type.
	 */
	HashMap<String, IScenes> allSceneLst = new HashMap<String, IScenes>();
	HashMap<String, IScenes> lightSceneLst = new HashMap<String, IScenes>();
	HashMap<String, IScenes> converingSceneLst = new HashMap<String, IScenes>();
	/**
	 * Zone device id to zone info, built from multi-zone activities; each entry's zone order is
	 * its index in insertion order, starting at 0.
	 */
	HashMap<String, ZoneInfo> zoneInfoMap = new HashMap<String, ZoneInfo>();
	ArrayList<String> activityImgLst = new ArrayList<String>();
    /**
     * Manufacturer name to the ids of that manufacturer's devices that support speaker grouping;
     * rebuilt on each parseConfig.
     */
    final Map<String, List<String>> speakerDeviceMap = new HashMap<String, List<String>>();
	JsonObject sla = null;
	private boolean isDataConsentSet = false;



	/**
	 * Groups built from the haConfig "groups" entry; the same objects are also stored in devLst
	 * and hcDevLst.
	 */
	ArrayList<IHCDevice> grpLst = new ArrayList<IHCDevice>();

	/**
	 * FIFO queue of delta state objects waiting for processDeviceStateChange, which removes them
	 * from the front.
	 */
	ArrayList<JsonObject> stateChangeQueue = new ArrayList<JsonObject>(10);
	ArrayList<IDeviceStateChangeObserver> observerLst = null;

	/**
	 * Non-null while a state-processing pass is running; parseDeviceStateChange only queues when
	 * it is set.
	 */
	volatile Thread tProcState = null;

	// Flags
	boolean isStateInialized = false;
	/**
	 * Set from the haConfig device count, so it is false when the "devices" object is present but
	 * empty.
	 */
	boolean hasHCDevices = false;
	/**
	 * Set once any parsed group reports itself as critical; it is only ever set to true while
	 * parsing.
	 */
	boolean hasCriticalDevices = false;

	/**
	 * Per-type counts of devices and of groups, filled through incrementTypeCount; a type that
	 * never appears has no key and counts as 0.
	 */
	HashMap<DeviceType, Integer> deviceCount = new HashMap<DeviceType, Integer>();
	HashMap<DeviceType, Integer> groupCount = new HashMap<DeviceType, Integer>();

	HashMap<Long, ArrayList<String>> stateReqQueue = new HashMap<Long, ArrayList<String>>();
	/**
	 * Request id to the device ids sent in that state request; guarded by its own lock, not by the
	 * instance lock.
	 */
	HashMap<Long, ArrayList<String>> requestLst = new HashMap<Long, ArrayList<String>>();

	/**
	 * Last issued state request id; the first id handed out is 1.
	 */
	Long stateChangeReqId = 0l;

	/**
	 * Constructor
	 *
	 * @param hub
	 */
	public ConfigManager(IHub hub) {
		this.hub = hub;
	}


	/**
	 * Appends to deviceLst the id of every group that holds at least one listed device, so
	 * observers also refresh group state. For example, devices [a] with group g holding {a, b}
	 * turns the list into [a, g].
	 */
	private void addAffectedGroupForStateChange(ArrayList<String> deviceLst) {

		// Check each group
		// For each g in group list
		// if device contains one of group-device then
		// add g to device lst

		// for each group do
		Iterator<IHCDevice> itr = grpLst.iterator();

		// The loop variable grpLst below shadows the field of the same name and holds the group's
		// device ids.
		while (itr.hasNext()) {
			IEntity grp = itr.next();
			// Get Device List
			Set<String> grpLst = ((IGroup) grp).getDeviceIdList();
			// For each id in device list

			for (String devId : deviceLst) {
				// If contain device id then add group id
					if (grpLst.contains(devId) == true) {
						if (deviceLst.contains(grp.getId()) == false) { //group already included
							// The break is needed: adding to deviceLst while its for-each iterator
							// is live would throw ConcurrentModificationException on the next
							// step.
							deviceLst.add(grp.getId());
							break;
						}
					}
			}
		}
	}

	/**
	 * Gives each new zone of a multi-zone activity the next order number and returns the next free
	 * number. With zoneOrder 0 and zones A (already mapped) and B, only B is stored with order 0
	 * and 1 is returned.
	 */
	private int addMultiZone(IHarmonyActivity activity, int zoneOrder) {
		List<ZoneInfo> zoneInfoList;
		String zoneId;
		if (activity instanceof HarmonyActivity) {
			HarmonyActivity act = (HarmonyActivity) activity;
			zoneInfoList = act.getZoneInfoList();
			if (act.isMultiZone() && zoneInfoList != null) {
				for (ZoneInfo zoneInfo : zoneInfoList) {
					zoneId = String.valueOf(zoneInfo.getDeviceId());
					if(zoneInfoMap.containsKey(zoneId) == false){
						zoneInfoMap.put(zoneId, zoneInfo);
						zoneInfo.setZoneOrder(zoneOrder);
						zoneOrder = zoneOrder + 1;
					}
				}
			}
		}
		return zoneOrder;
	}

	/**
	 * True only when the device is non-null, its manufacturer matches mfgr ignoring case, and it
	 * has the IP-control capability.
	 */
	private boolean checkIPControlCapable(IDevice device, String mfgr) {
		boolean result = false;
		if (device != null
				&& device.getManufacturerName().equalsIgnoreCase(mfgr)
				&& device.hasCapability("capability_ipcontrol")) {
			result = true;
		}
		return result;
	}


	/*
	 * Process the state change for devices
	 */
	private ArrayList<String> doDeviceStateChange(JsonObject jObj) {

		// Applies one delta object whose keys are device ids. Ids with no known device are
		// ignored, and an id is returned only when setDeltaDeviceState reports a change.
		ArrayList<String> lst = new ArrayList<String>();
		JsonArray jArr = jObj.names();
		int cnt = jArr == null ? 0 : jArr.length();
		String devId;
		for (int i = 0; i < cnt; i++) {

			devId = jArr.optString(i, null);
			if (devId != null) {
				IHCDevice hcDevice = getHCDeviceFromId(devId);
				if (hcDevice != null) {
					JsonObject st = jObj.optJsonObject(devId);
					if (hcDevice.setDeltaDeviceState(st) == true){
                        lst.add(devId);
                    }
				}
			}
		}
		return lst;
	}

	/**
	 * Counts one more item of the given type. An absent type becomes 1; a type at 2 becomes 3.
	 */
	private void incrementTypeCount(HashMap<DeviceType, Integer> map,
			DeviceType type) {

		int cnt = 0;
		if (map.containsKey(type)) {
			cnt = map.get(type);
		}
		cnt += 1;
		map.put(type, cnt);
	}


	/**
	 * Tries up to four spellings of the zone input as a miscellaneous command name and stops at
	 * the first hit. For input "HDMI 1" the tries are "HDMI 1", "InputHDMI 1", "InputHDMI1" and
	 * "Input HDMI 1". Returns false when the device or the input name is null.
	 */
	private boolean isZoneInputFound(String zoneInputName, HEDevice hcDevice, String deviceId){

		boolean isInputFound = false;

		if(hcDevice != null && zoneInputName != null){

			// Try the zone input name as such
			ICommand cmd = hcDevice.getMiscellaneousCommandsByDeviceId(deviceId, zoneInputName);
			isInputFound = cmd != null;
			if(isInputFound){
				return isInputFound;
			}

			// Try 'Input' appended purely the zone input name
			cmd = hcDevice.getMiscellaneousCommandsByDeviceId(deviceId, "Input" + zoneInputName);
			isInputFound = cmd != null;
			if(isInputFound){
				return isInputFound;
			}

			// Try 'Input' appended to the zone input name by removing all spaces
			cmd = hcDevice.getMiscellaneousCommandsByDeviceId(deviceId, "Input" + zoneInputName.replaceAll("\\s+",""));
			isInputFound = cmd != null;
			if(isInputFound){
				return isInputFound;
			}

			// Try 'Input' appended to the zone input name with a space between them
			cmd = hcDevice.getMiscellaneousCommandsByDeviceId(deviceId, "Input" + " " + zoneInputName);
			isInputFound = cmd != null;
			if(isInputFound){
				return isInputFound;
			}


		}

		return isInputFound;

	}


	/*
	 * Parse haconfig content and push the elements into relevant cache
	 */
	private void parseHaConfig(JsonObject config, IFactory factory) {
		// Reads the haConfig "resource" string, which is itself JSON text, and loads, in order,
		// gateways, devices, scenes, groups and programs. Groups depend on the device counts, and
		// programs depend on actLst and hcDevLst.
		String key = "haConfig";
		JsonObject jObj = config.optJsonObject(key);
		String value = jObj.optString("resource");
		// The resource is a string, so it is parsed a second time to get the actual config object.
		JsonObject ha_cfg = new JsonObject(value);
		String gw = "gateways";
		Object obj;

		// Each section is used only when its value is a JSON object; any other type is skipped
		// silently.
		if (ha_cfg.has(gw)) {
			if ((obj = ha_cfg.get(gw)) instanceof JsonObject) {
				JsonObject gwObj = (JsonObject) obj;
				JsonArray gwLst = gwObj.names();
				int gwCnt = gwLst.length();
				for (int gwIdx = 0; gwIdx < gwCnt; gwIdx++) {
					key = gwLst.getString(gwIdx);
					IGateway gway = factory.getGatewayImp(this, key,
							gwObj.getJsonObject(key));
					gWayLst.put(gway.getId(), gway);
				}
			}
		}

		// Devices
		String devKey = "devices";
		Object devObj;
		if (ha_cfg.has(devKey)) {
			devObj = ha_cfg.get(devKey);
			if (devObj instanceof JsonObject) {
				JsonObject dobj = (JsonObject) devObj;
				JsonArray devLstArr = dobj.names();
				int devCnt = devLstArr.length();
				// Devices are stored in both devLst and hcDevLst so that general and automation
				// lookups both find them.
				hasHCDevices = devCnt > 0;
				for (int devIdx = 0; devIdx < devCnt; devIdx++) {
					key = devLstArr.getString(devIdx);
					IHCDevice dev = factory.getHCDeviceImp(this, key,
							dobj.getJsonObject(key));

					this.incrementTypeCount(deviceCount, dev.getDeviceType());
					devLst.put(dev.getId(), dev);
					hcDevLst.put(dev.getId(), dev);
				}
			}
		}

		// Scenes 2
		devKey = "scenes2";
		if (ha_cfg.has(devKey)) {
			devObj = ha_cfg.get(devKey);
			if (devObj instanceof JsonObject) {
				JsonObject dobj = (JsonObject) devObj;
				JsonArray devLstArr = dobj.names();
				// add All scenes to AllSceneList
				int devCnt = devLstArr.length();
				String sceneType = null;
				for (int devIdx = 0; devIdx < devCnt; devIdx++) {
					key = devLstArr.getString(devIdx);
					IScenes hcDev = factory.getScenesImp(this, key,
							dobj.getJsonObject(key));
					allSceneLst.put(hcDev.getId(), hcDev);
					try {
						// A missing sceneDeviceType throws and is only printed; the scene is still
						// filed by whatever sceneType currently holds.
						sceneType = ((Scenes) hcDev).scene
								.getStringOrThrow("sceneDeviceType");
					} catch (JsonException e) {
						e.printStackTrace();
					}
					// Only the Covering type goes to the covering list; any other or missing type
					// goes to the light list.
					if(sceneType != null && sceneType.equalsIgnoreCase(String.valueOf(IDevice.DeviceType.Covering))) {
						converingSceneLst.put(hcDev.getId(), hcDev);
					}  else{
						lightSceneLst.put(hcDev.getId(), hcDev);
					}
				}
			}
		}

		// Groups
		String groupKey = "groups";
		Object groupObj;
		if (ha_cfg.has(groupKey)) {
			groupObj = ha_cfg.get(groupKey);
			if (groupObj instanceof JsonObject) {
				JsonObject grpObj = (JsonObject) groupObj;

				// Create a fake 'all-thermostats-group' group
				// Only for older hub firmware
				if( (this.getDeviceCountOfType(DeviceType.Thermostat) > 0) && Utils.isOlderFirmware(this.hub.getHubInfo().getFWVersion())){

					JsonObject thermoGrp = new JsonObject();
					JsonArray deviceIds = new JsonArray();

					Set<String> keySet = hcDevLst.keySet();
					Iterator<String> keys = keySet.iterator();
					String key1 = null;
					while(keys.hasNext()){

						key1 = keys.next();
						IHCDevice hcDevice = hcDevLst.get(key1);
						if(hcDevice.getDeviceType().equals(DeviceType.Thermostat)){
							deviceIds.put(hcDevice.getId());
						}

					}
					thermoGrp.put("deviceIds", deviceIds);
					grpObj.put("all-thermostats-group", thermoGrp);

				}



				JsonArray grpLstArr = grpObj.names();
				int grpCnt = grpLstArr.length();

				for (int grpIdx = 0; grpIdx < grpCnt; grpIdx++) {
					try {
						key = grpLstArr.getString(grpIdx);
						// Groups with empty device and scene lists are skipped. A group missing
						// either array throws JsonException, which the catch below logs before
						// moving to the next group, so such a group is not added either.
						if (grpObj.getJsonObject(key).getJsonArray("deviceIds").length() == 0
								&& grpObj.getJsonObject(key).getJsonArray("sceneIds").length() == 0) {
							continue;
						}

						// Older hub firmware, we need to
						// supply auto and all.
						if (Utils.isOlderFirmware(this.hub.getHubInfo()
								.getFWVersion())) {
							// On older firmware every group is marked as both "all" and "auto"
							// before the factory builds it.
							grpObj.getJsonObject(key).putBoolean("all", true);
							grpObj.getJsonObject(key).putBoolean("auto", true);
						}

						IHCDevice grp = factory.getGroupImp(this, key,grpObj.getJsonObject(key));

						this.incrementTypeCount(groupCount, grp.getDeviceType());

						if (grp.isCriticalDevice() && !hasCriticalDevices) {
							hasCriticalDevices = true;
						}

						// Adding Groups to device list as well.
						this.devLst.put(grp.getId(), grp);
						// A group is placed in devLst, grpLst and hcDevLst, so device lookups by
						// id also return groups.
						grpLst.add(grp);
						this.hcDevLst.put(grp.getId(), grp);

					} catch (JsonException e) {
						e.printStackTrace();
					}

				}
			}
		}

		String progKey = "programs";
		Object programs;

		// Program keys are activity ids; programs for unknown activities are ignored.
		if (ha_cfg.has(progKey)) {
			programs = ha_cfg.get(progKey);
			if (programs instanceof JsonObject) {
				boolean isCriticalDeviceFound;
				JsonObject pcfg = (JsonObject) programs;
				JsonArray pkeys = pcfg.names();
				for (int pidx = 0; pidx < pkeys.length(); pidx++) {
					IHarmonyActivity act = this.actLst.get(pkeys.get(pidx));
					if (act != null) {

						JsonObject prog = (JsonObject) pcfg.get(pkeys.getString(pidx));
						JsonObject se = prog.optJsonObject("start-end-1");
						JsonArray aDevicesLst = prog.optJsonArray("devices");
						isCriticalDeviceFound = false;
						// Scans the program's device ids until one maps to a critical automation
						// device.
						for (int idLstIdx = 0;aDevicesLst!=null && idLstIdx < aDevicesLst.length();idLstIdx++) {
							Object devId = aDevicesLst.get(idLstIdx);
							IHCDevice hcDev = hcDevLst.get(devId);
							if (hcDev != null
									&& hcDev.isCriticalDevice() == true) {
								isCriticalDeviceFound = true;
								break;
							}
						}
						// Both the end-rule flag and the critical flag are applied only when the
						// program has a "start-end-1" object.
						if (se != null) {
							if (se.optJsonObject("end") != null) //Mark the end rule only when an end entry exists
							{
								act.setEndRuleDefined(true);
							}
							if (isCriticalDeviceFound)
								act.setCriticalDevice(true);
						}
					}
				}
			}
		}

	}

	/**
	 * An activity that controls speaker roles is not treated as multi-zone. parseConfig calls this
	 * before its multi-zone check, so such activities get no zone entries.
	 */
	private void patchForMultiZoneRemoveInSpeakerActivity(IHarmonyActivity activity) {
		if (activity instanceof HarmonyActivity) {
			HarmonyActivity act = (HarmonyActivity) activity;
			if(act.isMultiZone() && act.isControlSpeakerRoles()){
				act.setMultiZone(false);
			}
		}
	}

	/**
	 * Drains the queue in arrival order and merges the changed ids without duplicates. It then
	 * adds the affected groups, notifies observers once, and records the first changed device's
	 * manufacturer in the app session's daily digest.
	 */
	private void processDeviceStateChange() {

		ArrayList<String> affectedDevLst = new ArrayList<String>();
		// An index error from the queue is logged and the loop continues, so one bad read does not
		// stop the draining.
		while (stateChangeQueue.size() > 0) {
			try{
				JsonObject jObj = stateChangeQueue.get(0);
				stateChangeQueue.remove(0);
				ArrayList<String> lst = doDeviceStateChange(jObj);
				Utils.addUniqueValues(affectedDevLst, lst);
			}catch (ArrayIndexOutOfBoundsException e){
				Logger.debug("ConfigManager",
						"processDeviceStateChange",
						"ArrayIndexOutOfBoundsException occured. Ignoring the same. e=" + e.getMessage());

			}

		}

		if (affectedDevLst.size() > 0) {
			addAffectedGroupForStateChange(affectedDevLst);
			sendDeviceStateChangeNotification(observerLst, affectedDevLst);

			//Record the manufacturer of the changed device for usage statistics
			IDevice device = getHCDeviceFromId(affectedDevLst.get(0));

			// The first id may be a group or an unknown id, so the lookup can return null, in
			// which case nothing is recorded.
			if(device!=null){

				Log.d("processStateChange",device.getManufacturerName());
				Session session = (Session) Session.getAppContext();
				session.getmDailyDigest().setHCDevice(1, device.getManufacturerName());
				session.dailyDigestCommit();

			}


		}
	}

	/**
	 * Sends the notification to observer intersted in state change.
	 *
	 * @param oLst
	 * @param notificationLst
	 */
	public static void sendDeviceStateChangeNotification(
			ArrayList<IDeviceStateChangeObserver> oLst,
			ArrayList<String> notificationLst) {
		// Notifies each observer with the changed ids; a null list is passed through as null,
		// which parseAutomationState uses after a full refresh.
		if (oLst != null) {
			// Observers are called on a copy, so an observer that registers or unregisters during
			// its callback does not disturb this loop.
			CopyOnWriteArrayList<IDeviceStateChangeObserver> cLst = new CopyOnWriteArrayList<IDeviceStateChangeObserver>(
					oLst);
			if (cLst.isEmpty() == false) {
				if (notificationLst != null) {
					// Duplicate ids are removed before delivery.
					notificationLst = Utils.getUniqueIdList(notificationLst);
				}
				Iterator<IDeviceStateChangeObserver> itr = cLst.iterator();
				while (itr.hasNext()) {
					IDeviceStateChangeObserver obr = itr
							.next();
					obr.onStateChanged(notificationLst);

				}
			}
		}
	}

	private String setupCustomKeyCheck(String customKey) {
		String key = "_mobile@2x";
		key = customKey.replace(".png", key+".png");
		/* To Check SetupCustom keys cotains in image uri */
		String[] arrayKeys=Session.getAppContext().getResources().getStringArray(R.array.SETUP_CUSTOM_ACTIVITY_ICON);
		for (String array : arrayKeys) {
			if (customKey.contains(array)) {
				return key;
			}
		}
		return customKey;
	}

	/**
	 * Initiates the SDK process of state change from observed device.
	 */
	private void startDeviceStateChangeProcessing() {
		// Only one processing pass runs at a time; later callers just leave their objects in the
		// queue.
		if (tProcState != null) {
			return;
		}

		tProcState = new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread name is changed for the duration of the pass and then restored.
				String currName = Thread.currentThread().getName();
				Thread.currentThread().setName("Processing Device State");

				Logger.debug("ConfigManager.startDeviceStateChangeProcessing().new Runnable() {...}",
						"run", "request to process device state change");
				processDeviceStateChange();

				Thread.currentThread().setName(currName);
				// Clearing the field lets the next parseDeviceStateChange start a new pass.
				tProcState = null;
			}
		});
		tProcState.run();
	}

	/**
	 * For each multi-zone activity, marks whether each zone that belongs to this device has a
	 * matching input command.
	 */
	private void updateZoneInputList(HEDevice hcDevice){

		List<ZoneInfo> zoneInfoList;
		Collection<IHarmonyActivity> activities = actLst.values();
		if (activities != null) {
			Iterator<IHarmonyActivity> itr = activities.iterator();
			while (itr.hasNext()) {
				IHarmonyActivity activity = itr.next();

				if (activity instanceof HarmonyActivity) {
					HarmonyActivity act = (HarmonyActivity) activity;
					if (act.isMultiZone()) {
						zoneInfoList = act.getZoneInfoList();
						if (zoneInfoList == null) {
							return;
						}
						for (ZoneInfo zoneInfo : zoneInfoList) {
							String id = hcDevice.getId();
							if(id.equals(String.valueOf(zoneInfo.getDeviceId())) ){
								// The zone's device id is passed through, so commands are looked
								// up under that id on this device.
								boolean isInputFound = isZoneInputFound(zoneInfo.getInput(), hcDevice, String.valueOf(zoneInfo.getDeviceId()));
								zoneInfo.setInputCommandFound(isInputFound);

							}
						}

					}

				}
			}
		}

	}

	// *********************************************//
	// SDK Overrides
	// *********************************************//

	@Override
	public synchronized Collection<IHarmonyActivity> getActivities() {
		// Returns the live view of the map, so the next parseConfig clear and refill are visible
		// to anyone holding it.
		return this.actLst.values();
	}

	@Override
	public synchronized IHarmonyActivity getActivityFromId(String actId) {
		return this.actLst.get(actId);
	}

	@Override
	public synchronized Set<String> getActivityIds() {
		return this.actLst.keySet();
	}

	@Override
	public Collection<IScenes> getCoveringScenes() {
		return this.converingSceneLst.values();
	}

	@Override
	public boolean getDataConsent() {
		return this.isDataConsentSet;
	}

	/**
	 * Returns 0 for a type that was never counted.
	 */
	@Override
	public synchronized int getDeviceCountOfType(DeviceType devType) {

		int count = 0;
		if (deviceCount.containsKey(devType))
			count = deviceCount.get(devType);
		return count;
	}

	@Override
	public IDevice getDeviceFromId(String key) {
		return this.devLst.get(key);
	}

	@Override
	public synchronized Collection<IDevice> getDevices() {
		return this.devLst.values();
	}

	@Override
	public synchronized IGateway getGatewayFromId(String key) {
		return this.gWayLst.get(key);
	}

	/**
	 * Group counterpart of getDeviceCountOfType; types with no groups return 0.
	 */
	public synchronized int getGroupCountOfType(DeviceType devType) {
		int count = 0;
		if (groupCount.containsKey(devType)) {
			count = groupCount.get(devType);
		}

		return count;
	}

	@Override
	public Collection<IHCDevice> getGroups() {
		return this.grpLst;
	}

	@Override
	public synchronized IHCDevice getHCDeviceFromId(String devId) {
		return this.hcDevLst.get(devId);
	}

	@Override
	public IHCDevice getHCDeviceFromJSON(JsonObject jObj, String id) {
		return SDKManager.getFactory().getHCDeviceImp(this, id, jObj);
	}

	@Override
	public synchronized Set<String> getHCDeviceIds() {
		return this.hcDevLst.keySet();
	}

	@Override
	public synchronized Collection<IHCDevice> getHCDevices() {
		return this.hcDevLst.values();
	}

	@Override
	public IScenes getHCSceneFromId(String sceneId) {
		return this.allSceneLst.get(sceneId);
	}

	@Override
	public synchronized IHEDevice getHEDeviceFromId(String heId) {
		return this.heDevLst.get(heId);
	}

	@Override
	public Set<String> getHEDeviceIds() {
		return this.heDevLst.keySet();
	}

	@Override
	public synchronized Collection<IHEDevice> getHEDevices() {
		return this.heDevLst.values();
	}

	/**
	 * Get all IR-IPControllable devices
	 *
	 * @see com.garnelix.harmonyhub.sdk.IConfigManager#getIRIPDevices()
	 */
	@Override
	public synchronized Collection<IHEDevice> getIRIPDevices() {
		// Returns a new collection of devices with transport value 1 and the IP-control
		// capability, keyed by id so each device appears once.
		HashMap<String, IHEDevice> mLst = new HashMap<String, IHEDevice>();
		IHEDevice dev = null;
		for (Map.Entry<String, IHEDevice> ent : heDevLst.entrySet()) {
			dev = ent.getValue();
			if (dev.getTransport() == 1
					&& dev.hasCapability("capability_ipcontrol")) {

				mLst.put(dev.getId(), dev);
			}
		}
		return mLst.values();
	}

	@Override
	public Collection<IScenes> getLightScenes() {
		return this.lightSceneLst.values();
	}

	/**
	 * Increments and returns the counter, so ids run 1, 2, 3 and so on.
	 */
	@Override
	public Long getNextDeviceStateReqId() {
		synchronized (stateChangeReqId) {
			stateChangeReqId = stateChangeReqId + 1;
			return stateChangeReqId;
		}
	}

	@Override
	public Collection<IScenes> getScenes() {
		return this.allSceneLst.values();
	}

	// Sequence
	@Override
	public synchronized ISequence getSequenceFromId(String seqId) {
		return this.seqLst.get(seqId);
	}

	@Override
	public synchronized Set<String> getSequenceIds() {
		return this.seqLst.keySet();
	}

	@Override
	public synchronized Collection<ISequence> getSequences() {
		return this.seqLst.values();
	}

	@Override
	public JsonObject getSla() {
		return this.sla;
	}

	// Flags
	@Override
	public boolean hasCriticalDevices() {
		return this.hasCriticalDevices;
	}

	@Override
	public boolean hasHCDevices() {
		return this.hasHCDevices;
	}

	/**
	 * True when the device is in more than one non-auto group of its own type; a single membership
	 * returns false.
	 */
	@Override
	public boolean isDeviceDuplicate(IHCDevice dev) {
		int count = 0;
		Collection<IHCDevice> devLst = this.getHCDevices();
		IHCDevice devChk;
		Iterator<IHCDevice> itr = devLst.iterator();
		while (itr.hasNext()) {
			devChk = itr.next();
			if (devChk.isGroup() == false) {
				continue;
			}

			// Only non-auto groups of the same device type count towards the duplicate total.
			if (((IGroup) devChk).isAuto() == false
					&& devChk.getDeviceType() == dev.getDeviceType()) {
				if (((IGroup) devChk).getDevices().contains(dev) == true) {
					count++;
				}
				if (count > 1)
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first gateway whose type equals the argument, or null when none match or no
	 * gateways are loaded.
	 */
	@Override
	public IGateway isGatewayAvailable(String type) {
		if (this.gWayLst != null && this.gWayLst.size() > 0) {
			for (IGateway gw : this.gWayLst.values()) {
				if (gw.getType().equals(type)) {
					return gw;
				}
			}
		}
		return null;
	}

	/**
	 * Finishes a request made by sendDeviceStateChange. It widens the stored ids to their groups,
	 * marks every listed device stale on failure, drops the request and notifies observers.
	 * Unknown request ids are ignored.
	 */
	public void onDeviceStateResponse(Long reqId, boolean isSuccess) {
		ArrayList<String> deviceLst;
		synchronized (requestLst) {
			deviceLst = requestLst.get(reqId);
		}
		if (deviceLst == null) {
			Logger.debug("ConfigManager",
					"onDeviceStateResponse", "request id not found. Do Nothing.");
			return;
		}
		// This adds the group ids to the stored list itself, so the stale marking below also
		// covers the groups.
		addAffectedGroupForStateChange(deviceLst);
		// Update the status to stale
		IHCDevice dev = null;
		if (isSuccess == false) {
			int count = deviceLst.size();
			for (int i = 0; i < count; i++) {
				dev = getHCDeviceFromId(deviceLst.get(i));
				dev.setDeviceStatusAsStale();
			}
		}
		synchronized (requestLst) {
			requestLst.remove(reqId);
		}
		sendDeviceStateChangeNotification(observerLst, deviceLst);
	}

	@Override
	public void parseAutomationState(JsonObject jObj) {
		Logger.debug("ConfigManager",
				"parseDeviceState", "in");
		String id;
		// Starts from every known automation id; ids found in the snapshot are removed, leaving
		// those with no reported state.
		ArrayList<String> hcDevIdLst = new ArrayList<String>(getHCDeviceIds());
		ArrayList<String> hcDevStateLst = new ArrayList<String>();

		JsonArray jArr;
		JsonObject states = jObj;
		jArr = states.names();
		int cnt = jArr == null ? 0 : jArr.length();
		for (int i = 0; i < cnt; i++) {
			id = jArr.optString(i, null);
			if (id == null) {
				continue;
			}
			hcDevStateLst.add(id);
			IHCDevice dev = getHCDeviceFromId(id);
			if (dev != null) {
				JsonObject jobj = states.optJsonObject(id);
				dev.setFullDeviceState(jobj);
			}
		}

		// What remains are the automation devices and groups that the snapshot did not mention.
		hcDevIdLst.removeAll(hcDevStateLst);

		Logger.debug("ConfigManager", "parseAutomationState",
				"hcDevStateLst(State is available)=", null);

		Logger.debug("ConfigManager", "parseAutomationState",
				"hcDevIdLst(State is NOT available)=", null);

		// Clear the state of the devices whose state was not reported
		int size = hcDevIdLst.size() - 1;
		// The loop runs backwards so remove(i) never shifts an entry that has not been visited
		// yet. Groups and unknown ids are dropped, and every other unreported device has its state
		// cleared with null.
		for (int i = size; i >= 0; i -= 1) {
			IHCDevice dev = getHCDeviceFromId(hcDevIdLst.get(i));
			if (dev == null || dev.isGroup() == true) {
				hcDevIdLst.remove(i);
			} else {
				dev.setFullDeviceState(null);
			}
		}
		// Marks that a full snapshot has been applied at least once.
		isStateInialized = true;


		// Deltas that arrived before this snapshot are processed now, so they apply on top of the
		// fresh state.
		synchronized (this) {
			if (stateChangeQueue.size() > 0) {
				startDeviceStateChangeProcessing();
			}
		}
		// A null id list tells observers that the whole state was refreshed.
		sendDeviceStateChangeNotification(observerLst, null);
	}

	/**
	 * Flattens each entry's "function" array into cmdLst keyed by command id, with later
	 * duplicates overwriting earlier ones. The first JSON error stops all parsing, and commands
	 * already added stay in place.
	 */
	@Override
	public void parseCommands(LinkedHashMap<String, ICommand> cmdLst,
			JsonArray jArr) {
		JsonObject jObj;
		int len = jArr.length();
		for (int i = 0; i < len; i++) {
			try {
				jObj = jArr.getJsonObject(i);

				JsonArray sJArr = jObj.getJsonArray("function");
				int cnt = sJArr.length();
				for (int idx = 0; idx < cnt; idx++) {
					Command cmd = new Command(sJArr.getJsonObject(idx));
					cmdLst.put(cmd.getID(), cmd);
				}
			} catch (JsonException e) {
				Logger.error("ConfigManager", "parseCommands",
						"Command parsing error. " + e.getLocalizedMessage(), e);
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Rebuilds all maps from the root object. It returns false when parsing throws JsonException,
	 * otherwise whether userConfig has a "device" key. The activity state is reinitialized on the
	 * hub in every case.
	 */
	@Override
	public boolean parseConfig(JsonObject jFullObj) {


		synchronized (this) {
			Logger.debug("ConfigManager",
					"parseConfig", "in");


			JsonArray jAr;
			JsonObject jActObj;
			JsonObject jRootObj = jFullObj;
			IFactory factory = SDKManager.getFactory();


			// Clear All the lists;
			synchronized (this) {
				JsonObject seqObj;




				// All maps are cleared before parsing, so a failure part-way leaves only the
				// sections parsed before the error.
				actLst.clear();
				devLst.clear();
				hcDevLst.clear();
				heDevLst.clear();
				gWayLst.clear();
				seqLst.clear();
				deviceCount.clear();
				groupCount.clear();
				allSceneLst.clear();
				lightSceneLst.clear();
                converingSceneLst.clear();
				grpLst.clear();
				zoneInfoMap.clear();
                speakerDeviceMap.clear();
				boolean isDeviceExist = true;

				try {

					// From here on jFullObj refers to the userConfig object, while jRootObj keeps
					// the root, where haConfig lives.
					jFullObj = jFullObj.getJsonObject("userConfig");

					isDeviceExist = jFullObj.has("device");

					if (jFullObj.has("sequence")) {
						jAr = jFullObj.getJsonArray("sequence");
						int cnt = jAr.length();
						for (int i = 0; i < cnt; i++) {
							seqObj = jAr.getJsonObject(i);
							ISequence seq = factory.getSequenceImp(this, seqObj);
							seqLst.put(seq.getId(), seq);
						}
					}

					// Activity
					if (jFullObj.has("activity")) {
						// Zone order numbers run across all activities, so a zone shared by two
						// activities keeps the order from its first activity.
						int zoneOrder = 0;
						jAr = jFullObj.getJsonArray("activity");
						int aCnt = jAr.length();
						for (int aIdx = 0; aIdx < aCnt; aIdx++) {
							jActObj = jAr.getJsonObject(aIdx);
							IHarmonyActivity act = factory.getActivityImp(this, jActObj);
							if(act.getCustomImageKey()!=null){
								String customUri=act.getImageUri();
								activityImgLst.add(customUri);


								String setupCustomUri = setupCustomKeyCheck(customUri);

								if(setupCustomUri.contains("_mobile@2x")) {
		    							/* if custom image setup_custom add mobile url in downloading list*/
									activityImgLst.add(setupCustomUri);
									String maskUri=setupCustomUri.replace("_mobile@2x.png","_animmask_mobile@2x.png");
									activityImgLst.add(maskUri);
								}
							}
							// The activity is stored before the speaker-role patch, and the patch
							// runs before the multi-zone check, so a patched activity gets no
							// zones.
							actLst.put(act.getId(), act);
							this.patchForMultiZoneRemoveInSpeakerActivity(act);
							if(((HarmonyActivity) act).isMultiZone()){
								zoneOrder = addMultiZone(act, zoneOrder);
							}


						}
					}

					// Downloads are started only when at least one custom activity image was
					// collected.
					if(!activityImgLst.isEmpty()) {
						ImageDownloadManager imageDownloadManager = ImageDownloadManager.getInstance();
						imageDownloadManager.startImageDownload(activityImgLst);
					}

					// Device
					if (jFullObj.has("device")) {

						jAr = jFullObj.getJsonArray("device");
						int dCnt = jAr.length();
						// One slot per zone, filled at each zone's order. Orders are 0 to size
						// minus 1 by construction, so set() stays in range.
						List<IDevice> orderedDeviceList = new ArrayList<>(zoneInfoMap.size());
						for(int i = 0; i < zoneInfoMap.size(); i++){
							orderedDeviceList.add(null);
						}
						for (int dIdx = 0; dIdx < dCnt; dIdx++) {
							IHEDevice dev = factory.getHEDeviceImp(this, jAr.getJsonObject(dIdx));

							this.incrementTypeCount(deviceCount, dev.getDeviceType());
							heDevLst.put(dev.getId(), dev);

                            // Collect the speaker devices by manufacturer
                            if (SonosManager.isSpeakerGroupSupport(dev)) {

                                // Speaker device ids are grouped by manufacturer name; the first
                                // device of a manufacturer creates its list.
                                List<String> devices = speakerDeviceMap.get(dev.getManufacturerName());
                                if(devices == null){
                                    devices = new ArrayList<>();
                                }
                                devices.add(dev.getId());
                                speakerDeviceMap.put(dev.getManufacturerName(), devices);
                            }

							// Zone devices are held back so they can be added after all other
							// devices, in zone order. With X (no zone), Z1 (order 1) and Z0 (order
							// 0), devLst ends up as X, Z0, Z1.
							ZoneInfo zoneInfo = zoneInfoMap.get(dev.getId());
							if(zoneInfo != null){
								updateZoneInputList((HEDevice) dev);
								orderedDeviceList.set(zoneInfo.getZoneOrder(), dev);
							}else{
								this.devLst.put(dev.getId(), dev);
							}
						}

                        // The speaker manager receives the hub and the collected map only when at
                        // least one speaker device was found.
                        if(!speakerDeviceMap.isEmpty()) {

                            Logger.debug(getClass().getSimpleName(), "parseConfig", "Speaker count:" + speakerDeviceMap.size());

                            SonosManager sonosManager = SonosManager.getInstance();
                            sonosManager.setHub((BaseHub) hub);
                            sonosManager.setAllSpeakerDevices(speakerDeviceMap);
                        }
                        else{
                            Logger.debug(getClass().getSimpleName(), "parseConfig", "empty sonos device");
                        }

						// Slots stay null for zones whose device was not in the device array, so
						// they are skipped.
						for (IDevice zoneDevice : orderedDeviceList) {
							if(zoneDevice == null){
								continue;
							}
							devLst.put(zoneDevice.getId(), zoneDevice);
						}
					}


					// An unreadable "sla" value is logged and leaves the previous sla value in
					// place.
					if (jFullObj.has("sla")) {
						try {
							this.sla = jFullObj.getJsonObject("sla");
						}catch(Exception e){
							HashMap<String,JsonObject> param=new HashMap<>();
							param.put("config",jRootObj);
							Logger.debug("ConfigManager",
									"parseConfig", "parseError", param);
							Logger.debug("ConfigManager",
									"parsingContent", "Error parsing Content JSON. " + e.getLocalizedMessage());

						}
					}

					// dataConsent
					if (jFullObj.has("dataConsent")) {
						this.isDataConsentSet = jFullObj.getBoolean("dataConsent");
					}

					// HaConfig
					if (jRootObj.has("haConfig") == true) {
						// haConfig is read from the root, after activities and devices, because
						// its programs step looks up activities.
						this.parseHaConfig(jRootObj, factory);
					}


				} catch (JsonException e) {
					// A JSON error makes the method report that no devices exist; other exceptions
					// leave the flag at the value it already had.
					isDeviceExist = false;
					HashMap<String, JsonObject> params = new HashMap<>();
					params.put("config", jRootObj);
					Logger.debug("ConfigManager",
							"parseConfig", "parseError", params);
					Loggly.post(
							SDKManager.getContext(),
							"E5007",
							"Internal exception that was handled",
							e.getLocalizedMessage(),
							"error",
							jRootObj);

				} catch (Exception e) {
					HashMap<String, JsonObject> params = new HashMap<>();
					params.put("config", jRootObj);
					Logger.debug("ConfigManager",
							"parseConfig", "parseError", params);
					Logger.error("ConfigManager",
							"parseConfig",
							"User Config Parse Error. " + e.getMessage(), e);
					e.printStackTrace();
				}
				// Runs after both success and failure so the activity state always matches the
				// rebuilt maps.
				hub.getStateDigest().initalizeActivityState();
				return isDeviceExist;
			}
		}
	}

	/**
	 * Queues a delta and starts a processing pass unless one is already marked as running.
	 */
	public synchronized void parseDeviceStateChange(JsonObject jObj) {
		stateChangeQueue.add(jObj);

		if (tProcState != null) {
			// Already processing.
			return;
		}

		startDeviceStateChangeProcessing();
	}

	@Override
	public void refreshDeviceState(String devId) {
		hub.updateDeviceState(devId);
	}

	/**
	 * Creates the observer list on first use; registering the same observer twice has no effect.
	 */
	@Override
	public void registerDeviceStateObserver(
			IDeviceStateChangeObserver obr) {
		if (observerLst == null) {
			observerLst = new ArrayList<IDeviceStateChangeObserver>();
		}

		if (observerLst.contains(obr) == false) {
			observerLst.add(obr);
		}

	}

	/**
	 * Records the device ids under the request id for onDeviceStateResponse, then sends the
	 * request to the hub.
	 */
	@Override
	public void sendDeviceStateChange(Long reqId,
			ArrayList<String> devLst, JsonObject jRoot) {
		synchronized (requestLst) {
			requestLst.put(reqId, devLst);
		}
		IDevice dev;
		// When Utils.isOlderFirmware reports true, each non-group device's current state object
		// gets the requested value added under the device's id. These merged objects are then sent
		// keyed by id. Group ids are left out of this payload.
		if(Utils.isOlderFirmware(hub.getHubInfo().getFWVersion()))
		{
			JsonObject payload = new JsonObject();
			for (String id : devLst) {
				dev = getHCDeviceFromId(id);

				if (dev.isGroup() == true) {
					continue;
				}

				JsonObject val = dev.getState();
				try {
					val.put(id, jRoot.get(id));
					payload.put(id, val);
				} catch (JsonException e) {
					e.printStackTrace();
				}
			}
			hub.setState(reqId, payload.toString());
		}
		else {
			// Otherwise the caller's object is sent unchanged.
			hub.setState(reqId, jRoot.toString());
		}
	}

	/**
	 * Removing an observer that was never registered has no effect.
	 */
	@Override
	public void unRegisterDeviceStateObserver(
			IDeviceStateChangeObserver obr) {
		if (observerLst != null) {
			observerLst.remove(obr);
		}
	}

	/**
	 * Sets each zone of the running activity as included or excluded from the running zone ids.
	 * Ids that are not known zones are removed from the list first.
	 */
	public void updateRunningZoneList(RunningZoneList runningZoneList) {


		if(runningZoneList != null && this.actLst != null){

			IHarmonyActivity activity = this.actLst.get(runningZoneList.getActivityId());
			if(activity == null){
				return;
			}

			List<ZoneInfo> zoneInfoList = ((HarmonyActivity)activity).getZoneInfoList();
			if(zoneInfoList == null){
				return;
			}

			ArrayList<String> runningZoneId = runningZoneList.getRunningZoneId();
			//Drop the running ids that are not known zones
			for (int index = runningZoneId.size() - 1; index >= 0; index--) {
				// The loop runs backwards so removals do not skip entries.
				String zoneId = runningZoneId.get(index);
				if(zoneInfoMap.containsKey(zoneId) == false){
					runningZoneId.remove(zoneId);
				}
			}
			// When no known zone ids remain, the zone flags are left unchanged.
			if(runningZoneId.size() == 0) return;

			for (ZoneInfo zone : zoneInfoList) {
				zone.setIncludeInActivity(runningZoneId.contains(String.valueOf(zone.getDeviceId())));
			}
		}
	}

}
