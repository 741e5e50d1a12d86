/*
 * Shows hubs from Wi-Fi discovery together with hubs saved in the database, and turns a tap into a
 * connection, a setup flow or a prompt to open a separate app. mAvailableHubData backs HubAdapter
 * and is guarded by synchronizing on itself. Each discovery start refills it from mRemoteHubData,
 * onItemFound adds found hubs on the UI thread, and updateListView then either connects
 * automatically or opens troubleshooting. isConnectionInProgress lets only one connection or setup
 * run at a time and blocks discovery while set; onResume, the Connect callbacks and one fallback
 * branch clear it. Non-fatal discovery errors restart discovery after a short delay, and a timeout
 * opens help when no hub has appeared.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.common.URLProvider;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IDiscovery;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.ChangeNetworkActivity;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.HubDiscoveryTroubleshootActivity;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.NoWiFiTroubleshootActivity;
import com.garnelix.harmonyhub.ui.setup.SetupFirmwareUpdateNotSupportedActivity;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupBTPairingFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupPCFragment;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

public class HubListFragment extends BaseFragment implements IDiscoveryObserver, IChannelSelector, ISetupParent.ISetupCallback {

	public static String TAG = "HubListFragment";

	/**
	 * Milliseconds startDiscoveryWithDelay waits before it restarts discovery after a non-fatal
	 * discovery error.
	 */
	private final static long DISCOVERY_RETRY = 3000;
	/**
	 * Milliseconds used twice: as the delay of mDiscoveryTimeoutRunnable, posted at each discovery
	 * start, and as the limit of updateListView's empty-list clock.
	 */
	private final static long DISCOVERY_TIMEOUT = 30000;

	private ImageView mArrow = null;
	private HarmonyTextView mSetupHint = null;
	private LinearLayout mHubsContainer = null;

	ListView mHubListView = null;
	private Button mSetup = null;

	/**
	 * connectToHub and setupHub set this before they leave the screen. While it is set, taps, new
	 * discovery runs and list updates are ignored. onResume, onError, onComplete and the fallback
	 * branch of navigateConnectScreen clear it.
	 */
	boolean isConnectionInProgress = false;
	/**
	 * Starts as the negation of the key:DisableAutoLogin extra. A failed or cancelled connect
	 * switches it off, so updateListView does not auto-connect to the same hub again.
	 */
	boolean isAutoLoginEnabled = true;
	/**
	 * Uptime in milliseconds when the list was first seen empty, or -1 while nothing is being
	 * timed. Example: set to 10000 at the first empty update; an empty update at 40001 is more
	 * than 30000 later, so help opens with timeout true.
	 */
	long mNoHubStartTime = -1;

	private TextView mHubScanningTxt;
	private String mNetworkName;
	/**
	 * Saved hubs loaded in onResume. Every reset of mAvailableHubData copies them back in, so
	 * saved hubs stay listed without being discovered.
	 */
	private ArrayList<HubInfo> mRemoteHubData;
	ISetupParent iSetupParent;
	/**
	 * True from the end of onResume until onPause or onDestroy. The delayed-restart thread polls
	 * it and drops the restart once the screen is gone.
	 */
	boolean isScreenInView = false;
	/**
	 * UIDs reported by discovery since the last reset. TreeSet.add returns false for a repeat UID,
	 * and onItemFound then skips that hub. showHelp passes this set to the session.
	 */
	private TreeSet<String> mDiscoveredHubs = new TreeSet<String>();

	private IHub mConnectingHub;


	/**
	 * Registers this fragment for Connect events and then replaces this activity with
	 * ConnectingToHubActivity. The extras carry the source class, whether this is an auto login,
	 * the connect mode and a fixed ooh_connection flag.
	 */
	private void navigateConnectScreen(boolean isAutoLogin, int index) {
		SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);

		Logger.info("HubListFragment", "connectToHub", "showing Connecting screen");
		Intent intent = new Intent(getActivity(), ConnectingToHubActivity.class);
		intent.putExtra("source", getClass().getSimpleName());
		intent.putExtra("is_last_connected_hub", isAutoLogin);
		intent.putExtra("connection_type", index);
		intent.putExtra("ooh_connection", true);
		startActivity(intent);

		getActivity().finish();
	}

	private void navigateConnectScreen(boolean isLastConnectedHub, IHub hub, int connectMode) {
		Logger.debug(TAG, "navigateConnectScreen", "connectMode  " + connectMode);

		// When the hub info is null no branch runs. The in-progress flag that connectToHub set
		// then stays set until onResume clears it.
		if (hub.getHubInfo() != null) {

			// Mode 102 goes through the connecting screen as a remote connection. Mode 101 starts
			// a parallel connection first. Any other mode clears the in-progress flag and resumes
			// discovery.
			if (connectMode == 102) {
				navigateConnectScreen(isLastConnectedHub, connectMode);

			} else if (connectMode == 101) {
				HubConnectivityManager.getInstance().doParallelConnection(hub, false);
				showConnectToHubActivity();
			} else {
				isConnectionInProgress = false;
				startDiscovery();
			}

		}
	}

	/**
	 * Only when the database holds no stored OOH hubs does this open the no-Wi-Fi troubleshooting
	 * screen and finish. Otherwise the screen stays, so saved hubs remain selectable.
	 */
	private void checkAndLaunchTroubleshooting() {
		boolean hasStoredOohHubs = DBManager.hasStoredOohHubs();
		if (!hasStoredOohHubs) {
			launchNoWifiActivity();
			getActivity().finish();
		}
	}

	/**
	 * Synchronized on the fragment. The steps are: clear the stored alert date when the hub's
	 * discovery server differs from the base URL, divert preview builds to the browser, apply the
	 * single-connection guard, stop discovery, make the hub active, merge the stored database
	 * record, then dispatch by connect mode.
	 */
	private synchronized void connectToHub(IHub hub, boolean isAutoLogin, int connectMode) {

		Logger.info("HubListFragment", "connectToHub", "Connecting to hub - " + hub.getHubInfo().getName());
		HubInfo hubInfo = hub.getHubInfo();

		String oldDiscoveryServer = hubInfo.getDiscoveryServerUri();

		// A hub found through a discovery server other than the current base URL clears the alert
		// date kept in the pref:HarmonyAlert preferences.
		if (!URLProvider.getInstance().equalsBaseURL(oldDiscoveryServer)) {
			SDKManager.getContext().getSharedPreferences("pref:HarmonyAlert", Context.MODE_PRIVATE).edit()
					.putString("pref:CurrentDate", null).apply();
		}

		// This preview check runs before the in-progress guard, so for a matching preview hub the
		// browser opens even while another connection is pending.
		if (mSession.getBinaryMode().equalsIgnoreCase("preview") && oldDiscoveryServer.contains("svcs.remote.example")) {
			launchBrowser(hub);
			return;
		}

		if (isConnectionInProgress) {

			Logger.debug("HubListFragment", "connectToHub", "Connection already in progress. Ignoring this request");
			return;
		}

		isConnectionInProgress = true;
		stopDiscovery();

		mSession.setActiveHub(hub);

		HubInfo dbHubInfo = null;
		// Hubs whose firmware starts with "3." are stored by UID and all others by remote id.
		// forgotHub and showForgetDialog use the same split.
		if (hubInfo.getFWVersion().startsWith("3.")) {
			dbHubInfo = DBManager.get3xHubInfo(hubInfo.getUID());
		} else {
			dbHubInfo = DBManager.getHubInfo(hubInfo.getRemoteId());
		}
		if (dbHubInfo != null) {
			// The discovered HubInfo goes through copyInfo with the stored record before the
			// connect, so saved details travel with the hub into the session.
			hubInfo.copyInfo(dbHubInfo);
		}

		navigateConnectScreen(isAutoLogin, hub, connectMode);
	}

	// Opens the hub settings in the browser for preview builds
	private void launchBrowser(IHub hub) {
		// The settings start screen is requested twice: once in the properties JSON extra and once
		// as a suffix of the built URL.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		HubInfo hubInfo = hub.getHubInfo();

		JsonObject properties = new JsonObject();
		try {
			// If put throws, the exception is swallowed and properties is passed on as it stands.
			properties.put("startScreen", "settings&preview");
		} catch (JsonException e) {
			// Ignore
		}

		mSession.setActiveHub(hub);
		mSession.configureLip("https://accounts.example", hub.getHubInfo().getEmail());
		String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&startScreen=settings&preview");
		intent.putExtra("setProperties", properties.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("key:SetupURL", url);
		intent.putExtra("key:SetupHubName", hubInfo.getName());
		if (hubInfo.getAuthData() != null) {
			intent.putExtra("authDetails", hubInfo.getAuthData().toString());
		}
		intent.putExtra("key:hubinfo", true);
		startActivityForResult(intent, 1030);
	}

	// Variables for handling Hub Discovery

	private Handler discoveryTimeoutHandler = new Handler();

	/**
	 * The list HubAdapter displays. It is handed to the ArrayAdapter constructor and read directly
	 * by the adapter's overrides, so every change goes through synchronized(mAvailableHubData).
	 */
	private ArrayList<HubInfo> mAvailableHubData = new ArrayList<HubInfo>();
	HubAdapter mHubAdapter = null;

	/**
	 * The Wi-Fi discovery instance from the latest startDiscovery. Each start replaces it, so
	 * stopDiscovery acts only on the most recent one.
	 */
	private IDiscovery discoveryMgr = null;

	/**
	 * Cache layout inside the title bar. onResume attaches the session's preloaded setup view here
	 * when preloading is enabled.
	 */
	private RelativeLayout rlSetup = null;
	private SetupWebView setupView = null;// This view refers to preloaded

	// setup view


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		TitleBar headerMenu;
		RelativeLayout rightCommandLayout;
		RelativeLayout leftCommandLayout;
		View mView = inflater.inflate(R.layout.hublist, container, false);

		iSetupParent = (ISetupParent) this.getActivity();

		headerMenu = (TitleBar) mView.findViewById(R.id.header_menu);
		headerMenu.setTitle(getResources().getString(R.string.HUBLIST_Title)).setTitleColor(Color.WHITE)
				.setBgColor(getResources().getColor(R.color.titlebar_bg_color)).setLeftIcon(R.drawable.arrow_back_white)
				.setRightIcon(R.drawable.nav_help_white).setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
				.build();

		setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

		rlSetup = (RelativeLayout) headerMenu.findViewById(R.id.cachelayout);

		rightCommandLayout = (RelativeLayout) mView.findViewById(R.id.right_command_layout);
		rightCommandLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHelp();
			}
		});

		iSetupParent.setCallback(this);

		// Auto login stays on unless the launching intent sets key:DisableAutoLogin to true.
		isAutoLoginEnabled = !(getActivity().getIntent().getBooleanExtra("key:DisableAutoLogin", false));

		Logger.debug(this.getClass().getSimpleName(), "onCreate", "isAutoLoginEnabled=" + isAutoLoginEnabled);

		mArrow = (ImageView) mView.findViewById(R.id.HUBLIST_DownArrow);
		mSetupHint = (HarmonyTextView) mView.findViewById(R.id.HUBLIST_SetupTip);
		mHubsContainer = (LinearLayout) mView.findViewById(R.id.HUBLIST_ListView);
		mHubScanningTxt = (TextView) mView.findViewById(R.id.HUBLIST_ScanningTxt);

		mHubListView = (ListView) mView.findViewById(R.id.HUBLIST_HubsList);
		mHubListView.setOnItemClickListener(itemSelected);
		mHubListView.setOnItemLongClickListener(forgotHub);

		ImageView image1 = (ImageView) mView.findViewById(R.id.spinnerProgress);
		image1.setBackgroundResource(R.drawable.animatespinner);
		AnimationDrawable spinnerEmp = (AnimationDrawable) image1.getBackground();
		// The spinner animation starts at once and keeps running for as long as the view exists.
		spinnerEmp.start();

		mSetup = (Button) mView.findViewById(R.id.HUBLIST_Setup);
		mSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With preloading enabled, a setup URL for the loopback address is loaded into the
				// session's setup view before setup is shown, and an analytics event with action
				// preloading is posted.
				boolean isPreloadingEnabled = SetupChannelSelector.isPreloadingEnabled(getActivity());

				if (isPreloadingEnabled) {
					String url = mSession.getURL("127.0.0.1", "Harmony", "&createAccount");
					mSession.loadSetup(url);
					HashMap<String, String> attribute = new HashMap<String, String>(1);
					attribute.put("action", "preloading");
					AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", attribute);
				}
				// Clears any MAC address left by setupHub, which stores one for CRACKERJACK hubs,
				// so a fresh setup does not reuse it.
				mSession.setDeviceMacAddress(null);
				Logger.debug(TAG, "click setup", "macadress null");
				verifyDevBuildAndShowSetup();

			}
		});

		// A null SSID hides both the setup button and the setup hint. onResume may later show the
		// button again if the network state is 1.
		if (mSession.getSsid() == null) {
			// We have no network
			mSetup.setVisibility(View.GONE);
			hideSetupHint();
		}

		leftCommandLayout = (RelativeLayout) mView.findViewById(R.id.left_command_layout);
		leftCommandLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Bluetooth cleanup is started asynchronously before the back stack is popped.
				BluetoothManager.cleanBluetoothAsync();
				iSetupParent.popBackStack();
			}
		});

		return mView;

	}

	/**
	 * Replaces this screen with WelcomeFragment. onResume also calls it when the cached views are
	 * missing.
	 */
	public void onBackPressed() {
		((ISetupParent) getActivity()).replaceFragment(new WelcomeFragment(), false, null);
	}

	@Override
	public void onChannelSelected() {
		showSetup();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isScreenInView = false;
		if (discoveryTimeoutHandler != null) {
			discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
			mDiscoveryTimeoutRunnable = null;
			discoveryTimeoutHandler = null;
		}
	}

	@Override
	public void onDiscoveryError(String errorCode, String message, boolean fatal) {
		Logger.debug("HubListFragment", "onDiscoveryError", "errorCode=" + errorCode + ";message=" + message);

		if (!fatal) {
			stopDiscovery();

			startDiscoveryWithDelay();
		}

		Loggly.post(getActivity(), errorCode, message, null, "warning");
	}

	@Override
	public void onError(SDKManager.EventType type, AsyncEventMessage message) {

		Logger.debug("HubListFragment", "onError", "event=" + type + "; this=" + this + "; errorCode=" + message.getErrCode());

		if (!isAttachedToActivity) {
			Logger.debug(TAG, "onError", "isAttachedToActivity =" + isAttachedToActivity);
			return;
		}

		switch (type) {
		case Connect:
			SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);

				HubInfo hubInfo = null;
				if (mSession.getActiveHub() != null) {
					hubInfo = mSession.getActiveHub().getHubInfo();
				}

				mSession.setActiveHub(null);
				mSession.resetHubInitializationFailedFlag();// clear hub
															// initialization
															// failure flag

				isConnectionInProgress = false;
				isAutoLoginEnabled = false;

				// The key:data entry is read as a boolean and defaults to false. Only a true value
				// with a known hub, combined with error code E0009, opens the hub's setup page in
				// the browser and finishes this activity.
				boolean needToSetup = message.getBoolean("key:data", false);
				if (needToSetup && hubInfo != null) {

					String errCode = message.getErrCode();
					if (errCode.equalsIgnoreCase("E0009")) {
						Intent setupIntent = new Intent(getActivity(), BrowserActivity.class);
						String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "");
						setupIntent.putExtra("URL", url);
						startActivityForResult(setupIntent, 0x0000);
						this.getActivity().finish();
					}
				} else {
					// Repeats the resets made above; nothing else happens on this path.
					mSession.setActiveHub(null);
					isConnectionInProgress = false;
					isAutoLoginEnabled = false;

				}

			break;
		default:
			break;

		}

	}

	/**
	 * Stops discovery so no list update or timeout fires behind the help screen. It always returns
	 * false.
	 */
	public boolean onHelp() {

		stopDiscovery();

		showHelp(false);

		return false;
	}

	AdapterView.OnItemClickListener itemSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			onHubSelected(index);
		}

	};

	/**
	 * Forgets a paired hub on long click.
	 */

	AdapterView.OnItemLongClickListener forgotHub = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {
			Log.i(TAG, "clicked: " + index);
			HubInfo selectedHubInfo = mHubAdapter.getItem(index);
			if (selectedHubInfo == null) {
				return true;
			}
			if (selectedHubInfo.getFWVersion().startsWith("3.")) {
				showForgetDialog(selectedHubInfo.getUID(), selectedHubInfo.getName(), true);
			} else {
				showForgetDialog(selectedHubInfo.getRemoteId(), selectedHubInfo.getName(), false);
			}

			return true;
		}
	};

	/**
	 * Opens no-Wi-Fi troubleshooting with CLEAR_TOP and timeout false. It does not finish the
	 * activity; callers that need that do it themselves.
	 */
	private void launchNoWifiActivity() {

		Intent intent = new Intent(getActivity(), NoWiFiTroubleshootActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("timeout", false);
		startActivity(intent);
	}

	/**
	 * Requires a non-null active hub, because the hub's SSID is read from it for the hub_network
	 * extra.
	 */
	private void navigateChangeNetworkActivity() {

		Intent nonsetupFlow = new Intent(getActivity(), ChangeNetworkActivity.class);
		nonsetupFlow.putExtra("hub_network", mSession.getActiveHub().getHubInfo().getSsid());
		nonsetupFlow.putExtra("nonSetupFlow", "nonSetupFlow");
		startActivity(nonsetupFlow);
		getActivity().finish();

	}

	/**
	 * Ignored while a connection is in progress or when the index is past the list. Otherwise a
	 * hub object is built from the row and the action is chosen by hub type.
	 */
	private void onHubSelected(int index) {

		mSession.getDiscoverUri();

		mSession.setInstaller(false);

		if (isConnectionInProgress) {

			Logger.debug("HubListFragment", "onHubSelected", "Connection already in progress. Ignoring this request");
			return;
		}

		HubInfo hubInfo = mHubAdapter.getItem(index);

		if (hubInfo == null) {
			return;
		}

		mConnectingHub = SDKFactory.getInstance().getHub(hubInfo);

		IHub.HubType type = mConnectingHub.getHubType();

		// Only these three hub types take the connect or setup path. HARMONY_LINK opens the app
		// prompt, and any other type does nothing.
		if (type.equals(IHub.HubType.HARMONY_HUB) || type.equals(IHub.HubType.HARMONY_HOME_HUB) || type.equals(IHub.HubType.CRACKERJACK)) {

			// Cancels the discovery timeout so it cannot open help while connecting or setting up.
			if (discoveryTimeoutHandler != null) {
				discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
			}

			if (hubInfo.isSetupComplete()) {

				AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_ConnectPressed));
				stopDiscovery();

				// Example: a hub with connection type 101 whose firmware gives getLocalTransport
				// 100 is switched to type 100 with discovery type "Wi-Fi". A hub already at type
				// 102 keeps its type.
				if ((mConnectingHub.getHubInfo().getConnectionType() != 102)
						&& ((100 == Utils.getLocalTransport(mConnectingHub.getHubInfo().getFWVersion())))) {
					mConnectingHub.getHubInfo().setConnectionType(100);
					mConnectingHub.getHubInfo().setDiscoveryType("Wi-Fi");
				}

				connectToHub(mConnectingHub, false, mConnectingHub.getHubInfo().getConnectionType());

			} else {
				AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_SetupPressed));
				setupHub(mConnectingHub);
			}
		} else if (type.equals(IHub.HubType.HARMONY_LINK)) {
			// Checks whether the companion package is installed. The dialog then offers either to
			// launch it or to open its store page.
			final boolean isAppInstalled = mSession.appInstalledOrNot("com.garnelix.harmonylink");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

			if (isAppInstalled) {
				alertDialog.setTitle(R.string.APP_Installed_Title);
				alertDialog.setMessage(R.string.APP_Installed_Msg).setPositiveButton(R.string.APP_Installed_Launchapp, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = (getActivity().getPackageManager()).getLaunchIntentForPackage("com.garnelix.harmonylink");
						startActivity(intent);
						dialog.cancel();
						// The task is moved to the back before finishing, so the launched app
						// stays in front.
						getActivity().moveTaskToBack(true);
						getActivity().finish();
					}
				});
			} else {
				alertDialog.setTitle(R.string.APP_Get_PlayStore_Title);
				alertDialog.setMessage(R.string.APP_Get_PlayStore_Msg).setPositiveButton(R.string.APP_Get_PlayStore_Getapp, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.garnelix.harmonylink"));
						// If no installed app handles the market link, the exception is swallowed;
						// the dialog still closes and the activity still finishes.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles the store link.
						}
						dialog.cancel();
						getActivity().finish();

					}
				});
			}

			alertDialog.setNegativeButton(R.string.COMMON_CANCEL_BTN, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});

			final AlertDialog alert = alertDialog.create();
			// When the dialog appears, the positive button gets focus so key navigation starts
			// there.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Button btnArray;
					btnArray = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					btnArray.setFocusable(true);
					btnArray.setFocusableInTouchMode(true);
					btnArray.requestFocus();

				}
			});

			// Touches outside the dialog do not close it; only its buttons or back can.
			alert.setCanceledOnTouchOutside(false);
			alert.show();

		}

	}

	/**
	 * Passes the token to TokenManager.updateToken with true. Any exception is printed and
	 * swallowed so the connect that follows still runs.
	 */
	private void setResponse(String token, HubInfo hubInfo) {
		try {

			TokenManager.getInstance().updateToken(hubInfo, token, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same guard as connectToHub. It passes the hub's details to the partial-setup
	 * activity through intent extras and through the session's setup HubInfo, then finishes this
	 * activity.
	 */
	private synchronized void setupHub(IHub hub) {
		Logger.info("HubListFragment", "setupHub", "restarting configuration of Hub -");

		if (isConnectionInProgress) {

			Logger.debug("HubListFragment", "setupHub", "Setup already in progress. Ignoring this request");
			return;
		}

		isConnectionInProgress = true;
		stopDiscovery();

		// The target activity class comes from the session, looked up by the KEY_ParialSetup
		// string.
		Intent intent = new Intent(getActivity(), mSession.getActivity(getString(R.string.KEY_ParialSetup)));

		HubInfo hubInfo = hub.getHubInfo();

		// isProvisioned is added only when the hub already reports a non-empty account id.
		if (!TextUtils.isEmpty(hubInfo.getAccountId())) {
			intent.putExtra("isProvisioned", true);
		}

		if (hub.getHubType().equals(IHub.HubType.CRACKERJACK)) {
			mSession.setDeviceMacAddress(hubInfo.getMacAddrWifi());
		}

		mSession.setSetupHubInfo(hubInfo);

		intent.putExtra("ip", hubInfo.getHostAddress());
		intent.putExtra("name", hubInfo.getName());
		intent.putExtra("email", hubInfo.getEmail());
		intent.putExtra("firmware", hubInfo.getFWVersion());

		if (!TextUtils.isEmpty(hubInfo.getMacAddrEthernet())) {
			intent.putExtra("ipEthernet", hubInfo.getMacAddrEthernet());
		}
		intent.putExtra("discoveryServerUri", hubInfo.getDiscoveryServerUri());
		intent.putExtra("remoteId", hubInfo.getRemoteId());
		intent.putExtra("uuid", hubInfo.getUID());

		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Used after a parallel connection is started for mode 101. It opens the connecting screen
	 * with connection_type fixed at 101 and finishes.
	 */
	private void showConnectToHubActivity() {

		Intent intent = new Intent(getActivity(), ConnectingToHubActivity.class);
		intent.putExtra("source", TAG);
		intent.putExtra("connection_type", 101);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * The dialog opens only when the id is in the paired table or the UUID table; otherwise a long
	 * press does nothing visible.
	 */
	private void showForgetDialog(final String id, String hubName, final boolean is3xFw) {
		boolean isPresent = false;
		if ((id != null) && (DBManager.isAlreadyPaired(id) || DBManager.doesUuidExist(id))) {
			isPresent = true;
		}

		if (isPresent) {
			final Dialog forgetDialog = new Dialog(getActivity());
			forgetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			forgetDialog.setContentView(R.layout.forget_pairing);

			TextView textview = (TextView) forgetDialog.findViewById(R.id.title);
			textview.setText(getActivity().getString(R.string.HUBLIST_ForgetHubTitle, hubName));

			HarmonyButton cancel = (HarmonyButton) forgetDialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (forgetDialog.isShowing()) {
						forgetDialog.dismiss();
					}
				}
			});

			HarmonyButton forget = (HarmonyButton) forgetDialog.findViewById(R.id.forget);
			forget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (forgetDialog.isShowing()) {
						// delete3xHub is tried only when deleteHubInfo removed no rows, because ||
						// short-circuits.
						int rowCount = DBManager.deleteHubInfo(id);
						if (rowCount > 0 || DBManager.delete3xHub(id) > 0) {
							// If the stored last-paired hub JSON holds the same id, read from
							// "uuid" for 3.x firmware and from "remoteId" otherwise, the active
							// hub is cleared. JSON errors are ignored.
							String activeHubString = mSession.getLastPairedHubInfo();
							if (!TextUtils.isEmpty(activeHubString)) {
								try {
									JsonObject activeHub = new JsonObject(activeHubString);
									if (is3xFw) {
										if (activeHub.has("uuid") && id.equals(activeHub.getString("uuid"))) {
											mSession.setActiveHub(null);
										}
									} else {
										if (activeHub.has("remoteId") && id.equals(activeHub.getString("remoteId"))) {
											mSession.setActiveHub(null);
										}
									}
								} catch (Exception e) {
									// Ignore any Exception
								}
							}
							synchronized (mAvailableHubData) {
								// The hub is looked up by its stored id, as the list may have
								// changed since the dialog opened.
								HubInfo hubInfo = null;
								for (HubInfo candidate : mAvailableHubData) {
									if (id.equals(is3xFw ? candidate.getUID() : candidate.getRemoteId())) {
										hubInfo = candidate;
										break;
									}
								}
								// hubInfo is null when the hub is no longer listed. ArrayList
								// contains and remove with null change nothing unless the list
								// holds a null entry.
								if (mRemoteHubData.contains(hubInfo)) {
									mRemoteHubData.remove(hubInfo);
								}

								if (hubInfo != null) {
									mDiscoveredHubs.remove(hubInfo.getUID());
								}
								mAvailableHubData.remove(hubInfo);
								mHubAdapter.notifyDataSetChanged();
								// An empty list with network state other than 1 opens no-Wi-Fi
								// troubleshooting and finishes; with state 1 it shows the setup
								// hint. A non-empty list with state other than 1 runs the
								// stored-hub troubleshooting check.
								if (mAvailableHubData.size() == 0) {
									if (1 != mSession.getNetworkState()) {
										launchNoWifiActivity();
										forgetDialog.dismiss();
										getActivity().finish();
										return;
									} else {
										showSetupHint();
									}
								} else {
									if (1 != mSession.getNetworkState()) {
										forgetDialog.dismiss();
										checkAndLaunchTroubleshooting();
										return;
									}
								}
							}
						}

						forgetDialog.dismiss();
					}
				}
			});

			forgetDialog.show();
		}
	}

	/**
	 * Hands the discovered UIDs to the session. Network state 1 opens discovery troubleshooting;
	 * any other state opens no-Wi-Fi troubleshooting with CLEAR_TOP. mNoHubStartTime is reset so
	 * the empty-list clock starts again afterwards.
	 */
	private void showHelp(boolean isDiscoveryTimeout) {
		Intent intent;
		mSession.setDiscoveredHubs(mDiscoveredHubs);

		if (1 == mSession.getNetworkState()) {
			intent = new Intent(getActivity(), HubDiscoveryTroubleshootActivity.class);
		} else {
			intent = new Intent(getActivity(), NoWiFiTroubleshootActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		mNoHubStartTime = -1;

		intent.putExtra("timeout", isDiscoveryTimeout);
		startActivity(intent);
	}

	/**
	 * Dev binaries first show the channel dialog, whose callback is onChannelSelected. All other
	 * modes go straight to setup.
	 */
	private void verifyDevBuildAndShowSetup() {

		if (mSession.getBinaryMode().equalsIgnoreCase("dev")) {
			SetupChannelSelector.showChannelDialog(getActivity(), this);
		} else {
			showSetup();
		}

	}

	/**
	 * Stops the timeout and discovery before leaving. Devices that support setup get
	 * SetupBTPairingFragment, replaced with true; others get SetupPCFragment, replaced with false
	 * and this TAG.
	 */
	private void showSetup() {

		if (discoveryTimeoutHandler != null) {
			discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
		}

		stopDiscovery();

		AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_started));

		boolean isSetupSupportedInDevice = HubSetupManager.isSetupSupportedInMobileDevice();

		if (isSetupSupportedInDevice) {
			iSetupParent.replaceFragment(new SetupBTPairingFragment(), true, null);
		} else {
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_not_supported));
			iSetupParent.replaceFragment(new SetupPCFragment(), false, TAG);
		}
	}

	/**
	 * The arrow and hint are shown and the hub list container is hidden; hideSetupHint does the
	 * reverse.
	 */
	private void showSetupHint() {
		mArrow.setVisibility(View.VISIBLE);
		mSetupHint.setVisibility(View.VISIBLE);
		mHubsContainer.setVisibility(View.GONE);
	}

	private void hideSetupHint() {
		mArrow.setVisibility(View.GONE);
		mSetupHint.setVisibility(View.GONE);
		mHubsContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		isScreenInView = false;
		stopDiscovery();

		if ((null != setupView) && (null != rlSetup)) {
			rlSetup.removeView(setupView);
		}

	}



	@Override
	public void onResult(int resultCode, Intent data) {
		if (resultCode == 17 && data != null) {
			if (data.hasExtra("SSID")) {
				String netName = data.getStringExtra("SSID");
				onWifiChanged(netName);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isConnectionInProgress = false;

		if (mHubScanningTxt == null) {
			onBackPressed();
			getActivity().finish();
			return;
		}

		if (mSetup == null) {
			onBackPressed();
			getActivity().finish();
			return;
		}

		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						iSetupParent.popBackStack();
						return true;
					}
					return false;
				}
			});
		}

		// Saved hubs are appended to whatever the list still holds; startDiscovery later clears
		// the list and refills it from mRemoteHubData.
		mRemoteHubData = DBManager.getSavedHubs();
		if ((mRemoteHubData != null) && mRemoteHubData.size() > 0) {
			synchronized (mAvailableHubData) {
				mAvailableHubData.addAll(mRemoteHubData);
			}
		}

		synchronized (mAvailableHubData) {
			if (mAvailableHubData.size() > 0) {
				hideSetupHint();
			}
		}

		mHubAdapter = new HubAdapter(getActivity(), R.layout.hublist_items, this);
		mHubListView.setAdapter(mHubAdapter);

		if (1 == mSession.getNetworkState()) {
			// "<unknown SSID>" is the platform's placeholder when the SSID cannot be read,
			// compared here ignoring case. In that case the scanning text without a network name
			// is used.
			String text = (mSession.getSsid()).equalsIgnoreCase("<unknown SSID>") ? getActivity().getResources().getString(R.string.HUBLIST_Scanning_no_ssid) : String
					.format(getResources().getString(
							R.string.HUBLIST_Scanning), (mSession.getSsid()));
			mHubScanningTxt.setText(text);
			mSetup.setVisibility(View.VISIBLE);
		} else {
			mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));
			mSetup.setVisibility(View.GONE);
			mArrow.setVisibility(View.GONE);
			mSetupHint.setVisibility(View.GONE);
		}

		isScreenInView = true;

		IHub activeHub = mSession.getActiveHub();
		// An already connected active hub skips discovery and reconnects with auto login. Firmware
		// whose local transport is 100 is forced to type 100 over "Wi-Fi" first.
		if ((activeHub != null) && activeHub.isConnected()) {
			if (100 == Utils.getLocalTransport(activeHub.getHubInfo().getFWVersion())) {
				activeHub.getHubInfo().setConnectionType(100);
				activeHub.getHubInfo().setDiscoveryType("Wi-Fi");
			}
			connectToHub(activeHub, true, activeHub.getHubInfo().getConnectionType());
			return;
		}

		if ((rlSetup != null) && (1 == mSession.getNetworkState())) {
			if (SetupChannelSelector.isPreloadingEnabled(getActivity())) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// A View can have only one parent, so the shared setup view is detached first.
				// removeAllViews empties that previous parent completely.
				ViewGroup parent = (ViewGroup) mSession.getSetupView().getParent();
				if (parent != null) {
					parent.removeAllViews();
				}
				rlSetup.addView(mSession.getSetupView(), params);
			} else {
				setupView = null;
			}
		}

		// setChangedNetworkNameNHubList returns true when it has already started discovery for a
		// new SSID or has handled a lost network. Only otherwise is discovery started here.
		if (!setChangedNetworkNameNHubList()) {
			startDiscovery();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);

		stopDiscovery();
		if (getView() != null) {

			getView().setOnKeyListener(null);
		}
	}



	// ------------------------------------------------------
	//
	// Setup Discovery & Select Hub
	//
	// ------------------------------------------------------

	private void startDiscoveryWithDelay() {

		Thread th = new Thread() {

			public void run() {
				String threadName = Thread.currentThread().getName();
				Thread.currentThread().setName("Starting Discovery with Delay");

				long ct = SystemClock.uptimeMillis();
				long start = ct;

				Logger.debug(TAG, "startDiscoveryWithDelay", "in");

				while (isScreenInView) {

					ct = SystemClock.uptimeMillis();

					long elapsed = ct - start;
					// A negative elapsed time also ends the wait instead of sleeping for a
					// negative amount.
					if (elapsed < 0 || elapsed > DISCOVERY_RETRY) {
						break;
					}
					Utils.sleep(DISCOVERY_RETRY - elapsed);

				}

				// isScreenInView is checked again on the UI thread, because the screen may leave
				// between the post and the run.
				if (isScreenInView && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isScreenInView) {
								startDiscovery();
							}
						}
					});
				}

				Thread.currentThread().setName(threadName);

			}

		};

		th.start();
	}

	/**
	 * An empty name means the network is gone. The list is reset to saved hubs, discovery stops,
	 * the UI shows the no-Wi-Fi text, and troubleshooting opens when no OOH hubs are stored. A
	 * non-empty name only refreshes through setChangedNetworkNameNHubList.
	 */
	public void onWifiChanged(String name) {

		if (TextUtils.isEmpty(name)) {
			// Setting this to null makes the next non-null SSID count as a change, so discovery
			// restarts when Wi-Fi returns.
			mNetworkName = null;

			synchronized (mAvailableHubData) {
				mAvailableHubData.clear();

				if ((mRemoteHubData != null) && mRemoteHubData.size() > 0) {
					mAvailableHubData.addAll(mRemoteHubData);
				}
				if (null != mHubAdapter) {
					mHubAdapter.notifyDataSetChanged();
				}
			}

			hideSetupHint();
			stopDiscovery();

			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));

						setChangedNetworkNameNHubList();

						mSetup.setVisibility(View.GONE);
					}
				});
			}

			checkAndLaunchTroubleshooting();
		} else {
			setChangedNetworkNameNHubList();
		}

	}

	/**
	 * Clears the discovered UIDs and refreshes the texts on the UI thread. It returns true after
	 * starting discovery for a changed SSID or after handling a lost network, and false when the
	 * SSID is unchanged. Example: mNetworkName "A" with SSID "A" gives false; SSID "B" resets the
	 * list and starts discovery.
	 */
	public boolean setChangedNetworkNameNHubList() {

		String networkName = mSession.getSsid();

		mDiscoveredHubs.clear();
		if (1 == mSession.getNetworkState()) {
			/*
			 * Set WIFI name and start discovery
			 */
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String text = (mSession.getSsid()).equalsIgnoreCase("<unknown SSID>") ? getResources().getString(R.string.HUBLIST_Scanning_no_ssid) : String
								.format(getResources().getString(
										R.string.HUBLIST_Scanning), (mSession.getSsid()));
						mHubScanningTxt.setText(text);

						if (mAvailableHubData.size() > 0) {
							hideSetupHint();
						} else {
							showSetupHint();
						}

						mSetup.setVisibility(View.VISIBLE);
					}
				});
			}

			// Only a non-null SSID that differs from the remembered one resets the list and
			// restarts discovery.
			if ((networkName != null) && !networkName.equals(mNetworkName)) {

				mNetworkName = networkName;

				this.wifiNotEnabled();

				startDiscovery();

				return true;
			}

		} else {

			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));

						hideSetupHint();

						mHubsContainer.setVisibility(View.GONE);
						mSetup.setVisibility(View.GONE);
					}
				});
			}

			this.wifiNotEnabled();
			return true;
		}
		return false;
	}

	/**
	 * Called both when Wi-Fi is lost and when the SSID changes. It stops discovery, resets the
	 * list to saved hubs and shows the list, the hint or neither: neither when the list is empty
	 * and network state is not 1.
	 */
	private void wifiNotEnabled() {

		stopDiscovery();
		synchronized (mAvailableHubData) {
			mAvailableHubData.clear();

			if ((mRemoteHubData != null) && mRemoteHubData.size() > 0) {

				mAvailableHubData.addAll(mRemoteHubData);
			}
			if (null != mHubAdapter) {
				mHubAdapter.notifyDataSetChanged();
			}

			if (mAvailableHubData.size() > 0) {
				hideSetupHint();
			} else {
				if (1 != mSession.getNetworkState()) {
					hideSetupHint();
					mHubsContainer.setVisibility(View.GONE);

				} else {
					showSetupHint();
				}
			}
		}
	}

	/**
	 * Posted DISCOVERY_TIMEOUT after each discovery start. It acts only if the adapter is still
	 * empty at that point, then stops discovery, logs error E0010 and opens help with timeout
	 * true.
	 */
	private Runnable mDiscoveryTimeoutRunnable = new Runnable() {

		@Override
		public void run() {

			if (mHubAdapter.getCount() == 0) {
				stopDiscovery();

				Loggly.post(getActivity(), "E0010", "Hub Discovery Timedout", "No Hub found within a timeout period of " + DISCOVERY_TIMEOUT, "error");
				showHelp(true);
			}
		}
	};

	/**
	 * Skipped while connecting, without a network or with the app in the background. Otherwise it
	 * resets the list to saved hubs and starts Wi-Fi discovery for three hub type ids passed under
	 * "hubId". The timeout is removed before it is posted again, so at most one is pending.
	 */
	private void startDiscovery() {

		if ((isConnectionInProgress) || (!mSession.isNetworkAvailable())) {
			return;
		}

		if (!mSession.isApplicationInForeground()) {
			return;
		}

		synchronized (mAvailableHubData) {

			mAvailableHubData.clear();

			if ((mRemoteHubData != null) && mRemoteHubData.size() > 0) {
				mAvailableHubData.addAll(mRemoteHubData);
			}

			if (null != mHubAdapter) {
				mHubAdapter.notifyDataSetChanged();
			}

			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (mAvailableHubData.size() > 0) {
							hideSetupHint();
						} else {
							showSetupHint();
						}
					}
				});
			}
		}

		// Start Discovery Manager
		HashMap feature = new HashMap();
		String[] hubtypeIds = { IHub.HubType.HARMONY_HOME_HUB.getID(), IHub.HubType.HARMONY_HUB.getID(), IHub.HubType.CRACKERJACK.getID() };
		ArrayList<String> hubType = new ArrayList<String>(Arrays.asList(hubtypeIds));
		feature.put("hubId", hubType);
		discoveryMgr = SDKManager.getFactory().getDiscoveryImp("Wi-Fi");
		discoveryMgr.startDiscovery(this, feature, null);

		if (discoveryTimeoutHandler != null) {
			discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
			discoveryTimeoutHandler.postDelayed(mDiscoveryTimeoutRunnable, DISCOVERY_TIMEOUT);
		}

	}

	/**
	 * Acts only on the most recent discovery instance and does nothing before the first start.
	 */
	private void stopDiscovery() {

		Logger.info("HubListFragment", "stopDiscovery", "In");

		if (discoveryMgr != null) {
			discoveryMgr.stopDiscovery();
		}

	}

	/**
	 * Ignored while connecting. It shows the list or the hint and runs the empty-list clock. Then
	 * it either connects the hub that just finished setup, found by the session's setup UID, or
	 * tries auto login.
	 */
	private void updateListView(HubInfo hubData) {

		Logger.debug("HubListFragment", "updateListView", "in");
		if (isConnectionInProgress) {
			mNoHubStartTime = -1;
			return;
		}

		synchronized (mAvailableHubData) {
			if (mAvailableHubData.size() > 0) {
				hideSetupHint();
				mNoHubStartTime = -1;
				mHubListView.setVisibility(View.VISIBLE);
				mHubAdapter.notifyDataSetChanged();
			} else {
				if (mNoHubStartTime == -1) {
					mNoHubStartTime = SystemClock.uptimeMillis();
				}
				mHubListView.setVisibility(View.GONE);
				showSetupHint();
			}
		}

		long ct = SystemClock.uptimeMillis();
		// If uptime is somehow below the recorded start, the start is pulled back to now so the
		// difference never goes negative.
		if (ct < mNoHubStartTime) {
			mNoHubStartTime = ct;
		}
		if (mNoHubStartTime > 0) {
			if (ct - mNoHubStartTime > DISCOVERY_TIMEOUT) {
				stopDiscovery();
				Loggly.post(getActivity(), "E0010", "Hub Discovery Timedout", "No Hub found within a timeout period of " + DISCOVERY_TIMEOUT, "error");
				showHelp(true);
				return;
			}
		}
		// onComplete stores this UID in the setup verification flow. When that hub is in the list
		// here, the UID is cleared and the saved setup info is merged and written to the database.
		String uuid = mSession.getSetupHubUID();
		if (uuid != null) {

			synchronized (mAvailableHubData) {
				for (HubInfo oldHubData : mAvailableHubData) {

					if (oldHubData.getUID().compareTo(uuid) == 0) {
						// SETUP PROCESS FINISHED.. FIND THE HUB which
						// FINISHED SETUP

						mSession.setSetupHubUID(null);

						if (TextUtils.isEmpty(oldHubData.getSsid()) && !oldHubData.getHubType().equals(IHub.HubType.CRACKERJACK)) {
							oldHubData.setSsid(mSession.getSsid());
						}

						if (mSession.getSetupHubInfo() != null) {
							oldHubData.copyInfo(mSession.getSetupHubInfo());
							DBManager.insertHubInfo(oldHubData);
							mSession.setSetupHubInfo(null);
						}

						if (oldHubData.isSetupComplete()) {
							IHub hub = SDKManager.getFactory().getHub(oldHubData);
							mSession.setActiveHub(hub);
							// The OAuth response is JSON keyed by hub UID. It is consumed once,
							// and the matching token is stored for this hub.
							String token = mSession.getOAuthResponse();

							if (token != null) {
								mSession.setOAuthResponse(null);
								try {
									String accessToken = new JsonObject(token).getString(hub.getHubUID());
									if (accessToken != null) {
										setResponse(accessToken, hub.getHubInfo());
									}
								} catch (JsonException e) {
									e.printStackTrace();
								}
							}

							// The connect mode comes from getLocalTransport for the hub's firmware
							// rather than from the hub's stored connection type.
							connectToHub(hub, true, Utils.getLocalTransport(oldHubData.getFWVersion()));
							return;
						}
					}
				}
			}

		} else if (isAutoLoginEnabled) {
			// We support auto login only if there is atleast one matching hub.
			Logger.debug("HubListFragment", "updateListView", "AutoLogin is enabled. Checking for matching hub");

			HubInfo hubInfo = null;
			synchronized (mAvailableHubData) {
				// CustomizationDao picks the candidate hub from the list while the lock is held,
				// so the list cannot change during the choice.
				hubInfo = CustomizationDao.identifyAutoConnectHub(mAvailableHubData);

			}

			if (hubInfo != null) {
				String lastPairedHubInfo = mSession.getLastPairedHubInfo();

				// Auto-connect needs stored last-paired JSON whose text contains "access_token",
				// and the phone's SSID must equal the SSID stored with that hub. Otherwise nothing
				// happens.
				if (!TextUtils.isEmpty(lastPairedHubInfo) && lastPairedHubInfo.contains("access_token")) {
					Logger.debug("HubListFragment", "updateListView", "has auth token");

					try {
						JsonObject lastPairedHub = new JsonObject(lastPairedHubInfo);
						HubInfo activeHubInfo = new HubInfo(lastPairedHub);
						hubInfo.copyInfo(activeHubInfo);

						String ssid = mSession.getSsid();
						String hubSsid = activeHubInfo.getSsid();

						if ((ssid == null) || !(ssid.equals(hubSsid)))
							return;
						IHub hub = SDKManager.getFactory().getHub(hubInfo);
						connectToHub(hub, true, Utils.getLocalTransport(hubInfo.getFWVersion()));

					} catch (JsonException e) {
						Logger.error(getClass().getSimpleName(), "updateListView", "Unable to create JSONObject from ", e);
					}

				} else {
					Logger.debug("HubListFragment", "updateListView", "no auth token and no auto connection");
				}
			}
		}

	}

	@Override
	public void onComplete(SDKManager.EventType type, AsyncEventMessage message) {
		Logger.debug("HubListFragment", "onComplete", "event=" + type + "; this=" + this);
		if (!isAttachedToActivity) {
			Logger.debug(TAG, "onComplete", "isAttachedToActivity =" + isAttachedToActivity);
			return;
		}

		switch (type) {
		case Connect:
			SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);
			if (message.isCancelled()) {
				isConnectionInProgress = false;
				isAutoLoginEnabled = false;
			} else {
				JsonObject data = message.getType("key:data", new JsonObject());

				boolean isSetupVerificationFlow = false;
				try {
					// A missing or non-boolean isPartialConnect entry leaves this false, because
					// the exception is swallowed.
					isSetupVerificationFlow = data.getBoolean("isPartialConnect");
				} catch (Exception e) {

				}
				if (isSetupVerificationFlow) {
					Logger.debug("HubListFragment", "onComplete", "is Setup Verification flow");
					IHub hub = mSession.getActiveHub();
					mSession.setActiveHub(null);
					if (hub != null) {
						// A hub paired with JRF is sent to the unsupported-firmware screen when
						// compareVersions of "3.11.29" against its firmware returns -1. Any other
						// hub has its UID saved and its setup page opened in the browser.
						if (hub.getHubInfo().getPairedDevices().contains(IHub.PairedDevice.JRF)
								&& (Utils.compareVersions("3.11.29", hub.getHubInfo().getFWVersion()) == -1)) {
							Logger.debug("HubListFragment", "onComplete", "JRF hub with minimum firmware");
							Intent intent = new Intent(getActivity(), SetupFirmwareUpdateNotSupportedActivity.class);
							startActivity(intent);
						} else {
							mSession.setSetupHubUID(hub.getHubInfo().getUID());
							Logger.debug("HubListFragment", "onComplete", "Allow hub to setup");

							Intent setupIntent = new Intent(getActivity(), BrowserActivity.class);
							HubInfo hubInfo = hub.getHubInfo();
							String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "");
							mSession.loadSetup(url);
							setupIntent.putExtra("key:SetupURL", url);
							setupIntent.putExtra("key:SetupHubName", hubInfo.getName());
							if (hubInfo.getAuthData() != null) {
								setupIntent.putExtra("authDetails", hubInfo.getAuthData().toString());
							}
							startActivity(setupIntent);
						}
						getActivity().finish();
					}

				} else {
					getActivity().finish();
				}

				isConnectionInProgress = false;

			}

			break;
		default:
			break;

		}
	}

	@Override
	public void onItemFound(final HubInfo hubData) {

		boolean foundNew = false;
		if (mDiscoveredHubs != null && hubData != null && hubData.getUID() != null) {

			try {
				foundNew = mDiscoveredHubs.add(hubData.getUID());

			} catch (Exception e) {
				Logger.error("HublistFragment", "onitemFount", e.getMessage(), e);
			}

		}

		Log.d(TAG, "onItemFound    " + hubData.toString());
		if ((getActivity() != null) && foundNew) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setChangedNetworkNameNHubList();

					if (TextUtils.isEmpty(hubData.getSsid()) && !hubData.getHubType().equals(IHub.HubType.CRACKERJACK)) {
						hubData.setSsid(mSession.getSsid());
					}

					// contains and indexOf use HubInfo.equals. A match with a saved hub gets the
					// saved details merged in and replaces its list entry before the list
					// refreshes.
					if ((null != mRemoteHubData) && mRemoteHubData.contains(hubData)) {
						HubInfo hubInfo = mRemoteHubData.get(mRemoteHubData.indexOf(hubData));
						hubData.copyInfo(hubInfo);
						synchronized (mAvailableHubData) {
							int index = mAvailableHubData.indexOf(hubData);
							if (index > -1) {
								mAvailableHubData.set(index, hubData);
							}
						}
						updateListView(hubData);

					} else {

						synchronized (mAvailableHubData) {
							// updateListView runs only when a new entry is added. Replacing an
							// entry for an already listed hub does not refresh the view or run
							// auto login.
							if (!mAvailableHubData.contains(hubData)) {
								mAvailableHubData.add(hubData);
								updateListView(hubData);
							} else {
								int index = mAvailableHubData.indexOf(hubData);
								if (index > -1) {
									mAvailableHubData.set(index, hubData);
								}
							}
						}

					}
				}
			});
		}
	}

	/**
	 * List adapter showing the available hubs.
	 */

	public class HubAdapter extends ArrayAdapter<HubInfo> {

		/**
		 * Inflater used by getView to build each row from mItemResourceId.
		 */
		private final LayoutInflater mInflater;
		private int mItemResourceId;
		private BaseFragment fragment;
		private Context mCtx;

		/**
		 * Reads mAvailableHubData under its lock and returns null for any position past the end
		 * instead of throwing.
		 */
		@Override
		public HubInfo getItem(int position) {
			synchronized (mAvailableHubData) {
				if (mAvailableHubData.size() > position) {
					return (mAvailableHubData.get(position));
				} else {
					return null;
				}

			}
		}

		public HubAdapter(Context context, int textViewResourceId, BaseFragment fragment) {

			// The adapter is built on the same list the fragment changes, so notifyDataSetChanged
			// after each change is enough to redraw.
			super(context, textViewResourceId, mAvailableHubData);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItemResourceId = textViewResourceId;
			mCtx = context;
			this.fragment = fragment;

			notifyDataSetChanged();
		}

		@Override
		public void clear() {
			synchronized (mAvailableHubData) {
				mAvailableHubData.clear();
				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			// Counts the shared list under its lock, so the count matches what getItem can return.
			synchronized (mAvailableHubData) {
				if (mAvailableHubData != null) {
					return mAvailableHubData.size();
				}
				return 0;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HubInfo hubInfo = getItem(position);

			TextView accountTextView;
			TextView hubNameTextView;

			View view = mInflater.inflate(mItemResourceId, null);

			String fullAccount = hubInfo.getEmail();

			// The account name is the part of the email before "@". Example: "user@host" gives
			// "user"; an email without "@" is used whole.
			String accountName = fullAccount.split("@")[0];

			hubNameTextView = (TextView) view.findViewById(R.id.HUBLIST_HubNameTxt);
			hubNameTextView.setText(hubInfo.getName());

			accountTextView = (TextView) view.findViewById(R.id.HUBLIST_AccountNameTxt);

			// A CRACKERJACK hub with an "unknown" or empty account shows its Ethernet MAC, or
			// failing that its Wi-Fi MAC, in upper case. With neither, the account text is left
			// unchanged.
			if (hubInfo.getHubType() == IHub.HubType.CRACKERJACK
					&& (accountName.equalsIgnoreCase("unknown") || TextUtils.isEmpty(accountName))) {
				String uuid = null;
				if (!TextUtils.isEmpty(hubInfo.getMacAddrEthernet())) {
					uuid = getString(R.string.HUBLIST_EthernetMacAddress, hubInfo.getMacAddrEthernet().toUpperCase());
				} else if (!TextUtils.isEmpty(hubInfo.getMacAddrWifi())) {
					uuid = getString(R.string.HUBLIST_WiFiMacAddress, hubInfo.getMacAddrWifi().toUpperCase());
				}

				if (!TextUtils.isEmpty(uuid)) {
					accountTextView.setText(uuid);
				}
			} else {
				accountTextView.setText(accountName);
			}

			TextView connectView = (TextView) view.findViewById(R.id.HUBLIST_Connect);
			// Connection type 102 gets the away icon and text; every other type gets the connect
			// icon.
			if (hubInfo.getConnectionType() == 102) {

				connectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hub_away, 0, 0);
				connectView.setText(HubListFragment.this.getResources().getString(R.string.hublist_away));

			} else {
				connectView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hub_connect, 0, 0);
			}
			// Hubs with setup complete show the connect view and all others show the set-up view.
			View connectView1 = hubInfo.isSetupComplete() ? view.findViewById(R.id.HUBLIST_Connect) : view.findViewById(R.id.HUBLIST_SetUp);

			connectView1.setVisibility(View.VISIBLE);

			return view;
		}
	}


}
