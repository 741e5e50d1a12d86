/*
 * Holds the latest playback, volume, grouping and connection state of one speaker, built up from
 * JSON messages. updateSonosInfo overwrites only the fields whose keys appear in the given object,
 * so fields missing from a message keep the values from earlier calls, and the getters expose this
 * combined state. No method clears a field, so an instance reflects every message applied to it so
 * far. isSonos, isHeos, isDisconnected and isError compare stored strings with the constants
 * declared at the top. Group volume reads as 0 until some message has carried the groupVolume key.
 */
package com.garnelix.harmonyhub.ui;

import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import json.JsonArray;
import json.JsonObject;

public class MetaData
{
	/**
	 * Key names looked up in incoming JSON objects by updateSonosInfo.
	 */
	public static final String META_DATA_TYPE = "type";

	public static final String META_DATA_ID = "id";

	public static final String META_DATA_CHANNEL = "channel";

	public static final String META_DATA_SERVICE = "service";

	public static final String META_DATA_ACTIVITY = "activity";

	public static final String META_DATA_INFO_ARTIST = "artist";

	public static final String META_DATA_INFO_TIME = "time";

	public static final String META_DATA_INFO_TITLE = "title";

	public static final String META_DATA_INFO_ALBUM = "album";

	public static final String META_DATA_INFO_DEVICEID = "deviceId";

	public static final String META_DATA_INFO_IMGURL = "imageUrl";

	public static final String META_DATA_VOLUME_LEVEL = "volumeLevel";

	public static final String META_DATA_VOL = "vol";

	public static final String META_DATA_INFO_STATUS = "status";

	public static final String META_DATA_REPEAT = "repeat";

	public static final String META_DATA_CROSSFADE = "crossfade";

	public static final String META_DATA_MUTESTATE = "muteState";

	public static final String META_DATA_MUTE = "mute";

	public static final String META_DATA_GMUTE = "gMute";

	// Sonos
	public static final String META_DATA_SHUFFLE = "shuffle";

	public static final String META_DATA_COORD = "coord";

	public static final String META_DATA_GROUPVOLUME = "groupVolume";

	public static final String META_DATA_GVOL = "gVol";

	public static final String META_DATA_GROUPMUTE = "groupMute";

	public static final String META_DATA_GROUPID = "groupId";

	public static final String META_DATA_GROUP = "group";

	public static final String META_DATA_ERROR = "error";
	
	public static final String META_DATA_ERROR_CODE = "errorCode";

	public static final String META_DATA_API_LEVEL = "apiLevel";

	public static final String META_DATA_CONSTATUS = "conStatus";

	/**
	 * Values that isSonos and isHeos compare with the stored type, and isDisconnected compares
	 * with the connection status.
	 */
	public static final String SONOS = "sonos";

	public static final String HEOS = "heos";

	public static final String NOCON = "nocon";
	
	public static final int CODE_4 = 4;
	
	public static final int CODE_6 = 6;
	
	public static final int CODE_8 = 8;
	
	public static final int CODE_10 = 10;
	
	public static final int CODE_14 = 14;
	
	public static final int CODE_593 = 593;
	
	public static final String Connecting_str = "ZPSTR_CONNECTING";
	
	public static final String Buffering_str = "ZPSTR_BUFFERING";


	
	private String mDeviceID;

	private String mStatus;

	private String mTitle;

	private String imageURL;

	private String mAlbum;
	
	private String mArtist;
	
	private String mTime;

	/**
	 * Kept as text but always written from an integer by updateSonosInfo, and parsed back by
	 * getVolumeLevel.
	 */
	private String mVolumeLevel;
	
	/**
	 * Starts as an empty string, so getSonosName returns "" rather than null until
	 * updateDeviceName is called.
	 */
	private String deviceName = "";
	
	private String mService;
	
	private String mType;
	
	private String mError;
	
	/**
	 * Stays -1 until an errorCode key is parsed or setErrorCode is called.
	 */
	private int mErrorCode = -1;

	private boolean mRepeatState;

	private boolean mCrossFadeState;

	private boolean mMuteState;

	private boolean mGroupMute;

	private boolean mSuffleState;

	private int mGroupVolume = 0;

	private boolean mCoor;

	private boolean isIncludedInActivity;

	private JsonArray groupArray;

	private String groupID = null;

	private int apiLevel = 0;

	/**
	 * Turned on the first time a message contains groupVolume and never turned off, even by later
	 * messages without that key.
	 */
	private boolean isGroupVolumeSupport = false;

