/*
 * Collects the string keys, codes, flags and fixed values that the app's screens share: preference
 * and intent-extra keys, action strings, request and result codes for activities started for a
 * result, troubleshoot, gesture and favorite-type ids, durations, firmware version strings,
 * service host strings and a default icon table. Nothing here runs on its own: other code reads
 * these fields by name, and a value stored under one key is found again only by a reader using the
 * same constant or identical text. The literal-valued primitive and String fields are compile-time
 * constants that javac copies into each class reading them, so a changed value reaches those
 * classes only after they are recompiled. The nested HarmonyMenuItem enum pairs menu entries with
 * string-array resource ids and converts between the two.
 */
package com.garnelix.harmonyhub.common;

import com.garnelix.harmonyhub.R;

public class AppConstants {

	public static final String APP_BG_DIM = "app:background";
	public static final String ACTION_APP_BACKGROUND = "app_background";
	public static final String AUTH_KEY = "YOUR_AUTH_KEY";
	public static final String GESTURE = "gesture";
	public static final String DEVICE_ID = "pref:device_id";
	public static final String DEVICE_PARENT_ID = "pref:parent_id";
	public static final String DEVICE_TYPE = "pref:device_type";
	public static final String LOGITECH_API_KEY = "Logitech-API-Key";
    public static final String KEYBOARD_PAIR = "pref:keyboard";
	public static final String KEY_AUTH_DETAILS = "authDetails";
	public static final String SOURCE = "source";
	public static final String VERSION = "version";
	
	public static final String EXTRA_ACTION = "action";
	
	// list of all actions available for user.
	public static final String EXTRA_ACTION_COMMAND_SCREEN = "com.garnelix.harmony.commandList";
	/**
	 * The Correct and Incorrect action strings differ only in their last word, and neither is a
	 * prefix of the other, so an equals test and a startsWith test tell them apart equally well.
	 */
	public static final String EXTRA_ACTION_START_NOT_FIXED_ACTIVITY_CORRECT = "com.garnelix.harmony.startNotFixedActivityCorrect";
	public static final String EXTRA_ACTION_START_NOT_FIXED_ACTIVITY_INCORRECT = "com.garnelix.harmony.startNotFixedActivityIncorrect";
	public static final String EXTRA_ACTION_FIRE_COMMAND = "com.garnelix.harmony.fireCommand";
	public static final String EXTRA_ACTION_POWER_ON = "com.garnelix.harmony.action_power_on";
	public static final String EXTRA_ACTION_POWER_OFF = "com.garnelix.harmony.action_power_off";
	public static final String EXTRA_ENABLE_NOTIFICATION = "com.garnelix.harmony.enableNotification";
	
	// intent extras used by widget and command list.
	public static final String EXTRA_NAME = "name";
	/**
	 * Intent extras are looked up by exact key string, so EXTRA_ID here and KEY_ACTIVITY_ID
	 * further down are different keys even where both carry an id; the code that puts a value and
	 * the code that gets it must use the same constant.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TIMEOUT = "timeout";
	public static final String EXTRA_DISPLAY_LABEL = "displabel";	
	public static final String EXTRA_LABEL = "label";
	public static final String EXTRA_ACTION_TYPE = "actiontype";

	//SyncWarning Values
	public static final long IP_IR_PROGRESS_TIMEOUT = 30 * 1000L;
	
	//Notification actions
	public static final String EXTRA_NOTIFICATION_ACTION_BTPAIR = "notificationaction_btpair";
	public static final String EXTRA_NOTIFICATION_ACTION_TROUBLESHOOT = "notificationaction_troubleShoot";
	public static final String EXTRA_NOTIFICATION_ACTION_LOGIN  = "notificationaction_login";
	
	
	
	// Intent request codes
	public static final int REQUEST_CODE_ADD_CHANNEL = 1002;
	/**
	 * A request code comes back as the requestCode of onActivityResult, so each must be unique
	 * among the codes one activity handles. The values from 1002 to 1035 are all distinct, with
	 * gaps such as 1003 and 1005 left free. They also stay clear of the troubleshoot ids from 2001
	 * and the tutorial ids 104 and 105.
	 */
	public static final int REQUEST_CODE_SETUP_STEPS = 1004;
	public static final int REQUEST_CODE_SETUP_TROUBLESHOOT = 1007;
	public static final int REQUEST_CODE_SETUP_BT_CONNECTING = 1009;
	public static final int REQUEST_CODE_SETUP_COMPATIBLE = 1010;
	public static final int REQUEST_CODE_SETUP_WIFI_CONNECTING = 1012;
	public static final int REQUEST_CODE_SETUP_WIFI_CHOOSE_NETWORK = 1013;
	public static final int REQUEST_CODE_SETUP_WIFI_OTHER_NETWORK_NAME = 1015;
	public static final int REQUEST_CODE_SETUP_WIFI_OTHER_NETWORK_PASSWORD = 1016;
	public static final int REQUEST_CODE_SETUP_WIFI_OTHER_SECURITY = 1017;
	public static final int REQUEST_CODE_SETUP_WIFI_CONNECTED = 1018;
	public static final int REQUEST_CODE_SETUP_WIFI_DIFFERENT_NETWORK = 1019;
	public static final int REQUEST_CODE_SETUP_WIFI_UNABLE_TO_CONNECT = 1020;
	public static final int REQUEST_CODE_SETUP_HUB_PROVISIONED = 1022;
	public static final int REQUEST_CODE_MENU_SCREEN = 1026;
	public static final int REQUEST_CODE_SETUP_UPDATE = 1030;
	public static final int REQUEST_CODE_SETUP_HUB_NOT_SUPPORTED = 1031;
	
