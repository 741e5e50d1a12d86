/*
 * Runs Wi-Fi hub discovery for the installer screens and decides where the user goes next when a
 * timeout fires or a matching hub turns up. Each constructor starts discovery at once, filtered by
 * hub type IDs plus an optional email and account ID, and the SDK then calls back onItemFound and
 * onDiscoveryError. Found hubs are merged into mAvailableHubData on the UI thread, and CRACKERJACK
 * hubs that are not set up are counted. When the timeout fires, checkOrvilleHubs routes to
 * troubleshooting, account creation, the hub list or setup, while a return-user hub matching the
 * installer account goes straight to setHubInfo.
 */
package com.garnelix.harmonyhub.installer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IDiscovery;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.IFactory;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IHub.HubType;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.HubDiscoveryTroubleshootActivity;
import com.garnelix.harmonyhub.ui.NoWiFiTroubleshootActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeSet;

import json.JsonObject;

public final class HubDiscoveryHelper implements IDiscoveryObserver, IWifiChangeListener {

	/**
	 * Wait after a non-fatal discovery error before discovery is restarted (3000 ms).
	 */
	private static final long 	DISCOVERY_RETRY =  3 * 1000; 
	/**
	 * Not final and static, so the first constructor's reassignment to 20000 ms applies to every
	 * instance created afterwards, not only its own.
	 */
	private static long 		DISCOVERY_TIMEOUT = 30 * 1000;
	private static final long 	HUB_DISCOVERY_TIMEOUT = 20 * 1000;
	
	private IDiscovery discoveryMgr = null;
	/**
	 * UIDs of every reported hub, kept sorted and without duplicates; showHelp hands them to the
	 * session.
	 */
	private TreeSet<String> mDiscoveredHubs = new TreeSet<String>();
	/**
	 * Guarded by synchronizing on the list itself; emptied and reseeded on each startDiscovery
	 * call.
	 */
	private ArrayList<HubInfo> mAvailableHubData = new ArrayList<HubInfo>();
	/**
	 * When non-null, its entries seed mAvailableHubData and overwrite fields of matching found
	 * hubs through copyInfo.
	 */
	private ArrayList<HubInfo> mRemoteHubData;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the timeout runnable
	 * runs on that thread.
	 */
	private Handler discoveryTimeoutHandler = new Handler();
	private Session mSession = null;
	private int mSetupFlow;
	/**
	 * While true, the delayed retry thread stops waiting and skips restarting discovery.
	 */
	private boolean isScreenInView = false;
	private Activity activity;
	private InstallerHelper installerHelper;
	private String mail;
	private String accountId;
	/**
	 * While true, startDiscovery returns without scanning or posting a timeout.
	 */
	boolean isConnectionInProgress = false;
	/**
	 * Count of found CRACKERJACK hubs whose setup is not complete; reset by startDiscovery and
	 * read by checkOrvilleHubs.
	 */
	private int mOrvilleHubsCount = 0;

