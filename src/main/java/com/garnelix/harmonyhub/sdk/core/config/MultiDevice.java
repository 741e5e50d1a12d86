/*
 * Groups the child devices of one definition into a single device whose state is keyed by child
 * id. The constructor checks for the multi type, then turns each entry of the devices object into
 * a child through the config manager's getHCDeviceFromJSON. It stores the children in a TreeMap,
 * so they are visited in sorted key order, and seeds deviceState from the default stale state.
 * Reads such as getState, status and status message combine the children's values. Full and delta
 * state updates are split by key and passed to the matching child before observers are notified.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * This class represents Multi device, which allows to interact with multiple
 * devices with in it. All devices should come from same hub.
 * 
 */
public class MultiDevice extends HCDevice implements Sensor {

	/**
	 * Keyed by child id from the devices object; its sorted order fixes the order in which every
	 * loop here visits the children.
	 */
	private TreeMap<String, IHCDevice> deviceMap = null;

	/**
	 * Constructor takes child device JSON definition for construction
	 */
	public MultiDevice(IConfigManager cfgManager, String hubId,
			JsonObject deviceJSON) {
		super(cfgManager, hubId, deviceJSON);
		// state = devices[dev1][state]devices[dev2][state]
		deviceType = IDevice.DeviceType.MultiDevice;

		if (!deviceJSON.optString("type", "").equalsIgnoreCase("multi")) {
			throw new IllegalArgumentException(
					"Device type expected to be multi to construct MultiDevice class");
		}
		parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
		JsonArray idList = null;
		JsonObject devicesJSON = null;
		try {
			// Without a devices object idList is empty, the loop is skipped, and the multi device
			// has no children.
			if(deviceJSON.has("devices")){
				devicesJSON = deviceJSON.getJsonObject("devices");
				idList = devicesJSON.names();
			}else{
				idList = new JsonArray();
			}
			int sz = idList.length();
			String key;
			JsonObject tmpJSON;
			IHCDevice tmpHCDev;

			if(deviceMap == null){
				deviceMap = new TreeMap<String, IHCDevice>();
			}
			for (int i = 0; i < sz; i++) {
				key = idList.getString(i);

				tmpJSON = devicesJSON.getJsonObject(key);
				// A child's gateway id defaults to its key when gatewayDeviceId is absent.
				tmpHCDev = cfgManager.getHCDeviceFromJSON(tmpJSON,
						tmpJSON.optString("gatewayDeviceId", key));
				deviceMap.put(key, tmpHCDev);
			}

		} catch (JsonException e) {
			e.printStackTrace();
		}

		deviceState = JSONUtil.cloneJSON(getDefaultStaleState());
	}

	@Override
	public JsonObject getDefaultStaleState() {
		// Built once and cached in STALE_STATE. While deviceMap is still null, nothing is cached
		// and STALE_STATE is returned as it is.
		if (STALE_STATE == null && deviceMap != null) {

			JsonObject staleStateJSON = super.getDefaultStaleState(), tmpJSON = null;
			for (String key : deviceMap.keySet()) {
				try {
					// Each child's stale state is nested under its key, e.g. {"lamp1": {"on":
					// false}} for a light child; the cast requires every child to be an HCDevice.
					tmpJSON = ((HCDevice) deviceMap.get(key)).getDefaultStaleState();
					staleStateJSON.put(key, tmpJSON);
				} catch (JsonException e) {
					e.printStackTrace();
				}
			}

			STALE_STATE = JSONUtil.cloneJSON(staleStateJSON);
		}
		return STALE_STATE;
	}

	/**
	 * Method to access child devices part of Multi device
	 * 
	 * @return Collection of child device associated with multi device
	 */
	public List<IHCDevice> getDeviceList() {

		return Collections
				.unmodifiableList(new ArrayList<IHCDevice>(deviceMap.values()));

	}

	@Override
	public DeviceStatus getDeviceStatus() {
		// Stale outranks Transient, which outranks Current. The loop stops at the first stale
		// child, while a transient child only sets the result and scanning goes on. E.g. children
		// Current, Transient, Current give Transient; Transient then Stale gives Stale.
		DeviceStatus status = DeviceStatus.Current;

		for (IDevice dev : deviceMap.values()) {
			if (dev.getDeviceStatus() == DeviceStatus.Transient) {
				status = DeviceStatus.Transient;
				continue;
			} else if (dev.getDeviceStatus() == DeviceStatus.Stale) {
				status = DeviceStatus.Stale;
				break;
			}

		}
		return status;
	}