	private String connectionStatus = null;
	
	
	public String getStatus()
	{
		return mStatus;
	}

	public String getTime()
	{
		return mTime;
	}

	public String getTitle()
	{
		return mTitle;
	}
	public String getImageURL()
	{
		return imageURL;
	}

	public String getAlbum()
	{
		return mAlbum;
	}

	public boolean isCrossFadeState()
	{
		return mCrossFadeState;
	}

	public boolean isSuffleState()
	{
		return mSuffleState;
	}

	public boolean isMuteState()
	{
		return mMuteState;
	}

	public boolean isGroupMute()
	{
		return mGroupMute;
	}

	public boolean isRepeatState()
	{
		return mRepeatState;
	}

	public int getGroupVolume()
	{
		// Hides the stored value until support is known: a value of 40 set through setGroupVolume
		// still reads as 0 before any groupVolume key has arrived.
		if (isGroupVolumeSupport())
		return mGroupVolume;
		return 0;
	}

	public String getService()
	{
		return mService;
	}

	public String getType()
	{
		return mType;
	}
	public String getError()
	{
		return mError;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}

	public boolean isIncludedInActivity()
	{
		return isIncludedInActivity;
	}

	public boolean isCoordinator()
	{
		return mCoor;
	}

	public JsonArray getGroupArray()
	{
		return groupArray;
	}

	public String getArtist()
	{
		return mArtist;
	}

	public String getGroupId()
	{
		return groupID;
	}

	public String getDeviceID()
	{
		return mDeviceID;
	}
	
	public void updateDeviceName(String deviceNameL){
		deviceName = deviceNameL;
		
	}
	public String getSonosName(){
		return deviceName;
	}
	public int getApiLevel()
	{
		return apiLevel;
	}

	public int getVolumeLevel()
	{
		// Returns 0 whenever Utils.isNumeric rejects the stored text. Otherwise the text came from
		// an int, for example "35", and parses back to 35.
		if (Utils.isNumeric(mVolumeLevel))
			return Integer.parseInt(mVolumeLevel);
		else
			return 0;
	}
	public void setErrorCode(int errorCode)
	{
		mErrorCode = errorCode;
	}
	
	public void setSuffleState(boolean suffleState)
	{
		mSuffleState = suffleState;
	}
	
	
	/**
	 * Does not set the support flag, so getGroupVolume shows this value only after a message with
	 * groupVolume has arrived.
	 */
	public void setGroupVolume(int groupVolume)
	{
		mGroupVolume = groupVolume;
	}
	public String getConnectionStatus()
	{
		return connectionStatus;
	}

	public boolean isSonos()
	{
		// Comparing only when the type is non-null means an instance that has not yet received a
		// type is neither Sonos nor Heos.
		if (mType != null && mType.equals(SONOS))
			return true;
		return false;

	}

	public boolean isHeos()
	{
		if (mType != null && mType.equals(HEOS))
			return true;
		return false;

	}

	public boolean isDisconnected()
	{
		if (connectionStatus != null && connectionStatus.equals(NOCON))
			return true;
		return false;

	}
	
	public boolean isError()
	{
		// Trimming first means a message whose error text is only spaces counts as no error, for
		// example "  " trims to length 0 and gives false.
		if (mError != null && mError.trim().length() != 0)
			return true;
		return false;

	}

	public boolean isGroupVolumeSupport()
	{
		return isGroupVolumeSupport;
	}

