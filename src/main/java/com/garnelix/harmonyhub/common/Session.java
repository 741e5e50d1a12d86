/*
 * Holds the app-wide state and reacts to hub events for the whole process. onCreate loads the
 * "pref:HarmonySetup" preferences through a future, reads build meta-data and then calls
 * initializeApp. initializeApp starts the SDK, registers this object for connection, activity,
 * sync, sleep-timer and Bluetooth events, and restores the last connected hub as the active hub.
 * The active hub itself lives in HubConnectivityManager and tokens live in TokenManager, so most
 * methods here fetch the hub from there and check it for null first. SDK callbacks feed two
 * parallel lists that drive one shared progress dialog, start or cancel the sleep countdown, save
 * a newly connected hub and open troubleshoot or Bluetooth screens. Other methods build the setup
 * page URL, send analytics and Loggly events, and keep the screen-size, preference and UI flags
 * that activities set and read.
 */
package com.garnelix.harmonyhub.common;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.AppFactory;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.appCompatibility.repository.Repository;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.exception.HarmonyExceptionHandler;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.notification.HarmonyNotificationManager;
import com.garnelix.harmonyhub.notification.HarmonyService;
import com.garnelix.harmonyhub.receiver.HarmonyReceiver;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IHub.HubType;
import com.garnelix.harmonyhub.sdk.IReconnectionListener;
import com.garnelix.harmonyhub.sdk.ITransportObserver;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.FastSetupConfig;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.DailyDigest;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tablet.ui.ISleepNotification;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.NoWiFiActivity;
import com.garnelix.harmonyhub.ui.SoftwareLicenceAgreementActivity;
import com.garnelix.harmonyhub.ui.TroubleshootActivity;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothConnectingActivity;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothPairingDynamicInstruction;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothPowerOnActivity;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsBTPairingActivity;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsTabletBTPairingActivity;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetUpActivity;
import com.garnelix.harmonyhub.ui.fastsetup.PartialSetupActivity;
import com.garnelix.harmonyhub.ui.fastsetup.tablet.FastSetupTabletActivity;
import com.garnelix.harmonyhub.ui.fastsetup.tablet.PartialSetupTabletActivity;
import com.garnelix.harmonyhub.ui.helper.IPHelper;
import com.garnelix.harmonyhub.ui.model.RunningZoneList;
import com.garnelix.harmonyhub.ui.setup.VideoCacher;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;
import com.garnelix.lip.account.model.AccountToken;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;
import logitech.ImageDownloadhelper.ImageDownloadManager;