	@Override
	public String getDeviceStatusMsg() {
		String status = null;

		// Returns the first non-empty message in key order; otherwise it returns the last child's
		// message, or null when there are no children.
		for (IHCDevice dev : deviceMap.values()) {
			status = dev.getDeviceStatusMsg();
			if (status != null && status.length() > 0) {
				break;
			}
		}

		return status;
	}

	/**
	 * Matches by reference (==), not equals, and returns null when dev is not a child.
	 */
	public String getKey(IHCDevice dev) {
		String key = null;
		IHCDevice tmpDev = null;

		for (String tmpKey : deviceMap.keySet()) {
			tmpDev = deviceMap.get(tmpKey);
			if (tmpDev == dev) {
				key = tmpKey;
				break;
			}
		}
		return key;
	}

	@Override
	public synchronized JsonObject getState() {
		// Starts from a clone of the parent's default stale state and puts each child's current
		// state under its key, then adds status fields from getDeviceStatus; a stale status also
		// gets a message, with a fixed text when no child gives one.
		JsonObject stateJSON = JSONUtil.cloneJSON(super.getDefaultStaleState()), tmpJSON = null;

		for (String key : deviceMap.keySet()) {
			try {
				tmpJSON = deviceMap.get(key).getState();
				stateJSON.put(key, tmpJSON);
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}

		try {
			switch (getDeviceStatus()) {
			case Current:
				stateJSON.put(0, "status");
				stateJSON.put("statusMsg", JsonObject.NULL);
				break;
			case Stale:
				stateJSON.put(2, "status");
				String msg = getDeviceStatusMsg();
				stateJSON.put("statusMsg", msg != null ? msg : "unknwn");
				break;
			case Transient:
				stateJSON.put(1, "status");
				stateJSON.put("statusMsg", JsonObject.NULL);
			}

		} catch (JsonException e) {
			e.printStackTrace();
		}
		return JSONUtil.cloneJSON(stateJSON);
	}

	@Override
	public synchronized boolean setDeltaDeviceState(JsonObject stateJSON) {
		boolean isStateChnagedTotal = false;
		boolean isStateChnaged = false;
		JsonObject partialState = null;
		String lbl = null;
		try {
			// Only top-level keys that name a child are used, and other keys are ignored. The
			// result is true if any child reports a change, and only then are observers notified,
			// once.
			JsonArray elementsNames = stateJSON.names();
			final int count = elementsNames.length();
			for (int i = 0; i < count; i++) {
				lbl = elementsNames.getString(i);
				if (deviceMap.containsKey(lbl)) {
					partialState = stateJSON.getJsonObject(lbl);
					isStateChnaged = deviceMap.get(lbl).setDeltaDeviceState(
							partialState);

					if (isStateChnaged) {
						isStateChnagedTotal = true;
					}
				}
			}

		} catch (JsonException e) {
			Logger.error(
					"MultiDevice",
					"setDeltaDeviceState",
					"Error populating incremental device state of multi device with id "
							+ " for the child device with key "
							+ ". "
							+ e.getLocalizedMessage(), e);
		}

		if (isStateChnagedTotal) {
			ConfigManager
					.sendDeviceStateChangeNotification(observerLst, devIdList);
		}
		return isStateChnagedTotal;
	}

	@Override
	public void setDeviceStatusAsStale() {
		// Marks this device stale, then each child.
		super.setDeviceStatusAsStale();
		for (IHCDevice dev : deviceMap.values()) {
			dev.setDeviceStatusAsStale();
		}

	}

	@Override
	public synchronized void setFullDeviceState(JsonObject stateJSON) {
		// A null state resets this device to a clone of the default stale state.
		if (stateJSON == null) {
			stateJSON = JSONUtil.cloneJSON(getDefaultStaleState());
		}

		// The whole object becomes this device's state, then each child found in it gets its own
		// slice; children whose key is missing keep their previous state.
		deviceState = stateJSON;
		// update all the device of the multi device with respective state
		String lbl = null;
		JsonObject partialState = null;

		for (String key : deviceMap.keySet()) {
			if (stateJSON.has(key)) {
				if (deviceMap.containsKey(key)) {
					try {
						lbl = key;
						partialState = stateJSON.getJsonObject(lbl);
						deviceMap.get(lbl).setFullDeviceState(partialState);
					} catch (JsonException e) {
						Logger.error(
								"MultiDevice",
								"setFullDeviceState",
								"Error populating device state of multi device with id "
										+ " for the child device with key "
										+ e.getLocalizedMessage(), e);
					}
				}
			}
		}
		// Observers are notified after every full update, even when no child state changed.
		ConfigManager.sendDeviceStateChangeNotification(observerLst, devIdList);
	}
}