	public void updateSonosInfo(JsonObject jsonObject)
	{

		// A null message leaves every field unchanged.
		if (jsonObject == null)
		{
			return;
		}

		// Each field is assigned only when its key is present; absent keys keep the values from
		// earlier messages.
		if (jsonObject.has(META_DATA_INFO_DEVICEID))
		{
			mDeviceID = jsonObject.getString(META_DATA_INFO_DEVICEID);
		}
		if (jsonObject.has(META_DATA_INFO_STATUS))
		{
			mStatus = jsonObject.getString(META_DATA_INFO_STATUS);
		}
		if (jsonObject.has(META_DATA_INFO_TITLE))
		{
			mTitle = jsonObject.getString(META_DATA_INFO_TITLE);
		}

		if (jsonObject.has(META_DATA_INFO_IMGURL))
		{
			imageURL = jsonObject.getString(META_DATA_INFO_IMGURL);
		}

		if (jsonObject.has(META_DATA_INFO_ALBUM))
		{
			mAlbum = jsonObject.getString(META_DATA_INFO_ALBUM);
		}

		if (jsonObject.has(META_DATA_INFO_ARTIST))
		{
			mArtist = jsonObject.getString(META_DATA_INFO_ARTIST);
		}

		if (jsonObject.has(META_DATA_INFO_TIME))
		{
			mTime = jsonObject.getString(META_DATA_INFO_TIME);
		}
		
		if (jsonObject.has(META_DATA_SHUFFLE))
		{
			setSuffleState(jsonObject.getBoolean(META_DATA_SHUFFLE));
		}
		if (jsonObject.has(META_DATA_REPEAT))
		{
			mRepeatState = jsonObject.getBoolean(META_DATA_REPEAT);
		}
		if (jsonObject.has(META_DATA_CROSSFADE))
		{
			mCrossFadeState = jsonObject.getBoolean(META_DATA_CROSSFADE);
		}
		if (jsonObject.has(META_DATA_MUTESTATE))
		{
			mMuteState = jsonObject.getBoolean(META_DATA_MUTESTATE);
		}

		if (jsonObject.has(META_DATA_VOLUME_LEVEL))
		{
			// The number is converted to text here, for example 35 becomes "35", which
			// getVolumeLevel later parses back.
			mVolumeLevel = String.valueOf(jsonObject.getInt(META_DATA_VOLUME_LEVEL));
		}

		if (jsonObject.has(META_DATA_COORD))
		{
			mCoor = jsonObject.getBoolean(META_DATA_COORD);
		}
		if (jsonObject.has(META_DATA_GROUPVOLUME))
		{
			// The flag is set before the value is read, so a message whose groupVolume cannot be
			// read as an int still enables support and stores 0.
			isGroupVolumeSupport =true;
			
			int vol = 0;
			// A read failure is ignored, and vol keeps its default of 0 instead of the previous
			// group volume.
			try{
				vol = jsonObject.getInt(META_DATA_GROUPVOLUME);
			}
			catch(Exception e){
			}
			mGroupVolume = vol;
		}
		if (jsonObject.has(META_DATA_GROUPMUTE))
		{
			mGroupMute = jsonObject.getBoolean(META_DATA_GROUPMUTE);
		}
		if (jsonObject.has(META_DATA_ACTIVITY))
		{
			isIncludedInActivity = jsonObject.getBoolean(META_DATA_ACTIVITY);
		}
		if (jsonObject.has(META_DATA_GROUP))
		{
			// Stores the array that the JSON object returns, so later changes made through
			// getGroupArray act on that same array.
			groupArray = jsonObject.getJsonArray(META_DATA_GROUP);
		}
		if (jsonObject.has(META_DATA_API_LEVEL))
		{
			apiLevel = jsonObject.getInt(META_DATA_API_LEVEL);
		}

		if (jsonObject.has(META_DATA_SERVICE))
		{
			mService = jsonObject.getString(META_DATA_SERVICE);
		}

		if (jsonObject.has(META_DATA_CONSTATUS))
		{
			connectionStatus = jsonObject.getString(META_DATA_CONSTATUS);
		}

		if (jsonObject.has(META_DATA_TYPE))
		{
			mType = jsonObject.getString(META_DATA_TYPE);
		}
		
		if (jsonObject.has(META_DATA_ERROR))
		{
			mError = jsonObject.getString(META_DATA_ERROR);
		}
		
		if (jsonObject.has(META_DATA_ERROR_CODE))
		{
			// The code is read as a string and parsed. Text that is not an integer throws
			// NumberFormatException out of this method, and groupId from the same message is then
			// not applied, while fields handled above are already updated.
			mErrorCode = Integer.parseInt(jsonObject.getString(META_DATA_ERROR_CODE));
		}
		
		if (jsonObject.has(META_DATA_GROUPID))
		{
			groupID = jsonObject.getString(META_DATA_GROUPID);
		}
	}
	
	
	
	@Override
	public String toString()
	{
		// Covers only some of the fields; volume, type, error and connection state are not
		// printed.
		return "MetaDataInfo :: mStatus : "+mStatus+" mTitle :  "+mTitle+" imageURL :  "+imageURL+"  mAlbum :  "+mAlbum+" mTime :  "+mTime+" mArtist : "+mArtist+"MGroup Mute:"+mGroupMute+"GroupID"+groupID;
	}

}
