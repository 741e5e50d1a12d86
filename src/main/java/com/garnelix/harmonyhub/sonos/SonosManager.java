/*
 * Keeps one shared store of speaker-group state for a hub and turns user actions into group
 * commands. The state is a map from manufacturer name to speaker device ids, a MetaDataHandler
 * that caches each speaker's parsed metadata and group membership, the hub, and the group list
 * currently being edited. Metadata is requested through getAllMetaData and arrives through
 * parseMetaData. Title-bar, list and coordinator lookups read that cache. Group, favorite, volume
 * and mute actions become JSON built by the MetaDataHandler and are sent by syncSonosGroup. Many
 * methods return null or do nothing until setHub, setAllSpeakerDevices and setCurrentSonosGroups
 * have supplied their inputs.
 */
package com.garnelix.harmonyhub.sonos;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.MetaDataHandler.SonosRequestData;
import com.garnelix.harmonyhub.ui.model.SonosInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import json.JsonException;
import json.JsonObject;

import androidx.collection.LongSparseArray;

/**
 * The private constructor, getInstance and a clone that always throws together keep a single
 * shared instance.
 */
public final class SonosManager implements Cloneable{
	
	/** system error code. */
    private static final int ERROR_NONE = -1;
    private static final String TAG = "SonosManager";

    /**
     * Separator used to join speaker names in the title bar, giving text such as "Den + Kitchen +
     * 2".
     */
    private static final String PLUS_STRING = " + ";

   /**
    * Result of a group volume or mute command. A new instance means failure with ERROR_NONE, which
    * is returned when the command was skipped early. ERROR_UPDATE_SONOS marks a speaker without
    * group volume support.
    */
   public static class SonosCommandStatus{
       //ERROR STATUS
       public static final int ERROR_UPDATE_SONOS = 1;

       private boolean isSuccess = false;
       private int statusCode = ERROR_NONE;
       /**
        * Filled only by doGroupVolume on success, so mute results always carry null here.
        */
       private MetaData mMetaData = null;
        
       public MetaData getMetaData() {
           return mMetaData;
       }
      
       public int getStatusCode() {
           return statusCode;
       }
    
      
       public boolean isSuccess() {
           return isSuccess;
       }
    
       public void setMetaData(MetaData metaData) {
           this.mMetaData = metaData;
       }
    
       public void setStatusCode(int statusCode) {
           this.statusCode = statusCode;
       }
    
      
       public void setSuccess(boolean isSuccess) {
           this.isSuccess = isSuccess;
       }
    
   }

	//group volume step per button press
	private static final int HEOS_GROUP_VOLUME_INCREASE = 2;
	/**
	 * Volume step per button press: isHeos metadata moves by 2, all other metadata and null move
	 * by 3 (see getGroupVolumeRate).
	 */
	private static final int SONOS_GROUP_VOLUME_INCREASE = 3;
	
	/**
	 * Debounce delay for group volume: each press reposts volumeRunnable with this delay, so
	 * presses closer together than 700 ms send one command with the last level.
	 */
	public static final int FIRE_DELAY = 700; //700 ms
	public static final int UI_DELAY = 1000; //1000 ms
	
	/**
	 * Manufacturer name to the list of speaker device id strings. Lookups are exact map gets, so
	 * key case matters. Ids must parse as numbers for getUISonosListInfo and the LongSparseArray
	 * builders.
	 */
	private Map<String, List<String>> mAllSpeakerDevices;
	/**
	 * Bound to the looper thread started by initLooper, so volumeRunnable runs there rather than
	 * on the caller's thread.
	 */
	private Handler  mHandler = null;
	private static SonosManager sSonosManager = null;
	private MetaDataHandler mMetaDataHandler = null;
	/**
	 * Last group level computed by doGroupVolume. volumeRunnable reads it when it fires, so the
	 * delayed send uses the newest value.
	 */
	private int volume = 0;
	/**
	 * Mode of the most recent doGroupVolume call, read by volumeRunnable together with volume.
	 */
	private boolean isDeviceMode = false;
	/**
	 * Group id copied from metadata by updateGroupName; it stays unchanged when metadata is
	 * missing or not isSonos.
	 */
	private String currentDeviceGroupName;
	
	/**
	 * Group being acted on, set by setCurrentSonosGroups and used by createSonosGroup,
	 * fireSonosGroupVolume and fireSonosGroupMute.
	 */
	private List<SonosRequestData> currentSonosGroups;
	private IHub mHub;
	
	/**
	 * Throws if an instance is already stored, so only getInstance can create one. The constructor
	 * then builds an empty MetaDataHandler and starts the looper thread.
	 */
	private SonosManager() {
		if(sSonosManager != null)
			throw new IllegalAccessError("Use getInstance");
		
		mMetaDataHandler = new MetaDataHandler();	
		initLooper();
	}
	