	public static final int REQUEST_CODE_SETUP_ABORT_SCREEN = 1033;
	public static final int REQUEST_CODE_ACTIVITY_SCREEN = 1034;
	public static final int REQUEST_CODE_SYNC_SCREEN = 1035;
	// Intent result codes
	// NOTE: Unless you need to distinguish between different return types skip to just using positive result codes
	//       It simplifies the task of making sure you don't confuse the result codes with a negative value which means a start activity for result has been cancelled
	public static final int RESULT_SETUP_BACK = 2;
	/**
	 * On the platform Activity.RESULT_OK is -1, RESULT_CANCELED is 0 and RESULT_FIRST_USER is 1.
	 * Starting the custom results at 2 keeps each one apart from both built-in outcomes, so a
	 * switch on resultCode can test them next to RESULT_OK without overlap. The values run from 2
	 * to 17 with no repeats.
	 */
	public static final int RESULT_SETUP_BT_PAIRING_COMPLETED = 3;
	public static final int RESULT_SETUP_HUB_NOT_SUPPORTED = 4;
	public static final int RESULT_SETUP_BACK_TO_HUB_LIST = 5;
	public static final int RESULT_SETUP_INVALID_BT_STATE = 6;
	public static final int RESULT_SETUP_CANCEL = 7;
	public static final int RESULT_SETUP_CONTINUE = 8;
	public static final int RESULT_SETUP_LAUNCH_BROWSER = 9;
	public static final int RESULT_HUB_CONFIGURED_CONTINUE = 10;
	public static final int RESULT_CONN_ERROR_PWD = 11;
	public static final int RESULT_CONN_ERROR_RPT_NTW_STP = 12;
	public static final int RESULT_NTW_CHNG_TO_SAME = 13;
	public static final int RESULT_SETUP_UPDATE_NO_CHANGE = 14;
	public static final int RESULT_SETUP_UPDATE_CHANGED = 15;
	public static final int RESULT_ADD_PRIVATE_DEVICE = 16;
	public static final int RESULT_NO_WIFI = 17;

    public static final String HOME_FRAGMENT_TAG = "Home_Fragment";
    public static final String CONTROLS_FRAGMENT_TAG = "Controls_Fragment";
    public static final String GESTURE_FRAGMENT_TAG = "Gesture_Fragment";
    public static final String DEVICE_FRAGMENT_TAG = "Device_Fragment";
    public static final String HE_DEVICE_FRAGMENT_TAG = "he_device_ctrl";