public class Session extends Application implements IAsyncRequestObserver,
		ConnectToHub.ISessionCommunication, IPHelper.IPCallback,
		EnvChangeObserver {

	/**
	 * Flavour codes. The only assignment to currentFlavour in this class is in getFlavour, which
	 * stores FLAVOUR_non321.
	 */
	public static int FLAVOUR_321 = 1;
	public static int FLAVOUR_non321 = 2;
	public DailyDigest mDailyDigest;
	public static final String IR_IP_TIMER = "IPIRConversionDate";
	public static int currentFlavour = Session.FLAVOUR_non321;
	/**
	 * Set when the app itself starts or stops an activity or starts a sync, so onProgress skips
	 * the progress dialog for that event. onError clears all three for activity and sync events.
	 * onComplete clears only mSelfActivityStart and mSelfSync, and only when a BackendSync
	 * completes. Volatile so a write on one thread is seen on others.
	 */
	public static volatile boolean mSelfActivityStart;
	public static volatile boolean mSelfActivityStop;
	public static volatile boolean mSelfSync;

	/**
	 * Static so Session.isInstaller() works without an instance. It changes how getURL builds the
	 * setup address, whether the hub JSON is saved on connect, and whether reloadSetup refreshes
	 * tokens first.
	 */
	private static boolean isInstaller = false;
	private static boolean sIsReloadSetup;
	private static final String DUMMY = "Dummy";
	private static final String ETHERNET = "Ethernet";
	private static final String MOBILE = "Mobile";
	private static final String WIFI = "Wi-Fi";
	private static final String MOBILE_MMS = "Mobile MMS";
	private static final String MOBILE_SUPL = "Mobile Supl";
	private static final String MOBILE_DUN = "Mobile Dun";
	private static final String MOBILE_HIPRI = "Mobile Hipri";
	private static final String WIMAX = "Wi Max";
	private static final String BLUETOOTH = "Bluetooth";
	private static final String SUFFIX_A = "A";
	private static final String SUFFIX_B = "B";
	private static final String SUFFIX_C = "C";
	private static final String SUFFIX_D = "D";

	private static final String BOOKMARKED_DEVICES = "bookmarkedDevices";
	private static final String DIGEST = "digest";
	private static final String SUCCESS_CODE = "E0111S";
	private static final String SUCCESS_MESSAGE = "Connection successful";
	public static final String UNKNOWN = "Unknown";
	public static String mAppBuild;
	public static String mDeviceType;
	public static String mLocale;
	private static final String TAG = Session.class.getSimpleName();
	/**
	 * Milliseconds (30 seconds) between ScreenDimHandler restoring the window brightness and
	 * dimming it again.
	 */
	private static final int DIM_TIMER = 30000;
	/**
	 * Static copy of the application context, set at the start of onCreate and returned by
	 * getAppContext for callers that have no Session instance.
	 */
	private static Context mAppContext;
	public static String mAppVersion;
	private String btNonce;
	private String deviceMacAddress;
	private FastSetupConfig fastSetupConfig;
	private int height;
	private JavaScriptInterface javaScriptInterface;
	private GlobalUIListener mGlobalUIListener;
	private String mCountryCode;
	private Context mContext;
	private NetworkMonitor networkMonitor;
	/**
	 * Hub UIDs set through setDiscoveredHubs. sendEventsForManualConnect checks whether a manually
	 * chosen hub is in this set.
	 */
	private Set<String> mDiscoveredHubs;
	private boolean mDisableSleepTimer;
	private boolean mEnableHapticFeedback;
	private boolean mEnableNotifications;
	/**
	 * Connection type read from the hub info on connect, error and connection loss. The values 100
	 * and 101 make isCloud false in the connection metric. The value is also written into the
	 * transportType detail of sendToLoggly.
	 */
	private int mLogglyTransportType;

	private HubInfo mSetupHubInfo;
	private String mHubSsid;
	private boolean mIsOohEnabled;
	private HarmonyNotificationManager mNotificationManager;
	private String mOAuthResponse;
	private SharedPreferences mPrefs;
	private IWifiChangeListener mWifiChangeListener;
	private SharedPreferences mKeyboardPref;
	private String mPlatformVersion;
	private boolean mVolumeHint;
	private boolean mVolumeTips;
	private boolean mIsAppInBackground;
	private int mScreenWidthLand, mScreenWidthPort;
	private int mContentWidthLand, mContentWidthPort;

	private int mMenuWidthLand, mMenuWidthPort;

	private boolean mAddHomeGroup;

	private Thread reloadSetupThread;

	/**
	 * Sleep-timer observers. The list is created on the first registerSleepNotification, so it
	 * stays null until then and both notify methods check for that.
	 */
	private List<ISleepNotification> observers;

	/**
	 * Keeps a second troubleshoot screen from opening after a connection loss. onError sets it
	 * before launching the screen, and only setConnLostTroubleShootHidden clears it; access goes
	 * through synchronized methods.
	 */
	private boolean mConnLostTroubleShootVisible = false;

	private boolean mIsReleaseMode = true;
	private boolean mIsLowOnMemory = false;
	private CountDownTimer mCountDownTimer;
	/**
	 * Comma-terminated lists built by addToResetControls and addToResetGestures; null means
	 * nothing is queued.
	 */
	private String mResetBtnCustomizedActivities = null;
	private String mResetGesCustomizedActivities = null;

	private String mSetupHubUID = null;
	/**
	 * Starts as "prod" and is replaced in onCreate from the BINARY_MODE meta-data. initializeApp
	 * turns Logger's second flag on for modes other than prod and preview. getDefaultDiscoveryURL
	 * uses the saved discovery URL only in "dev".
	 */
	private String binaryMode = "prod";

	private Vibrator mVibrator = null;

	private Activity mCurrentActivity = null;
	private HashMap<String, Class<?>> mActivityMap = new HashMap<String, Class<?>>();

	private boolean mActivityInitialLaunch = true;
	private boolean mDeviceInitialLaunch = true;
	private boolean mIsHubInitializeFailed = false;

	private boolean isSleepTimerRunning = false;
	/**
	 * One handler per process. It dims the current activity's window after DIM_TIMER unless
	 * refreshScreen has switched brightness handling off.
	 */
	private final ScreenDimHandler mRefreshHandler = new ScreenDimHandler();

	private boolean isTablet = false;

	private boolean mScreenDim = true;
	/**
	 * Event types with a pending progress message, paired by index with mArrEvtProgMsg.
	 * startProgressBar replaces the message of a type already present, so each type appears at
	 * most once. The last entry's message is the one the dialog shows.
	 */
	private ArrayList<EventType> mArrEvents = new ArrayList<SDKManager.EventType>();

	/**
	 * Foreground listeners held weakly, so a registered screen can be collected without
	 * unregistering. onTrimMemory clears the whole list at TRIM_MEMORY_COMPLETE.
	 */
	private ArrayList<WeakReference<OnAppForeground>> foregroundList = new ArrayList<WeakReference<OnAppForeground>>();

	private ArrayList<String> mArrEvtProgMsg = new ArrayList<String>();
	private HarmonyDialog mFirmwareUpdateDialog = null;
	private HarmonyDialog mUpdateSlaDialog = null;
	private HarmonyDialog mProgressDialog = null;

	/**
	 * Fallback setup and discovery bases. initializeApp overwrites both from the DefaultUrls entry
	 * of Utils.getSetupUrls when that JSON reads without error, and setDiscoveryServer can replace
	 * the discovery one later.
	 */
	private String mDefaultSetupURL = "https://sl.dhg.myharmony.com/mobile/2/production/";
	private String mDefaultDiscoveryURL = "https://svcs.myharmony.com/discovery";
	private String mDefaultSusChannel = "production";

	private HarmonyReceiver mHarmonyReceiver = new HarmonyReceiver();

	private Object zoneInfoPersenter = null;

	/**
	 * Passed to SDKManager.initializeInUIThread as its connection helper.
	 */
	private AppUtilities connMgr = new AppUtilities(this);
	private HubConnectivityManager mHubConnectivityManager = null;
	private TokenManager mTokenManager = null;

	private boolean isNewIp = false;
	private Handler mHandler = null;
	private IPHelper mIPHelper = null;
	/**
	 * -1 until checkBackwardCompatibility reads CAIPNotifyIntervalInDays. Only a value above 0
	 * makes that method run checkIRIP at its end.
	 */
	private long mIrIpNotifyInterval = -1l;
	/**
	 * isEditMode blocks checkIRIP and is set by isEditMode(boolean). The separate editMode below
	 * is what isInEditMode reports and what the setEditMode overloads set.
	 */
	private boolean isEditMode = false;
	private boolean isDynamicInstruction = true;
	private boolean editMode = false;
	/**
	 * Changed only by the three-argument setEditMode, together with mRotation.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	private int mRotation = Surface.ROTATION_0;
	private boolean isInstallerAddRemote = false;

	/**
	 * isDynamicInstruction starts true and no method shown here changes it, so the dynamic pairing
	 * instructions are returned. onError opens this screen when Bluetooth pairing fails.
	 */
	public Class<?> getBLInstruction() {

		if (isDynamicInstruction) {
			return BluetoothPairingDynamicInstruction.class;
		} else {
			return BluetoothPowerOnActivity.class;
		}

	}

	/**
	 * Broadcasts whether the app is now in the background: true from onAppGoesToBackGround, false
	 * from onAppComesToForeGround. Nothing is sent while notifications are switched off in
	 * settings.
	 */
	public void enableNotification(boolean isAppInBg) {

		if (isNotificationsEnabled()) {
			Intent notificationFilterIntent = new Intent();
			notificationFilterIntent
					.setAction("com.garnelix.harmony.notificationfilter");
			notificationFilterIntent.putExtra(
					"com.garnelix.harmony.enableNotification", isAppInBg);
			sendBroadcast(notificationFilterIntent);
		}
	}

	public void configureLip(String clientId, String redirectUrl) {
		mTokenManager.configureLip(clientId, redirectUrl);
	}

	public void configureLip(JsonArray scopes, String associationConfigurationId) {
		mTokenManager.configureLip(scopes, associationConfigurationId);
	}

	/**
	 * Dimming is armed only when the sleep-timer setting, mScreenDim and the "app:background"
	 * preference are all true. Otherwise brightness handling is switched off, so a dim message
	 * already queued in mRefreshHandler reaches setBrightness but changes nothing.
	 */
	public void refreshScreen(Activity activity) {
		if (mDisableSleepTimer && mScreenDim && getBackgroundScreenDim()) {
			mRefreshHandler.startDimTimer(activity);
			mRefreshHandler.doNotHandleBrightness(false);
		} else {
			mRefreshHandler.doNotHandleBrightness(true);
		}
	}

	/**
	 * Stores the caller's dim choice first, so it persists for later calls to the one-argument
	 * refreshScreen.
	 */
	public void refreshScreen(Activity activity, boolean screenDim) {
		setScreenDim(screenDim);
		refreshScreen(activity);
	}

	/**
	 * Called from onCreate only when isReleaseMode() is false. Thread and VM violations are
	 * logged, and thread violations also flash the screen.
	 */
	private void enableStrickMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectCustomSlowCalls()
				.detectNetwork().detectAll().penaltyLog().penaltyFlashScreen()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.detectActivityLeaks().penaltyLog().build());
	}

	/**
	 * Counts whole days from oldDate to newDate, truncated by TimeUnit.DAYS.convert. Dates one day
	 * apart give 86,400,000 ms, which is 1; 36 hours also gives 1. A newDate earlier than oldDate
	 * gives a negative count. Any parse failure, including an empty string, prints the trace and
	 * returns 0.
	 */
	public static long getDateDiff(SimpleDateFormat format, String oldDate,
			String newDate) {
		try {
			return TimeUnit.DAYS.convert(format.parse(newDate).getTime()
					- format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
	}

	/**
	 * Appends one name plus a comma, treating null as empty. Starting from null, adding "a" and
	 * then "b" leaves "a,b,"; clearResetControls sets the list back to null.
	 */
	public void addToResetControls(String reactivity) {
		mResetBtnCustomizedActivities = (mResetBtnCustomizedActivities == null ? ""
				: mResetBtnCustomizedActivities) + reactivity + ",";
	}

	public void addToResetGestures(String gestures) {
		mResetGesCustomizedActivities = (mResetGesCustomizedActivities == null ? ""
				: mResetGesCustomizedActivities) + gestures + ",";
	}

	/**
	 * The argument is a package name. NameNotFoundException means the package is not installed and
	 * yields false.
	 */
	public boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Observers are told the timer was cancelled even when no timer exists. isSleepTimerRunning is
	 * cleared only when a timer object is present.
	 */
	public void cancelSleepTimer() {
		if (mCountDownTimer != null) {
			isSleepTimerRunning = false;
			mCountDownTimer.cancel();
		}
		notifySleepCanceled();
	}

	/**
	 * Asks the app strategy whether the active hub's firmware, the app or the phone OS need
	 * updating; a null answer ends the method. If the license agreement changed after the user's
	 * last acceptance, a license dialog is shown and the method returns early. Otherwise an update
	 * message may be shown, and then, on the UI thread, checkIRIP runs when the notify interval
	 * received here is above 0.
	 */
	public void checkBackwardCompatibility() {

		IHub hub = mHubConnectivityManager.getActiveHub();
		JsonObject obj = SDKManager.getAppStrategy().canUpdateFirmware(hub, null);
		if (obj == null) {
			return;
		}
		Logger.debug(TAG, "checkBackwardCompatibility", "", null);

		Logger.debug(TAG,
				"checkBackwardCompatibility mIrIpNotifyInterval :", "", null);
		// Kept in the field so the runnable at the end of this method, and getmIrIpNotifyInterval,
		// can read it later.
		mIrIpNotifyInterval = obj.optInt("CAIPNotifyIntervalInDays");

		boolean pcUpgrade = obj.optBoolean("pcUpgrade");
		boolean fwUpgrade = obj.optBoolean("fwUpgrade");
		boolean newDevOSCompatible = obj.optBoolean("newVerDevOSCompatible");
		boolean appUpgrade = obj.optBoolean("appUpgrade");
		boolean newAppRequired = obj.optBoolean("newAppRequired");
		String modifiedDate = obj.optString("SLAModifiedDate");
		String latestAcceptedDate = null;

		JsonObject slaObj = hub.getConfigManager().getSla();

		if (slaObj != null) {
			slaObj.optBoolean("latestSLAAccepted");

			// A JSON null acceptance date counts as never accepted, which lets the license dialog
			// below appear.
			if (slaObj.isNull("latestSLAAcceptedDate")) {
				latestAcceptedDate = null;
			} else {
				latestAcceptedDate = slaObj.optString("latestSLAAcceptedDate");
			}

			boolean isModifiedLaterThanAccepted = false, isModifiedInFuture = false;
			Log.e("Session", "checkBackwardCompatibility");
			// Both dates carry a millisecond count between "(" and "+". For example,
			// "/Date(1500000000000+0000)/" gives "1500000000000" after the two splits. A malformed
			// value is caught and logged, and isModifiedLaterThanAccepted stays false.
			if (!TextUtils.isEmpty(latestAcceptedDate)
					&& !TextUtils.isEmpty(modifiedDate)) {
				try {
					String accptedIndex[] = latestAcceptedDate.split("\\(");
					String accptDate[] = accptedIndex[1].split("\\+");
					String acceptedTimeInMillis = accptDate[0];

					String modifiedIndex[] = modifiedDate.split("\\(");
					String modDate[] = modifiedIndex[1].split("\\+");
					String modifiedTimeinMillis = modDate[0];

					Date acceptedDate = new Date(
							Long.parseLong(acceptedTimeInMillis));

					Date modifieddate = new Date(
							Long.parseLong(modifiedTimeinMillis));
					if (modifieddate.getTime() > acceptedDate.getTime()) {
						isModifiedLaterThanAccepted = true;
					} else {
						isModifiedLaterThanAccepted = false;

					}

				} catch (Exception e) {
					Logger.error(TAG, "checkBackwardCompatibility",
							"Date Format Exception", e);

				}
			}
			// The modification date is split again here to test whether it lies in the future.
			// This runs whenever a modification date exists, even if the user has no acceptance
			// date.
			if (!TextUtils.isEmpty(modifiedDate)) {

				String modifiedIndex[] = modifiedDate.split("\\(");
				String modDate[] = modifiedIndex[1].split("\\+");
				String modifiedTimeinMillis = modDate[0];
				// Formatting the current time in UTC and parsing it back drops the milliseconds,
				// so the comparison works at one-second resolution. A modification time later than
				// that counts as in the future, and no dialog is shown.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date currentDate = null;
				try {
					currentDate = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e) {
					Logger.info(TAG, "CheckBackwardCompatibility",
							"Date Format Exception");

				}

				Date modifieddate = new Date(
						Long.parseLong(modifiedTimeinMillis));
				if (modifieddate.getTime() > currentDate.getTime()) {
					isModifiedInFuture = true;
				} else {
					isModifiedInFuture = false;
				}

			}
			// Only prompt when a modification date is known and not in the future
			if ((TextUtils.isEmpty(latestAcceptedDate) || isModifiedLaterThanAccepted)
					&& !TextUtils.isEmpty(modifiedDate) && !isModifiedInFuture) {
				final int underlineColor = getApplicationContext()
						.getColor(R.color.btn_bgcolor_green);
				final int textColor = getApplicationContext().getColor(
						R.color.bg_black);

				mCurrentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The dialog is built once against mContext, the activity given to
						// setActivityContext, and reused on later calls. It is shown only while
						// that activity exists and is not finishing.
						if (mUpdateSlaDialog == null) {
							mUpdateSlaDialog = new HarmonyDialog(
									(Activity) mContext, 96);
						}
						if (mUpdateSlaDialog == null) {
							return;
						}

						// The link in the message opens the license screen with fromConnectFlow
						// set. NEW_TASK is set because the screen is started from the application
						// context rather than from an activity.
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View tv) {

								Intent slaActivity = new Intent(
										getApplicationContext(),
										SoftwareLicenceAgreementActivity.class);
								slaActivity.putExtra("fromConnectFlow",
										true);
								slaActivity
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(
										slaActivity);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								// drawing color of the
								// text
								super.updateDrawState(ds);
								ds.setColor(underlineColor);
								ds.bgColor = Color.TRANSPARENT;
							}
						};
						mUpdateSlaDialog.setMessageTextWithLink(
								getString(R.string.sla_update),
								clickableSpan, textColor,
								getApplicationContext().getColor(
										R.color.transparent));
						mUpdateSlaDialog
								.setLeftAndRightButtonText(
										R.string.sla_accept,
										-1);
						Activity activity = mContext != null ? (Activity) mContext
								: null;
						// Of the three button callbacks only onNeutralButtonPress acts; it calls
						// doUpdateSla, which dismisses the dialog and sends the update through the
						// hub.
						mUpdateSlaDialog
								.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

									@Override
									public void onRightButtonPress() {
									}

									@Override
									public void onLeftButtonPress() {
									}

									@Override
									public void onNeutralButtonPress() {
										doUpdateSla();

									}
								});
						if (activity != null && !activity.isFinishing()) {
							mUpdateSlaDialog.show();
						}

					}
				});

				// Returning here skips the firmware update message and the IR-IP check for this
				// call.
				return;
			}
		}

		// Picks the update message; the first match wins. With fwUpgrade, pcUpgrade comes before
		// newAppRequired, which comes before appUpgrade split by OS compatibility; otherwise the
		// plain minimum-firmware text is used. Without fwUpgrade, only newAppRequired or
		// appUpgrade select a same-firmware text, and otherwise nothing is shown. Example:
		// fwUpgrade false, appUpgrade true and newVerDevOSCompatible false select
		// FWUPDATE_minRequired_AppUpgradeDevOSIssue_SameFW.
		if (hub.isToShowFWUpdateDialog()) {

			int showMsgExtra = -1;

			if (fwUpgrade) {
				if (pcUpgrade) {
					showMsgExtra = R.string.FWUPDATE_minRequired_for_remote;
				} else if (newAppRequired) {
					showMsgExtra = R.string.FWUPDATE_ConfirmRequest_NewApp;
				} else if (appUpgrade && newDevOSCompatible) {
					showMsgExtra = R.string.FWUPDATE_minRequired_AppUpgrade;
				} else if (appUpgrade && !newDevOSCompatible) {
					showMsgExtra = R.string.FWUPDATE_minRequired_AppUpgradeDevOSIssue;
				} else {
					showMsgExtra = R.string.FWUPDATE_minRequired;
				}

			} else if (newAppRequired) {
				showMsgExtra = R.string.FWUPDATE_minRequired_NewApp_SameFW;
			} else if (appUpgrade && newDevOSCompatible) {
				showMsgExtra = R.string.FWUPDATE_minRequired_AppUpgrade_SameFW;
			} else if (appUpgrade && !newDevOSCompatible) {
				showMsgExtra = R.string.FWUPDATE_minRequired_AppUpgradeDevOSIssue_SameFW;
			}

			if (showMsgExtra != -1) {

				showAlertMsg(R.string.FWUPDATE_ConfirmRequestTitle,
						showMsgExtra, R.string.COMMON_OK_BTN);
			}
		}
		// The IR-IP check is posted to the current activity's UI thread. With no current activity
		// it does not run.
		if (mCurrentActivity != null) {
			mCurrentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Logger.debug(
							TAG,
							"checkbackwardCompataiblity mIrIpNotifyInterval: ",
							"Long.toString(mIrIpNotifyInterval)", null);
					if (mIrIpNotifyInterval > 0) {
						checkIRIP();
					}
				}
			});
		}

	}

	/**
	 * Nothing happens in edit mode. When the config lists IR-IP devices, the IPHelper singleton
	 * decides whether its popup is due. When there are none and the hub still holds a conversion
	 * date, an empty date is synced into the state digest to clear it. Without a config manager
	 * nothing happens either.
	 */
	public void checkIRIP() {
		Logger.debug("Session", "checkIRIP", "in");

		if (isEditMode) {
			Logger.debug(TAG, "checkIRIP", " App is in Edit Mode. Do nothing");
			return;
		}

		if (getConfigManager() != null
				&& (getConfigManager().getIRIPDevices() != null && !getConfigManager()
						.getIRIPDevices().isEmpty())) {
			Logger.debug(TAG, "checkIRIP", " hasIRIP ");
			mIPHelper = IPHelper.getSingletonInstance(this, this);
			mIPHelper.checkIRIPPopupTimer();

		} else if (getConfigManager() != null) {

			Logger.debug(TAG, "checkIRIP", " NO IR IP Devices ");
			// getConfigManager is non-null only while an active hub exists, so getActiveHub() here
			// refers to that hub.
			if (!TextUtils.isEmpty(getActiveHub().getIPIRConversionDate())) {
				Logger.debug(TAG, "checkIRIP",
						"storedDate is null . Hence reset the statedigest date ");
				storeIRIPTimer("");
			}

		}

	}

	/*
	 * Is TELe7Needed
	 */
	public boolean checkIfTele7Needed() {

		// True when the companion package is installed. Otherwise true only when the phone's
		// country code is FR, compared ignoring case, since getCountry may return lower case from
		// the network or upper case from the locale.
		if (appInstalledOrNot("com.garnelix.harmonytele7")) {
			return true;
		} else {
			String phoneCC = getCountry();
			if (phoneCC == null)
				return false;
			if (phoneCC.equalsIgnoreCase("FR")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * When URLProvider has no runtime configuration, it is pointed at getDefaultDiscoveryURL(). If
	 * that is accepted, the URL is saved under pref:DiscDefaultUrl, the key that getDiscoverUri()
	 * and the dev branch of getDefaultDiscoveryURL read.
	 */
	public void checkURLProvider() {
		Logger.debug(TAG, "checkURLProvider", "in");

		URLProvider provider = URLProvider.getInstance();
		if (!provider.runtimeCfgAvailable()) {
			String defaultDiscoveryUrl = getDefaultDiscoveryURL();
			boolean isSet = provider.setEnvURL(defaultDiscoveryUrl, true);
			if (isSet) {
				SDKManager
						.getContext()
						.getSharedPreferences("pref:HarmonySetup",
								Context.MODE_PRIVATE).edit()
						.putString("pref:DiscDefaultUrl", defaultDiscoveryUrl)
						.apply();
			}
		}
	}

	/**
	 * mPrefs may still be null before onCreate's loader has delivered, so the same preference file
	 * is opened directly in that case.
	 */
	public void clearPreference(String key) {

		if (mPrefs == null) {
			mPrefs = getSharedPreferences("pref:HarmonySetup",
					Context.MODE_PRIVATE);
		}
		mPrefs.edit().remove(key).apply();
	}

	public void clearResetControls() {
		mResetBtnCustomizedActivities = null;
	}

	public void clearResetGestures() {
		mResetGesCustomizedActivities = null;
	}

	/**
	 * Saves the digest counters as JSON on every call and, at most once a day, posts them as a
	 * dailydigest metric and starts a new digest. key:dailyDigest holds the day of the last post
	 * in dd/MM/yyyy. On first use it is set to today, but prefdate is still empty, so getDateDiff
	 * returns 0 and nothing is posted that day. With a stored day one day before today, diff is 1,
	 * so the counters are posted and reset.
	 */
	public void dailyDigestCommit() {
		String prefdate = mPrefs.getString("key:dailyDigest", "");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());
		if (TextUtils.isEmpty(prefdate)) {
			mPrefs.edit().putString("key:dailyDigest", currentDateandTime)
					.apply();
		}
		Gson serializer = new Gson();
		String json = serializer.toJson(mDailyDigest);
		mPrefs.edit().putString("DailyDigest", json).apply();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		int diff = (int) getDateDiff(format, prefdate, currentDateandTime);

		if (diff >= 1) {
			IHub activeHub = getActiveHub();
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put("country", null);
			// skinId and id are added only when the active hub reports non-empty values.
			if (activeHub != null
					&& !TextUtils.isEmpty(activeHub.getHubInfo().getHubType()
							.getID())) {
				attributes.put("skinId", activeHub.getHubInfo().getHubType()
						.getID());
			}
			if (activeHub != null
					&& !TextUtils.isEmpty(activeHub.getHubInfo().getUID())) {
				attributes.put("id", activeHub.getHubInfo().getUID());
			}
			attributes.put("trigger", "user");

			AnalyticEventManager.postMetricEvent(null, attributes,
					mDailyDigest.getData(), "dailydigest");

			// The fresh digest and today's date are saved together, so the next post comes no
			// sooner than a day later.
			mDailyDigest = null;
			mDailyDigest = new DailyDigest();

			String encodeData = serializer.toJson(mDailyDigest);
			mPrefs.edit().putString("DailyDigest", encodeData).apply();
			mPrefs.edit().putString("key:dailyDigest", currentDateandTime)
					.apply();

		}

	}

	/**
	 * Rebuilds the active hub from pref:HubType and pref:HubJSON, written when a connection
	 * completes, and returns true only when a hub was built. When the stored type maps to no
	 * HubType, the active hub is left as it is. A hub without an SSID gets the saved pref:HubNTW
	 * network, except CRACKERJACK hubs, and the OOH flag is refreshed from the hub. Any exception
	 * marks initialisation failed, clears the active hub and posts an E5006 warning.
	 */
	public boolean deserializeHub() {
		boolean result = false;

		HubType hubType = HubType.getHubTypeFromID(mPrefs.getString(
				"pref:HubType", ""));
		if (hubType != null) {
			String hubJSON = mPrefs.getString("pref:HubJSON", "");

			try {
				IHub activeHub = SDKManager.deserializeHub(hubType, hubJSON);
				// Set before the null check, so a null result from the SDK clears any previous
				// active hub and the method returns false.
				mHubConnectivityManager.setActiveHub(activeHub);
				if (activeHub != null) {

					if (TextUtils.isEmpty(activeHub.getHubInfo().getSsid())) {

						mHubSsid = mPrefs.getString("pref:HubNTW", "");

						if (!activeHub.getHubInfo().getHubType()
								.equals(HubType.CRACKERJACK))
							activeHub.getHubInfo().setSsid(mHubSsid);
					}
					mIsOohEnabled = activeHub.getHubInfo()
							.canConnectOverOoh();
					result = true;
				}
			} catch (Exception e) {
				Logger.error(TAG, "deserializeHub", e.getMessage(), e);
				mIsHubInitializeFailed = true;
				mHubConnectivityManager.setActiveHub(null);
				Loggly.post(Session.this, "E5006",
						"Hub Initialisation Failed ", e.getMessage(),
						"warning");

			}

		}

		return result;
	}

	public void dismissProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Finishes the current activity only when it is the no-Wi-Fi screen.
	 */
	public void dismissWiFiScreen() {

		if (NoWiFiActivity.class.isInstance(mCurrentActivity)) {
			getAndroidActivity().finish();
		}
	}

	/**
	 * Reached from the license dialog button; it expects that dialog to exist and the active hub
	 * to be a BaseHub.
	 */
	public void doUpdateSla() {
		IHub hub = mHubConnectivityManager.getActiveHub();
		mUpdateSlaDialog.dismiss();
		((BaseHub) hub).doUpdateSla();

	}

	public IHub getActiveHub() {
		return mHubConnectivityManager.getActiveHub();
	}

	public Class<?> getActivity(String key) {
		return mActivityMap.get(key);
	}

	public Activity getAndroidActivity() {
		return mCurrentActivity;
	}

	public String getAppBuild() {
		return mAppBuild;
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getAuthBaseURL(String url) {
		return mTokenManager.getAuthBaseURL(url);
	}

	public boolean getBackgroundScreenDim() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app:background", false);
	}

	public String getBaseImageUri(String url) {
		return mTokenManager.getBaseImageUri(url);
	}

	public String getBinaryMode() {
		return binaryMode;
	}

	/**
	 * Returns null when there is no active hub. Many methods here use that null as the "not
	 * connected" test.
	 */
	public IConfigManager getConfigManager() {
		IConfigManager configManager = null;

		IHub hub = mHubConnectivityManager.getActiveHub();
		if (hub != null) {
			configManager = hub.getConfigManager();
		}

		return configManager;
	}

	public int getContentWidth(final int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mContentWidthLand;
		} else {
			return mContentWidthPort;
		}

	}

	/**
	 * Cached after the first call. It uses the network country ISO code, falling back to the
	 * default locale's country when telephony is unavailable or blank. setCountryCode replaces the
	 * cached value.
	 */
	private String getCountry() {
		if (mCountryCode == null) {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				mCountryCode = manager.getNetworkCountryIso();
			}
			if (mCountryCode == null || mCountryCode.trim().length() == 0) {
				mCountryCode = Locale.getDefault().getCountry();
			}
		}
		return mCountryCode;
	}

	public String getCountryCode() {
		return null;
	}

	public boolean getDataConsent() {
		boolean pref = false;
		IConfigManager configManager = getConfigManager();
		if (configManager != null) {
			pref = configManager.getDataConsent();
		}
		return pref;
	}

	/**
	 * Three sources, tried in order. First, the active hub's own discovery URI. In dev binaries,
	 * the saved pref:DiscDefaultUrl, or the production resource plus "/Discovery.svc". Otherwise,
	 * mDefaultDiscoveryURL plus "/Discovery.svc", or null if that field was set to null. For
	 * example, a base B becomes "B/Discovery.svc".
	 */
	public String getDefaultDiscoveryURL() {

		String discoveryUrl;
		IHub activeHub = getActiveHub();
		if (activeHub != null) {
			discoveryUrl = activeHub.getHubInfo().getDiscoveryServerUri();
		} else if (getBinaryMode().equalsIgnoreCase("dev")) {
			discoveryUrl = mPrefs.getString("pref:DiscDefaultUrl",
					getString(R.string.DISCOVERY_ProdUrl)
							+ "/Discovery.svc");
		} else {
			if (mDefaultDiscoveryURL != null) {
				discoveryUrl = new StringBuilder(mDefaultDiscoveryURL)
						.append("/Discovery.svc").toString();
			} else {
				discoveryUrl = null;
			}
		}

		return discoveryUrl;
	}

	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	public String getDeviceType() {
		return mDeviceType;
	}

	public Set<String> getDiscoveredHubs() {
		return mDiscoveredHubs;
	}

	public void getDiscoverUri(String discoveredUrl) {
		mTokenManager.getDiscoverUriExecute(discoveredUrl);
	}

	/**
	 * Reads the saved discovery URL, defaulting to the production resource plus "/Discovery.svc",
	 * and records its host for analytics. The request then runs on a new thread so the caller is
	 * not blocked. notifyEnvironmentChange calls this whenever URLProvider reports a change.
	 */
	public void getDiscoverUri() {
		final String discoveryUrl = getSharedPreferences("pref:HarmonySetup",
				Context.MODE_PRIVATE).getString(
				"pref:DiscDefaultUrl",
				getString(R.string.DISCOVERY_ProdUrl) + "/Discovery.svc");

		String authUrl = Uri.parse(discoveryUrl).getHost();
		AnalyticEventManager.mDiscoverURI = authUrl;

		Thread networkThread = new Thread(new Runnable() {

			@Override
			public void run() {
				getDiscoverUri(discoveryUrl);
			}
		});
		networkThread.start();

	}

	public String getDiscoveryItem(String key, String url) {
		return mTokenManager.getDiscoveryItem(key, url);
	}

	public String getDiscoveryServer() {
		return mDefaultDiscoveryURL;
	}

	/**
	 * A null url returns null without asking TokenManager. A missing or blank discovery entry also
	 * becomes null.
	 */
	public String getExternalImageUri(String url) {
		String imageUri = null;
		String key = null;
		if (url != null) {
			key = "ExternalImage";
			imageUri = mTokenManager.getDiscoveryItem(url, key);
			if (imageUri == null || imageUri.trim().isEmpty()) {
				Logger.debug(TAG, "getBaseImageUri",
						"Error Getting Tabasco URL. Defaulting to production");
				imageUri = null;
			}

		}
		return imageUri;
	}

	public FastSetupConfig getFastSetupConfig() {
		return fastSetupConfig;
	}

	/**
	 * Always yields FLAVOUR_non321 and writes it into the static currentFlavour as a side effect.
	 */
	public int getFlavour() {
		int flavour = FLAVOUR_non321;
		currentFlavour = flavour;
		return flavour;
	}

	public GlobalUIListener getGlobalUIListener() {
		return mGlobalUIListener;
	}

	/**
	 * Null without an active hub or config. Otherwise the hub is treated as a BaseHub for its
	 * installer details.
	 */
	public JsonObject getHubInstallerInfo() {
		IHub hub = mHubConnectivityManager.getActiveHub();
		JsonObject hubInfo = null;

		if (hub != null && hub.getConfigManager() != null) {
			hubInfo = ((BaseHub) hub).getHubInstallerDetails();
		}

		return hubInfo;
	}

	public JavaScriptInterface getJavaScriptInterface() {
		return javaScriptInterface;
	}

	public String getLastPairedHubInfo() {
		return mPrefs.getString("pref:HubJSON", "");
	}

	public String getLocale() {
		return mLocale;
	}

	public int getMenuWidth(final int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mMenuWidthLand;
		} else {
			return mMenuWidthPort;
		}
	}

	public int getNetworkState() {
		int type = networkMonitor.getNetworkType();
		return type;
	}

	public String getNonce() {
		return btNonce;
	}

	public String getOAuthResponse() {
		return mOAuthResponse;
	}

	public String getOSBuild() {
		return Build.VERSION.RELEASE;
	}

	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public int getOrientation() {

		return mOrientation;
	}

	/**
	 * Built once from the SDK level and cached; API level 29 gives "version_29".
	 */
	public String getPlatformVersion() {

		if (mPlatformVersion == null) {
			mPlatformVersion = "version_" + String.valueOf(getOSVersion());
		}

		return mPlatformVersion;
	}

	public String getPreference(final String key, final String defValue) {
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("pref:HarmonySetup",
					Context.MODE_PRIVATE);
		}
		return mPrefs.getString(key, defValue);

	}

	public String getResetControls() {
		return mResetBtnCustomizedActivities;
	}

	public String getResetGestures() {
		return mResetGesCustomizedActivities;
	}

	public int getRotation() {

		return mRotation;
	}
	
	public int getScreenWidthinLandscape() {
		return mScreenWidthLand;
	}

	public int getScreenWidthinPortrait() {
		return mScreenWidthPort;
	}

	public HubInfo getSetupHubInfo() {
		return mSetupHubInfo;
	}

	public String getSetupHubUID() {
		return mSetupHubUID;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// / Setup-related functions
	// ///////////////////////////////////////////////////////////////////////////////////
	public String getSetupURL() {
		// Returns the URL the web setup bridge holds now. getSetupUrl below, differing only in
		// letter case, returns the configured default base.
		return javaScriptInterface.getURL();
	}

	public String getSetupUrl() {
		return mDefaultSetupURL;
	}

	public SetupWebView getSetupView() {
		return javaScriptInterface.getWebView();
	}

	/** The same setup page view, for the screen that shows it. */
	public SetupWebView getSetupView(Context context) {
		return getSetupView();
	}

	/** Takes the cloud's hub token response into the active hub. */
	public void setAuthToken(String response, boolean saveHubDetails) {
		IHub activeHub = getActiveHub();
		// Without an active hub the token response is dropped.
		if (activeHub != null) {
			mTokenManager.updateToken(activeHub.getHubInfo(), response, saveHubDetails);
		}
	}

	public String getSsid() {
		return networkMonitor.getSsid();
	}

	public int getStatusBarHeight() {
		return height;
	}

	public String getSusChannel() {
		return mDefaultSusChannel;
	}

	/**
	 * Builds the setup page address. The base comes from pref:SetupDefaultUrl, or the default
	 * setup URL. Hub name, locale, country and client id follow, and the agent text is appended
	 * right after the bare "&is321" flag. OOH mode addresses the hub by remote id, otherwise by
	 * IP. Installers get "&isInstaller", and an OOH installer session rebuilds the whole string
	 * with the installer's hub id and access policy instead. Finally the text is round-tripped
	 * through URL and URI to percent-encode it, and lipClientId is appended.
	 */
	public String getURL(String hubIP, String hubId, String agent) {

		// Reopens the preference file on every call, so this works even before onCreate's loader
		// has filled mPrefs.
		mPrefs = getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
		String defaultUrl = mPrefs.getString("pref:SetupDefaultUrl",
				getSetupUrl());

		try {
			hubId = hubId.trim();
			// URLEncoder turns spaces into "+", and they are put back as spaces so the URI step
			// below encodes them as %20. For example, "Living Room" stays "Living Room" here and
			// ends up as "Living%20Room".
			hubId = URLEncoder.encode(hubId, "UTF-8").replace("+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		StringBuilder setupUrl = new StringBuilder();
		setupUrl.append(defaultUrl);
		setupUrl.append("?hubName=");
		setupUrl.append(hubId);
		setupUrl.append("&locale=");
		setupUrl.append(getLocale());
		setupUrl.append("&country=");
		setupUrl.append(getCountry());
		setupUrl.append("&clientId=");
		setupUrl.append(getUniqueID());
		setupUrl.append("&is321");
		setupUrl.append(agent);

		// isOohMode() is true only with an active hub, so getActiveHub() is non-null in this
		// branch.
		if (isOohMode()) {
			setupUrl.append("&isOOH");
			setupUrl.append("&hubId=");
			setupUrl.append(getActiveHub().getHubInfo().getRemoteId());
		} else {
			setupUrl.append("&hubIP=");
			setupUrl.append(hubIP);
		}

		if (Session.isInstaller()) {
			if (InstallerHelper.getInstance().getInstallerDetails() != null
					&& InstallerHelper.getInstance().getInstallerDetails()
							.isOOH()) {
				setupUrl = new StringBuilder();
				setupUrl.append(defaultUrl);
				setupUrl.append("?hubName=");
				setupUrl.append(hubId);
				setupUrl.append("&locale=");
				setupUrl.append(getLocale());
				setupUrl.append("&country=");
				setupUrl.append(getCountry());
				setupUrl.append("&clientId=");
				setupUrl.append(getUniqueID());
				setupUrl.append("&is321");
				setupUrl.append(agent);
				setupUrl.append("&isInstaller");
				setupUrl.append("&isOOH");
				setupUrl.append("&hubId=");
				setupUrl.append(InstallerHelper.getInstance()
						.getInstallerDetails().getHubId());
				setupUrl.append("&accessPolicy=");
				setupUrl.append(InstallerHelper.getInstance()
						.getInstallerDetails().getAccessPolicy());

			} else {
				setupUrl.append("&isInstaller");
			}

		}

		String finalUrlStr = setupUrl.toString();

		// If the text fails as a URL or URI, the unencoded string built above is returned as it
		// is.
		try {
			URL textUrl = new URL(setupUrl.toString());
			URI finalUrl = new URI(textUrl.getProtocol(), textUrl.getUserInfo(),
					textUrl.getHost(), textUrl.getPort(), textUrl.getPath(),
					textUrl.getQuery(), textUrl.getRef());
			finalUrlStr = finalUrl.toURL().toString();

		} catch (URISyntaxException ex) {
			ex.printStackTrace();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}

		// Appended after the encoding step, so this part is not passed through URI.
		finalUrlStr += "&lipClientId="
				+ this.getString(R.string.logitech_app_id);

		return finalUrlStr;
	}

	/**
	 * Client id for setup URLs. A random UUID is created on the first call and saved with
	 * commit(), which writes synchronously, so later calls and later runs reuse the same id.
	 */
	public String getUniqueID() {

		if (mPrefs == null) {
			mPrefs = getSharedPreferences("pref:HarmonySetup",
					Context.MODE_PRIVATE);
		}
		String uuid = mPrefs.getString("pref:UID", "");
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			mPrefs.edit().putString("pref:UID", uuid).commit();
		}
		return uuid;
	}

	public boolean getVolumeTips() {

		return mVolumeTips;
	}

	public Object getZoneInfoPersenter() {
		return zoneInfoPersenter;
	}

	public DailyDigest getmDailyDigest() {
		return mDailyDigest;
	}

	public long getmIrIpNotifyInterval() {
		return mIrIpNotifyInterval;
	}

	/**
	 * Shows one dialog for all pending events, with the message of the most recently added type.
	 * With no pending events the dialog is dismissed and dropped. With no current activity nothing
	 * is shown, but the lists are kept until setCurrentActivity calls this with forceCreate, which
	 * rebuilds the dialog for the new activity. Errors from show are ignored.
	 */
	private void handleProgressBar(boolean forceCreate) {
		int size = mArrEvents.size();

		if (size == 0) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			}

			return;
		}
		if (mCurrentActivity == null) {
			return;
		}

		if (forceCreate) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			}
		}

		if (mProgressDialog == null) {
			mProgressDialog = new HarmonyDialog(mCurrentActivity, 256);
		}

		if (mProgressDialog != null && !mCurrentActivity.isFinishing()) {
			try {
				mProgressDialog.show();
				// The message is set after show(); size - 1 picks the newest pending event's text.
				mProgressDialog.setMessageText(mArrEvtProgMsg.get(size - 1));
			} catch (Exception e) {

			}

		}
	}

	/**
	 * A 25 ms pulse, only when the setting is on and the vibrator was obtained by the preference
	 * loader in onCreate.
	 */
	public void hapticFeedback() {
		if (mEnableHapticFeedback && mVibrator != null) {
			mVibrator.vibrate(25L);
		}
	}

	/**
	 * Must run after onCreate has set mPrefs and mTokenManager, since both are used here. It
	 * starts the SDK, the database and the network monitor, and applies the default URLs. It then
	 * moves the saved setup URL forward, registers for SDK events, creates the web setup bridge,
	 * restores the last hub and attaches the URLProvider observers.
	 */
	public void initializeApp() {
		mIsHubInitializeFailed = false;
		mHandler = new Handler(getMainLooper());

		// The second argument is true for every binary mode except prod and preview, compared
		// ignoring case.
		Logger.initialize(this, !binaryMode.equalsIgnoreCase("prod")
				&& !binaryMode.equalsIgnoreCase("preview"));
		final String METHOD = "initializeApp";
		Logger.debug("Application", METHOD, "In");

		// The SDK builds the hub's activities as the app's ActivityModel.
		SDKManager.setFactory(new AppFactory());
		SDKManager.initializeInUIThread(this, getOSVersion(), getAppVersion(),
				getResources().getString(R.string.app_name), connMgr);

		DBManager.open();

		networkMonitor = new NetworkMonitor(this);
		registerReceiver(networkMonitor, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);

		JsonObject setupUrls = Utils.getSetupUrls(this);
		JsonObject defaultUrl;

		// On a JSON error, whichever default was not yet replaced keeps its declared value.
		try {
			defaultUrl = setupUrls.getJsonObject("DefaultUrls");
			mDefaultSetupURL = defaultUrl.getString("setupURL");
			mDefaultDiscoveryURL = defaultUrl.getString("discoveryURL");

		} catch (JsonException e1) {
			e1.printStackTrace();
		}

		AnalyticsManager.setFlurryEnable(false);

		boolean isCustomURL = mPrefs.getBoolean("pref:SetupIsCustomUrl",
				false);

		Logger.debug("Session", "initializeApp", "isCustomURL", null);

		String prefURL = mPrefs.getString("pref:SetupDefaultUrl",
				getSetupUrl());

		// Unless the user chose a custom URL, a saved setup URL still on the "/1/" path moves to
		// "/2/"; for example "…/mobile/1/production/" becomes "…/mobile/2/production/".
		if (!isCustomURL && !TextUtils.isEmpty(prefURL)
				&& prefURL.contains("/1/")) {
			prefURL = prefURL.replace("/1/", "/2/");
			Logger.debug("Session", "initializeApp", "prefURL contains 1", null);
			setPreference("pref:SetupDefaultUrl", prefURL);

		}

        // A saved plain http URL is replaced as a whole by mDefaultSetupURL, not just given a new
        // scheme.
        if(!TextUtils.isEmpty(prefURL) && URLUtil.isHttpUrl(prefURL)) {
            Logger.debug("Session", "initializeApp", "prefURL is Updated to https", null);
            setPreference("pref:SetupDefaultUrl", mDefaultSetupURL);

        }

		Logger.debug("Session", "initializeApp", "DefaultURL=", null);

		// These registrations route progress, completion and errors for each listed event type
		// into onProgress, onComplete and onError.
		SDKManager.registerAsyncObserver(EventType.ConnectionLost, this, true);
		SDKManager.registerAsyncObserver(EventType.Connect, this, true);
		SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
		SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
		SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
		SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);
		SDKManager.registerAsyncObserver(EventType.SleepTimer, this, true);
		SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
		SDKManager.registerAsyncObserver(EventType.DeviceBTUnpairing, this,
				true);

		javaScriptInterface = new JavaScriptInterface(this);

		// The web bridge receives LIP token updates, so it has to exist before this call.
		mTokenManager.setLIPTokenUpdateListener(javaScriptInterface);

		fastSetupConfig = new FastSetupConfig(this, javaScriptInterface);

		Logger.debug("Session", "initializeApp", "completed", null);
		initializeDiskCache();
		// The hub of the last run becomes the active hub, for the splash screen to connect to.
		deserializeHub();

		Repository repository = new Repository(getApplicationContext());
		// Both AppCompatibility and this object observe URLProvider; this object's
		// notifyEnvironmentChange reruns discovery.
		URLProvider.getInstance().attach(AppCompatibility.getInstance());
		URLProvider.getInstance().attach(this);
		AppCompatibility.getInstance().initData(repository);
		AppCompatibility.getInstance().refreshConfig();
	}

	public void initializeDiskCache() {
		ImageDownloadManager.getInstance().initializeDiskCache();
	}

	/**
	 * Rebuilds the key-to-screen map that getActivity reads. The tablet map has no Controls entry,
	 * so getActivity returns null for that key on tablets.
	 */
	private void initPhoneSpecific() {
		mActivityMap.clear();
		if (isTablet) {
			mActivityMap.put(getString(R.string.KEY_home),
					TabletHomeContainer.class);
			mActivityMap.put(getString(R.string.KEY_FastSetup),
					FastSetupTabletActivity.class);
			mActivityMap.put(getString(R.string.KEY_ParialSetup),
					PartialSetupTabletActivity.class);
			mActivityMap.put(getString(R.string.KEY_WifiDiagBtPair),
					WiFiDiagnosticsTabletBTPairingActivity.class);
		} else {
			mActivityMap.put(getString(R.string.KEY_home),
					HomeContainerActivity.class);
			mActivityMap
					.put(getString(R.string.KEY_Controls), ControlActivity.class);
			mActivityMap.put(getString(R.string.KEY_FastSetup),
					FastSetUpActivity.class);
			mActivityMap.put(getString(R.string.KEY_ParialSetup),
					PartialSetupActivity.class);
			mActivityMap.put(getString(R.string.KEY_WifiDiagBtPair),
					WiFiDiagnosticsBTPairingActivity.class);
		}
	}

	private synchronized boolean isConnLostTroubleShootVisible() {
		return mConnLostTroubleShootVisible;
	}

	private synchronized void setConnLostTroubleShootVisible() {
		mConnLostTroubleShootVisible = true;
	}

	public static boolean isInstaller() {

		return isInstaller;
	}

	/**
	 * Defaults to true when nothing has been saved under "pref:keyboard".
	 */
	public boolean isKeyboardPair() {
		mKeyboardPref = getSharedPreferences("pref:keyboard",
				Context.MODE_PRIVATE);

		return mKeyboardPref.getBoolean("pref:keyboard", true);
	}

	public static boolean isReload_setup() {
		return sIsReloadSetup;
	}

	public static void setReload_setup(boolean reloadSetup) {
		sIsReloadSetup = reloadSetup;
	}

	private void notifySleepCanceled() {
		if (observers != null) {
			for (ISleepNotification observer : observers) {
				observer.onSleepTimerCancelled();
			}
		}
	}

	private void notifyUIUpdate(long millisUntilFinished) {
		if (observers != null) {
			for (ISleepNotification observer : observers) {
				observer.onUIupdate(millisUntilFinished);
			}
		}
	}

	/**
	 * Posts an "open" metric and gives the active hub a fresh session id on every return to the
	 * foreground. Without a network it shows the no-Wi-Fi screen. With a network it closes that
	 * screen, refreshes the network type, calls every listener still alive, and asks the
	 * connectivity manager to reconnect when the current screen is a BaseActivity.
	 */
	public void onAppComesToForeGround() {

		final String METHOD = "onAppComesToForeGround";
		IHub activeHub = getActiveHub();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("country", null);
		if (activeHub != null
				&& !TextUtils.isEmpty(activeHub.getHubInfo().getHubType()
						.getID())) {
			attributes
					.put("skinId", activeHub.getHubInfo().getHubType().getID());
		}
		if (activeHub != null)
			activeHub.setHubSessionID(UUID.randomUUID().toString());
		AnalyticEventManager.postMetricEvent(null, attributes, null, "open");
		Logger.info(TAG, METHOD, "app comes to foreground");

		enableNotification(false);
		mIsAppInBackground = false;

		if (!isNetworkAvailable()) {
			Logger.debug(TAG, METHOD, "Network NOT available");
			showNoWiFiScreen();

		} else {
			Logger.debug(TAG, METHOD, "Network IS available");
			dismissWiFiScreen();
			networkMonitor.updateNetworkType();

			for (WeakReference<OnAppForeground> obj : foregroundList) {
				OnAppForeground appForegroundlistener = obj.get();
				// the listener may already have been garbage collected
				if (appForegroundlistener != null) {
					appForegroundlistener.onAppComesForeGround();
				}

			}

			Logger.debug(TAG, METHOD, "reconnecting");
			if (mCurrentActivity != null
					&& BaseActivity.class.isInstance(mCurrentActivity)) {

				// The current BaseActivity is passed as the reconnection listener, so it receives
				// the result.
				mHubConnectivityManager
						.reconnect((IReconnectionListener) mCurrentActivity);
			}

		}
	}

	/**
	 * Analytics are flushed first. Background token handling runs only with an active hub, outside
	 * the setup browser, and with no reconnection pending. Clearing mCurrentActivity makes later
	 * dialogs and progress wait for the next setCurrentActivity, and the progress lists are
	 * emptied so nothing reappears on return. onTrimMemory also calls this.
	 */
	public void onAppGoesToBackGround() {
		final String METHOD = "onAppGoesToBackGround";
		Logger.debug(TAG, METHOD, "In");
		AnalyticEventManager.flushEvents();
		mIsAppInBackground = true;

		enableNotification(true);

		if (mHubConnectivityManager.getActiveHub() != null
				&& !BrowserActivity.class.isInstance(mCurrentActivity)
				&& mHubConnectivityManager.isReconnectionEmpty()) {
			mTokenManager.onAppGoesToBackGround();
		}
		mCurrentActivity = null;
		if (mGlobalUIListener != null) {
			mGlobalUIListener.reset();
		}
		removeAllProgressBars();

	}

	/**
	 * Completion of SDK events: closes the matching progress message, updates activity setup
	 * flags, saves and reports a finished hub connection, and starts or cancels the sleep
	 * countdown.
	 */
	@Override
	public void onComplete(final EventType type,
			final AsyncEventMessage message) {

		final String METHOD = "onComplete";
		IHub activeHub = mHubConnectivityManager.getActiveHub();
		IEntity entity = activeHub != null ? activeHub.getCurrentActivity()
				: null;

		switch (type) {

		case ActivityStart:

			stopProgressBar(type);

			if (getConfigManager() != null) {

				Collection<IHarmonyActivity> activities = getConfigManager()
						.getActivities();
				// When the hub reports no current activity, nothing changes; otherwise every other
				// activity loses its setup-state flag.
				if (activeHub == null || entity == null) {
					return;

				}
				for (IHarmonyActivity element : activities) {
					if (!element.getId().equals(entity.getId())) {
						element.setActivitySetupState(false);
					}
				}

			}
			break;
		case ActivityStop:
			// An activityID of "-1" while the hub reports no current activity cancels the sleep
			// countdown.
			String activityID = (String) message.getInfo().get(
					"key:activityID");
			if (activityID != null && activityID.equalsIgnoreCase("-1")
					&& entity == null) {
				cancelSleepTimer();
			}
			stopProgressBar(type);
			checkIRIP();

			break;

		case BackendSync:
			// A finished sync clears mSelfActivityStart and mSelfSync; mSelfActivityStop is left
			// as it is.
			mSelfActivityStart = false;
			stopProgressBar(type);
			mSelfSync = false;
			break;
		case Connect:
			Logger.debug(TAG, METHOD, "Connection complete");
			// Cancelled and partial connections return here, before anything is saved or reported.
			if (message.isCancelled()) {
				return;
			}

			JsonObject data = message.getType("key:data",
					new JsonObject());
			boolean partialConnect = false;
			try {

				partialConnect = data
						.getBoolean("isPartialConnect");
			} catch (Exception e) {
				partialConnect = false;
			}

			if (partialConnect) {
				return;
			}

			// Saves the hub type, the phone's current SSID and, outside installer mode, the hub
			// JSON that deserializeHub reads on the next launch. Then notifications are bound to
			// the hub and the setup page is reloaded.
			if (activeHub != null) {
				mPrefs.edit().putString("pref:HubType",
						activeHub.getHubType().getID()).apply();
				mPrefs.edit().putString("pref:HubNTW", networkMonitor.getSsid())
						.apply();

                if(!isInstaller())
				    mPrefs.edit().putString("pref:HubJSON", activeHub.toJSON().toString()).apply();
				try {
					mLogglyTransportType = activeHub.getHubInfo()
							.getConnectionType();
				} catch (Exception e) {
				}
				mNotificationManager.bindService(activeHub);
				reloadSetup();
			}
			boolean isReconnect;

			// Any connection type other than 100 and 101, including 0 when no type was ever read,
			// reports isCloud as true.
			isReconnect = mLogglyTransportType != 101
					&& mLogglyTransportType != 100;
			HashMap<String, String> kvParams = new HashMap<String, String>();

			kvParams.put("success", String.valueOf(true));
			if (activeHub != null
					&& activeHub.getHubInfo().getRemoteId() != null) {
				// Without data consent and with a known email, the remote id is reported encrypted
				// with the email; otherwise it is reported as is.
				kvParams.put(
						"remoteId",
						!getDataConsent()
								&& !TextUtils.isEmpty(activeHub.getHubInfo()
										.getEmail()) ? Utils
								.encryptToken(activeHub.getHubInfo().getEmail(),
										activeHub.getHubInfo()
										.getRemoteId()) : activeHub
								.getHubInfo().getRemoteId());
				kvParams.put("connectionTime", String.valueOf(Utils
						.getTimeDifference(activeHub.getHubInfo()
								.getHubConnectingStartTime())));
			}

			kvParams.put("isCloud", isReconnect ? "true" : "false");

			kvParams.put("country", null);
			if (activeHub != null
					&& !TextUtils.isEmpty(activeHub.getHubInfo().getHubType()
							.getID())) {
				kvParams.put("skinId", activeHub.getHubInfo().getHubType()
						.getID());
			}
			if (activeHub != null && activeHub.getHubInfo() != null) {

				kvParams.put("isNewIP",
						String.valueOf(activeHub.getHubInfo().isNewIp()));

			}
			AnalyticEventManager.postMetricEvent(null, kvParams, null,
					"Hub Connection");

			break;

		case Disconnect:
			removeAllProgressBars();
			cancelSleepTimer();
			break;

		// An interval above 0 restarts the countdown with that many seconds. A zero, missing or
		// unreadable interval, or a null message, cancels it. Null data returns without any
		// change.
		case SleepTimer:
			Logger.debug(TAG, METHOD, "event=", null);
			if (message != null) {

				JsonObject status = (JsonObject) message.getType("key:data");

				if (status == null) {
					return;
				}
				int remainingTime = 0;
				try {

					remainingTime = status.getInt("interval");
				} catch (Exception e) {
				}
				if (remainingTime > 0) {
					startPowerOffTimer(remainingTime);
				} else {
					cancelSleepTimer();
				}
			} else {
				Logger.debug(TAG, "onComplete : cancel Sleep Timer as status is NULL",
						"event=", null);
				cancelSleepTimer();
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Only re-applies the language check; the super call is left out, as the lint suppression
	 * notes.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	public void onConfigurationChanged(Configuration newConfig) {
		updateLanguage(newConfig.locale.getLanguage());

	}

	/**
	 * Sets up the singletons and the crash handler, reads locale and build meta-data, and
	 * registers the screen receiver. It then waits for the preference loader before calling
	 * initializeApp and restoring the daily digest, because both read mPrefs.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(getApplicationContext());

		AnalyticEventManager.createApplicationSessionId();

		mHubConnectivityManager = HubConnectivityManager.getInstance();
		mTokenManager = TokenManager.getInstance();
		mTokenManager.initLipConfiguration(
				Session.this,
				getString(R.string.lip_signup_tou_url, Utils.getLanguage()),
				getString(R.string.lip_signup_privacy_policy_url,
						Utils.getLanguage()),
				getString(R.string.TABASCO_ProdUrl));

		mHubConnectivityManager.setSession(this);
		mHubConnectivityManager.setTokenManager(mTokenManager);

		mIsAppInBackground = false;

		final String METHOD = "onCreate";
		Logger.debug("Application", METHOD, "Application Start");

		// The previous default handler is passed into the new one, so it remains available to it.
		Thread.setDefaultUncaughtExceptionHandler(new HarmonyExceptionHandler(
				getApplicationContext(), this, Thread
						.getDefaultUncaughtExceptionHandler()));

		Resources res = getResources();
		Locale loc = res.getConfiguration().locale;
		// mLocale keeps the phone's own language and country, for example "ja-JP". updateLanguage
		// may switch the resources to en-US, but the setup URL still carries "ja-JP".
		mLocale = loc.getLanguage() + "-" + loc.getCountry();
		updateLanguage(loc.getLanguage());

		mDeviceType = Build.MANUFACTURER + "-" + Build.MODEL;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			mAppVersion = packageInfo.versionName;

			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			binaryMode = ai.metaData.getString("BINARY_MODE", "prod");
			
			// The placeholder value "BINMODE" is mapped to "dev".
			if (binaryMode.equalsIgnoreCase("BINMODE"))
				binaryMode = "dev";

			// An integer BUILD_VER such as 1234 becomes "1234"; a missing or non-integer value
			// leaves 0 and the build reads "dev".
			Object value = ai.metaData.get("BUILD_VER");
			int buildNumber = 0;
			if (value instanceof Integer) {
				buildNumber = (Integer) value;
			}

			if (buildNumber == 0) {
				mAppBuild = "dev";
			} else {
				mAppBuild = "" + buildNumber;
			}

			// Release mode is assumed off unless the RELEASE meta-data is a Boolean. A non-release
			// build turns on StrictMode.
			mIsReleaseMode = false;
			value = ai.metaData.get("RELEASE");
			if (value instanceof Boolean) {
				mIsReleaseMode = (Boolean) value;
			}

			Logger.debug(TAG, METHOD, "mIsRelease(str)="
					+ ai.metaData.get("RELEASE") + "; mIsReleaseMode="
					+ mIsReleaseMode);
			if (!isReleaseMode()) {
				enableStrickMode();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logger.error(TAG, METHOD, e.getMessage(), e);
		}

		// Screen-off and user-present broadcasts go to HarmonyReceiver; onTerminate unregisters
		// it.
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mHarmonyReceiver, screenStateFilter);

		// The listener fills the settings fields and obtains the vibrator. It builds the phone or
		// tablet screen map only if a type was saved earlier, registers the component and activity
		// lifecycle callbacks, and starts HarmonyService.
		Future<SharedPreferences> sharedPreferencesFuture = new SharedPreferencesLoader()
				.loadPreferences(this, "pref:HarmonySetup",
						new SharedPreferencesLoader.OnPrefsLoadedListener() {
							@Override
							public void onPrefsLoaded(
									SharedPreferences sharedPreferences) {

								Log.i("test", "sharedPreferencesFuture end 1");

								mPrefs = sharedPreferences;
								mDisableSleepTimer = sharedPreferences
										.getBoolean("DisableSleepTimer", true);
								mEnableHapticFeedback = sharedPreferences
										.getBoolean("EnableHapticFeedback", true);
								mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								if (sharedPreferences.contains("pref:PHONETYPE")) {
									isTablet = sharedPreferences
											.getBoolean("pref:PHONETYPE", true);
									initPhoneSpecific();
								}
								mEnableNotifications = sharedPreferences
										.getBoolean("SettingsEnableNotifications", true);
								mVolumeHint = sharedPreferences
										.getBoolean("pref:volume_hint", true);

								mNotificationManager = HarmonyNotificationManager
										.getInstance(Session.this);
								registerComponentCallbacks(Session.this);
								mGlobalUIListener = new GlobalUIListener(
										Session.this);
								registerActivityLifecycleCallbacks(mGlobalUIListener);

								Logger.debug("Application",
										METHOD, "complete");

								// Registering service
								final Intent intent= new Intent(Session.this, HarmonyService.class);
								startService(intent);
								Log.i("test",
										"sharedPreferencesFuture end 2");

							}
						});
		try {
			// Blocks until the loader yields the preferences, so the code below and initializeApp
			// see a loaded mPrefs unless get() throws.
			mPrefs = sharedPreferencesFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		initializeApp();

		Log.i("test", "sharedPreferencesFuture end 3");
		// The daily digest survives restarts as JSON under "DailyDigest". When the entry is
		// missing, a new digest is created and saved at once.
		Gson serializer = new Gson();
		String dailyDigest = mPrefs.getString("DailyDigest", "");

		if (TextUtils.isEmpty(dailyDigest)) {
			mDailyDigest = new DailyDigest();
			String data = serializer.toJson(mDailyDigest);
			mPrefs.edit().putString("DailyDigest", data).apply();
			Log.d("mDailyDigest", "New" + mDailyDigest.toString());
		} else {
			mDailyDigest = serializer.fromJson(dailyDigest, DailyDigest.class);
			Log.d("mDailyDigest", "old" + mDailyDigest.toString());

		}

	}

	/**
	 * Bluetooth failures carry a response that names the device, and its model and maker are
	 * looked up so the pairing or connecting screen can show them. If parsing or the lookup fails,
	 * or the device is unknown, the model stays null and no Bluetooth screen opens.
	 */
	@Override
	public void onError(EventType type, AsyncEventMessage message) {
		IHub activeHub = mHubConnectivityManager.getActiveHub();
		String deviceId = null;
		String modelNumber = null;
		String manufacturerName = null;
		try {
			String btResponse = message != null ? message.getString(
					"key:BTResponseString", null) : null;
			if (btResponse != null) {
				deviceId = new JsonObject(btResponse).getString("deviceId");
				IConfigManager configManager = getConfigManager();
				IDevice device = configManager != null ? configManager
						.getHEDeviceFromId(deviceId) : null;
				if (device != null) {
					modelNumber = device.getModelNumber();
					manufacturerName = device.getManufacturerName();
				}
			}
		} catch (Exception e) {
			manufacturerName = null;
		}

		switch (type) {
		case ActivityStart:
		case ActivityStop:
		case BackendSync:
			// Any failed activity start, activity stop or sync clears all three self flags and
			// removes that event's progress message.
			mSelfActivityStart = false;
			mSelfActivityStop = false;
			mSelfSync = false;
			stopProgressBar(type);
			break;
		case Connect:
			Logger.debug(TAG, "onError", "Connection failed with error=", null);
			if (activeHub != null) {
				try {
					mLogglyTransportType = activeHub.getHubInfo()
							.getConnectionType();
				} catch (Exception e) {
				}
			}
			break;
		case ConnectionLost: {
			// Ignored in the background. Otherwise all progress dialogs close, and the
			// troubleshoot screen opens unless one is already flagged visible or the current
			// BaseActivity reports that no reconnection is required.
			if (mIsAppInBackground) {
				return;
			}
			removeAllProgressBars();
			if (isConnLostTroubleShootVisible()
					|| (BaseActivity.class.isInstance(mCurrentActivity)
					&& !((BaseActivity) mCurrentActivity).isReconnectionRequired())) {
				return;
			}
			// The flag is set before launching, so a second loss event arriving meanwhile returns
			// at the check above.
			setConnLostTroubleShootVisible();
			Intent intent = new Intent(this, TroubleshootActivity.class);
			// With a current activity, an existing troubleshoot screen is brought forward. Without
			// one, NEW_TASK is set because the start comes from the application context.
			intent.addFlags(mCurrentActivity != null ? Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					: Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("key:TroubleshootID", 2008);
			intent.putExtra("key:ErrorCode", message.getErrCode());
			intent.putExtra("key:LogglyMessage",
					" ConnectionLost ".concat(getClass().getSimpleName()));
			if (mCurrentActivity != null) {
				mCurrentActivity.startActivity(intent);
			} else {
				startActivity(intent);
			}
			if (activeHub != null) {
				try {
					mLogglyTransportType = activeHub.getHubInfo()
							.getConnectionType();
				} catch (Exception e) {
				}
			}
			break;
		}
		// Pairing failures open the instruction screen from getBLInstruction, and unpairing
		// failures open the connecting screen. Both are skipped in the background.
		case DeviceBTPairing:
			if (mIsAppInBackground) {
				return;
			}
			if (modelNumber != null && deviceId != null) {
				startBlueToothActivity(manufacturerName, modelNumber, deviceId,
						getBLInstruction());
			}
			break;
		case DeviceBTUnpairing:
			if (mIsAppInBackground) {
				return;
			}
			if (modelNumber != null && deviceId != null) {
				startBlueToothActivity(manufacturerName, modelNumber, deviceId,
						BluetoothConnectingActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onLowMemory() {
	}

	@Override
	public void onPairingSuccess() {
		final String METHOD = "onPairingSuccess";
		Logger.debug(TAG, METHOD, " in");

	}

	/**
	 * Only activity start, activity stop and sync show progress, and not when the matching self
	 * flag says the app started that action itself.
	 */
	@Override
	public void onProgress(final EventType type, final AsyncEventMessage message) {
		switch (type) {
		case ActivityStart:
			if (mSelfActivityStart) {
				return;
			}
			break;
		case ActivityStop:
			if (mSelfActivityStop) {
				return;
			}
			break;
		case BackendSync:
			if (mSelfSync) {
				return;
			}
			break;
		default:
			return;
		}

		startProgressBar(type, message);
	}

	/**
	 * Empties both parallel lists, so the handleProgressBar call dismisses and drops the dialog.
	 */
	private void removeAllProgressBars() {
		mArrEvents.clear();
		mArrEvtProgMsg.clear();
		handleProgressBar(false);
	}

	@Override
	public void onRequestError(EventType type, AsyncEventMessage message) {
		final String METHOD = "onRequestError";
		Logger.debug(TAG, METHOD, " in");

	}

	/**
	 * Undoes the SDK registrations and receivers made in initializeApp and onCreate.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();

		SDKManager.unRegisterAsyncObserver(EventType.Connect, this);
		SDKManager.unRegisterAsyncObserver(EventType.ConnectionLost, this);
		SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
		SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
		SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
		SDKManager.unRegisterAsyncObserver(EventType.SleepTimer, this);
		SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
		SDKManager.unRegisterAsyncObserver(EventType.DeviceBTUnpairing, this);
		unregisterReceiver(networkMonitor);
		unregisterReceiver(mHarmonyReceiver);
		AnalyticsManager.stopFlurrySession(this);
		final String METHOD = "onTerminate";
		Logger.debug("Application", METHOD, "Application Exit");

	}

	@Override
	public void onTransportChanged(String transport) {
		final String METHOD = "onTransportChanged";
		Logger.debug(TAG, METHOD, " in");
	}

	/**
	 * TRIM_MEMORY_UI_HIDDEN and higher levels run the background handling each time such a
	 * callback arrives. TRIM_MEMORY_COMPLETE and higher also drop the foreground listeners and
	 * cached device command lists, and record low memory for getDetailsForLoggly.
	 */
	@Override
	public synchronized void onTrimMemory(int level) {
		if (level >= TRIM_MEMORY_UI_HIDDEN) {

			onAppGoesToBackGround();
		}

		if (level >= TRIM_MEMORY_COMPLETE) {
			if (foregroundList != null) {
				foregroundList.clear();
			}
			mIsLowOnMemory = true;
			AppUtils.resetAllDeviceCommandsList();
		}

	}

	/**
	 * On losing the network, the no-Wi-Fi screen opens only in the foreground, while the progress
	 * lists are cleared either way.
	 */
	public void onWiFiStateChange() {
		final String METHOD = "onWiFiStateChange";
		boolean available = networkMonitor.isNetworkAvailable();
		Logger.debug(TAG, METHOD, "isNtwAvailable=" + available
				+ ";isApplicationInForeground="
				+ isApplicationInForeground());

		if (!available) {
			if (!mIsAppInBackground) {
				showNoWiFiScreen();
			}
			removeAllProgressBars();

		}

	}

	/**
	 * Posts a home.reloadResource request to the setup page on the main thread; the payload pairs
	 * the given type with the text "configVersion". A JSON error is only logged.
	 */
	public void reLoadSetupResources(final int type) {
		runInUIThread(new Runnable() {

			@Override
			public void run() {
				Logger.debug("Session", "reLoadSetupResources", "in");

				JavaScriptInterface javaScriptinterface = getJavaScriptInterface();
				try {
					JsonObject payload = new JsonObject();
					payload.put(type, "configVersion");
					javaScriptinterface.sendRequest(new RequestBuilder()
							.method("home.reloadResource")
							.connectMode(true)
							.payload(payload)
							.callback(null));

				} catch (JsonException e) {
					Logger.error("Session", "reLoadSetupResources", "", e);
					e.printStackTrace();
				}
			}
		});

	}

	public void reconnect(IReconnectionListener caller) {
		mHubConnectivityManager.reconnect(caller);
	}

	/**
	 * Checks smart state first, only when a network is available. Then, on the main thread, it
	 * tells the caller and reloads setup, and a failure in the caller's callback is ignored so the
	 * reload still runs. In connection mode 102, a hub with firmware not starting "3." and no auth
	 * token sends the user to the hub list: "4.15" with a null token does, "3.1" never does.
	 */
	public void reconnectionSuccess(final IReconnectionListener caller,
			final IHub activeHub, int connectionMode) {
		verifySmartState(this.isNetworkAvailable());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					caller.reconnectionSucceeded();
				} catch (Exception e) {
				}
				reloadSetup();
			}
		});

		if (activeHub != null && connectionMode == 102) {
			HubInfo hubInfo = activeHub.getHubInfo();
			if (hubInfo != null) {
				String fwVersion = hubInfo.getFWVersion();
				String token = hubInfo.getAuthToken();
				if (fwVersion != null && !fwVersion.startsWith("3.")
						&& token == null) {
					showHubListScreen(mCurrentActivity, false);
				}
			}
		}

	}

	/**
	 * The list is compared by reference when removing, so callers must keep the same WeakReference
	 * object to unregister it.
	 */
	public void registerAppForegroundCallback(
			WeakReference<OnAppForeground> obj) {
		if (foregroundList == null) {
			foregroundList = new ArrayList<WeakReference<OnAppForeground>>();
		}
		foregroundList.add(obj);
	}

	/**
	 * Duplicates are not filtered, so a screen registered twice is notified twice.
	 */
	public void registerSleepNotification(ISleepNotification ui) {
		if (observers == null) {
			observers = new ArrayList<ISleepNotification>();
		}
		observers.add(ui);
	}

	/**
	 * Only one listener is held; a new registration replaces the previous one.
	 */
	public void registerWifiChangeListener(IWifiChangeListener listener) {
		mWifiChangeListener = listener;
	}

	/**
	 * Outside installer mode, LIP tokens are refreshed on a worker thread. On success the setup
	 * web view is reloaded, but only if the app was in the foreground with an active hub; on
	 * failure the setup cache is cleared. In installer mode the web view is reloaded directly,
	 * without a token refresh.
	 */
	public void reloadSetup() {
		final IHub mActiveHub = mHubConnectivityManager.getActiveHub();
		boolean appForeground = isApplicationInForeground();
		if (!isInstaller()) {
			// At most one refresh thread runs at a time. A call made while it is alive is only
			// logged, so the running thread keeps the hub and foreground state it captured.
			if (reloadSetupThread == null || !reloadSetupThread.isAlive()) {
				final boolean isAppForeground = appForeground;
				reloadSetupThread = new Thread(new Runnable() {

					@Override
					public void run() {

						TokenManager tokenManager = TokenManager.getInstance();
						tokenManager
								.refreshLIPTokens(new TokenManager.ITokenReceiver<AccountToken>() {
									@Override
									public void onSuccess(AccountToken response) {

										// Foreground state and hub are the values captured when
										// reloadSetup was called, not when the tokens arrive.
										if (isAppForeground && mActiveHub != null) {
											runInUIThread(new Runnable() {

												@Override
												public void run() {
													javaScriptInterface
															.reloadWebView(mActiveHub
																	.getHubInfo());
													Logger.debug(
															TAG,
															"onSuccess",
															"reload setup called app foreground: "
																	+ isAppForeground);
												}
											});
										}
									}

									@Override
									public void onFailure(int errCode,
											String errMsg) {
										Logger.debug(
												TAG,
												"onFailure",
												" reloadSetup - getCurrentAccountToken onError. Reset Cache");
										runInUIThread(new Runnable() {

											@Override
											public void run() {
												javaScriptInterface
														.resetCache();
											}
										});
									}
								});

					}
				});
				reloadSetupThread.start();
			} else {

				Log.i(TAG, "reload setup Thread is already running: ");
			}
		} else {

			// Runs on the caller's thread, so installer callers must already be on the UI thread
			// for the web view reload.
			if (appForeground && mActiveHub != null) {

				javaScriptInterface.reloadWebView(mActiveHub.getHubInfo());
			}
			Log.i(TAG, "reload setup called app foreground: " + appForeground);
		}

	}

	public void resetHubInitializationFailedFlag() {
		final String METHOD = "resetHubInitializationFailedFlag";
		Logger.debug(TAG, METHOD, "In");
		mIsHubInitializeFailed = false;
	}

	/**
	 * Does nothing until checkIRIP has created the IPHelper.
	 */
	public void resetIRIPTimer() {
		Logger.debug(TAG, "resetIRIPTimer", "in");
		if (mIPHelper != null) {
			mIPHelper.resetIRIPPopupTimer();
			mIPHelper.resetIRIPDialog();
		}

	}

	public void resetSetupCache() {
		javaScriptInterface.resetCache();

	}

	/**
	 * The hub was moved to another firmware stream: the setup pages kept for the old one are
	 * dropped, so the next setup loads them afresh.
	 */
	public void onSetupChannelChanged() {
		resetSetupCache();
	}

	/**
	 * mHandler is created in initializeApp on the main looper; calling this before then finds it
	 * null.
	 */
	public void runInUIThread(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * A hub without a UID gets only a firmware-version event. Otherwise this reports whether the
	 * hub appeared in discovery, logs the matching analytics event, and, for a hub already saved,
	 * whether its IP address has changed since it was saved.
	 */
	public void sendEventsForManualConnect(HubInfo selectedHubInfo,
			HashMap<String, String> flurryEvtParams, String fwVersion) {
		if (TextUtils.isEmpty(selectedHubInfo.getUID())) {
			Loggly.post(getApplicationContext(), "E0020FW Version: "
					+ selectedHubInfo.getFWVersion(),
					"Manual Connect - FW Version: "
							+ selectedHubInfo.getFWVersion(), fwVersion,
					"information", null, false);
			return;
		}
		Set<String> discoveredHubs = getDiscoveredHubs();
		final boolean isHubDiscovered = discoveredHubs != null
				&& discoveredHubs.contains(selectedHubInfo.getUID());
		if (isHubDiscovered) {
			Loggly.post(getApplicationContext(), "E0020A",
					"Manual Connect- Post Hub Discovered", fwVersion,
					"information", null, false);
		} else {
			Loggly.post(getApplicationContext(), "E0020B",
					"Manual Connect- Post Hub Not Discovered", fwVersion,
					"information", null, false);
		}
		try {
			AnalyticsManager
					.genericLogEvent(
							getString(isHubDiscovered ? R.string.FLURRY_Manual_connect_Hub_Discovered
									: R.string.FLURRY_Manual_connect_Hub_NotDiscovered),
							flurryEvtParams);
		} catch (Exception e) {

		}

		ArrayList<HubInfo> savedHubInfo = DBManager.getSavedHubs();
		if (savedHubInfo != null) {
			// indexOf depends on HubInfo.equals to find the saved copy; only the host addresses of
			// the two copies are then compared.
			int index = savedHubInfo.indexOf(selectedHubInfo);
			if (index > -1) {
				final HubInfo selectedSavedInfo = savedHubInfo.get(index);
				final boolean isIPChanged = !selectedSavedInfo
						.getHostAddress().equals(
								selectedHubInfo.getHostAddress());
				if (!isIPChanged) {
					Loggly.post(getApplicationContext(), "E0021B",
							"Manual Connect - Saved Hub IP HASN'T Changed",
							fwVersion, "information", null, false);

				} else {

					Loggly.post(getApplicationContext(), "E0021A",
							"Manual Connect - Saved Hub IP Has Changed",
							fwVersion, "information", null, false);
				}
			}
		}
	}

	/**
	 * Posts an information event with SSID and network details. With addSuffix the code gains a
	 * letter: A when the phone's SSID equals the hub's, B when it differs, C when there is no SSID
	 * and OOH is off (this also sets ssidFlag), D when there is no SSID and OOH is on. For
	 * example, code "X1" on the hub's own network becomes "X1A".
	 */
	public void sendToLoggly(String fwVersion, String eventCode,
			String eventMsg, boolean addSuffix) {

		String ssid = getSsid();
		String suffix = null;
		String errorCode = eventCode;
		boolean ssidFlag = false;

		if (addSuffix) {

			if (ssid != null) {
				if (ssid.equals(mHubSsid)) {
					errorCode = TextUtils.concat(errorCode, SUFFIX_A)
							.toString();
				} else {
					errorCode = TextUtils.concat(errorCode, SUFFIX_B)
							.toString();
				}
			} else if (!mIsOohEnabled) {
				ssidFlag = true;
				errorCode = TextUtils.concat(errorCode, SUFFIX_C).toString();
			} else {
				errorCode = TextUtils.concat(errorCode, SUFFIX_D).toString();
			}

		}

		JsonObject details = null;

		// Maps the ConnectivityManager network type to a readable name for the details; any other
		// type becomes "Unknown".
		switch (getNetworkState()) {

		case ConnectivityManager.TYPE_MOBILE:

			suffix = MOBILE;
			break;

		case ConnectivityManager.TYPE_WIFI:

			suffix = WIFI;

			break;

		case ConnectivityManager.TYPE_MOBILE_MMS:

			suffix = MOBILE_MMS;

			break;

		case ConnectivityManager.TYPE_MOBILE_SUPL:

			suffix = MOBILE_SUPL;

			break;

		case ConnectivityManager.TYPE_MOBILE_DUN:

			suffix = MOBILE_DUN;

			break;

		case ConnectivityManager.TYPE_MOBILE_HIPRI:

			suffix = MOBILE_HIPRI;

			break;

		case ConnectivityManager.TYPE_WIMAX:

			suffix = WIMAX;

			break;

		case ConnectivityManager.TYPE_BLUETOOTH:

			suffix = BLUETOOTH;

			break;

		case ConnectivityManager.TYPE_DUMMY:

			suffix = DUMMY;

			break;

		case ConnectivityManager.TYPE_ETHERNET:

			suffix = ETHERNET;

			break;

		default:
			suffix = "Unknown";
			break;

		}
		// Values are inserted into the JSON text without escaping. If the result fails to parse,
		// details stay null and the event is posted without them.
		try {
			final String detailString = String
					.format("{\"hubSsid\": \"%s\", \"deviceSsid\": \"%s\", \"networkState\": \"%s\", \"transportType\": \"%s\"}",
							mHubSsid, ssid, suffix, mLogglyTransportType);
			details = new JsonObject(detailString);
		} catch (JsonException e) {
			e.printStackTrace();
			details = null;
		}

		Loggly.post(getApplicationContext(), errorCode, eventMsg, fwVersion,
				"information",
				details, ssidFlag);
	}

	// / Active hub
	public void setActiveHub(IHub activeHub) {

		setInstallerAcessToken(activeHub);
		mHubConnectivityManager.setActiveHub(activeHub);
		if (activeHub != null) {
			HubInfo hubinfo = activeHub.getHubInfo();
			mHubSsid = activeHub.getHubInfo().getSsid();
			if (TextUtils.isEmpty(mHubSsid)) {
				mHubSsid = getSsid();
			}
			mIsOohEnabled = hubinfo.canConnectOverOoh();

		} else if (mPrefs.contains("pref:HubType")) {
			mPrefs.edit().remove("pref:HubType").remove("pref:HubJSON")
					.remove("pref:HubNTW").apply();
		}
	}

	public void setActivieHubNotification(IHub activeHub) {
		mNotificationManager.setHub(activeHub);
	}

	// / Activity - related functions

	public void setActivityContext(BaseActivity activity) {
		mContext = activity;
	}

	public void setActivityInitialLaunch(boolean initialLaunch) {
		mActivityInitialLaunch = initialLaunch;
	}

	public void setAddGroup(boolean isAddGroup) {
		mAddHomeGroup = isAddGroup;
	}

	public void setAppContext(Context context) {
		mAppContext = context;
	}

	/**
	 * Only a call after initialisation that finds the app marked as in the background runs the
	 * foreground handling.
	 */
	public void setAppVisibility(boolean isAfterInit) {
		if (isAfterInit) {
			if (mIsAppInBackground) {
				onAppComesToForeGround();
			}

		}
	}

	public void setBackgroundScreenDim(boolean screendim) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("app:background", screendim).apply();

	}

	public synchronized void setConnLostTroubleShootHidden() {
		mConnLostTroubleShootVisible = false;
	}

	public void setContentWidthLand(int width) {

		this.mContentWidthLand = width;

	}

	public void setContentWidthPort(int width) {

		this.mContentWidthPort = width;

	}

	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}

	/**
	 * The progress dialog is rebuilt for the new activity, because the old one was tied to the
	 * previous activity.
	 */
	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
		handleProgressBar(true);
	}

	public void setDeviceInitialLaunch(boolean initialLaunch) {
		mDeviceInitialLaunch = initialLaunch;
	}

	public void setDeviceMacAddress(String macAddress) {
		deviceMacAddress = macAddress;
	}

	// / App base layout/resolution-related functions
	public void setDiscoveredHubs(Set<String> hubList) {
		mDiscoveredHubs = hubList;
	}

	public void setDiscoveryServer(String uri) {
		mDefaultDiscoveryURL = uri;
	}

	public void setEnableHapticFeedback(boolean enable) {
		mEnableHapticFeedback = enable;
	}

	public void setFreshLaunch(boolean fresh) {
		if (fresh) {
			mIsAppInBackground = false;
		}
	}

	/**
	 * Stores the opposite of the argument under "pref:firstentry". After setHubConnected(true),
	 * isHubConnectedFirstTime returns false.
	 */
	public void setHubConnected(boolean isHubConnectedFirstTime) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putBoolean("pref:firstentry", !isHubConnectedFirstTime).apply();

	}

	public void setInstaller(boolean isInstaller) {
		Session.isInstaller = isInstaller;
	}

	public void setInstallerAddRemote(boolean isInstaller) {
		isInstallerAddRemote = isInstaller;
	}

	/**
	 * When the current hub holds an installer token, that token and its installer marker are
	 * copied onto the incoming hub. Without a current hub, or without an installer token, nothing
	 * is copied.
	 */
	private void setInstallerAcessToken(IHub activehub) {
		IHub mActiveHub = mHubConnectivityManager.getActiveHub();
		if (activehub != null && mActiveHub != null
				&& mActiveHub.getHubInfo() != null) {
			HubInfo mActiveHubInfo = mActiveHub.getHubInfo();

			if (mActiveHubInfo.isInstallerToken()) {
				HubInfo mActivehubInfo = activehub.getHubInfo();
				if (mActivehubInfo != null) {
					mActivehubInfo.setAuthToken(mActiveHubInfo.getAuthToken());
					mActivehubInfo.setInstallerToken(mActiveHubInfo
							.isInstallerToken());
				}

			}
		}

	}

	/**
	 * commit() writes synchronously, so isKeyboardPair reads the new value at once.
	 */
	public void setKeyboardPair(boolean isKeyboardPaired) {
		mKeyboardPref = getSharedPreferences("pref:keyboard",
				Context.MODE_PRIVATE);

		mKeyboardPref.edit().putBoolean("pref:keyboard", isKeyboardPaired)
				.commit();
	}

	public void setMenuWidthLand(int menuWidth) {

		this.mMenuWidthLand = menuWidth;

	}

	public void setMenuWidthPort(int menuWidth) {

		this.mMenuWidthPort = menuWidth;
	}

	public void setNonce(String nonce) {
		btNonce = nonce;
	}

	public void setOAuthResponse(String mOAuthResponse) {
		this.mOAuthResponse = mOAuthResponse;
	}

	/**
	 * Saves the type and rebuilds the screen map at once. onCreate rebuilds it from the saved flag
	 * on the next launch.
	 */
	public void setPhoneType(boolean isTablet) {
		this.isTablet = isTablet;
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("pref:HarmonySetup",
					Context.MODE_PRIVATE);
		}
		mPrefs.edit().putBoolean("pref:PHONETYPE", isTablet).apply();
		initPhoneSpecific();
	}

	// / Shared preference
	public void setPreference(final String key, final String value) {
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("pref:HarmonySetup",
					Context.MODE_PRIVATE);
		}
		mPrefs.edit().putString(key, value).apply();

	}

	public void setScreenDim(boolean screenDim) {
		mScreenDim = screenDim;
	}

	public void setScreenWidthinLandScape(int width) {
		this.mScreenWidthLand = width;
	}

	public void setScreenWidthinPortrait(int width) {
		this.mScreenWidthPort = width;
	}

	public void setSelfActivityStart() {
		mSelfActivityStart = true;
	}

	public void setSetupHubInfo(HubInfo info) {
		mSetupHubInfo = info;
	}

	public void setSetupHubUID(String uid) {
		mSetupHubUID = uid;
	}

	@Override
	public void setShowLogin(boolean isVisible) {
		showLogin(isVisible);
	}

	public void setStatusBarHeight(int height) {
		this.height = height;
	}

	public void setSusChannel(String channel) {
		mDefaultSusChannel = channel;
	}

	public void setTransportType(int type) {
		mHubConnectivityManager.setTransportType(type);
	}

	public void setURL(String value) {
		javaScriptInterface.setURL(value);
	}

	/**
	 * The saved value is read back into mVolumeHint, so memory and preferences agree after the
	 * call.
	 */
	public void setVolumeHintTutorial(boolean hint) {

		getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
				.putBoolean("pref:volume_hint", hint).apply();
		mVolumeHint = getSharedPreferences("pref:HarmonySetup",
				Context.MODE_PRIVATE).getBoolean("pref:volume_hint", true);

	}

	public void setVolumeTips(boolean tips) {

		mVolumeTips = tips;
	}

	public void setZoneInfoPersenter(Object zoneInfoPersenter) {
		this.zoneInfoPersenter = zoneInfoPersenter;
	}

	public void setmDisableSleepTimer(boolean disableSleepTimer) {
		this.mDisableSleepTimer = disableSleepTimer;
	}

	public void setmSelfActivityStop() {
		mSelfActivityStop = true;
	}

	public void settingsEnableNotifications(boolean enable) {
        mEnableNotifications = enable;
	}

	/**
	 * Returns true only when the hint tutorial flag is set and no tip has been shown in this
	 * process. It then clears the saved flag and sets mVolumeTips, so the next call returns false.
	 */
	public boolean shouldShowVolumeTip() {
		boolean state = false;
		if (isVolumeHintTutorial()) {
			if (!getVolumeTips()) {
				setVolumeTips(true);
				setVolumeHintTutorial(false);
				state = true;
			}
		}

		return state;
	}

	/**
	 * Nothing happens in the background. The dialog is built once against mContext and reused,
	 * with title and message replaced on each call. The runnable is posted through
	 * mCurrentActivity, so a current activity must exist.
	 */
	public void showAlertMsg(final int title, final int strId, final int ok) {
		if (!isApplicationInForeground()) {
			return;
		}
		mCurrentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFirmwareUpdateDialog == null) {
					mFirmwareUpdateDialog = new HarmonyDialog(
							(Activity) mContext, 32);
				}
				if (mFirmwareUpdateDialog == null) {
					return;
				}
				mFirmwareUpdateDialog.setTitleAndMessageText(title, strId);

				Activity activity = mContext != null ? (Activity) mContext
						: null;
				if (activity != null && !activity.isFinishing()) {
					mFirmwareUpdateDialog.show();
				}

			}
		});
	}

	/**
	 * Clears the screens above the main activity and opens it in Bluetooth mode, optionally for
	 * the nonce step.
	 */
	public void showBTScreen(Activity confirmation, boolean isBTNonce) {
		Logger.debug(TAG, "showBTScreen", "BTGetNonce");

		Intent intent = new Intent(confirmation, HarmonyMainActivity.class);
		intent.putExtra("key:isInitialLaunch", false);
		intent.putExtra("key:isBtLaunch", true);
        intent.putExtra("key:isBtNonceLaunch", isBTNonce);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		confirmation.startActivity(intent);
	}

	/**
	 * The last connection result is cleared first. CLEAR_TASK with NEW_TASK then replaces the
	 * whole task with the main screen.
	 */
	public void showHubListScreen(Activity activity, boolean disableAutoLogin) {
		mHubConnectivityManager.clearLastConnectionResult();

		Intent intent = new Intent(activity, HarmonyMainActivity.class);
		intent.putExtra("key:isInitialLaunch", false);
		intent.putExtra("key:DisableAutoLogin", disableAutoLogin);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Skipped in the background; auto-login is turned off for this path.
	 */
	public void showHublistScreen() {
		if (mIsAppInBackground) {
			return;
		}
		showHubListScreen(mCurrentActivity, true);
	}

	public void showLogin(boolean show) {
		IHub activeHub = mHubConnectivityManager.getActiveHub();
		if (activeHub != null) {
			mGlobalUIListener.showLogin(activeHub.getHubInfo(), show);
		}
	}

	/**
	 * Does not stack a second no-Wi-Fi screen when one is already current.
	 */
	public void showNoWiFiScreen() {

		if (NoWiFiActivity.class.isInstance(mCurrentActivity)) {
			return;
		}
		Intent noWiFi = new Intent(this, NoWiFiActivity.class);
		noWiFi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		noWiFi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(noWiFi);

	}

	private void startBlueToothActivity(String manufacturerName,
			String modelNumber, String deviceId, Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key:BTDeviceModelNumber", modelNumber);
		intent.putExtra("key:BTDevicemManufacturerNumber", manufacturerName);
		intent.putExtra("key:BTDeviceID", deviceId);
		startActivity(intent);
	}

	/**
	 * Any running countdown is cancelled first. A value of 0 or -1 ends there, leaving no timer.
	 */
	public void startPowerOffTimer(int seconds) {
		cancelSleepTimer();
		if (seconds == 0 || seconds == -1) {
			return;
		}

		// Seconds become milliseconds with one-second ticks. For example, 90 gives 90,000 ms, and
		// each tick passes the remaining milliseconds to the observers. onFinish goes through
		// cancelSleepTimer, so observers also hear the cancellation.
		mCountDownTimer = new CountDownTimer(seconds * 1000, 1000L) {

			@Override
			public void onFinish() {
				cancelSleepTimer();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				isSleepTimerRunning = true;
				notifyUIUpdate(millisUntilFinished);

			}
		};
		mCountDownTimer.start();

	}

	/**
	 * Skipped when there is no usable activity or the setup browser is in front. Only activity
	 * start, activity stop and sync have a message; the activity name defaults to "...".
	 */
	private void startProgressBar(EventType type, AsyncEventMessage message) {

		if (mCurrentActivity == null || mCurrentActivity.isFinishing()
				|| BrowserActivity.class.isInstance(mCurrentActivity)) {
			return;
		}

		String progressMsg = null;
		switch (type) {
		case ActivityStart:
			progressMsg = getString(R.string.STATDIG_ActivityStart, message
					.getString("key:activityName", "..."));
			break;
		case ActivityStop:
			progressMsg = getString(R.string.STATDIG_ActivityStop, message
					.getString("key:activityName", "..."));
			break;
		case BackendSync:
			progressMsg = getString(R.string.STATDIG_SyncInProg);
			break;
		default:
			progressMsg = null;
			break;
		}
		if (progressMsg == null) {
			return;
		}
		// A type already pending has its message replaced in place, keeping both lists the same
		// length.
		int index = mArrEvents.indexOf(type);
		if (index == -1) {
			mArrEvents.add(type);
			mArrEvtProgMsg.add(progressMsg);
		} else {
			mArrEvtProgMsg.set(index, progressMsg);
		}

		handleProgressBar(false);

	}

	/**
	 * Removes the same index from both lists so they stay aligned, then refreshes the dialog,
	 * which is dropped when no events remain.
	 */
	private void stopProgressBar(EventType type) {
		int index = mArrEvents.indexOf(type);
		if (index != -1) {
			mArrEvents.remove(index);
			mArrEvtProgMsg.remove(index);
		}
		handleProgressBar(false);
	}

	/**
	 * Sends a state digest {"digest": {"IPIRConversionDate": date}} to the hub. checkIRIP passes
	 * "" to clear it. Nothing is sent without a hub, a config or a network.
	 */
	public void storeIRIPTimer(String date) {
		Logger.debug(TAG, "storeIRIPTimer", "IRIPdate = ", null);

		IHub activeHub = mHubConnectivityManager.getActiveHub();
		boolean isNetWorkAvailable = this.isNetworkAvailable();
		if (activeHub != null && activeHub.getConfigManager() != null
				&& isNetWorkAvailable) {
			Logger.debug(Session.class.getSimpleName(), "storeIRIPTimer",
					"doing syncStateDigest");
			JsonObject stateDigest = new JsonObject();
			try {
				JsonObject digest = new JsonObject();

				digest.put(IR_IP_TIMER,date);
				stateDigest.put(DIGEST,digest);
			} catch (JsonException e) {
				Logger.error(TAG, "storeIRIPTimer",
						"Error while parsing the device list", e);
				return;
			}
			((BaseHub) activeHub).syncStateDigest(stateDigest);
		}

	}

	/**
	 * Same preconditions as storeIRIPTimer; the running-zone JSON is sent as the digest.
	 */
	public void syncStateDigest(RunningZoneList list) {

		Logger.info(Session.class.getSimpleName(), "syncStateDigest", "In");

		IHub activeHub = mHubConnectivityManager.getActiveHub();
		boolean isNetWorkAvailable = this.isNetworkAvailable();
		if (activeHub != null && activeHub.getConfigManager() != null
				&& isNetWorkAvailable) {
			Logger.debug(Session.class.getSimpleName(), "syncStateDigest",
					"doing syncStateDigest");
			((BaseHub) activeHub).syncStateDigest(list
					.getRunningZoneListJSON());
		}

	}

	private void turnOnStrictMode() {
	}

	/**
	 * A listener is matched by simple class name, not by identity, so any instance of the same
	 * class unregisters the current one.
	 */
	public void unregisterWifiChangeListener(IWifiChangeListener listener) {
		if (listener != null && mWifiChangeListener != null) {
			String s1 = listener.getClass().getSimpleName();
			String s2 = mWifiChangeListener.getClass().getSimpleName();
			if (s1.equals(s2)) {
				mWifiChangeListener = null;
			}
		}
	}

	public void unRegisterAppForegroundCallback(
			WeakReference<OnAppForeground> obj) {
		if (foregroundList != null) {
			foregroundList.remove(obj);
		}
	}

	public void unRegisterSleepNotification(ISleepNotification ui) {
		if (observers != null) {
			observers.remove(ui);
		}
	}

	/**
	 * Any language other than en, fr, de, nl, es or it switches the resource configuration to
	 * en-US. The video cache is initialised on every call.
	 */
	private void updateLanguage(String language) {

		if (!(language.equals("en") || language.equals("fr")
				|| language.equals("de") || language.equals("nl")
				|| language.equals("es") || language.equals("it"))) {
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = new Locale("en", "US");
			resources.updateConfiguration(configuration,
					resources.getDisplayMetrics());
			
		}
		VideoCacher.initialize(this, "updateLanguage");
	}

	public void updateNotification() {
		mNotificationManager.onNetWorkChanged();
	}

	/**
	 * Installs or updates the security provider through Google Play services. For a repairable
	 * failure an error dialog is requested for the calling activity; a missing Play services is
	 * only logged.
	 */
	public void updateAndroidSecurityProvider(Activity callingActivity) {
		Logger.debug(TAG, "updateAndroidSecurityProvider",
				"callingActivity : " + callingActivity.getLocalClassName());
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			Logger.debug(TAG, "updateAndroidSecurityProvider",
					"GooglePlayServicesRepairableException : " + e.getMessage());
			// Prompt the user to install/update/enable Google Play services.
			int connectionStatusCode = e.getConnectionStatusCode();
			int errorDialogCode = GooglePlayServicesUtil.isPlayServicesPossiblyUpdating(callingActivity, connectionStatusCode) ? 18
					: connectionStatusCode;
			GoogleApiAvailability.getInstance().getErrorDialog(callingActivity, errorDialogCode, 0, null);

		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.debug(TAG, "updateAndroidSecurityProvider",
					"GooglePlayServicesNotAvailableException : "
							+ e.getMessage());

		}

	}

	/**
	 * Asks the hub to verify its smart state only with an active hub, a config and a network.
	 */
	public void verifySmartState(boolean isNetWorkAvailable) {
		Logger.info(Session.class.getSimpleName(), "verifySmartState", "In");

		IHub activeHub = mHubConnectivityManager.getActiveHub();
		if (activeHub != null && activeHub.getConfigManager() != null
				&& isNetWorkAvailable) {
			Logger.debug(Session.class.getSimpleName(), "verifySmartState",
					"doing verifySmartState");
			activeHub.verifySmartState();
		}

	}

	@Override
	public boolean isAppInForeground() {
		if (!isApplicationInForeground()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the active hub, which must exist. Setup opens in the browser screen with the built URL,
	 * the hub name, the given properties and any auth data.
	 */
	@Override
	public void launchSetup(String contains321, JsonObject properties) {
		final String METHOD = "launchSetup";

		Logger.debug(TAG, METHOD, "in");
		IHub activeHub = getActiveHub();
		HubInfo info = activeHub.getHubInfo();

		String setupURL = getURL(info.getHostAddress(), info.getName(),
				contains321);

		Intent intent = null;

		intent = new Intent(Session.this, BrowserActivity.class);
		intent.putExtra("setProperties", properties.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key:SetupURL", setupURL);
		intent.putExtra("key:SetupHubName", info.getName());
		if (info.getAuthData() != null) {
			intent.putExtra("authDetails", info.getAuthData().toString());
		}
		startActivity(intent);
	}

	public void loadSetup(String contains321) {
		javaScriptInterface.loadSetup(contains321);

	}

	public boolean isApplicationInForeground() {
		if (mIsAppInBackground) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isAddGroup() {
		return mAddHomeGroup;
	}

	public boolean isDisableSleepTimer() {
		return mDisableSleepTimer;
	}

	public boolean isActivityInitialLaunch() {
		return mActivityInitialLaunch;
	}

	public boolean isDeviceInitialLaunch() {
		return mDeviceInitialLaunch;
	}

	/**
	 * A setter despite its name. Entering edit mode resets the IR-IP timer and dialog; leaving it
	 * runs checkIRIP again.
	 */
	public void isEditMode(boolean isEditMode) {
		Logger.debug("Session", "isEditMode", "isEdit : " + isEditMode);

		this.isEditMode = isEditMode;
		if (isEditMode) {
			resetIRIPTimer();
		} else {
			checkIRIP();
		}

	}

	public boolean isEnableHapticFeedback() {
		return mEnableHapticFeedback;
	}

	public boolean isFullScreenMode() {
		return true;
	}

	/**
	 * Defaults to true until setHubConnected writes "pref:firstentry".
	 */
	public boolean isHubConnectedFirstTime() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref:firstentry", true);
	}

	public boolean isHubInitializationFailed() {
		Logger.debug("Session", "isHubInitializationFailed", "mIsHubInitializeFailed="
				+ mIsHubInitializeFailed);
		return mIsHubInitializeFailed;
	}

	public boolean isInEditMode() {
		return editMode;
	}

	public boolean isInstallerAddRemote() {
		return isInstallerAddRemote;
	}

	public boolean isNetworkAvailable() {
		if (networkMonitor == null) {
			return false;
		}

		return networkMonitor.isNetworkAvailable();
	}

	/**
	 * Reads the active hub without a null check, so a hub must be active.
	 */
	public boolean isNewHub() {
		if (mHubConnectivityManager.getActiveHub().getHubInfo().getHubType()
				.equals(HubType.HARMONY_HOME_HUB)) {
			return true;
		}
		return false;
	}

	public boolean isNotificationsEnabled() {

		return mEnableNotifications;
	}

	/**
	 * The active hub is treated as an ITransportObserver to ask for its OOH state; with no hub the
	 * answer is false.
	 */
	public boolean isOohMode() {
		boolean isOohMode = false;
		IHub hub = mHubConnectivityManager.getActiveHub();
		if (hub != null) {
			ITransportObserver tHub = (ITransportObserver) hub;
			isOohMode = tHub.isOOHMode();
		}

		return isOohMode;
	}

	public boolean isReConnectionInProgress() {
		return mHubConnectivityManager.isReConnectionInProgress();
	}

	public boolean isReleaseMode() {
		Logger.debug(TAG, "isReleaseMode", "mIsReleaseMode=" + mIsReleaseMode);
		return this.mIsReleaseMode;
	}

	public boolean isSleepTimerAlive() {

		return isSleepTimerRunning;
	}

	public boolean isTablet() {
		return this.isTablet;
	}

	/** True on a tablet, as isTablet. */
	public boolean getHandheldType() {
		return this.isTablet;
	}

	public void setNetworkType(int type) {
		networkMonitor.setNetworkType(type);
	}

	/** External storage came or went: the image disk cache is opened again. */
	public void onExternalMediaStateChange() {
		initializeDiskCache();
	}

	public boolean isVolumeHintTutorial() {

		return mVolumeHint;
	}

	public void setEditMode(boolean isEditMode) {
		editMode = isEditMode;
	}

	public void setEditMode(boolean isEditMode, int orientation, int rotation) {
		editMode = isEditMode;
		mOrientation = orientation;
		mRotation = rotation;
	}

	/**
	 * Builds diagnostic JSON for Loggly. The hub's JSON, or the last saved hub when none is
	 * active, has its access and refresh tokens and hub secret removed, its IP masked and its
	 * account name encrypted. Bluetooth, network, foreground and low-memory state are added. Any
	 * exception puts its message under activeHub instead.
	 */
	public JsonObject getDetailsForLoggly() {
		String tag = "getDetailsForLoggly";
		IHub activeHub = mHubConnectivityManager.getActiveHub();

		JsonObject details =  new JsonObject();
		try {
			if (activeHub != null) {
				JsonObject hubInfo = activeHub.toJSON();
				if (hubInfo.has("access_token")) {
					hubInfo.remove("access_token");
				}

				if (hubInfo.has("refresh_token")) {
					hubInfo.remove("refresh_token");
				}

				if (hubInfo.has("hubSecret")) {
					hubInfo.remove("hubSecret");
				}

				hubInfo.put("ip", "n.n.n.n");
				hubInfo.put("AccountName",
						Utils.encryptAccountName(hubInfo.getString("email")));
				details.put("activeHub", hubInfo);
				JsonObject currentActivity = null;
				if (activeHub.getCurrentActivity() != null) {
					currentActivity = activeHub.getCurrentActivity().toJSON();
				} else {

					currentActivity = new JsonObject();
					currentActivity.put("ID", "not available");
					currentActivity.put("Type", "not available");
					currentActivity.put("Label", "not available");
				}

				details.put("currentActivity", currentActivity);

			} else {
				String activeHubInfo = getLastPairedHubInfo();
				if (!TextUtils.isEmpty(activeHubInfo)) {
					try {
						JsonObject hubInfo = new JsonObject(activeHubInfo);
						if (hubInfo.has("access_token")) {
							hubInfo.remove("access_token");
						}
						if (hubInfo.has("refresh_token")) {
							hubInfo.remove("refresh_token");
						}

						if (hubInfo.has("hubSecret")) {
							hubInfo.remove("hubSecret");
						}
						hubInfo.put("ip", "n.n.n.n");
						hubInfo.put("AccountName",
								Utils.encryptAccountName(hubInfo.getString("email")));
						details.put("savedHub", hubInfo);
					} catch (Exception e) {

					}

				} else {
					JsonObject hubInfo = new JsonObject();
					hubInfo.put("email", "not available");
					details.put("activeHub", hubInfo);
				}
			}

			details.put("btMgrInitialized", BluetoothManager.isInitialized());
			if (BluetoothManager.isInitialized()) {

				details.put("btMgrInitialized", true);
				details.put("btPairedHub", BluetoothManager.getPairedDevice());

			} else {
				details.put("btMgrInitialized", false);
			}

			JsonObject networkDetails = new JsonObject();
			// Signal strength is added only for Wi-Fi; mobile and other types report just the
			// type.
			if (isNetworkAvailable()) {
				networkDetails.put("networkAvailable", "true");
				int networkType = getNetworkState();
				if (networkType == ConnectivityManager.TYPE_WIFI) {
					networkDetails.put("networkType", "WIFI");
					networkDetails.put("signalPercentage", String.valueOf(networkMonitor
							.getSignalStrength()));
				} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
					networkDetails.put("networkType", "MOBILE");
				} else {
					networkDetails.put("networkType", "UNKNOWN");
				}
			} else {
				networkDetails.put("networkAvailable", "false");
			}

			details.put("network", networkDetails);
			details.put("appInForeground", isApplicationInForeground());
			details.put("lowMemoryWarningReceived", mIsLowOnMemory

			);

		} catch (Exception e) {
			Logger.debug(TAG, tag, "Exception while construting details. Ex="
					+ e.getLocalizedMessage());
			try {
				details.put("activeHub",
						"Exception while retriving; Exception="
								+ e.getLocalizedMessage());
			} catch (Exception e1) {

			}
		}
		return details;
	}

	/**
	 * Dims the window of the activity given to startDimTimer after DIM_TIMER unless told not to
	 * handle brightness. It keeps the brightness seen before dimming so it can be restored.
	 */
	public static class ScreenDimHandler extends Handler {
		private Activity mAct = null;
		float currentBrightness;
		boolean doNothandleBrightness = false;

		/**
		 * true restores, false dims: dimming saves the current window value and sets 0.1.
		 * Restoring writes the saved value back unless it is still 0.0, meaning nothing was saved
		 * yet. For example, a window at the system default of -1 goes to 0.1 and then back to -1.
		 */
		private void setBrightness(boolean dim) {

			WindowManager.LayoutParams params = mAct.getWindow()
					.getAttributes();

			if (!doNothandleBrightness) {
				if (dim) {
					if (currentBrightness != 0.0f) {
						params.screenBrightness = currentBrightness;
					}
				} else {
					currentBrightness = params.screenBrightness;

					params.screenBrightness = 0.1f;
				}
				mAct.getWindow().setAttributes(params);
			}
		}

		public void doNotHandleBrightness(boolean do_not_handle) {
			doNothandleBrightness = do_not_handle;
		}

		@Override
		public void handleMessage(Message msg) {
			setBrightness(false);
		}

		/**
		 * Each call removes a pending dim, restores the brightness, and schedules a new dim 30
		 * seconds later, so repeated calls keep postponing it.
		 */
		public void startDimTimer(Activity activity) {
			removeMessages(0);

			mAct = activity;
			setBrightness(true);
			sendMessageDelayed(obtainMessage(0), DIM_TIMER);

		}
	}

	/**
	 * Called by URLProvider on an environment change; discovery is rerun against the saved
	 * discovery URL.
	 */
	@Override
	public void notifyEnvironmentChange() {
		getDiscoverUri();

	}

	/**
	 * The listener gets the current SSID only for Wi-Fi, and null for any other network state.
	 */
	public void notifyNetworkState(int networkState) {
		if (mWifiChangeListener != null)
			mWifiChangeListener
					.onWifiChanged(ConnectivityManager.TYPE_WIFI == networkState ? getSsid()
					: null);
	}

	@Override
	public void onAdditionalInfoRequired(EventType type,
			AsyncEventMessage message) {

	}
}