	private JsonObject installerHub;
	/**
	 * Posted by startDiscovery and cancelled by stopDiscovery, so it fires only if no path stops
	 * discovery first.
	 */
	private Runnable mDiscoveryTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			Loggly.post(activity, "E0010", "Hub Discovery Timedout",
					"No Hub found within a timeout period of " + DISCOVERY_TIMEOUT, "error");
			checkOrvilleHubs();
		}
	};

	public HubDiscoveryHelper(Activity activity, int setupFlow) {
		DISCOVERY_TIMEOUT = HUB_DISCOVERY_TIMEOUT;
		mSetupFlow = setupFlow;
		this.activity = activity;
		installerHelper = InstallerHelper.getInstance();
		mSession = (Session) activity.getApplicationContext();
		startDiscovery(null, null);
	}

	public HubDiscoveryHelper(Activity activity, JsonObject installerHub, int setupFlow) {
		this.activity = activity;
		mSetupFlow = setupFlow;
		// installerHub must supply email and accountId; both are added to the discovery filter.
		mail = installerHub.getString("email");
		accountId = installerHub.getString("accountId");
		mSession = (Session) activity.getApplicationContext();
		installerHelper = InstallerHelper.getInstance();
		startDiscovery(accountId, mail);
		this.installerHub = installerHub;
	}

	/**
	 * This function checks the list of discovered hubs and redirects to either
	 * the troubleshooting help, the create account flow or the hub setup.
	 * */
	private void checkOrvilleHubs() {

		stopDiscovery();

		int HubCount = mOrvilleHubsCount;

		// Outside the create-account and multiple-remote flows, an empty or null hub list leads
		// to the troubleshooting screen.
		if ((mAvailableHubData == null || mAvailableHubData.size() == 0)
				&& mSetupFlow != InstallerHelper.INSTALLER_FLOW_CREATE_ACCOUNT
				&& mSetupFlow != InstallerHelper.INSTALLER_FLOW_MULTIPLE_REMOTE) {
			showHelp(true);
			return;
		}

		// An InstallerSplashScreen with no unfinished hubs goes straight to the create-account
		// flow here. Otherwise the checks below run.
		if (HubCount == 0 && activity instanceof InstallerSplashScreen) {
			((InstallerSplashScreen) activity).launchCreateAccountFlow();
			return;
		}

		if (HubCount > 1 && activity instanceof InstallerSplashScreen) {
			((InstallerSplashScreen) activity).showHubListScreen(true);
			return;
		}

		// Reached only with at most one unfinished hub, or when the activity is not an
		// InstallerSplashScreen. For example, one unfinished CRACKERJACK hub on the splash screen
		// in the create-account flow leads to onSetup for that hub.
		IFactory sdkFactory = SDKFactory.getInstance();
		if( sdkFactory == null ){
			return;
		}
		// Only the create-account and multiple-remote flows act here; in other flows the loop ends
		// with no navigation.
		for (HubInfo mHubInfo : mAvailableHubData) {
			IHub mHub = sdkFactory.getHub(mHubInfo);
			if (mSetupFlow == InstallerHelper.INSTALLER_FLOW_CREATE_ACCOUNT || mSetupFlow == InstallerHelper.INSTALLER_FLOW_MULTIPLE_REMOTE) {
				if (mHub.getHubInfo() != null
						&& mHub.getHubInfo().getHubType().equals(HubType.CRACKERJACK)) {

					if (!TextUtils.isEmpty(mHub.getHubInfo().getHostAddress()) && mHub.getHubInfo().getAccountId() == null) {
						if (activity instanceof InstallerSplashScreen) {
							((InstallerSplashScreen) activity).onSetup(mHub);
							return;
						}
					}

				} else if (mHub.getHubInfo() != null
						&& !TextUtils.isEmpty(mHub.getHubInfo().getHostAddress())
						&& mHub.getHubInfo().getAccountId() == null) {
					if (activity instanceof InstallerSplashScreen) {
						((InstallerSplashScreen) activity).launchCreateAccountFlow();
						// Leaves the loop after the first unowned non-CRACKERJACK hub, so
						// create-account is launched at most once.
						break;
					}
				}
			}
		}
	}

	private void showHelp(boolean timeout) {
		mSession.setDiscoveredHubs(mDiscoveredHubs);

		Intent i;

		// Only network state 1 opens discovery troubleshooting; any other state opens the no-Wi-Fi
		// screen with CLEAR_TOP, which reuses an instance already on the back stack.
		if (1 == mSession.getNetworkState()) {
			i = new Intent(activity, HubDiscoveryTroubleshootActivity.class);
		} else {
			i = new Intent(activity, NoWiFiTroubleshootActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		i.putExtra("timeout", timeout);

		activity.startActivity(i);
	}

	private void startDiscovery(final String accountId, final String mail) {
		if (isConnectionInProgress) {
			return;
		}
		// Returning here posts no timeout, so no routing decision follows until discovery is
		// started again.
		if (!mSession.isNetworkAvailable() || !mSession.isApplicationInForeground()) {
			return;
		}
		// Clear the current availableHubList
		synchronized (mAvailableHubData) {
			mAvailableHubData.clear();
			mOrvilleHubsCount = 0;
			// Add all the remote hubs, if any
			if (mRemoteHubData != null && mRemoteHubData.size() > 0) {
				mAvailableHubData.addAll(mRemoteHubData);
			}
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAvailableHubData.size();
					}
				});
			}
		}

		HashMap<String, ArrayList<String>> filterMap = new HashMap<String, ArrayList<String>>();
		// mail and accountId may be null and are placed in the "hubId" filter list unchanged.
		String[] mHubTypes = new String[] { IHub.HubType.HARMONY_HUB.getID(),
												IHub.HubType.HARMONY_HOME_HUB.getID(),
												IHub.HubType.CRACKERJACK.getID(),
												mail, accountId };

		filterMap.put("hubId", new ArrayList<String>(Arrays.asList(mHubTypes)));

		discoveryMgr = SDKManager.getFactory().getDiscoveryImp("Wi-Fi");
		discoveryMgr.startDiscovery(this, filterMap, null);

		if (discoveryTimeoutHandler != null) {
			// Every successful start posts a fresh timeout; removeCallbacks in stopDiscovery
			// clears all pending posts of this runnable.
			discoveryTimeoutHandler.postDelayed(mDiscoveryTimeoutRunnable,
					DISCOVERY_TIMEOUT);
		}
	}

	private void startDiscoveryWithDelay() {
		Thread discoveryThread = new Thread() {

			@Override
			public void run() {

				String currentName = Thread.currentThread().getName();
				// The thread's name is swapped for the wait and restored before the thread ends.
				Thread.currentThread().setName("Starting Discovery with Delay");

				long sTime = SystemClock.uptimeMillis();
				long currentTime = sTime;

				// Sleeps only the remaining part of DISCOVERY_RETRY: if a sleep returns after 1000
				// ms, the next sleep asks for 2000 ms. The loop ends once more than 3000 ms have
				// passed or the clock reads earlier than the start.
				while (!isScreenInView
						&& (((currentTime - sTime) >= 0) && ((currentTime - sTime) <= DISCOVERY_RETRY))) {
					Utils.sleep(DISCOVERY_RETRY - (currentTime - sTime));
					currentTime = SystemClock.uptimeMillis();
				}

				if (!isScreenInView) {
					startDiscovery(null, null);
				}
				Thread.currentThread().setName(currentName);
			}

		};

		discoveryThread.start();
	}

	@Override
	public void onDiscoveryError(final String errorCode, final String errorMessage, boolean fCompleteFailure) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("response", "errorCode=" + errorCode + ";message=" + errorMessage);
		Logger.debug( "HubDiscoveryHelper", "onDiscoveryError", "error", params);

		
		// On a partial failure discovery is stopped and restarted after the delay; on a complete
		// failure the scan is not stopped, so the pending timeout still triggers routing.
		if(!fCompleteFailure){
			stopDiscovery();
			startDiscoveryWithDelay();
		}
		Loggly.post(activity, errorCode, errorMessage, null, "warning");
	}

	@Override
	public void onItemFound( final HubInfo item) {
		
		// Runs on the caller's thread; all list merging below is deferred to the UI thread.
		mDiscoveredHubs.add(item.getUID());

		if (activity != null) {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// CRACKERJACK hubs keep an empty SSID; other hubs take the session's current
					// SSID.
					if (TextUtils.isEmpty(item.getSsid())
							&& !item.getHubType().equals(HubType.CRACKERJACK)) {
						item.setSsid(mSession.getSsid());
					}

					// update with the remote data if any
					if ((mRemoteHubData != null) && (mRemoteHubData.contains(item))) {
						// Get the stored HubInfo
						HubInfo tmp = mRemoteHubData.get(mRemoteHubData.indexOf(item));
						item.copyInfo(tmp);

						synchronized (mAvailableHubData) {
							int index = mAvailableHubData.indexOf(item);
							if (index > -1) {
								mAvailableHubData.set(index, item);
							}
						}
					} else { // Do the same for discovered items
						synchronized (mAvailableHubData) {
							if (!mAvailableHubData.contains(item)) {
								mAvailableHubData.add(item);
								// A return-user hub owned by the installer account stops
								// discovery, which also cancels the timeout, and takes over the
								// installer's tokens before setHubInfo.
								if ((item.getAccountId() != null) && (item.getAccountId().equals(installerHelper.installerDetails.getAccountId()))
										&& mSetupFlow == InstallerHelper.INSTALLER_FLOW_RETURN_USER) {
									stopDiscovery();
									item.setAuthToken(installerHelper.installerDetails
											.getActiveHub().getAccessToken());
									item.setRefreshToken(installerHelper.installerDetails
											.getActiveHub().getRefresh_token());
									item.setHubSecret(installerHelper.installerDetails
											.getActiveHub().getHubSecrete());
									item.setInstallerToken(true);
									int expiresIn = installerHelper.installerDetails
											.getActiveHub().getExpiresIn();
									Calendar time = Calendar.getInstance();
									// Expiry is now plus expiresIn seconds; for example, 3600
									// gives an expiry one hour from now.
									time.add(Calendar.SECOND, expiresIn);
									item.setTokenExpiryDate(time);
									setHubInfo(item);
								} else if (item.getHubType().equals(HubType.CRACKERJACK) && !item.isSetupComplete()) {
									mOrvilleHubsCount++;
								}
							} else {
								// A hub reported again replaces the stored object, so later data
								// wins without changing the count.
								int index = mAvailableHubData.indexOf(item);
								if (index > -1) {
									mAvailableHubData.set(index, item);
								}
							}
						}
					}

				}
			});
		}
	}
	
	@Override
	public void onWifiChanged(String ssid) {}

	/**
	 * Makes the hub active in the session, then for the three known hub types sends a set-up hub
	 * to the return-user flow and any other hub to setup; other hub types only become active.
	 */
	public void setHubInfo(final HubInfo hubInfo) {
		IFactory sdkFactory = SDKFactory.getInstance();
		if( sdkFactory == null ){
			return;
		}
		IHub mHub = sdkFactory.getHub(hubInfo);
		mSession.setActiveHub(mHub);
		if (mHub.getHubType().equals(HubType.HARMONY_HUB)	|| (mHub.getHubType().equals(HubType.HARMONY_HOME_HUB)) || (mHub.getHubType().equals(HubType.CRACKERJACK))) {
			if( hubInfo.isSetupComplete() ){
				AnalyticsManager.genericLogEvent(activity.getResources().getString(R.string.FLURRY_ConnectPressed));
				// Switch to connection type 100 over Wi-Fi when the firmware's local transport is 100,
				// unless the hub already uses connection type 102
				if( mHub.getHubInfo().getConnectionType() != 102 ){
					if( 100 == Utils.getLocalTransport( mHub.getHubInfo().getFWVersion() ) ){
						mHub.getHubInfo().setConnectionType( 100 );
						mHub.getHubInfo().setDiscoveryType("Wi-Fi");
					}
				}
				if (activity instanceof InstallerSplashScreen){
					((InstallerSplashScreen) activity).launchReturnUserFlowInOOH();
				}
			}
			else {
				AnalyticsManager.genericLogEvent( activity.getString(R.string.FLURRY_SetupPressed));
				if (activity instanceof InstallerSplashScreen){
					((InstallerSplashScreen) activity).onSetup(mHub);
				}
			}
		}

	}

	/**
	 * Either step is skipped when its object is null, so calling this before discovery has started
	 * touches nothing in the SDK.
	 */
	public void stopDiscovery() {

		Logger.info("HubDiscoveryHelper", "stopDiscovery", "Innn");
		
		if (discoveryMgr != null) {
			discoveryMgr.stopDiscovery();
		}

		if (discoveryTimeoutHandler != null) {
			discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
		}
	}
}