    /**
     * The "key:" prefix is part of each string, so a lookup must include it: "key:BTReload" and
     * "BTReload" are different keys. The case also counts, which keeps "Key:Units" apart from any
     * "key:Units".
     */
    public static final String KEY_BT_LAUNCH = "key:isBtLaunch";
    public static final String KEY_BT_NONCE_LAUNCH = "key:isBtNonceLaunch";
    public static final String KEY_BTDEVICEAVAILABLE = "key:BTDeviceAvailable";
    public static final String KEY_CURRENT_WIFI_NETWORK = "key:CurrWiFiNtw";
    public static final String KEY_IS_SETUP_FLOW = "setup_flow";
	public static final String KEY_IS_PRIVATE_TEACH = "private_teach_flow";
	public static final String KEY_IS_FROM_3X = "Key_from_3x";
    public static final String KEY_ISPREVIEW = "key:hubinfo";
    public static final String KEY_DISABLE_AUTO_LOGIN = "key:DisableAutoLogin";
    public static final String KEY_SETUP_IP = "ipAddress";
    public static final String KEY_SETUP_HUB_NAME = "key:SetupHubName"; 
    public static final String KEY_SETUP_URL = "key:SetupURL";
    public static final String KEY_LOGIN_REQUIRED = "isLoginRequired";
    public static final String KEY_IS_INITIAL_LAUNCH = "key:isInitialLaunch";
    public static final String KEY_DEVICE_LEN = "key:devicelen";
    public static final String KEY_RETURN_SETUP = "keyReturnSetup";
	public static final String KEY_SETUP_SETPROPERTIES = "setProperties";
	
	public static final String KEY_FLURRY = "kay:flurry" ;
	public static final String KEY_FLURRY_EVENT_NAME = "key:FlurryEventName";
	public static final String KEY_DAILY_DIGEST = "key:dailyDigest";

    public static final String KEY_FASTSETUP_DEVICE_BOOKMARK = "key:DeviceBookmark";
    public static final String KEY_BTDEVICEID = "key:BTDeviceID";
    public static final String KEY_BTDEVICEMODELNUMBER = "key:BTDeviceModelNumber";
    public static final String KEY_BTDEVICEManufacturerNUMBER = "key:BTDevicemManufacturerNumber";
    public static final String KEY_FAHRENHEIT = "f";
    public static final String KEY_BTRELOAD = "key:BTReload";
    public static final String KEY_BTFROMCONN = "key:LoadFromConnectingScreen";
    public static final String KEY_IP_DEVICEName = "key:IPDeviceName";

    public static final String KEY_HC_DEVICE_UNIT = "Key:Units";

    public static final String KEY_ACTIVITY_ID = "key:ActivityID";
    public static final String KEY_DISPLAY_ALERT = "key:displayAlert";
    public static final String KEY_ACTIVITY_NAME = "key:ActivityName";
    public static final String KEY_ACTIVITY_RESID = "key:ActivityResID";
    public static final String KEY_ACTIVITY_IMAGE_HASH = "Key:ActivityImageHash";

    public static final String KEY_LOGGLY_LOG = "key:LogglyLog";
    public static final String KEY_LOGGLY_MESSAGE = "key:LogglyMessage";

    public static final String KEY_TROUBLESHOOT_ID = "key:TroubleshootID";
    public static final String KEY_TROUBLESHOOT_ACTIVITYNAME = "key:TroubleShootActivityName";
    public static final String KEY_TROUBLESHOOT_MAX_CONN = "key:TroubleShootMaximumConnection";
    public static final String KEY_ERROR_CODE = "key:ErrorCode";

    // Troubleshoot ids
    public static final int TROUBLESHOOT_ACTIVITYSTART = 2001;
    public static final int TROUBLESHOOT_ACTIVITYSTOP = 2002;
    public static final int TROUBLESHOOT_CONNECTIONERROR = 2003;
    public static final int TROUBLESHOOT_MANUALSYNC = 2004;
    public static final int TROUBLESHOOT_MANUALSYNC_NO_INTERNET = 2005;
    public static final int TROUBLESHOOT_MANUALSYNC_NO_BACKEND = 2006;
    public static final int TROUBLESHOOT_FWDOWNLOAD = 2007;
    public static final int TROUBLESHOOT_CONNECTIONLOST = 2008;
    public static final int TROUBLESHOOT_SETUP_NO_INTERNET = 2009;
    public static final int TROUBLESHOOT_SETUP_NO_BACKEND = 2010;
    public static final int TROUBLESHOOT_MAX_CONNECTION_REACHED = 2011;
    public static final int TROUBLESHOOT_RFPAIRING_FAILED = 2012;