	/**
	 * Appends non-coordinator member names to sbTemp while they fit. On the first name that does
	 * not fit, it replaces the tail with a count. Example: width 200, sbTemp "Den", group
	 * [Den(coord), A, B, C]. A fits, giving "Den + A", appendedCount 1, lastSavedIndex 3. B
	 * overflows, so it tries "Den + A + 2" (4-1-1). If that still overflows, it cuts back to "Den"
	 * and appends " + 3" (4-1).
	 */
	private  void calculateTextWidth(final StringBuilder sbTemp, final TextView textView, final List<SonosRequestData> sonosGroup, final IConfigManager configManager, final int coordinatorDeviceId, View view) {
		int leftViewWidth = 0;
		if(view!=null){
			// Measures leftView's natural width so the space it takes beside the title is
			// subtracted from the width available to the text.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			leftViewWidth = view.getMeasuredWidth();
		}
		Rect rect = new Rect();
		Paint p = textView.getPaint();
		// Reads the parent's measured width, which is only meaningful after layout; that is why
		// updateTitleBarText calls this method from a global layout listener.
		final View parent = (View)textView.getParent();
		int parentWidth = parent.getMeasuredWidth() - leftViewWidth;
		int appendedCount = 0;
		int lastSavedIndex = 0;
		for(int i=0; i<sonosGroup.size(); i++){
				SonosRequestData sonosRequestData = sonosGroup.get(i);
				// The coordinator is skipped because sbTemp already starts with its name. Null
				// entries are skipped too.
				if(sonosRequestData ==null || sonosRequestData.getDeviceId() == coordinatorDeviceId){
					continue;
				}

				IEntity sonosEntity = configManager.getDeviceFromId(String.valueOf(sonosRequestData.getDeviceId()));
				if(sonosEntity == null){
					continue;
				}
				
				String temp = sbTemp.toString()+PLUS_STRING+ sonosEntity.getName();
				p.getTextBounds(temp, 0, temp.length(), rect);
				// The candidate text is wider than the space, so stop adding names and show how
				// many remain instead.
				if(parentWidth<rect.width()){
					//check for +14
					String temp2 = sbTemp.toString()+PLUS_STRING+ (sonosGroup.size()- 1 - appendedCount);
					p.getTextBounds(temp2, 0, temp2.length(), rect);
					// Dropping the last name needs at least one appended name, which
					// lastSavedIndex != 0 signals. With none appended, the else branch keeps the
					// count text even if it still overflows.
					if(rect.width() > parentWidth && lastSavedIndex != 0){
						//drop the last appended name and count it in the + xx value
						sbTemp.setLength(lastSavedIndex);
						sbTemp.append(PLUS_STRING);
						sbTemp.append(sonosGroup.size() - appendedCount);
						break;
					}else{ //set +14
						sbTemp.setLength(0);
						sbTemp.append(temp2);
						break;
					}
				}else{
					appendedCount++;
					// Records the length before the append, so setLength above can remove exactly
					// this name later.
					lastSavedIndex = sbTemp.length();
					sbTemp.append(PLUS_STRING+ sonosEntity.getName());
				}
			} 
		
	}

	
	/**
	 * Returns a type only when the manufacturer is a key of mAllSpeakerDevices and matches one of
	 * the two names, ignoring case; otherwise it returns null. It is static, so it reaches the map
	 * through getInstance.
	 */
	private static IHarmonyActivity.ActivityType getActivityType(String manufacturerName) {
		if (!(getInstance().mAllSpeakerDevices==null || manufacturerName==null || !getInstance().mAllSpeakerDevices.containsKey(manufacturerName))) {
			if("Sonos".equalsIgnoreCase(manufacturerName))
				return IHarmonyActivity.ActivityType.PlaySonos;
			
			if("Denon".equalsIgnoreCase(manufacturerName))
				return IHarmonyActivity.ActivityType.PlayHeos;
		}
		return null;
	}
	
	private List<String> getAllSpeakerDevices(String manufacturerName) {
		if(mAllSpeakerDevices == null)
			return null;
		
		return mAllSpeakerDevices.get(manufacturerName);
	}
	
	/**
	 * Resolves the device whose id the activity stores under its "capability_favorite" detail.
	 * Returns null for a null activity or config manager.
	 */
	private static IDevice getIPCapableDevice(IHarmonyActivity activity, ConfigManager configManager) {
		if (activity == null || configManager == null)
			return null;
		
		String capabilityCompatible = activity.getCapabilityDetails("capability_favorite");
		IDevice compatibleDevice = configManager.getHEDeviceFromId(capabilityCompatible);
			
		return compatibleDevice;
	}
	
	private static String getManufactureName(IHarmonyActivity activity, ConfigManager configManager) {
		String manufacturerName = null;
		IDevice deviceIpcontrol = getIPCapableDevice(activity,configManager);
		if(deviceIpcontrol != null){
			return deviceIpcontrol.getManufacturerName();
		}
		return manufacturerName;
	}
	
	/**
	 * Converts the favorite device's manufacturer into the device-name key used by
	 * getSonosGroupInvolvedInActivity. The manufacturer tied to PlayHeos becomes "heos"; any other
	 * name passes through unchanged.
	 */
	private static String getMetaDataDeviceName(IHarmonyActivity activity, ConfigManager configManager) {
		Logger.debug(TAG, "getMetaDataDeviceName", "in");
		String manufacturerName=getManufactureName(activity,configManager);
		if(manufacturerName!=null) {
			if(manufacturerName.equalsIgnoreCase("Denon"))
				return "heos";
			else {
				return manufacturerName;
			}
		}
		return null;
	}
	
	/**
	 * The thread prepares a Looper, creates mHandler bound to it, then blocks in Looper.loop,
	 * running posted runnables in order.
	 */
	private void initLooper() {
		Thread looperThread = new Thread() {
		    public void run() {
		        Looper.prepare();
		        mHandler = new Handler();
		        Looper.loop();
		    }
		};
		looperThread.start();
	}
	
