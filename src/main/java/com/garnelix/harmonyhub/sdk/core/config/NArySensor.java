package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * This class represents N-ary sensor
 */
public class NArySensor extends HCDevice implements Sensor{

    private ArrayList<String> valueList = null;
    /**
     * Constructor which takes deviceJSON for construction
     */
    public NArySensor(IConfigManager cfgManager, String hubId,
            JsonObject deviceJSON) {
        super(cfgManager, hubId, deviceJSON);
        // state = value
        deviceType = IDevice.DeviceType.N_ArySensor;
        if(!deviceJSON.optString("type", "").equalsIgnoreCase("nsensor")){
            throw new IllegalArgumentException("Device type expected to be nsensor to construct NArySensor class");
        }
        parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
        try{
            // "valuelist" must be a JSON array string; if it is absent or malformed, valueList
            // stays null.
            JsonArray valueListJSONArr = new JsonArray(getCapabilityDetails("valuelist"));
            valueList = new ArrayList<String>(valueListJSONArr.length());
            for(int i = 0; i < valueListJSONArr.length(); i++){
                valueList.add(i,valueListJSONArr.getString(i));
            }
        }catch(JsonException e){
            // There is no n-ary state which can provide list of possible states
        }
        // Removed after parsing so the raw list is not reported as a capability.
        capability.remove("valuelist"); // avoid this being returned by getCapabilityDetails 
        
    }

    @Override
    public JsonObject getDefaultStaleState() {
        // Represent JSONObject to assign default stale values 
        JsonObject staleStateJSON = JSONUtil.cloneJSON(super.getDefaultStaleState());
        return staleStateJSON;
    }

    /**
     * Method that returns list of possible nary state names for this device </br>
     * Ex: for N_AryToggle </br>
     * state name="selecteditem" values="item1","item2" </br>
     * appears int the list as "item1" and "item2"
     * @return List<String> 
     */
    public List<String> getValueList() {
        // Throws NullPointerException when no value list was parsed, because valueList is then
        // null.
        return Collections.unmodifiableList(valueList);
    }
}