    /**
     * The value is in milliseconds, like TIME_ONE_SECOND further down: 300000 ms is 300 s, or five
     * minutes.
     */
    public static final long SETUPLOAD_TIMEOUT = 300000L;
	// Harmony Config file
	public static final String  CONTENTUSERHOST = "contentUserHost";
	public static final String  CONTENTSERVICEHOST = "contentServiceHost"; 
	public static final String  CONTENTIMAGEHOST = "contentImageHost"; 
	public static final String  CONTENTDEVICEHOST = "contentDeviceHost";
	public static final String  HOUSEHOLDUSERPROFILEURI = "householdUserProfileUri";
    public static final String  CHANNELNAME = "chName";
    public static final String  CHANNELIMAGEPATH = "chImagePath";
    public static final String  CHANNELNO = "chNo";
    public static final String  CHANNELIMAGEURL = "chImageUrl";
    public static final String  DEFAULTFAVACTIVITYID = "DefaultFavActivityID";
    public static final String  PRIMARYKEY = "primaryKey";
    public static final String  ADD_REMOTE="addRemote";
    public static final String  ADD_GL="addGlenlivet";
    public static final String	MOOSEHEAD="moosehead";
	/**
	 * MODIFIER_ESCAPE is an int, while the modifier constants further down are two-character
	 * strings, so values of the two kinds can't be compared directly without first converting one
	 * of them.
	 */
	public static final int MODIFIER_ESCAPE =111;


	//Devices supported for remotes
    public static final String OS_MACPC = "22";
    public static final String OS_WINDOWSPC = "23";

    //Modifier keys supported for remote based implementation
    public static final String MODIFIER_CTRL = "01";
    /**
     * Each modifier is text with a leading zero, so comparisons must match the exact string:
     * "04".equals("4") is false. Any numeric use needs parsing first, for example
     * Integer.parseInt("08") gives 8.
     */
    public static final String MODIFIER_ALT = "04";
    public static final String MODIFIER_WINDOWS = "08";

    public static final String DUMMY_DPADCMD = "DummyCommand";

    //PREF TAB values
    public static final String LAST_VIEW_TAB = "pref:lastViewTab";
    /**
     * Each pref key is separate, so FIRST_ENTRY ("pref:firstentry") and FIRST_START
     * ("pref:firstStart") hold independent values even though their names are alike.
     */
    public static final String FIRST_ENTRY = "pref:firstentry";
    public static final String ENABLE_REMOVE_OPT = "pref:removeoptions";
    public static final String VOLUME_HINT = "pref:volume_hint";
    /**
     * Unlike the pref: keys around them, the three SETTING_ keys have no prefix and are stored and
     * read under these bare names.
     */
    public static final String SETTING_SLEEPTIMER = "DisableSleepTimer";
    public static final String SETTING_HAPTICVIBRATE = "EnableHapticFeedback";
    public static final String SETTING_ENABLE_NOTIFICATIONS = "SettingsEnableNotifications";
	public static final String FIRST_START = "pref:firstStart";
	public static final String PIMENTO_DISC_DEFAULT_URL = "pref:DiscDefaultUrl";
	public static final String PIMENTO_SETUP_DEFAULT_URL = "pref:SetupDefaultUrl";
	public static final String PIMENTO_SETUP_ISCUSTOM_URL = "pref:SetupIsCustomUrl";
	public static final String PIMENTO_CURRENT_DATE = "pref:CurrentDate";
	public static final String TYPE_GAME_CONSOLE = "GameConsole";
	public static final String	COMPATIBILITY_JSON	= "pref:CompatibilityJson";
	public static final String	COMPATIBILITY_JSON_DATA = "pref:CompatibilityJsonData";