	/**
	 * Handles favorites for speakers that supportBackwardCompatibility marks as legacy, using the
	 * hub's plain favorite calls instead of group JSON. Returns true when it sent something, which
	 * makes triggerFav stop. Activity mode checks the current activity's favorite device; device
	 * mode checks deviceId directly.
	 */
	private boolean isBackwardFavFired(boolean isDeviceMode, String deviceId, String favId, IFavorite favorite){
		if(!isDeviceMode){
			//fire sonos api level 0
			IHarmonyActivity activity = mHub.getCurrentActivity();
			if(activity == null)
				return false;
			IConfigManager configManager  = mHub.getConfigManager();
			String capabilityCompatible = activity.getCapabilityDetails("capability_favorite");
			IDevice compatibleDevice = configManager.getHEDeviceFromId(capabilityCompatible);
			if(compatibleDevice!=null && supportBackwardCompatibility(compatibleDevice.getId())){
				//fire Fav command
				mHub.startFavorite(null, favorite);
				return true;
			}
		}else { // device mode connected
			if(supportBackwardCompatibility(deviceId)){
				mHub.startFavoriteInDeviceMode(favId, deviceId);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only when the activity's type equals the type derived from its favorite device's
	 * manufacturer and that device has capability_ipcontrol. Callers must pass a ConfigManager, or
	 * the cast fails.
	 */
	public static boolean isListenToSpeakerActivity(IHarmonyActivity activity, IConfigManager configManager) {
		if (activity == null || activity.getType()==null || configManager == null)
			return  false;
		String manufacturerName = null;
		ConfigManager configManagerImpl = (ConfigManager) configManager;
		IDevice deviceIpcontrol = getIPCapableDevice(activity,configManagerImpl);
		if(deviceIpcontrol != null){
			manufacturerName = deviceIpcontrol.getManufacturerName();
			IHarmonyActivity.ActivityType actType = getActivityType(manufacturerName);
			// A null actType never equals the non-null activity type, so manufacturers outside
			// mAllSpeakerDevices yield false.
			if(activity.getType().equals(actType) && deviceIpcontrol.hasCapability("capability_ipcontrol")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Requires both capability_controls_sonos and a case-insensitive match on one manufacturer
	 * name; a null device or manufacturer gives false.
	 */
	public static boolean isSONOSDevice(IDevice device) {
		boolean bIsSONOSDevice = false;
		
		if(device == null || device.getManufacturerName()== null)
			return bIsSONOSDevice;
		
		String manufacturer_name  = device.getManufacturerName();
			//checking manufacturer
		if(manufacturer_name != null && device.hasCapability("capability_controls_sonos")
				 && (manufacturer_name.equalsIgnoreCase("Sonos"))){
			bIsSONOSDevice = true;
		}
		
		return bIsSONOSDevice;
	}
	
	/**
	 * Same capability test as isSONOSDevice, but accepts either of two manufacturer names.
	 */
	public static boolean  isSpeakerGroupSupport(IDevice device) {
		boolean bIsSpeaker = false;
		
		if(device == null || device.getManufacturerName()== null)
			return bIsSpeaker;
		
		String manufacturer_name  = device.getManufacturerName();
			//checking manufacturer
		if(manufacturer_name != null && device.hasCapability("capability_controls_sonos")
				 && (manufacturer_name.equalsIgnoreCase("Sonos") || manufacturer_name.equalsIgnoreCase("Denon"))){
			bIsSpeaker = true;
		}
		
		return bIsSpeaker;
	}
	
	/**
	 * Metadata form: group support means isHeos, or an API level of 1 or more. It is the
	 * complement of the legacy case in supportBackwardCompatibility, except for null, which gives
	 * false here.
	 */
	public static boolean  isSpeakerGroupSupport(MetaData metaData) {
		boolean bIsSpeaker = false;
		
		if(metaData == null)
			return bIsSpeaker;
		
		bIsSpeaker = metaData.isHeos() || metaData.getApiLevel() >= 1;
		
		return bIsSpeaker;
	}
	
	/**
	 * Returns 2 or 3 depending on which of the two manufacturer names matches (case ignored), and
	 * 0 for a null device, a null name or any other name.
	 */
	public static int getFavType(IDevice device){
		int favType = 0;
		
		if(device != null &&  device.getManufacturerName()!=null){
			String manufacturerName = device.getManufacturerName();
			if(manufacturerName!=null) {
				if("Sonos".equalsIgnoreCase(manufacturerName)){
					favType = 2;	
				}else if("Denon".equalsIgnoreCase(manufacturerName)){
					favType = 3;
				}
			}
		}
		return favType;
	}
	
	public static int getFavType(IHarmonyActivity  harmonyActivity, IConfigManager configManager) {
		return getFavType(getIPCapableDevice(harmonyActivity,(ConfigManager)configManager));
	}
	
	/**
	 * Uses currentSonosGroups. It is a no-op when that list is null or empty, and sends no
	 * favorite id.
	 */
	public  void createSonosGroup(boolean isDeviceOnNetwork, int coordinatorDeviceId) {
		createSonosGroup(currentSonosGroups, isDeviceOnNetwork, coordinatorDeviceId);
	}
	
	private void createSonosGroup(List<SonosRequestData> sonosRequestData, boolean isDeviceOnNetwork, int coordinatorDeviceId ) {
		if(sonosRequestData==null || sonosRequestData.size()==0)
			return;
		
		syncSonosGroup(getMetaDataHandler().getCreateSonosGroupJSON(sonosRequestData, null, isDeviceOnNetwork, coordinatorDeviceId));
	}
	
	/**
	 * Sends one metadata request per manufacturer, using the first id in each list; null or empty
	 * lists are skipped.
	 */
	public void getAllMetaData() {
		if(mAllSpeakerDevices==null || mAllSpeakerDevices.isEmpty())
			return;
		
		Set<String> keys = mAllSpeakerDevices.keySet();
		for (String key : keys) {
			List<String> deviceList = mAllSpeakerDevices.get(key);
			if (deviceList == null || deviceList.size() == 0)
				continue;
			
			getAllMetaData(deviceList.get(0));
		}
	}
	
	/**
	 * Only fires the hub request; nothing is returned here, and the cache fills when the reply
	 * reaches parseMetaData.
	 */
	public void getAllMetaData(String deviceId) {
		Logger.debug(TAG, "getAllMetaData", "in");
		//fire get metadata api 
		if(mHub != null  && deviceId!=null)
			mHub.getMetaData(deviceId);
		else{
			String debugString = deviceId == null ? "deviceID is null " : "Hub is null";
			Logger.debug(TAG, "getAllMetaData", debugString);
		}
	}
	
	public List<SonosInfo> getUISonosListInfo(String deviceId, boolean isDeviceMode){
		return getUISonosListInfo(deviceId, isDeviceMode, null);
	}
	
	/**
	 * This method returns SOnos list info for UI to show 
	 * @return List<SonosInfo>
	 */
	public List<SonosInfo> getUISonosListInfo(final String deviceId, boolean isDeviceMode, String favId) {
		Logger.debug(TAG, "getUISonosListInfo", "speakerDeviceId : ", null);
		List<SonosInfo>  sonoAllSpeakerList = null;
		if(mMetaDataHandler == null || mHub == null) {
			return sonoAllSpeakerList;
		}
		
		IHarmonyActivity currentActivity = mHub.getCurrentActivity();
		IConfigManager configManager = mHub.getConfigManager();
		String manufacturerName = getManufactureName(currentActivity,(ConfigManager) configManager);
		IDevice device = configManager.getDeviceFromId(deviceId);
		List<SonosRequestData> sonosGroupInvolvedInActivity = null;
		
		if(isDeviceMode){
			manufacturerName = null;
			if(device!=null){
				manufacturerName = device.getManufacturerName();
			}
		}
		List<String> allSpeakerDevices = getAllSpeakerDevices(manufacturerName);
		if(allSpeakerDevices == null){
			return sonoAllSpeakerList;
		}else {
			sonoAllSpeakerList = new ArrayList<SonosInfo>(allSpeakerDevices.size());
		}
		
		if(isDeviceMode) {
			MetaData metaData = SonosManager.getInstance().getMetaDataHandler().getMetaData(deviceId);
			if (metaData != null && metaData.isSonos()) {
				if (deviceId != null) {
					metaData.getGroupId();
				}
			}
			
			// A non-empty favId selects the group whose metadata group id matches it; otherwise
			// the device's current group is used.
			if(!TextUtils.isEmpty(favId) )
				sonosGroupInvolvedInActivity = getSonosGroupByGroupID(favId);
			else	
				sonosGroupInvolvedInActivity = mMetaDataHandler.getSonosGroup(deviceId);
			
		}else{
		    sonosGroupInvolvedInActivity = mMetaDataHandler.getSonosGroupInvolvedInActivity(getMetaDataDeviceName(currentActivity, (ConfigManager)configManager));
		}
		for (String deviceIdInList : allSpeakerDevices) {
			MetaData metaData = mMetaDataHandler.getMetaData(deviceIdInList);
			if(metaData==null)
				continue;

			SonosInfo sonosInfo;
			boolean isIncluded = false;
			// With no known group, inclusion falls back to the speaker's own isIncludedInActivity
			// flag.
			if(sonosGroupInvolvedInActivity != null){
				for(SonosRequestData sonosRequestData : sonosGroupInvolvedInActivity) {
					if(deviceIdInList.equals(String.valueOf(sonosRequestData.getDeviceId()))){
						isIncluded = true;
						break;
					} 
				}
			}else {
				isIncluded = metaData.isIncludedInActivity();
			}
			
			// The metadata device id must be numeric, or parseInt throws.
			sonosInfo = new SonosInfo(Integer.parseInt(metaData.getDeviceID()),metaData.getSonosName(), isIncluded, metaData.getVolumeLevel());
			sonosInfo.setMute(metaData.isMuteState());
			sonosInfo.setHeos(metaData.isHeos());
			sonoAllSpeakerList.add(sonosInfo);
		}
		
		Collections.sort(sonoAllSpeakerList, new Comparator<SonosInfo>() {
			@Override public int compare(SonosInfo sonosInfo, SonosInfo sonosInfo2) {
				// Arguments are reversed so included speakers sort before excluded ones; ties sort
				// by name, case-sensitively. For example, included "Zed" comes before excluded
				// "Alpha".
				int isIncludedCompare = Boolean.valueOf(sonosInfo2.isIncludedInList()).compareTo(sonosInfo.isIncludedInList());
				return isIncludedCompare == 0 ? sonosInfo.getSpeakerName().compareTo(sonosInfo2.getSpeakerName()) : isIncludedCompare;
			}
		});
		
		return sonoAllSpeakerList;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Always throws, so the shared instance cannot be copied.
		throw new CloneNotSupportedException(); 
	}


	/**
	 * Adjusts the cached group level of ref by one step and schedules the send. Example: level 98,
	 * rate 3, "VolumeUp" gives 101, clamped to 100. Any other button string leaves the level
	 * unchanged but still schedules a send. Missing or unsupported metadata returns
	 * ERROR_UPDATE_SONOS without sending.
	 */
	public SonosCommandStatus doGroupVolume(String ref, String button, boolean isDeviceMode){
			SonosCommandStatus sonosCommandStatus = new SonosCommandStatus();
			
			this.isDeviceMode = isDeviceMode;
			if(mMetaDataHandler == null){
				return sonosCommandStatus;
			}
			
			MetaData metaData = this.mMetaDataHandler.getMetaData(ref);
			if(metaData == null || !metaData.isGroupVolumeSupport()){
				sonosCommandStatus.setStatusCode(SonosCommandStatus.ERROR_UPDATE_SONOS);
				return sonosCommandStatus;
			}
			
			int rate = getGroupVolumeRate(metaData);
			int sonosVol = this.mMetaDataHandler.getGroupVolumeLevel(ref);

			if(button.equalsIgnoreCase("VolumeUp")){
					sonosVol = sonosVol+rate;
			}else if(button.equalsIgnoreCase("VolumeDown")){
					sonosVol = sonosVol-rate;
			}
			//sonos volume can be 0-100
			if(sonosVol > 100)
					sonosVol = 100;
			else if(sonosVol < 0)
					sonosVol =  0;
			
			volume = sonosVol;
			// The new level is written to the cache at once, so quick repeated presses build on
			// each other before the delayed send fires.
			this.mMetaDataHandler.setGroupVolumeLevel(ref, sonosVol);
			sonosCommandStatus.setMetaData(metaData);
			
			//now send JSONMessage
			mHandler.removeCallbacks(volumeRunnable);
			mHandler.postDelayed(volumeRunnable, FIRE_DELAY);
			sonosCommandStatus.setSuccess(true);
				
			return sonosCommandStatus;
		
	}	
	   
	/**
	 * Null metadata gets the larger step.
	 */
	public int getGroupVolumeRate(MetaData metaData) {
		 if(metaData == null)
			 return SONOS_GROUP_VOLUME_INCREASE;
			 
		 if(metaData.isHeos()){
				return HEOS_GROUP_VOLUME_INCREASE;
			}else{
				//sonos
				return SONOS_GROUP_VOLUME_INCREASE;
			}
	}
	   
   /**
    * Sends the level for currentSonosGroups with the volume flag true and mute false;
    * fireSonosGroupMute uses the opposite combination.
    */
   public void fireSonosGroupVolume(int volume, boolean isDeviceMode) {
		syncSonosGroup(mMetaDataHandler.getSonosGroupVolumeJSON(currentSonosGroups, true, volume, false, isDeviceMode));
   }
	
   /**
    * Reads volume and isDeviceMode when it runs, not when it was posted.
    */
   private final Runnable volumeRunnable = new Runnable() {

	        @Override
		       public void run() {
			       fireSonosGroupVolume(volume, isDeviceMode);
		       }
	};
	
	/**
	 * True only when the metadata is isSonos, its group is non-empty, and every member has
	 * metadata with mute on. The first member without mute, or without metadata, ends the loop
	 * with false.
	 */
	public boolean isSonosAPILevel_1GroupMute(MetaData metaData){
		boolean bIsSonosMuteLevel1 = false;
		
		if(metaData == null || !metaData.isSonos())
			return bIsSonosMuteLevel1;
		
		List<SonosRequestData> sonosGroup = mMetaDataHandler.getSonosGroup(metaData.getDeviceID());
		if(sonosGroup.size()==0)
			return bIsSonosMuteLevel1;
		
		for (SonosRequestData sonosRequestData : sonosGroup) {
			metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
			if(metaData != null && metaData.isMuteState())
				 bIsSonosMuteLevel1 = true;
			else{
				bIsSonosMuteLevel1 = false;
				break;
			}
			 	
		}
	    
		return bIsSonosMuteLevel1;
	}

	
	/**
	 * Checks that every member of currentSonosGroups supports group volume. One failure returns
	 * ERROR_UPDATE_SONOS and nothing is sent. A null or empty group returns the default failed
	 * status.
	 */
	public SonosCommandStatus fireSonosGroupMute(boolean muteOn, boolean isDeviceMode) {
		 SonosCommandStatus sonosCommandStatus = new SonosCommandStatus();	
		
		if(currentSonosGroups==null || currentSonosGroups.size()==0)
			return sonosCommandStatus;

		List<SonosRequestData> sendSonosdata = currentSonosGroups;
		MetaData metaData;
		for (SonosRequestData sonosRequestData : sendSonosdata) {
			metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
			boolean groupVolSupport = metaData.isGroupVolumeSupport();
			//every device in the group must support group volume
			if(!groupVolSupport){
				sonosCommandStatus.setStatusCode(SonosCommandStatus.ERROR_UPDATE_SONOS);
				return sonosCommandStatus;
			}
		}
		
		syncSonosGroup(getMetaDataHandler().getSonosGroupVolumeJSON(sendSonosdata, false, 0, muteOn, isDeviceMode) );
		sonosCommandStatus.setSuccess(true);
	
		return sonosCommandStatus;
	}

	public String getCurrentDeviceGroupName() {
		return currentDeviceGroupName;
	}
	
	/**
	 * Maps one manufacturer name to a display label, matched case-sensitively unlike the other
	 * checks here; other names are returned unchanged.
	 */
	public String getGroupName(IDevice sonosDevice) {
		String manufacturerName;
		manufacturerName = sonosDevice.getManufacturerName();
		if("Denon".equals(manufacturerName))
			manufacturerName = "HEOS";
		return manufacturerName;
	}
	   
	public MetaDataHandler getMetaDataHandler() {
		   return mMetaDataHandler;
	}

	/**
	 * Scans every cached group and returns the group of the first device whose metadata group id
	 * equals favId, ignoring case. Map iteration order decides which group wins when several
	 * match. Returns null when none match.
	 */
	public List<SonosRequestData> getSonosGroupByGroupID(String favId) {
		Logger.debug(TAG, "getSonosGroupByGroupID", "in");
		Map<String, List<SonosRequestData>> allSonosGroup = mMetaDataHandler.getAllSonosGroup();
		Set<String> metaDataIds = allSonosGroup.keySet();
		for (String metaDataId : metaDataIds) {
			String metaGroupId = null;
			if(getInstance().getMetaDataHandler().getMetaData(metaDataId)!=null)
				metaGroupId = getInstance().getMetaDataHandler().getMetaData(metaDataId).getGroupId();
			
			if(metaGroupId!=null && metaGroupId.equalsIgnoreCase(favId)){
				return mMetaDataHandler.getSonosGroup(metaDataId);
			}
		}
		return null;
	}
	
	/**
	 * Reads info "jsonValue", then its "musicMeta" object, then "deviceId". It returns the cached
	 * metadata only when that id equals deviceId and the speaker is disconnected or has an error
	 * code other than ERROR_NONE. Every other outcome, including a logged JsonException, returns
	 * null.
	 */
	public MetaData isError(AsyncEventMessage asyncEventMessage, String deviceId){
		if(asyncEventMessage == null || deviceId == null)
			return null;
		
		
		try {
			Map<String, Object> info = asyncEventMessage.getInfo();
			if(info == null)
				return null;
			
			
			JsonObject jsonObject =  (JsonObject) info.get("jsonValue");
			
	
			jsonObject  = jsonObject.optJsonObject("musicMeta");
			if (jsonObject == null)
				return null;

			if (!(jsonObject.has("deviceId")))
				return null;

			String deviceIdMetaData = jsonObject.getString("deviceId");

			MetaData metaData = getMetaDataHandler().getMetaData(deviceIdMetaData);
			String currentDeviceId  = deviceIdMetaData;
			if(currentDeviceId.equals(deviceId)){
				//if device is disconnected or there is some error, then notify
				if(metaData.isDisconnected() || metaData.getErrorCode()!=ERROR_NONE)
					return metaData;
				else
					return null;
			}
		}catch (JsonException e) {
			Logger.error(TAG,  "isError:JSONException:", e.getMessage(), e);
		} 
		
		return null;
	}
	
	/**
	 * True when the current activity's volume device has capability_volume but not
	 * capability_controls_sonos, meaning a non-speaker device controls volume.
	 */
	public boolean isSonosVolumeControlRole() {
		if(mHub == null || mHub.getCurrentActivity() == null || mHub.getConfigManager() == null)
			return false;
		
		IHarmonyActivity currentActivity = mHub.getCurrentActivity();
		IDevice deviceVolume =  mHub.getConfigManager().getHEDeviceFromId(currentActivity.getCapabilityDetails("capability_volume"));
		if(deviceVolume != null && deviceVolume.hasCapability("capability_volume")
				&& !deviceVolume.hasCapability("capability_controls_sonos")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Picks the coordinator id for the current activity. With a non-empty activity group, it is
	 * the first member whose metadata says coordinator, or the last member with metadata when none
	 * does. With an empty group, it is the favorite device when the activity type matches and has
	 * a favorite; otherwise it is the first speaker listed under the device-name key.
	 */
	public String getCoordInActivityGroup() {
		if(mMetaDataHandler == null || mHub == null) 
			return null;

		IHarmonyActivity currentActivity = mHub.getCurrentActivity();
		if(currentActivity == null)
			return null;
		
		String metaDataDeviceName = getMetaDataDeviceName(currentActivity, (ConfigManager)mHub.getConfigManager());
		if(metaDataDeviceName == null)
			return null;
		
		String coordinatedId = null;
		List<SonosRequestData> sonosGroupInvolvedInActivity = mMetaDataHandler.getSonosGroupInvolvedInActivity(metaDataDeviceName);
		if(sonosGroupInvolvedInActivity==null || sonosGroupInvolvedInActivity.size()==0){
			if(currentActivity.getType().equals(getActivityType(metaDataDeviceName)) && currentActivity.hasCapability("capability_favorite")){
				IEntity favDevice = mHub.getConfigManager().getHEDeviceFromId(currentActivity.getCapabilityDetails("capability_favorite"));
				if(favDevice!=null){
					coordinatedId = favDevice.getId();
				}
			}else{
				final Map<String, List<String>> speakerDevices = mAllSpeakerDevices;
				if(speakerDevices==null)
					return null;
				List<String> list = speakerDevices.get(metaDataDeviceName);
				if(list==null || list.size()==0)
					return null;
				coordinatedId = String.valueOf(list.get(0));
				return coordinatedId;
			}
		}else{
			//find coord in this group
			for (SonosRequestData sonosRequestData : sonosGroupInvolvedInActivity) {
				MetaData metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
				if(metaData == null)
					continue;
				
				coordinatedId = metaData.getDeviceID();
				if(metaData.isCoordinator())
					break;
			}
			
		}
		
		return coordinatedId;
	}
	
	/** This method returns the coordinator device id of the given group,
	 * or the last device id with metadata if no coordinator is found
	 * @param sonosGroup - group members
	 * @return {@link String}
	 */
	public String getCoordinatorInGroup(List<MetaDataHandler.SonosRequestData> sonosGroup) {	
		String coordinatedId = null;
		for (SonosRequestData sonosRequestData : sonosGroup) {
			MetaData metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
			if(metaData == null)
				continue;
			
			coordinatedId = metaData.getDeviceID();
			if(metaData.isCoordinator())
				break;
		}
		return coordinatedId;		
	}
	
	/** This method get all coordinator devices as per manufacturerName 
	 * @param manufacturerName - sonos/denon
	 * @return {@link LongSparseArray}
	 */
	public LongSparseArray<List<SonosRequestData>> getCoordinateSonosGroups(String manufacturerName){
		
		final Map<String, List<String>> speakerDevices = mAllSpeakerDevices;
		if(speakerDevices==null){
			return null;
		}
		
		List<String> list = speakerDevices.get(manufacturerName);
		if(list==null){
			return null;
		}
		
		LongSparseArray<List<SonosRequestData>> sonosGroupArray = new LongSparseArray<List<SonosRequestData>>();
		for (String deviceId : list) {
			MetaData metaData = mMetaDataHandler.getMetaData(deviceId);
			if(metaData==null || !metaData.isCoordinator()){
				continue;
			}
				
			List<SonosRequestData> sonosGroup = mMetaDataHandler.getSonosGroup(deviceId);
			sonosGroupArray.put(Long.parseLong(deviceId), sonosGroup);
		}
		
		return sonosGroupArray;
	}
	
	/**
	 * Includes every listed device, coordinator or not. Unlike getCoordinateSonosGroups, an empty
	 * list returns null instead of an empty array.
	 */
	public LongSparseArray<List<SonosRequestData>> getAllSpeakerByManufacture(String manufacturerName) {
		if(mAllSpeakerDevices==null)
			return null;
		
		List<String> list = getAllSpeakerDevices(manufacturerName);
		if(list==null || list.size()==0){
			return null;
		}
				
		LongSparseArray<List<SonosRequestData>> sonosGroupArray = new LongSparseArray<List<SonosRequestData>>(list.size());
		for (String deviceId : list) {
			List<SonosRequestData> sonosGroup = mMetaDataHandler.getSonosGroup(deviceId);
			sonosGroupArray.put(Long.parseLong(deviceId), sonosGroup);
		}

		return sonosGroupArray;
	}
	
  /**
    * This method sorts all devices on the basis of coordinator
    * @item {Sonos list}
    * @return void
    * */
   public void sortDeviceByCoordinator(final List<IDevice> deviceList) {
	   if(deviceList == null || deviceList.size() == 0) {
		    return;
		}
	   
	   Collections.sort(deviceList, new Comparator<IDevice>() {

			@Override
			public int compare(IDevice device1, IDevice device2) {
				
				    MetaData metaData1 = mMetaDataHandler.getMetaData(device1.getId());
				    MetaData metaData2 = mMetaDataHandler.getMetaData(device2.getId());
				    if(metaData1 != null && metaData2 != null){
					    int isCoodinatorCompare = Boolean.valueOf(metaData2.isCoordinator()).compareTo(metaData1.isCoordinator());
					    if(isCoodinatorCompare != 0){
						  return isCoodinatorCompare;
					    }
				    }
				     return device1.getName().compareToIgnoreCase(device2.getName());
			}
	   });
   }

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static SonosManager getInstance() {
		if(sSonosManager == null){
			sSonosManager = new SonosManager();
		}
		
		return sSonosManager;
	}
	
	/**
	 * Creates a hub-bound handler if none exists, points it at hub, and parses the event into the
	 * metadata cache that every lookup in this class reads.
	 */
	public void parseMetaData(AsyncEventMessage asyncEventMessage,IHub hub) {
		Logger.debug(TAG, "onComplete", "SonosMetaData : ", null);
		if(mMetaDataHandler == null)
			mMetaDataHandler = new MetaDataHandler(hub);
		
		mMetaDataHandler.setHub(hub);
		mMetaDataHandler.parseSonosJSON(asyncEventMessage);
	}
	
	/**
	 * Sets the title text unless the view already shows it.
	 */
	public void setTitleText(String title, TextView titleTextView) {
		// Only the current text is trimmed before comparing, so "Den " counts as already showing
		// "Den" and is left as is.
		if(titleTextView !=null && title!=null){
			String titleBarText = titleTextView.getText().toString();
			if (titleBarText.trim().equals(title)) {
				return;
			} 
			titleTextView.setText(title);
		}
	}
	
    /**
     * Stores the caller's map itself and immediately requests metadata for each manufacturer.
     */
    public void setAllSpeakerDevices(Map<String, List<String>> mAllSpeakerDevices) {
		this.mAllSpeakerDevices = mAllSpeakerDevices;
		getAllMetaData();
	}
    
    public void setCurrentSonosGroups(List<SonosRequestData> currentSonosGroups) {
    		this.currentSonosGroups = currentSonosGroups;
    }
		
	/**
	 * Passes the hub on to the MetaDataHandler, which the constructor guarantees exists.
	 */
	public void setHub(BaseHub hub) {
		this.mHub = hub;
		mMetaDataHandler.setHub(hub);
	}
	
	/**
	 * Tries the legacy favorite path first. Otherwise it sends create-group JSON with favId for
	 * the device's group (device mode) or the activity's group. The coordinator id stays 0 when no
	 * member with metadata is marked coordinator, and isDeviceMode fills the network flag slot.
	 */
	public void triggerFav(boolean isDeviceMode, String deviceId, String favId, IFavorite favorite){
		if(mMetaDataHandler == null || mHub == null) 
			return;
		
		if(isBackwardFavFired(isDeviceMode, deviceId, favId, favorite))
			return;

		IHarmonyActivity currentActivity = mHub.getCurrentActivity();
		IConfigManager configManager = mHub.getConfigManager();
		List<SonosRequestData> sonosGroup = null;
		
		if(isDeviceMode){
			sonosGroup = mMetaDataHandler.getSonosGroup(deviceId);
		}else {
			sonosGroup = mMetaDataHandler.getSonosGroupInvolvedInActivity(getMetaDataDeviceName(currentActivity, (ConfigManager)configManager));
		}
		//find coord in this group
		int coordinatorDeviceId = 0;
		if (sonosGroup != null) {
			for (SonosRequestData sonosRequestData : sonosGroup) {
				MetaData metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
				if (metaData != null && metaData.isCoordinator()) {
					coordinatorDeviceId = sonosRequestData.getDeviceId();
					break;
				}
			}
		}
		syncSonosGroup(mMetaDataHandler.getCreateSonosGroupJSON(sonosGroup, favId, isDeviceMode, coordinatorDeviceId));
		
	}
	
	/**
	 * Sends only when a hub with a config manager is set, and casts it to BaseHub. The callback
	 * only defers to the base implementation, so callers get no result or failure report.
	 */
	private void syncSonosGroup(JsonObject groupValueObject) {
		Logger.info("Session", "syncSonosGroup", "In");
		
		if (mHub != null && mHub.getConfigManager() != null) {
			Logger.debug("Session", "syncSonosGroup", "doing syncSonosGroup");
			((BaseHub) mHub).syncSonosGroupData(groupValueObject, new RequestCallback() {
				@Override
				public void onComplete(int status, final HarmonyMessage response) {
					super.onComplete(status, response);
				}
			});
			Log.i("test", "post Group:" + groupValueObject);
		}
	}

	/**
	 * Empty ids are ignored. Missing metadata triggers a request and leaves currentDeviceGroupName
	 * unchanged until a later call finds isSonos metadata.
	 */
	public void updateGroupName(String deviceId) {
		Logger.debug(TAG, "updateGroupName in", "currentDeviceGroupName: ", null);
		MetaData metaData = null;
		if(TextUtils.isEmpty(deviceId)) {
			Logger.debug(TAG, "updateGroupName()", "deviceId is null : ", null);
			return;
		}
		metaData = SonosManager.getInstance().getMetaDataHandler().getMetaData(deviceId);
		
		if(metaData == null) {
			SonosManager.getInstance().getAllMetaData(deviceId);
			Logger.debug(TAG, "updateGroupName()", "deviceGroup is not set");
		} else if(metaData.isSonos()) {
			currentDeviceGroupName = metaData.getGroupId();
		}
	}
	
	/**
	 * Shows the device name when it has no group. Otherwise it sorts the group with the
	 * coordinator first, starts the title with the coordinator's name, and finishes the text after
	 * layout. Non-group-capable metadata, or a missing hub, view or device, leaves the title
	 * untouched.
	 */
	public  void updateTitleBarText(IDevice selectedSonosDevice, final TextView titleTextview, final View leftView) {
		final MetaDataHandler mMetaDataHandler = this.mMetaDataHandler;
		if(mMetaDataHandler==null || selectedSonosDevice==null || mHub==null || titleTextview==null){
			return;
		}
		MetaData metaData = mMetaDataHandler.getMetaData(selectedSonosDevice.getId());
		boolean bIsSpeakerDevice = isSpeakerGroupSupport(metaData);
		if(!bIsSpeakerDevice){
			return;
		}
		
		final IConfigManager configManager = mHub.getConfigManager();
		List<SonosRequestData> sonosGroup = mMetaDataHandler.getSonosGroup(selectedSonosDevice.getId());
		
		if(sonosGroup==null || sonosGroup.size()==0){
			setTitleText(selectedSonosDevice.getName(), titleTextview);
			return;
		}
		
		// metaData2 belongs to the first argument and metaData to the second. Comparing the second
		// against the first puts coordinators first, and ties sort by name ascending, ignoring
		// case.
		Collections.sort(sonosGroup, new Comparator<SonosRequestData>() {
			@Override
			public int compare(SonosRequestData sonosRequestData, SonosRequestData sonosRequestData2) {
				MetaData metaData2 =  mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData.getDeviceId()));
				MetaData metaData = mMetaDataHandler.getMetaData(String.valueOf(sonosRequestData2.getDeviceId()));
				int isCoordinatorCompare = Boolean.valueOf(metaData.isCoordinator()).compareTo(metaData2.isCoordinator());
				if(isCoordinatorCompare==0){
					IEntity sonosEntity1 = configManager.getDeviceFromId(metaData2.getDeviceID());
					IEntity sonosEntity2 = configManager.getDeviceFromId(metaData.getDeviceID());
					return sonosEntity1.getName().compareToIgnoreCase(sonosEntity2.getName());
				}	
				return isCoordinatorCompare;
			}
		});
		
		final int coordinatorDeviceId = sonosGroup.get(0).getDeviceId();
		IEntity sonosEntity = configManager.getDeviceFromId(String.valueOf(coordinatorDeviceId));
		final StringBuilder builder = new StringBuilder(sonosEntity.getName());
		final List<SonosRequestData> finalSonosGroup = sonosGroup;
		// Waits for layout because calculateTextWidth needs measured widths. The listener removes
		// itself, so it runs once per call.
		titleTextview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
							
				titleTextview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				calculateTextWidth(builder, titleTextview, finalSonosGroup, configManager, coordinatorDeviceId, leftView);
				setTitleText(builder.toString(), titleTextview);
			}
			
		});

	}

	
	/**
	 * Legacy means no cached metadata, or API level 0 without isHeos. For example, level 0 with
	 * isHeos false gives true, while level 1 gives false.
	 */
	private boolean supportBackwardCompatibility(String deviceId){
		boolean bBackward =false;
		
		MetaData metaData = mMetaDataHandler.getMetaData(deviceId);
		if(metaData == null || (metaData.getApiLevel()==0 && !metaData.isHeos())) 
			bBackward = true;
		
		return bBackward;
	}
}
