/*
 * Builds one activity from its JSON definition in the configuration and then serves it to callers,
 * with a few runtime flags that can still be set. The constructor reads identity, order, type,
 * image and flags directly. It hands roles to parseRoles and assignRoles, fills the command map
 * through the config manager's parseCommands, and resolves sequence ids through getSequenceFromId.
 * Fix-it and zone entries are read last, each in its own try block, so a failure there is only
 * logged. Capabilities taken from roles back hasCapability and getCapabilityDetails. Equality and
 * hashing rest on the id, while compareTo orders by the model object attached with
 * setCustomObject.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.ISequence;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * This class represents Activities those are defined by the master in configuration
 * 
 */
public class HarmonyActivity implements
		IHarmonyActivity {

	/**
	 * Cfg file reference
	 */
	protected IConfigManager cfgMgr;
	
	/**
	 * Activity id
	 */
	protected String id;
	
	/**
	 * Activity name
	 */
	protected String name;
	
	/**
	 * Order of Activity in configuration
	 */
	protected int configOrder;
	
	/**
	 * Activity type
	 */
	protected ActivityType type;
	
	/**
	 * Image associated with activity
	 */
	protected String imageKey;
	
	/**
	 * Base URL for the activity image
	 */
	protected String imageBaseURI;
	
	/**
	 * Specifies whether activity is servicable by Harmony hub or not
	 */
	protected boolean isHCActivity;
	
        /**
         * Read from the optional isMultiZone flag and false when it is absent; it also decides the
         * log level used when zone parsing fails.
         */
        private boolean isMultiZone;

	/**
	 * Specifies any critical device Harmony hub does not have control over
	 */
	protected boolean hasCriticalDevice;
        
        /**
         * after switch to current activity device is in override state
         */
        protected boolean activityStarted;

	/**
	 * Specifies whether Snapshot, if any, will be present in server for this
	 * activity
	 */
	protected boolean startRuleDefined = false;
	/**
	 * Specifies whether Snapshot, if any, will be present in server for this
	 * activity
	 */
	protected boolean endRuleDefined = false;

	/**
	 * Device capability information
	 */
	protected HashMap<String, String> capabilities = new HashMap<String, String>();

	/**
	 * Activity role information
	 */
	protected HashMap<String, String> roles = new HashMap<String, String>();
	
	/**
	 * Sequences associated with activity
	 */
	protected HashMap<String, ISequence> sequences = new HashMap<String, ISequence>();

	/**
	 * Commands for activity
	 */
	protected LinkedHashMap<String, ICommand> commands = new LinkedHashMap<String, ICommand>();

	/**
	 * Filled by readFixItInfo; entries parsed before a failure stay in the list.
	 */
	private ArrayList<FixIt> fixItList = null;
	
	/**
	 * Stays null unless the JSON has a non-null zones array, so callers of getZoneInfoList must
	 * handle null.
	 */
	private ArrayList<ZoneInfo> zoneInfoList = null;

	/**
	 * Custom Java object cargo. One can use this customObj to store UI controls
	 * for example, while building UI.
	 */
	protected Object customObj = null;
        
        /**
         * Read with optBoolean, so it is false when isTuningDefault is absent.
         */
        private boolean isTuningDefalut;

        private static final String ROLES = "roles";
        
        /**
         * This role key and the next one both feed capability_favorite in assignRoles and mark
         * speaker control in isControlSpeakerRoles.
         */
        private static final String CONTROLS_SONOS_ACTIVITY_ROLE = "ControlsSonosActivityRole";
        
        public static final String CONTROLS_SPEAKER_ACTIVITY_ROLE = "ControlsSpeakerActivityRole";
        
        public static final String VOLUME_ACTIVITY_ROLE = "VolumeActivityRole";
        
        private static final String IS_MULTI_ZONE = "isMultiZone";
        
        private static final String IS_TUNING_DEFAULT = "isTuningDefault";
	
	@Override
	public int compareTo(IHarmonyActivity another) {
		// Returns 0 when either side has no attached model, so such activities compare as equal in
		// order.
		if((getCustomObject() == null) || (another == null) || another.getCustomObject() == null)
			return 0;
		// Subtracts the two orders, e.g. 3 - 5 gives -2 so this activity sorts first; the custom
		// object must be a HarmonyActivityModel for the cast to succeed.
		return((HarmonyActivityModel)this.getCustomObject()).order - ((HarmonyActivityModel)another.getCustomObject()).order;
	}
	
	/**
	 * Constructor takes Activity definition as JSON object
	 * 
	 * @param cfg
	 *            Config Manager reference
	 * @param actJSON
	 *            Activity definition as JSONObject
	 */

	public HarmonyActivity(IConfigManager cfg, JsonObject actJSON) {
            
		this.cfgMgr = cfg;
                
                boolean multizone = false;
    
		try {
			// Load activity properties
			this.id = actJSON.getString("id");
			this.name = actJSON.getString("label");
			
			// If getBoolean throws for a missing or non-boolean value, the empty catch leaves
			// multizone false.
			try{
                            multizone = actJSON.getBoolean(IS_MULTI_ZONE);
                        } catch(Exception ex) {
                            
                        }
    
                        this.isMultiZone = multizone;
        
			 //not all activities have order defined
	        if(actJSON.has("activityOrder")){
	        	// activityOrder is stored as a string, e.g. "2" gives 2; a non-numeric value falls
	        	// back to Integer.MAX_VALUE, the same as a missing key, placing it after any
	        	// parsed order.
	        	try{
	        		this.configOrder = Integer.parseInt(actJSON.getString("activityOrder"));
	        	}catch(Exception ex){
	        		this.configOrder = Integer.MAX_VALUE;
	        	}
	        }else{
	        	this.configOrder = Integer.MAX_VALUE;
	        }

			// Any JsonException raised while reading type or suggestedDisplay is turned into
			// IllegalArgumentException by the outer catch.
			this.type = ActivityType.getActivityTypeFromString(
					actJSON.getString("type"), actJSON.getString("suggestedDisplay"));

			if (actJSON.has("imageKey")) {
				this.imageKey = actJSON.getString("imageKey");
			}else{
				imageKey = null;
			}
			// Without baseImageUri the base stays null, and getImageUri concatenates it as it is.
			if (actJSON.has("baseImageUri")) {
				this.imageBaseURI = actJSON.getString("baseImageUri");
			}
			
			
                        boolean avact = true;
			this.isHCActivity = true;
			try{
                            avact = actJSON.getBoolean("isAVActivity");
			} catch(Exception ex) { }
                        
                        // isHCActivity is the inverse of isAVActivity; because avact starts true,
                        // a missing or non-boolean isAVActivity gives isHCActivity false.
                        this.isHCActivity = (avact) ? false : true;
                        
                        this.isTuningDefalut = actJSON.optBoolean(IS_TUNING_DEFAULT); 

			// Both rule flags logged here are still false, since only their setters change them
			// after construction.
			Logger.debug(
					"HarmonyActivity",
					"HarmonyActivity",
					"id=" + this.id + "; name=" + this.name + "; type="
							+ this.type + "; isHCActivity=" + this.isHCActivity
							+ "; startRuleDefined=" + this.startRuleDefined
							+ "; endRuleDefined=" + this.endRuleDefined);

                        // Fills the capabilities map, and the roles map when roles are nested,
                        // before commands are parsed.
                        parseRoles(actJSON);
                        
                        // The config manager fills commands in place; as a LinkedHashMap it keeps
                        // insertion order for getCommands and getCommandIdList.
                        cfgMgr.parseCommands(commands,
                                             actJSON.getJsonArray("controlGroup"));

			// Load sequences
			if (actJSON.has("sequences")) {
				JsonArray seqArr = actJSON.getJsonArray(
						"sequences");
				int sz = seqArr.length();
				String key;
				for (int i = 0; i < sz; i++) {
                                    // Each sequence id maps to whatever the config manager
                                    // resolves for it; a repeated id keeps only the last value
                                    // put.
                                    key = seqArr.getString(i);
					sequences.put(seqArr.getString(i),
							cfgMgr.getSequenceFromId(key));
				}
			}

			// Created before parsing, so getSelfHelpState returns an empty list instead of null
			// when no fixit entry can be read.
			fixItList = new ArrayList<FixIt>();
			
		     try{
		         // A JsonException from reading fixit is logged at error level for AV activities
		         // (isHCActivity false) and at debug level otherwise; construction goes on either
		         // way.
		         readFixItInfo(actJSON);
		     }catch(JsonException e){
		         if(!isHCActivity){
			     Logger.error("HarmonyActivity", "HarmonyActivity",
			             "outer JSON Parsing :" +e.getLocalizedMessage(), e);
		     }else{
		         Logger.debug("HarmonyActivity", "HarmonyActivity",
		                 "outer JSON Parsing :" +e.getLocalizedMessage());
		     }

	     }
	     
		 try{
				 // Zone parsing errors are likewise logged at error level only for multi-zone
				 // activities and never stop construction.
				 readZoneInfo(actJSON);
		 }catch(JsonException e){
			 if(isMultiZone){
     		     Logger.error("HarmonyActivity", "HarmonyActivity",
     		             "Zone JSON Parsing :" +e.getLocalizedMessage(), e);
			 }else{
				 Logger.debug("HarmonyActivity", "HarmonyActivity",
							 "Zone JSON Parsing :" +e.getLocalizedMessage());
			 }
		 }
		} catch (JsonException e) {
			// Any JsonException from the steps above surfaces as IllegalArgumentException carrying
			// code E5002.
			throw new IllegalArgumentException(
					"E5002:Activity JSON has error. Error=" + e.getMessage());
		}
	}

        /**
         * The first of the four favorite roles found, checked in the written order, supplies
         * capability_favorite, while the volume and keyboard roles are checked on their own. ROLE
         * is reassigned inside each condition so the value read is the one for the matched key.
         * For example, JSON holding both ControlsRokuActivityRole and ControlsSonosActivityRole
         * stores only the Roku value.
         */
        private void assignRoles(JsonObject actJson) {
            if(actJson == null)
                return;
            
            String ROLE = "ChannelChangingActivityRole";
            if(actJson.has(ROLE)) {
                capabilities.put("capability_favorite", actJson.optString(ROLE));
            } else if(actJson.has((ROLE = "ControlsRokuActivityRole"))) {
                capabilities.put("capability_favorite", actJson.optString(ROLE));
            } else if(actJson.has((ROLE = CONTROLS_SONOS_ACTIVITY_ROLE))) {
                capabilities.put("capability_favorite", actJson.optString(ROLE));
            }else if(actJson.has((ROLE = CONTROLS_SPEAKER_ACTIVITY_ROLE))) {
                capabilities.put("capability_favorite", actJson.optString(ROLE));
            }

            if(actJson.has(ROLE = VOLUME_ACTIVITY_ROLE)) {
                capabilities.put("capability_volume", actJson.optString(ROLE));
            }

            if(actJson.has(ROLE = "KeyboardTextEntryActivityRole")) {
                capabilities.put("capability_keyboard", actJson.optString(ROLE));
            }
        }
        
        /**
         * Roles may sit directly on the activity or under a roles object. Only the nested form
         * also copies every role key and value into the roles map that isControlSpeakerRoles
         * reads. A null actJson goes to assignRoles, which returns at once.
         */
        private void parseRoles(JsonObject actJson) {
            
            if((actJson == null) || actJson.has(ROLES) == false) {
                // roles are right under activity
                assignRoles(actJson);
                return;
            }
            
            JsonObject rolesJson = actJson.optJsonObject(
                    ROLES);
            
            // optJsonObject gives null when roles is not an object, and then no capability or role
            // is recorded.
            if(rolesJson == null) {
                return;
            }
            // roles are under "roles" field
            assignRoles(rolesJson);
            
            Iterator<?> it = rolesJson.keys();
            String roleLbl, roleVal;
            while(it.hasNext()){
                roleLbl = (String)it.next();
                roleVal = rolesJson.optString(roleLbl);
                roles.put(roleLbl, roleVal);
            }
        }
        
	/**
	 *  Read fix it issues for activity
	 * @param actJSON Activity JSON object
	 */
	private void readFixItInfo(JsonObject actJSON){
	    
		FixIt selfHElp = null;
		// Any JsonException from fetching fixit goes to the constructor, which logs it.
		JsonObject fixitJSON = actJSON.getJsonObject(
				"fixit");
		
		Iterator<?> it = fixitJSON.keys();
		String key;
		JsonObject tmpJSON;
		while(it.hasNext()){
			key = it.next().toString();
                try{
					// Each fixit entry is parsed separately; a bad entry is logged and skipped so
					// the rest still load.
					tmpJSON = (JsonObject) fixitJSON.get(key);
					selfHElp = new FixIt(tmpJSON);
					fixItList.add(selfHElp);
				}catch(JsonException e){
					Logger.error("HarmonyActivity", "HarmonyActivity",
								"inner JSON Parsing :" +e.getLocalizedMessage(), e);
				}
			}
		}
	
	/**
	 * Builds zoneInfoList only when zones is present and not JSON null; each array element is read
	 * as a string and converted by ZoneInfo.readZoneInfo, keeping array order.
	 */
	private void readZoneInfo(JsonObject actJSON){
	
		if((actJSON == null) || !actJSON.has("zones") || actJSON.isNull("zones")){
			return;
		}
		
		JsonArray zonesArr = actJSON.getJsonArray("zones");
		
		int count = zonesArr.length();
		
		zoneInfoList = new ArrayList<ZoneInfo>(count);
		
		for(int i=0; i < count;i++){
			zoneInfoList.add(ZoneInfo.readZoneInfo(zonesArr.getString(i)));
		}
	}
	
	/**
	 * Accepts either another HarmonyActivity or a plain id string, so an activity with id "42"
	 * also equals the string "42".
	 */
	@Override
	public boolean equals(Object o) {
		String oId;
		try {
			oId = ((HarmonyActivity) o).id;
		} catch (ClassCastException e) {
			oId = (String) o;
		}
		// Two activities with null ids are never equal. hashCode is derived from the id to match.
		if (this.id != null && oId != null) {
			return this.id.equals(oId);
		}
		return false;

	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id.
		return (id != null) ? id.hashCode() : 0;
	}

	@Override
	public String getCapabilityDetails(String capability) {
		if (capabilities.containsKey(capability))
			return (capabilities.get(capability));
		return null;
	}

	@Override
	public ICommand getCommandFromId(String cmdId) {
		return commands.get(cmdId);
	}

	@Override
	public Collection<String> getCommandIdList() {
		// Returns the live key view of commands, in insertion order.
		return commands.keySet();
	}

	@Override
	public Collection<ICommand> getCommands() {

		return commands.values();

	}

	@Override
	public String getCustomImageKey() {
		if(imageKey != null){
			// Removes every "Activity/" occurrence, e.g. "Activity/watchTv" becomes "watchTv".
			return imageKey.replace("Activity/", "");
		}
		return null;
	}

	@Override
	public Object getCustomObject() {
		return customObj;
	}

	@Override
	public int getDefaultOrder() {
		return configOrder;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.Activity;
	}

	@Override
	public String getFixType() {
		return "";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getImageUri() {
		// Concatenates the base URI and the raw image key, without the prefix stripping done by
		// getCustomImageKey.
		return imageBaseURI + imageKey;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ArrayList<FixIt> getSelfHelpState() {
	    return fixItList;
	}

	@Override
	public ISequence getSequenceFromId(String sequenceId) {

		return sequences.get(sequenceId);

	}

	@Override
	public Collection<ISequence> getSequences() {

		return sequences.values();

	}
	@Override
	public ActivityType getType() {
		return type;
	}
	
	public ArrayList<ZoneInfo> getZoneInfoList(){
		return zoneInfoList;
	}
	@Override
	public boolean hasCapability(String capability) {
		return capabilities.containsKey(capability);
	}

	@Override
	public boolean hasCriticalDevices() {
		return hasCriticalDevice;
	}

        @Override
        public boolean isActivityStarted() {
            return activityStarted;
        }
        
        /**
         * True only when a nested roles object named a Sonos or speaker control role; roles given
         * directly on the activity never reach the roles map, so they do not count here.
         */
        public boolean isControlSpeakerRoles() {
            return (roles.containsKey(CONTROLS_SONOS_ACTIVITY_ROLE) || roles.containsKey(CONTROLS_SPEAKER_ACTIVITY_ROLE));
        }
        
	@Override
	public boolean isEndRuleDefined() {
		return endRuleDefined;
	}

	@Override
	public boolean isHCActivity() {
		return isHCActivity;
	}

	/**
	 * Does nothing; setup state is not kept.
	 */
	@Override
	public void setActivitySetupState(boolean isSetup) {
	}

        public void setActivityStarted(boolean status) {
            this.activityStarted = status;
        }
	
	@Override
	public void setCriticalDevice(boolean is) {
		hasCriticalDevice = is;
	}

	@Override
	public void setCustomObject(Object customObject) {
		customObj = customObject;
	}

	@Override
	public void setEndRuleDefined(boolean ruleDefined) {
		endRuleDefined = ruleDefined;
	}

	public void setStartRuleDefined(boolean ruleDefined) {
		startRuleDefined = ruleDefined;
	}

	@Override
	public boolean isStartRuleDefined() {
		return startRuleDefined;
	}

	@Override
	public JsonObject toJSON() {
		JsonObject tmpJSON = new JsonObject();
		try {
			// Only id, label and type are written, under capitalized keys; toString reuses this
			// object.
			tmpJSON.put("ID", id);
			tmpJSON.put("Label", name);
			tmpJSON.put("Type", type);
		} catch (JsonException e) {
			Logger.error("HarmonyActivity", "toJSON", e.getMessage(),e);
			e.printStackTrace();
		}
		
		return tmpJSON;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
        
        public boolean isMultiZone() {
            return isMultiZone;
        }
        
        public void setMultiZone(boolean isMultiZone) {
            this.isMultiZone = isMultiZone;
        }

        public boolean isTuningDefalut() {
            return isTuningDefalut;
        }
}