	/**
	 * SETUP_AUTHTOKEN_URI and SETUP_COMMAND_SHOW_DEEP_DEVICE_CONTROL are a scheme followed by
	 * "://" and nothing else. They suit a prefix test, because an equals test would match only the
	 * bare scheme.
	 */
	public static final String SETUP_AUTHTOKEN_URI = "accesspolicy://" ;
	public static final String SETUP_COMMAND_SHOW_BROWSER = "command://show_browser";
	public static final String SETUP_COMMAND_SHOW_EXTERNAL_LINK = "command://show_external_link/";
	public static final String SETUP_COMMAND_SHOW_DEEP_DEVICE_CONTROL = "launch://";
	public  static final String SETUP_EXIT_WITH_MS_CLEAR = "exit://clear";
	/**
	 * SETUP_RESULT_OK is a prefix of SETUP_RESULT_OK_SETTINGS, which is in turn a prefix of
	 * SETUP_RESULT_OK_SETTINGS_CHANGED. A chain of startsWith tests must therefore check the
	 * longest first; otherwise a settings-changed string is taken for plain OK.
	 */
	public  static final String SETUP_RESULT_OK = "exit://setup_result_ok";
	public  static final String SETUP_RESULT_OK_SETTINGS = "exit://setup_result_ok_settings";
	public  static final String SETUP_RESULT_OK_SETTINGS_CHANGED = "exit://setup_result_ok_settings_changed";
	public  static final String SETUP_RESULT_ERROR_OTHER = "exit://setup_result_error_other";
	public static final String SETUP_RESULT_ERROR_HUB_ISSUE = "exit://setup_result_error_hub_issue";
	public static final String SETUP_RESULT_ERROR_SERVER_CONNECTIVITY = "exit://setup_result_error_server_connectivity";
	public static final String URL_SERVER_VIDEOS = "https://app-media.hub-service.example/videos";

	public static final String NOTIFICATION_PREFS_NAME = "pref:HarmonyNotifications";
    /**
     * These flags are compile-time constants. A block guarded by if (ENABLE_NOTIFICATION) is kept
     * or dropped when the using class is compiled, so flipping a flag takes effect only after
     * those classes are rebuilt.
     */
    public static final boolean ENABLE_NOTIFICATION = true;
    public static final boolean IS_FLURRY_ENABLED=true;
	public static final boolean IS_321_ENABLED=true;

    /**
     * Gesture ids run from 0 to 21. The seven single-finger gestures take 0 to 6. Each hold
     * variant adds 7 to its swipe: SWIPE_LEFT 3 becomes SWIPE_LEFT_HOLD 10. Each two-finger id
     * adds 11 to the matching single-finger id: SWIPE_LEFT_HOLD 10 becomes
     * TWO_FINGER_SWIPE_LEFT_HOLD 21.
     */
    public static final int SWIPE_UP = 0;
    public static final int SWIPE_DOWN = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SINGLE_TAP = 4;
    public static final int DOUBLE_TAP = 5;
    public static final int LONG_PRESS = 6;
    public static final int SWIPE_UP_HOLD = 7;
    public static final int SWIPE_DOWN_HOLD = 8;
    public static final int SWIPE_RIGHT_HOLD = 9;
    public static final int SWIPE_LEFT_HOLD = 10;
    public static final int TWO_FINGER_SWIPE_UP = 11;
    public static final int TWO_FINGER_SWIPE_DOWN = 12;
    public static final int TWO_FINGER_SWIPE_RIGHT = 13;
    public static final int TWO_FINGER_SWIPE_LEFT = 14;
    public static final int TWO_FINGER_SINGLE_TAP = 15;
    public static final int TWO_FINGER_DOUBLE_TAP = 16;
    public static final int TWO_FINGER_LONG_PRESS = 17;
    public static final int TWO_FINGER_SWIPE_UP_HOLD = 18;
    public static final int TWO_FINGER_SWIPE_DOWN_HOLD = 19;
    public static final int TWO_FINGER_SWIPE_RIGHT_HOLD = 20;
    public static final int TWO_FINGER_SWIPE_LEFT_HOLD = 21;

    /**
     * Firmware versions are dotted strings. Plain String.compareTo orders them character by
     * character, which ranks "4.12.0" (INSTALLER__MIN_FW_VERSION) before "4.9.0" (HUB_FW_VERSION)
     * because '1' sorts before '9'. A numeric ordering needs the parts split on the dots and
     * compared as numbers.
     */
    public static final String HUB_FW_VERSION = "4.9.0";
    public static final String INSTALLER__MIN_FW_VERSION = "4.12.0";
    public static final String JRF_FW_VERSION = "3.12.0";
    public static final String JRF_MIN_FW_VERSION = "3.11.29";
    public static final String STATEDIGEST_VERSION_CHECK = "3.6.3";

