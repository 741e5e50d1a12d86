/*
 * Shows a troubleshooting screen for when the hub cannot be found, offering a rescan, an advanced
 * scan, or a manual connection through Bluetooth pairing. When the pairing screen returns result
 * code 3, the activity asks the hub for its state digest over Bluetooth. onComplete then reads the
 * hub's provisioned flag and network IP from that map and either connects by IP or routes to a
 * network-check or hub-configuration screen. connect() runs a DiscoveryInfoTask on the IP, and
 * setHubInfo activates the found hub and opens the connecting screen. Connect failures hide the
 * progress dialog and show a toast.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.DiscoveryInfoTask;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.core.transport.TransportException;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsActivity;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsConfigureHubActivity;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsTurnOnBTActivity;
import com.garnelix.harmonyhub.ui.setup.SetupFirmwareUpdateNotSupportedActivity;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class HubDiscoveryTroubleshootActivity extends BaseActivity implements DiscoveryInfoTask.DiscoveryInfoListener,PingTask.IPingTaskNotificaton{

	private static final String SOURCE = "From HubDiscoveryTroubleshootActivity";
	/**
	 * Hub info from the last successful discovery; null until setHubInfo runs, and a Disconnect
	 * event uses it to reactivate the hub.
	 */
	private HubInfo mUpdateHubInfo = null;
	private TransparentProgressDialog mProgDialog;
	/**
	 * Bluetooth state digest keyed by strings such as "btNetwork:IP"; null until a
	 * BTGetStateDigest completion, and navigateCheckNetworkActivity reads it without a null check.
	 */
	private HashMap<String, String> mNetworkState = null;
	private HarmonyToast toast;
	/**
	 * Set only from the state digest; connect() treats null or empty as no known IP.
	 */
	private String mHubIp;
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// Supplies empty creation extras to any view model this activity creates.
		return Empty.INSTANCE;
	}

	@Override
	public void onError(int errorType, HarmonyMessage mHarmonyMessage) {
		String ERROR_CODE = "E0118";
		String error_msg = "";
		if (errorType == 1) {
			error_msg = getString(R.string.HUBTroubleshoot_connect_fail);
			TransportException e = new TransportException(ERROR_CODE, error_msg);
			Logger.error("HubDiscoveryTroubleshootActivity", "onError", error_msg, e);
			dismissDialog();
			toast.showToast(getString(R.string.HUBTroubleshoot_connect_fail));
		}
	}

	@Override
	public void onError(SDKManager.EventType type, AsyncEventMessage t)
	{
		// Of the async events this activity observes, only a Connect failure gets the same
		// logging, dialog dismissal and toast; others fall through.
		switch (type)
		{
			case Connect:
				String ERROR_CODE = "E0118";
				String error_msg = getString(R.string.HUBTroubleshoot_connect_fail);
				TransportException e = new TransportException(ERROR_CODE, error_msg);
				Logger.error("HubDiscoveryTroubleshootActivity", "onError", error_msg, e);
				dismissDialog();
				toast.showToast(getString(R.string.HUBTroubleshoot_connect_fail));
				break;
			default:
				break;
		}
	}

	private void connect() {
		// Without an IP from the digest, discovery is skipped and the user is sent to WiFi
		// diagnostics, closing this screen.
		if (TextUtils.isEmpty(mHubIp)) {
			Intent intent = new Intent(this, WiFiDiagnosticsActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		showDialog();
		// The task reports back through setHubInfo on success or setError on failure.
		DiscoveryInfoTask task = new DiscoveryInfoTask();
		task.setListener(this);
		task.execute(mHubIp);
	}

	private void dismissDialog() {
		// Tolerates a dialog that was never created or is already hidden, since error paths call
		// this unconditionally.
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
	}

	private void doRescan() {
		// Returns to the hub list with the flag set and closes this screen; the back button and
		// the Rescan button both land here.
		mSession.showHubListScreen(this, true);
		finish();
	}

	private void navigateCheckNetworkActivity() {
		Intent checkNetworkIntent = new Intent(this, CheckNetworkActivity.class);
		checkNetworkIntent.putExtra("nonSetupFlow", "nonSetupFlow");
		// Passes the network name the hub reported over Bluetooth, so mNetworkState must already
		// hold a digest.
		checkNetworkIntent.putExtra("hub_network", mNetworkState.get("btNetwork:Name"));
		startActivity(checkNetworkIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1101 with OK opens the Bluetooth turn-on screen, or the pairing screen when
		// Bluetooth is already enabled; both use request 1004 so their results come back here.
		if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(HubDiscoveryTroubleshootActivity.this, WiFiDiagnosticsTurnOnBTActivity.class);
			if (BluetoothManager.isBluetoothEnabled()) {
				intent = new Intent(HubDiscoveryTroubleshootActivity.this, mSession.getActivity(getString(R.string.KEY_WifiDiagBtPair)));
			}
			startActivityForResult(intent, 1004);
			return;
		}

		// All other results are dispatched by result code alone, whatever the request: 3 fetches
		// the state digest, 4 shows the firmware-not-supported screen, 5 returns to the hub list.
		switch (resultCode) {
			default:
				break;
			case 3:
				// The observer is registered before the request so the completion is not missed;
				// onComplete unregisters it.
				SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetStateDigest, this, true);
				HubSetupManager.getStateDigest(false);
				break;
			case 4:
				startActivityForResult(new Intent(HubDiscoveryTroubleshootActivity.this, SetupFirmwareUpdateNotSupportedActivity.class),
						1031);
				break;
			case 5:
				mSession.showHubListScreen(this, true);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		doRescan();
	}

	@Override
	public void onComplete(SDKManager.EventType type, AsyncEventMessage t) {
		Logger.debug("HubDiscoveryTroubleshootActivity", "onComplete", "event=" + type);
		switch (type) {
			default:
				break;
			case BTGetStateDigest: {
				// The digest arrives as a string map under "key:btReqResult"; the cast is
				// unchecked.
				mNetworkState = (HashMap<String, String>) t.getType("key:btReqResult");
				SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetStateDigest, this);
				// Read before the check below; a null result map leaves no IP and reaches the
				// unprovisioned branch.
				mHubIp = mNetworkState != null ? mNetworkState.get("btNetwork:IP") : null;
				// The hub counts as provisioned only if the key exists and parses as true
				// (case-insensitively); a null map, a missing key or any other value leads to the
				// configure-hub screen.
				if (mNetworkState != null && mNetworkState.containsKey("btHub:IsProvisioned")
						&& Boolean.parseBoolean(mNetworkState.get("btHub:IsProvisioned"))) {
					if (mNetworkState.containsKey("btNetwork:IP")
							&& mNetworkState.get("btNetwork:IP").length() > 0) {
						if (mNetworkState.containsKey("btNetwork:Name")
								&& !mNetworkState.get("btNetwork:Name").equals(mSession.getSsid())) {
							showDialog();
						}
						// Returning skips the finish() below, so this screen stays open while
						// discovery runs.
						connect();
						return;
					} else {
						// With no usable IP, the error E0119 is logged with the account email when
						// the digest has one, and the network-check screen opens without a
						// hub_network extra.
						StringBuilder errorMessage = new StringBuilder("Hub does not have IP.");
						if (mNetworkState.containsKey("btHub:Email")) {
							errorMessage.append(" Account name: ");
							errorMessage.append(mNetworkState.get("btHub:Email"));
						}
						TransportException e = new TransportException("E0119", errorMessage.toString());
						Logger.error("HubDiscoveryTroubleshootActivity", "onComplete.BTGetStateDigest", errorMessage.toString(), e);
						Intent intent = new Intent(this, CheckNetworkActivity.class);
						intent.putExtra("nonSetupFlow", "nonSetupFlow");
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(this, WiFiDiagnosticsConfigureHubActivity.class);
					startActivity(intent);
				}
				// Both branches that do not connect close this screen.
				finish();
				break;
			}
			case Disconnect:
				// A Disconnect before any discovery result is ignored; afterwards the hub is
				// rebuilt from the stored info, made active and the connecting screen opens.
				if (mUpdateHubInfo != null)
				{
					IHub hub = SDKFactory.getInstance().getHub(mUpdateHubInfo);
					mSession.setActiveHub(hub);
					onConnect();
				}
				break;
		}
	}

	public void onConnect() {
		// Tags the connecting screen with this class's simple name and connection type 101, then
		// closes this screen.
		Intent intent = new Intent(this, ConnectingToHubActivity.class);
		intent.putExtra("source", getClass().getSimpleName());
		intent.putExtra("connection_type", 101);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hub_discovery_troubleshoot);
		if (getTitleBar() != null) {
			getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color)).setTitle(R.string.HDTBST_Title).setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).setTitleColor(getResources().getColor(R.color.white)).setLeftIcon(R.drawable.arrow_back_white).build();
			setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
		}
		toast = new HarmonyToast(this);
		// On abort, only the title bar and toast are set up: no buttons, no Bluetooth
		// initialization and no observers.
		if (mShouldAbort) {
			return;
		}
		ImageView imgView =(ImageView) findViewById(R.id.hub_image);
		IHub hub = mSession.getActiveHub();
		RelativeLayout.LayoutParams layoutParams;
		// A CRACKERJACK hub gets its own image at natural size; any other or no active hub gets a
		// fixed 550×375 box. Both are centered with a 30-pixel top margin.
		if ((hub != null) && hub.getHubType().equals(IHub.HubType.CRACKERJACK)) {
			imgView.setBackgroundResource(R.drawable.cantfindhub_orville);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 30, 0, 0);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		} else {
			imgView.setBackgroundResource(R.drawable.cannotfindhub);
			layoutParams = new RelativeLayout.LayoutParams(550, 375);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 30, 0, 0);
		}
		imgView.setLayoutParams(layoutParams);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		((Button) findViewById(R.id.HDISCTBST_RescanBtn)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRescan();
			}

		});
		findViewById(R.id.HDISCTBST_AdvanceBtn).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HubDiscoveryTroubleshootActivity.this, AdvancedHubScanningActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.HDISCTBST_ConnectManually).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pairing activity class comes from the session by key, and its result returns
				// through onActivityResult with request 1004.
				Intent btIntent = new Intent(HubDiscoveryTroubleshootActivity.this, mSession.getActivity(HubDiscoveryTroubleshootActivity.this.getString(R.string.KEY_WifiDiagBtPair)));
				startActivityForResult(btIntent, 1004);
			}
		});
		BluetoothManager.initialize();
		// Connect and Disconnect observers last until onDestroy; the digest observer is managed
		// separately.
		SDKManager.registerAsyncObserver(SDKManager.EventType.Disconnect, this, true);
		SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);
	}

	@Override
	public void onDestroy() {
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Disconnect, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);
		super.onDestroy();
	}

	public void onGetHubInfoError() {
		// Used for discovery failures through setError, with the same logging, dialog and toast as
		// a failed connect.
		String ERROR_CODE = "E0118";
		String error_msg = getString(R.string.HUBTroubleshoot_connect_fail);
		TransportException e = new TransportException(ERROR_CODE, error_msg);
		Logger.error("HubDiscoveryTroubleshootActivity", "onError", error_msg, e);
		dismissDialog();
		toast.showToast(getString(R.string.HUBTroubleshoot_connect_fail));
	}

	@Override
	public void onReciveResult(SDKConstants.Result result) {
		// Ping results first hide the dialog. DIFFERENT_NETWORKS needs mNetworkState for the
		// network name, and SUCCESS reruns connect() with the current mHubIp.
		dismissDialog();
		switch (result) {
			case DIFFERENT_NETWORKS: {
				navigateCheckNetworkActivity();
				break;
			}
			case ERROR:
			case FAILED: {
				toast.showToast(getString(R.string.HUBTroubleshoot_connect_fail));
				break;
			}
			case SUCCESS: {
				connect();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		// While the intent carries "timeout" = true, every resume logs a discovery-timeout
		// analytics event with the mobile id.
		boolean timedout = getIntent().getBooleanExtra("timeout", false);
		if (timedout) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobile_id", mSession.getUniqueID());
			String eventName = getString(R.string.FLURRY_Troubleshooting_Discovery_Timeout);
			AnalyticsManager.genericLogEvent(eventName, map);
		}
		// Bluetooth is initialized again if it is no longer initialized when the screen returns.
		if (!BluetoothManager.isInitialized()) {
			BluetoothManager.initialize();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// The analytics session opens in onStart and closes in onStop, so it spans the visible
		// lifetime.
		AnalyticsManager.startFlurrySession(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}

	private void showDialog() {
		// The dialog is created once and reused; back can cancel it, but a touch outside cannot.
		if (mProgDialog == null) {
			mProgDialog = new TransparentProgressDialog(this);
			mProgDialog.setProgressTitle(R.string.CONNHUB_StepConnectToHub);
		}
		mProgDialog.setCancelable(true);
		mProgDialog.setCanceledOnTouchOutside(false);
		mProgDialog.show();
	}

	@Override
	public void setError(String mUpdateHubInfo) {
		onGetHubInfoError();
	}

	@Override
	public void setHubInfo(HubInfo mUpdateHubInfo) {
		this.mUpdateHubInfo = mUpdateHubInfo;
		IHub hub = SDKFactory.getInstance().getHub(this.mUpdateHubInfo);
		mSession.setActiveHub(hub);
		// Starts a parallel connection to the new active hub before the connecting screen opens.
		HubConnectivityManager.getInstance().doParallelConnection(hub,false);
		onConnect();
	}
}