    /**
     * Favorite types run from 0 to 3, and FAV_TYPE_DEFAULT is 0, the same value an int field holds
     * before anything is assigned to it.
     */
    public static final int FAV_TYPE_DEFAULT = 0;
    public static final int FAV_TYPE_ROKU = 1;
    public static final int FAV_TYPE_SONOS = 2;
    public static final int FAV_TYPE_HEOS = 3;

    public static final int MAX_FAVORITES = 50;

    /**
     * The array holds 25 drawable ids, so valid indexes run from 0 to 24. Any lookup by position
     * depends on this order staying as it is.
     */
    public static final int[] ACTIVITY_DEFAULT_CUSTOM_ICON = { R.drawable.activity_amazon, R.drawable.activity_boxee,
            R.drawable.activity_cloud, R.drawable.activity_hdtv, R.drawable.activity_movie3d,
            R.drawable.activity_mp3, R.drawable.activity_music2, R.drawable.activity_music3,
            R.drawable.activity_netflix, R.drawable.activity_pandora, R.drawable.activity_photos,
            R.drawable.activity_ps3, R.drawable.activity_sat, R.drawable.activity_vudu,
            R.drawable.activity_wii, R.drawable.activity_wii_u, R.drawable.activity_appletv,
            R.drawable.activity_custom, R.drawable.activity_google_tv, R.drawable.activity_play_game,
            R.drawable.activity_play_music, R.drawable.activity_roku, R.drawable.activity_skype,
            R.drawable.activity_watch_movie, R.drawable.activity_watch_tv};

    public static final int FAV_DEFAULT_ICON = R.drawable.favorite_default;

	/**
	 * These two production addresses carry no scheme, while the three PRD_ URLs below include
	 * https. Building a request from PRD_AUTH_BASE_HOST_ADDRESS or PRD_DISCOVERY_URI therefore
	 * needs a scheme added first.
	 */
	public static final String PRD_AUTH_BASE_HOST_ADDRESS="home.hub-service.example";
	public static final String PRD_DISCOVERY_URI="svcs.hub-service.example/Discovery/Discovery.svc";

	public static final String PRD_LIP_BASE_URL="https://accounts.vendor-id.example";
	public static final String PRD_LIDS_URL="https://id.vendor-id.example";
	public static final String PRD_LIDS_ACCOUNT_INFO_URL="https://vendor.example/my-account/account-information.html";


	// Shared Preference Names
    public static final String PREFS_NAME = "pref:HarmonySetup";
    public static final String PREF_DATE = "pref:HarmonyAlert";
    public static final String PREF_LAST_HUB_TYPE = "pref:HubType";
    public static final String PREF_LAST_HUB_NETWORK = "pref:HubNTW";
    public static final String PREF_LAST_HUB_JSON = "pref:HubJSON";
    public static final String PREF_UID = "pref:UID";
    public static final String PREF_LAST_SETUP_DIRECTED_URL = "pref:lastSetupRedirectURL";
    public static final String PREF_PHONE_TYPE="pref:PHONETYPE";

	
	//Menu Item Enum
	public static enum HarmonyMenuItem {
		/**
		 * Each menu item carries the id of a string-array resource. Resource ids are assigned at
		 * build time and can differ between builds, so they are fit for comparison at run time but
		 * not for storing.
		 */
		Activities(R.array.MENUITEM_Activities ),Devices(R.array.MENUITEM_Devices),
		SleepTimer(R.array.MENUITEM_SleepTimer),Settings(R.array.MENUITEM_Settings), Connect(R.array.MENUITEM_Connect),
		QuitActivity(R.array.MENUITEM_QuitActivity), Help(R.array.MENUITEM_Help), Edit(R.array.MENUITEM_Edit),PartnerTele7(R.array.MENUITEM_Tele7);

		/**
		 * Set once by the constructor and read through getID. Both getMenuItemFromID and toString
		 * branch on this value.
		 */
		private final int resID;
		HarmonyMenuItem(int resID){
			this.resID=resID;
		}
		
		public int getID(){
			return this.resID;
		}
		
		/**
		 * Maps an array resource id back to its menu item by comparing it with each item's id in
		 * turn. Activities, Connect and Settings have no branch of their own, so their ids, and
		 * any id that matches nothing, such as 0, all return Settings.
		 */
		public static HarmonyMenuItem getMenuItemFromID(int anID){
			if(anID == HarmonyMenuItem.Help.getID())
	            return HarmonyMenuItem.Help;
			if(anID == HarmonyMenuItem.QuitActivity.getID())
				return HarmonyMenuItem.QuitActivity;
			if(anID == HarmonyMenuItem.Edit.getID())
				return HarmonyMenuItem.Edit;
			if(anID == HarmonyMenuItem.Devices.getID())
				return HarmonyMenuItem.Devices;
			if(anID == HarmonyMenuItem.PartnerTele7.getID())
				return HarmonyMenuItem.PartnerTele7;
			// The earlier checks each return on a match, so this else is reached only by an id
			// that failed all six tests.
			if(anID == HarmonyMenuItem.SleepTimer.getID())
				return HarmonyMenuItem.SleepTimer;
			else
				return HarmonyMenuItem.Settings; 
		}
		
		/**
		 * Picks a fixed name by comparing resID against five items. SleepTimer, Activities,
		 * Connect and Settings all fall through to "Settings", so for them the result differs from
		 * name(), which Enum keeps as declared.
		 */
		@Override
		public String toString(){
            if(this.resID == HarmonyMenuItem.Help.getID())
				return "Help";
            if(this.resID == HarmonyMenuItem.QuitActivity.getID())
            	return "QuitActivity";
            if(this.resID == HarmonyMenuItem.Edit.getID())
            	return "Edit";
            if(this.resID == HarmonyMenuItem.Devices.getID())
            	return "Devices";
			if(this.resID == HarmonyMenuItem.PartnerTele7.getID())
				return "PartnerTele7";
			else
				return "Settings"; 
		}
	}
	
	public static final String PARTNER_TELE7 = "com.garnelix.harmonytele7";

	//Tutorial fragments
    public static final int ACTIVITIES_TUTORIAL = 104;
    /**
     * Tutorial ids 104 and 105 sit below the request codes starting at 1002 and the troubleshoot
     * ids starting at 2001, so the three groups share no value.
     */
    public static final int DEVICES_TUTORIAL = 105;

    //Duration
    public static final long TIME_24HOUR = 24 * 60 * 60 * 1000L;
    /**
     * Durations are in milliseconds: SPLASH_TIME_LONG is 3000 ms, or 3 s. TIME_24HOUR above works
     * out to 24 × 60 × 60 × 1000 = 86,400,000 ms. Its L suffix makes the product a long from the
     * first step, which matters for larger multiples, since an int product overflows past
     * 2,147,483,647.
     */
    public static final long SPLASH_TIME_LONG = 3000L;
    public static final long TIME_ONE_SECOND = 1000L;

    //Flurry Tags
    public static final String FLURRY_HUB_UUID = "hub_uuid";
    /**
     * Tag names are matched as exact strings, so FLURRY_ACTIVITY_ID ("activity_id") and
     * KEY_ACTIVITY_ID ("key:ActivityID") are separate keys even though both name an activity id.
     */
    public static final String FLURRY_ACCOUNT_ID = "account_id";
    public static final String FLURRY_ACCOUNT_NAME = "account_name";
    public static final String FLURRY_BUTTON_PRESSED = "button_pressed";
    public static final String FLURRY_SPECIAL_KEY = "special_key_press";
    public static final String FLURRY_GESTURE_PRESSED = "gesture_pressed";
    public static final String FLURRY_MOBILE_ID = "mobile_id";
    public static final String FLURRY_ACTIVITY_TYPE = "activity_type";
    public static final String FLURRY_ACTIVITY_NAME = "activity_name";
    public static final String FLURRY_ACTIVITY_ID = "activity_id";
    public static final String FLURRY_MODEL = "device_model";
    public static final String FLURRY_MANUFACTURER = "device_manufacturer";
    public static final String FLURRY_FIXIT_INPUT = "input";
    public static final String FLURRY_FIXIT_POWERON = "power_on";

	/**
	 * As a broadcast action, this string must match the action of an intent filter exactly for a
	 * receiver to get the intent.
	 */
	public final static String BROADCAST_AUTH_ERROR = "com.garnelix.harmony.global_error";


    /**
     * The value is a qualified-name-shaped string used as an extra key, not a class reference, so
     * renaming or moving any class leaves this key unchanged.
     */
    public static final String INTENT_EXTRA_NAME = "com.garnelix.harmony.sdk.imp.Device";

}
