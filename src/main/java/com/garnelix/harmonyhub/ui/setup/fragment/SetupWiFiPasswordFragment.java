/*
 * Runs the screen where the user picks the hub's home Wi-Fi network and types its password, then
 * drives the hub through connecting, provisioning and firmware checks until fast setup can start.
 * User input goes through validateFields into HubSetupManager calls. Each call's answer comes back
 * through onComplete as an EventType, which issues the next call in the chain: set network, Wi-Fi
 * status, provisioned check, RF controller, optional firmware status, hub IP, then HubInfoHelper.
 * Results from child screens arrive through onResult and onReciveResult. Any UI step that arrives
 * while the fragment is not resumed is queued as a PendingUIRequest and replayed from onResume
 * through executeInternal.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKConstants.Result;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.fastsetup.JSdkReadyPollHandler;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager.RFController;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.fastsetup.CannotSetUpRemoteDialogFragment;
import com.garnelix.harmonyhub.ui.fastsetup.CannotSetUpRemoteFragment;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetupErrorActivity;
import com.garnelix.harmonyhub.ui.fastsetup.HubConfiguredDialogFragment;
import com.garnelix.harmonyhub.ui.fastsetup.SetUpAbortDialogFragment;
import com.garnelix.harmonyhub.ui.setup.HubInfoHelper;
import com.garnelix.harmonyhub.ui.setup.WifiListAdapter;
import com.garnelix.harmonyhub.util.Utils;
import com.garnelix.harmonyhub.widget.FastSetupTitleBar;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class SetupWiFiPasswordFragment extends BaseFragment implements ISetupParent.ISetupCallback, HubInfoHelper.HubInfoCallback,
		JSdkReadyPollHandler.JSdkReadyPollCallback,
		SetUpAbortDialogFragment.AbortDialogCallback{
	/**
	 * The constants from here through ON_SUCCESS are used only as PendingUIRequest.what values,
	 * telling executeInternal which deferred action to replay.
	 */
	private static final int CHOOSE_NETWORK = 10;
	private static final int HUB_CONFIGURED = 11;
	private static final int RESULT = 12;
	private static final int RECEIVERESULT = 13;
	private static final int WIFI_NETWORK = 14;
	private static final int LAUNCH_NOTSUPPORT_ACTIVITY = 15;
	private static final int ON_SUCCESS = 16;
	public static final String TAG = SetupWiFiPasswordFragment.class
			.getSimpleName();

	/**
	 * The "other network" row added to the list; it is kept so showWifiList can remove the old row
	 * before adding a new one.
	 */
	private View footerView;

	private  ImageView mShowNetwoks,mWiFiSingal;

	private  EditText mWiFiPassword;
	private  TextView mWiFiWeakSingal,mWiFiNetworkName;;

	/**
	 * Set from the hub's Wi-Fi status event and only stored.
	 */
	private String mHubSsid;
	private  Activity parentActivity;
	/**
	 * The network shown in the header; it stays null until the user or a matching scan picks one,
	 * and a null value sends several paths to the network chooser.
	 */
	private WiFiNetwork mSelectedNtw = null;
	/**
	 * The last phone SSID that triggered a scan; because it starts empty, the first non-empty SSID
	 * triggers one.
	 */
	private String mCurrentSSID = "";
	/**
	 * Created at most once by fetchHubInfo, so later calls reuse it even when given a different
	 * IP.
	 */
	private  HubInfoHelper hubInfoHelper;
	/**
	 * Holds the hub IP between launchSetup and onSdkReady, which takes no argument.
	 */
	private  String ipAddress;

	private  ISetupParent iSetupParent;

	private  View main;

	private  HarmonyToast harmonyToast;

	private  ListView mWifiList;
	private  RelativeLayout setUpHomeNetworkLayout;
	private TransparentProgressDialog mProgDialog;
	private  LinearLayout wifiListlayout;
	private  ArrayList<WiFiNetwork> mNetworkList;
	private  final Bundle mExtras = null;
	/**
	 * Parallel to mNetworkList: index i in both lists describes network i, so a list position maps
	 * straight back to mNetworkList.
	 */
	private  final List<String> mWifiNames = new ArrayList<String>();
	private   final List<String> mSecurityType = new ArrayList<String>();
	private  ImageView showPasswordIcon;
	/**
	 * Lets the keyboard's done key submit the same way as the Join button; returning true consumes
	 * only that action.
	 */
	private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				validateFields();
				return true;
			}
			return false;
		}
	};

	/**
	 * Set when returning from the failed-connect path and cleared on each new attempt; it decides
	 * which analytics event a successful connect logs.
	 */
	private  boolean setupUnableToConnectScreenVisited = false;

	/**
	 * A HubInfoHelper failure closes the progress dialog and opens the generic error activity.
	 */
	@Override
	public void onError(final int errCode, final String errMessage) {
		dismissDialog();
		launchErrorScreen();
	}

	/**
	 * A failure of any observed SDK event is treated as a failed Wi-Fi connect; events after
	 * detach are ignored.
	 */
	@Override
	public void onError(final EventType type, final AsyncEventMessage eventData) {

		if (!isAttachedToActivity) {
			Logger.debug(TAG, "onError", "isAttachedToActivity =false");
			return;
		}
		onWiFiNetworkConnect(false);

	}

	private void dismissDialog() {
		if  ((mProgDialog != null) && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
	}

	/**
	 * Requests a fresh scan only when the phone's SSID is non-empty and differs from the last one;
	 * the result comes back as BTGetWiFiNetwork. Otherwise the cached list, if any, is drawn
	 * again; with no SSID and no cache nothing happens.
	 */
	private void doSSIDChangeCheck() {
		final String SSID = mSession.getSsid();
		if (!TextUtils.isEmpty(SSID) && (!SSID.equals(mCurrentSSID))) {
			mCurrentSSID = SSID;
			HubSetupManager.getWiFiNetworks(false);
		} else {
			if (mNetworkList != null) {
				updateUI(mNetworkList);
			}
		}
	}

	/**
	 * Applies a child screen's result code; these codes are literals unrelated to the constants
	 * above.
	 */
	private void executeResult(final int requestCode, final Intent data) {
		// Codes that break out of the switch also pop this screen off the back stack.
		switch (requestCode) {
			case 6:
			case 7:
			iSetupParent.showHubListScreen(true);
			break;
			// Marks the failed-connect path, then rescans or redraws without leaving this screen.
			case 8:
			setupUnableToConnectScreenVisited = true;
			doSSIDChangeCheck();
			return;
			// Calls BluetoothManager.cleanBluetoothAsync, starts setup with the IP from the
			// ipAddress extra, and then leaves this screen.
			case 9:
			BluetoothManager.cleanBluetoothAsync();
			launchSetup(data.getStringExtra("ipAddress"));
			break;
			// The observer is registered before setProvision so its completion, which continues
			// with getRFController, reaches onComplete.
			case 10:
				showDialog(getString(R.string.CONNHUB_StepConnectToHub));
				SDKManager.registerAsyncObserver(
						EventType.BTSetProvision, this, true);
			HubSetupManager.setProvision(mSession.getDiscoveryServer(),
					mSession.getSusChannel());
			return;
			case 11:
			break;
			// Only records the failure, so the next successful connect logs the after-fail event.
			case 12:
			setupUnableToConnectScreenVisited = true;
			return;
			case 13:
			iSetupParent.addFragment(new SetupWiFiConnectedFragment(), true, TAG);
			return;
			default:
			return;
		}
		iSetupParent.popBackStack();
	}

	/**
	 * The null check makes this one-shot: a second call, even with another ipAddress, does not
	 * restart the lookup.
	 */
	private void fetchHubInfo(final String ipAddress) {
		if (hubInfoHelper == null) {
			hubInfoHelper = new HubInfoHelper(mSession, ipAddress, this);
			hubInfoHelper.start();
		}
	}

	private void launchErrorScreen() {
		final Intent intent = new Intent(parentActivity,
				FastSetupErrorActivity.class);
		parentActivity.startActivity(intent);
	}

	/**
	 * Chooses between a blocking error screen and fast setup, based on the hub's pre-account info.
	 */
	private void launchFastSetupActivity(final HubInfoHelper.PreAccountInfo data) {
		dismissDialog();

		boolean oldConnectRemoteFound = false;
		int deviceCount = 0;
		// The loop scans deviceInfo's data.Devices for the first EquadID equal to this literal and
		// stops after DeviceCount entries. Example: DeviceCount 3 with the match at index 1 sets
		// the flag after two reads.
		final String EQUAD_ID_OLD_CONNECT_REMOTE = "16417";
		try {
			final String deviceInfo = data.deviceInfo;
			if (deviceInfo != null) {
				final JsonObject jDeviceInfo = new JsonObject(deviceInfo).getJsonObject(
						"data");
				deviceCount = jDeviceInfo.getInt("DeviceCount");
				final JsonArray deviceArray = jDeviceInfo.getJsonArray("Devices");
				for (int i = 0; i < deviceCount; i++) {
					// Get connect remote eQuadID
					final JsonObject jDevice = deviceArray.getJsonObject(i);
					final String equadid = jDevice.getString("EquadID");
					if (equadid.equals(EQUAD_ID_OLD_CONNECT_REMOTE)) {
						oldConnectRemoteFound = true;
						break;
					}
				}
			}
		} catch (final JsonException e) {
			// A JSON error keeps whatever count and flag were read before it.
			e.printStackTrace();
		}

		// The error screen needs all four conditions: a required firmware update, at least one
		// device, no OTA update possible according to the helper, and the matching remote.
		// Example: update required, 2 devices, OTA impossible and remote found gives the
		// error-code extra; if any one is missing, fast setup opens.
		if (data.isFirmwareUpdateRequired && deviceCount != 0) {
			if (!hubInfoHelper.canUpdateOTA() && oldConnectRemoteFound) {
				Intent intent = new Intent(getActivity(),
						FastSetupErrorActivity.class);
				intent.putExtra("EXTRAS_ERROR_CODE", "E3800");
				startActivity(intent);
				return;
			}
		}

		// Fast setup gets the helper's IP plus the raw info strings, and the parent activity is
		// finished after the launch.
		final Intent launchFastSetupIntent = new Intent(parentActivity,
				mSession.getActivity(getString(R.string.KEY_FastSetup)));
		launchFastSetupIntent.putExtra("IP_ADDRESS",
				hubInfoHelper.getIpAddress());
		launchFastSetupIntent.putExtra("SYS_INFO", data.sysInfo);
		launchFastSetupIntent.putExtra("DEVICE_INFO", data.deviceInfo);
		launchFastSetupIntent.putExtra("FW_UPDATE_AVAILABLE",
				data.isFirmwareUpdateRequired);
		parentActivity.startActivity(launchFastSetupIntent);
		parentActivity.finish();
	}

	/**
	 * While resumed, shows the configured screen at once, as a dialog on tablets or a pushed
	 * fragment on phones; otherwise queues HUB_CONFIGURED for onResume.
	 */
	private void launchHubConfiguredScreen() {
		if (isResumed()) {
			dismissDialog();
			if (mSession.isTablet()) {
				final FragmentManager fragmentManager = getFragmentManager();
				// Any earlier "dialog" fragment is removed in the same transaction, so two dialogs
				// with that tag do not stack.
				final androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
				final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				new HubConfiguredDialogFragment().show(ft, "dialog");
			} else {
				iSetupParent.addFragment(new SetupHubConfiguredFragment(), true,TAG);
			}
		} else {
			final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
			request.what = HUB_CONFIGURED;
			addPendingUIRequest(request);
		}
	}

	/**
	 * Stores the IP for onSdkReady, then either fetches hub info directly or waits for the
	 * JavaScript SDK through the poll handler. The handler's onSdkReady or onSdkNotReady callback
	 * then continues the flow.
	 */
	private void launchSetup(final String ipAddress) {
		this.ipAddress = ipAddress;
		showDialog(getString(R.string.CONNHUB_StepConnectToHub));
		if (!JSdkReadyPollHandler.isJSdkReady(mSession
				.getJavaScriptInterface())) {
			final JSdkReadyPollHandler sdkReadyPollHandler = new JSdkReadyPollHandler(
					mSession.getJavaScriptInterface(), this);
			sdkReadyPollHandler.start();
		} else {
			fetchHubInfo(ipAddress);
		}
	}

	/**
	 * Tablets show the abort confirmation as a dialog targeted at this fragment; phones hide the
	 * keyboard and push SetupAbortFragment instead.
	 */
	private void launchSetupAbortFragment() {
		if (mSession.isTablet()) {
			final FragmentManager fragmentManager = getFragmentManager();
			final androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
			final Fragment prev = getFragmentManager().findFragmentByTag("abort_dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			final SetUpAbortDialogFragment newFragment = SetUpAbortDialogFragment
					.newInstance(true);
			newFragment.setTargetFragment(this, 1);
			newFragment.show(ft, "abort_dialog");
		} else {
			final InputMethodManager imm = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(getView()!=null)
				imm.hideSoftInputFromWindow(getView().getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			iSetupParent.addFragment(new SetupAbortFragment(), true, "SetupAbortFragment");
		}
	}

	/**
	 * Hides the password controls and stops listening for scan results before opening the network
	 * chooser, so a late scan does not redraw this screen.
	 */
	private void navigateSetupChooseNetworkFragment() {
		dismissDialog();
		uiForHomeNtwNotVisible(View.GONE);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTGetWiFiNetwork, this);
		iSetupParent.addFragment(new SetupSelectNetworkFragment(), true, TAG);
	}

	/**
	 * On success, logs one of two analytics events depending on the failed-connect flag and asks
	 * for the hub's Wi-Fi state. On failure, logs a failure event and replaces this screen with
	 * the unable-to-connect screen, or queues WIFI_NETWORK when not resumed.
	 */
	private void onWiFiNetworkConnect(final boolean isSuccess) {
		if (isSuccess) {
			AnalyticsManager
				.genericLogEvent(setupUnableToConnectScreenVisited ? getResources()
						.getString(R.string.FLURRY_Setup_wifi_connect_after_fail) : getResources()
						.getString(R.string.FLURRY_Setup_wifi_setup));
			SDKManager.registerAsyncObserver(
					EventType.BTGetWiFiStatus, this, true);
			HubSetupManager.getWiFiState();
		} else {
			AnalyticsManager
				.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_conn_failed));
			if (isResumed()) {
				dismissDialog();
				iSetupParent.replaceFragment(new SetupUnabletoConnectFragment(), true,TAG);
			} else {
				final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
				request.what = WIFI_NETWORK;
				addPendingUIRequest(request);
			}
		}
	}

	/**
	 * Routes a result by its enum position, not its name, so reordering the Result constants
	 * changes which screen each value opens.
	 */
	private void receiveResult(final Result result) {
		switch (result.ordinal()) {
			case 0:
			if (mExtras != null && mExtras.getString("nonSetupFlow") != null
					&& mExtras.getString("nonSetupFlow").equalsIgnoreCase("nonSetupFlow")) {
				Logger.info("SetupWiFiConnectingActivity.PingTask",
						"onPostExecute",
						"Hub Network changed to same as that of phone in Diagnositic flow. Raise Flurry Event here");

				try {
					HashMap<String, String> params = new HashMap<String, String>();
					String uuid = mSession.getUniqueID();
					params.put("mobile_id", uuid);
					AnalyticsManager.genericLogEvent(
								getString(R.string.FLURRY_Diagnosis_HubWifiChanged), params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				iSetupParent.showHubListScreen(true);
				getActivity().finish();
				return;
			}
			// Ordinal 0 continues the chain with a provisioned check, which is answered by
			// BTIsHubProvisioned.
			HubSetupManager.isHubProvisioned();
			break;
			// Ordinals 1 and 2 fall back to the network chooser when nothing is selected; with a
			// selection they open different screens.
			case 1:
			dismissDialog();
			if (mSelectedNtw == null) {
				navigateSetupChooseNetworkFragment();
				return;
			}
			iSetupParent.addFragment(new SetupDifferentNetworkFragment(),true, TAG);
			break;
			case 2:
			dismissDialog();
			if (mSelectedNtw == null) {
				navigateSetupChooseNetworkFragment();
			} else {
				iSetupParent.replaceFragment(new SetupUnabletoConnectFragment(), true, TAG);
			}
			break;
			case 3:
			dismissDialog();
			iSetupParent.addFragment(new SetupDifferentNetworkSameSsidFragment(), true, TAG);
			break;
			default:
			dismissDialog();
			break;
		}
	}

	/**
	 * Reuses one progress dialog, creating it only if it is missing, and makes it non-cancelable
	 * so the user cannot dismiss it while a step runs.
	 */
	private void showDialog(final String msg) {
		if (mProgDialog == null) {
			mProgDialog = new TransparentProgressDialog(getActivity());
		}
		mProgDialog.setProgressTitle(msg);
		mProgDialog.setCancelable(false);
		mProgDialog.show();
	}

	/**
	 * Does nothing when the field is empty; otherwise switches between visible and masked text
	 * input, swaps the icon, and puts the cursor back at the end.
	 */
	private void showPassword(
			final View view, final boolean show) {
		if (!TextUtils.isEmpty(mWiFiPassword.getText())) {
			if (show) {
				mWiFiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				view.setBackgroundResource(R.drawable.showpassword_off);
			} else {
				mWiFiPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				view.setBackgroundResource(R.drawable.showpassword_on);

			}
			mWiFiPassword.setSelection(mWiFiPassword.length());

		}

	}		
	/**
	 * Hides the keyboard for the view's window; a null view is ignored.
	 */
	private void showSoftKeyBoard(View view){
		if(view==null)
			return;
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	/**
	 * Rebuilds the name and security lists from mNetworkList and toggles the dropdown: it opens
	 * when nothing is selected or it is hidden, and closes otherwise.
	 */
	private void showWifiList() {
		mWifiNames.clear();
		mSecurityType.clear();
		// The previous footer is removed before a new one is inflated and added, so repeated calls
		// keep a single "other network" row.
		mWifiList.removeFooterView(footerView);
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mWiFiPassword != null)
			imm.hideSoftInputFromWindow(mWiFiPassword.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		if (!(mNetworkList == null || mNetworkList.isEmpty())) {
			for (int i = 0; i < mNetworkList.size(); i++) {
				mWifiNames.add(mNetworkList.get(i).ssid);
				mSecurityType.add(mNetworkList.get(i).securityType);
			}

		}
		if (mSelectedNtw == null || wifiListlayout.getVisibility() == View.GONE) {
			wifiListlayout.bringToFront();
			wifiListlayout.setVisibility(View.VISIBLE);
			mShowNetwoks.setImageResource(R.drawable.arrow_up);
		} else {
			wifiListlayout.setVisibility(View.GONE);
			mShowNetwoks.setImageResource(R.drawable.arrow_down);
		}
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.wifi_list_item, null, false);
		mWifiList.addFooterView(footerView);
		final TextView wifiName = (TextView) footerView
				.findViewById(R.id.wifi_name);
		final ImageView securityIcon = (ImageView) footerView
				.findViewById(R.id.wifi_icon);
		securityIcon.setVisibility(View.INVISIBLE);
		wifiName.setText(R.string.STPCURNW_OtherNetwork);
		wifiName.setOnClickListener((v) -> {
			iSetupParent.addFragment(new SetupOtherNetworkFragment(), true, TAG);
			wifiListlayout.setVisibility(View.GONE);
			mShowNetwoks.setImageResource(R.drawable.arrow_down);
		});

		mWifiList.setAdapter(new WifiListAdapter(parentActivity, (ArrayList) mWifiNames,
				(ArrayList) mSecurityType));
		// The footer takes the position right after the last network. With 3 networks, positions 0
		// to 2 pick a network and position 3 is ignored here, because the footer's own click
		// listener handles it.
		mWifiList.setOnItemClickListener((av, v, position, id) -> {
			if (position >= mWifiNames.size()) {
				return;
			}
			updateUIScreen(mNetworkList.get(position));
			wifiListlayout.setVisibility(View.GONE);
			mShowNetwoks.setImageResource(R.drawable.arrow_down);
		});
	}

	/**
	 * Shows or hides the header row, the password field and the Join button together.
	 */
	private void uiForHomeNtwNotVisible(int visiblity){
		main.findViewById(R.id.STPCURNW_HomeNetworkLayout).setVisibility(visiblity);
		mWiFiPassword.setVisibility(visiblity);
		main.findViewById(R.id.STPCURNW_JoinButton).setVisibility(visiblity);

	}

	/**
	 * Picks the first scanned network whose SSID matches the phone's SSID or the selected one,
	 * ignoring case; with no match, the dropdown opens so the user can choose.
	 */
	private void updateUI(ArrayList<WiFiNetwork> networkList) {
		uiForHomeNtwNotVisible(View.VISIBLE);

		WiFiNetwork currentNtw = null;

		for (final WiFiNetwork network : networkList) {
			if (network.ssid.equalsIgnoreCase(mCurrentSSID)
					|| ((mSelectedNtw != null) && (mSelectedNtw.ssid.equalsIgnoreCase(network.ssid)))) {
				currentNtw = network;
				break;
			}
		}
		if (currentNtw != null) {
			updateUIScreen(currentNtw);
		} else {
			showWifiList();
		}
	}

	/**
	 * Makes currentNtw the selection and redraws the header from it. The password is cleared only
	 * when the SSID actually changes, so re-selecting the same network keeps what was typed.
	 */
	private void updateUIScreen(WiFiNetwork currentNtw){
		if (getActivity() != null) {
			iSetupParent.setNetwork(currentNtw);
		}
		if ((mSelectedNtw != null) && (!mSelectedNtw.ssid.equalsIgnoreCase(currentNtw.ssid))) {
			mWiFiPassword.getText().clear();
		}
		mSelectedNtw = currentNtw;

		// signalStrength must parse as an integer or Integer.valueOf throws. Values of 100 or less
		// show the weak-signal label: for example, 80 shows it and 150 hides it.
		final int signalStrength = Integer.valueOf(currentNtw.signalStrength);
		mWiFiSingal.setImageResource(Utils.setWiFiIcon(signalStrength));
		if (signalStrength <= 100) {
			mWiFiWeakSingal.setVisibility(View.VISIBLE);
		} else {
			mWiFiWeakSingal.setVisibility(View.GONE);
		}
		mWiFiNetworkName.setText(mSelectedNtw.ssid);

		// Open networks disable the password field and hide the reveal icon, which matches
		// validateFields sending an empty password for them.
		if (mSelectedNtw.isOpen) {
			mWiFiPassword.setEnabled(false);
			mWiFiPassword.setHint(getResources().getString(R.string.select_network_passwordhint));
			showPasswordIcon.setVisibility(View.INVISIBLE);

		} else {
			mWiFiPassword.setEnabled(true);
			mWiFiPassword.setHint(getResources().getString(R.string.hint_password));
			showPasswordIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the selected network and password to the hub. A secured network with a blank or
	 * spaces-only password only shows a toast; for example, "   " trims to length 0.
	 */
	private void validateFields() {
		final String password = mWiFiPassword.getText().toString();
		try {
			// With no selection, reading isOpen throws, and the catch below opens the network
			// chooser instead.
			boolean isOpen = mSelectedNtw.isOpen;
			if (isOpen) {
				mSelectedNtw.password = "";
			} else {
				mSelectedNtw.password = password;
			}

			if (!isOpen && password.trim().length() == 0) {

				harmonyToast.showToast(getString(R.string.fastsetup_signin_error_toast_password));

			} else{
				showSoftKeyBoard(mWiFiPassword);
				// BTSetWiFiNetwork is registered before setWiFiNetwork is called so its completion
				// reaches onComplete; the later events are registered before the chain requests
				// them.
				SDKManager
				.registerAsyncObserver(EventType.BTSetWiFiNetwork,
						this, true);
				HubSetupManager.setWiFiNetwork(mSelectedNtw);
				SDKManager.registerAsyncObserver(
						EventType.BTIsHubProvisioned, this, true);
				SDKManager.registerAsyncObserver(
						EventType.BTGetRFController, this, true);
				SDKManager.registerAsyncObserver(
						EventType.BTGetHubIP, this, true);
				setupUnableToConnectScreenVisited = false;
				if (mWiFiPassword.getText().length() != 0) {
					mWiFiPassword.clearFocus();
					mWiFiPassword.setSelection(0);
				}
				// The progress dialog is posted with a 100 ms delay instead of being shown at
				// once; its title reads the selected SSID when it runs.
				final Handler h1= new Handler();
				h1.postDelayed(new Runnable() {
					@Override
					public void run() {
						showDialog(getResources().getString(R.string.fastsetup_connect,
								mSelectedNtw.ssid));
					}
				},100);
			}
		} catch (final Exception e) {
			Logger.error(getClass().getSimpleName(),
					"setOnClickListener", e.getMessage(), e);
			if (mSelectedNtw == null) {
				dismissDialog();
				iSetupParent.addFragment(new SetupSelectNetworkFragment(), true, TAG);
			}
		}
	}

	/**
	 * Replays a queued request by its what code, doing what the matching live path would have done
	 * while resumed.
	 */
	@Override
	public void executeInternal(final PendingUIRequest request) {
		if (request.what == HUB_CONFIGURED) {
			dismissDialog();
			if (mSession.isTablet()) {
				final FragmentManager fragmentManager = getFragmentManager();
				final androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();

				final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				new HubConfiguredDialogFragment().show(ft, "dialog");
			} else {
				iSetupParent.addFragment(new SetupHubConfiguredFragment(), true, TAG);
			}
		} else if (request.what == RESULT) {
			executeResult(request.arg1, (Intent) request.data);
		} else if (request.what == RECEIVERESULT) {
			receiveResult((Result) request.data);
		} else if (request.what == CHOOSE_NETWORK) {
			navigateSetupChooseNetworkFragment();

		} else if (request.what == WIFI_NETWORK) {
			dismissDialog();
			iSetupParent.replaceFragment(new SetupUnabletoConnectFragment(), true,TAG);

		} else if (request.what == LAUNCH_NOTSUPPORT_ACTIVITY) {
			iSetupParent.addFragment(new SetupFirmwareUpdateNotSupportedFragment(), true, TAG);
			BluetoothManager.cleanBluetoothAsync();
		}else if (request.what == ON_SUCCESS) {
			launchFastSetupActivity((HubInfoHelper.PreAccountInfo) request.data);
		}
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Closes the dialog, then either opens the firmware-not-supported screen and calls
	 * cleanBluetoothAsync, or queues both for onResume.
	 */
	public void launchNotSupportedActivity() {
		dismissDialog();
		if (isResumed()) {
			iSetupParent.addFragment(new SetupFirmwareUpdateNotSupportedFragment(), true, TAG);
			BluetoothManager.cleanBluetoothAsync();
		} else {
			final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
			request.what = LAUNCH_NOTSUPPORT_ACTIVITY;
			addPendingUIRequest(request);
		}
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach( Activity activity) {
		super.onAttach(activity);
		// Kept for the intents and system-service lookups made in later callbacks.
		parentActivity = activity;
	}
	/**
	 * Tablets show the cannot-set-up dialog; phones replace this screen with a fragment that
	 * carries remoteInfo.
	 */
	@Override
	public void onBanished(final String remoteInfo) {
		dismissDialog();

		if (mSession.isTablet()) {
			final FragmentManager fragmentManager = getFragmentManager();
			final androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();

			final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			CannotSetUpRemoteDialogFragment.newInstance(remoteInfo).show(ft, "dialog");

		} else {
			Log.i(TAG, "Remote Info:" + remoteInfo);
			final CannotSetUpRemoteFragment cannotSetUpRemoteFragment = new CannotSetUpRemoteFragment();
			cannotSetUpRemoteFragment.setRemoteInfo(remoteInfo);
			iSetupParent.replaceFragment(cannotSetUpRemoteFragment, false,TAG);
		}

	}

	/**
	 * Closes the abort dialog if it is still present, then leaves this screen.
	 */
	@Override
	public void onClickCancel() {
		final Fragment prev = getFragmentManager().findFragmentByTag("abort_dialog");
		if (prev != null) {
			((SetUpAbortDialogFragment) prev).dismiss();
		}
		iSetupParent.popBackStack();
	}

	@Override
	public void onComplete(final EventType type,
			final AsyncEventMessage eventMsg) {
		// Each case below answers one step of the chain and issues the next; one-shot events
		// unregister themselves first.
		super.onComplete(type, eventMsg);

		// Events that arrive after detach are dropped before any UI is touched.
		if (!isAttachedToActivity) {
			Logger.debug(TAG, "onComplete", "isAttachedToActivity =false");
			return;
		}
		switch (type) {
			case BTGetWiFiNetwork:
			// The scan result replaces the cached list and is drawn at once.
			mNetworkList = (ArrayList<WiFiNetwork>) eventMsg
			.getType("key:btReqResult");
			updateUI(mNetworkList);
			break;
			case BTGetWiFiStatus:
			SDKManager
			.unRegisterAsyncObserver(EventType.BTGetWiFiStatus, this);
			@SuppressWarnings("unchecked")
			final HashMap<String, String> wiFiNtwStatus = (HashMap<String, String>) eventMsg.getType("key:btReqResult");
			final String ipAddr = wiFiNtwStatus.get("btNetwork:IP");
			mHubSsid = wiFiNtwStatus.get("btNetwork:Name");
			HubSetupManager.isHubProvisioned();
			break;
			case BTSetWiFiNetwork:
			onWiFiNetworkConnect(true);
			break;
			case BTIsHubProvisioned:
			// A provisioned hub goes to the configured screen unless the session is an
			// installer's; otherwise setup continues with the RF controller query.
			if (eventMsg.getBoolean("key:btReqResult",
					false) && !Session.isInstaller()) {
				launchHubConfiguredScreen();
			} else {
				HubSetupManager.getRFController();
			}
			break;
			case BTSetProvision:
			SDKManager.unRegisterAsyncObserver(
					EventType.BTSetProvision, this);
			HubSetupManager.getRFController();
			break;
			case BTGetRFController:
			// A missing value defaults to None, which goes straight to getHubIP; only Juniper adds
			// a firmware check first.
			final RFController rfController = eventMsg.getType("key:btReqResult",
					RFController.None);
			switch (rfController) {
				case None:
				case Glenlivet:
				case Sprite:
				HubSetupManager.getHubIP();
				break;
				case Juniper:
				SDKManager.registerAsyncObserver(EventType.BTGetFwStatus, this, true);
				HubSetupManager.getFwStatus();
				break;
				default:
				break;
			}
			break;
			case BTGetFwStatus:
			SDKManager.unRegisterAsyncObserver(EventType.BTGetFwStatus, this);
			@SuppressWarnings("unchecked")
			final HashMap<String, String> versionInfo = (HashMap<String, String>) eventMsg.getType("key:btReqResult");
			// With no version map, the chain stops here and no further request is made.
			if (versionInfo == null) {
				return;
			}
			String fw_ver = null;
			if (versionInfo.containsKey("btHub:Firmware")) {
				fw_ver = versionInfo.get("btHub:Firmware");
			}
			Log.i(TAG, "fw_ver: " + fw_ver);
			// An empty or absent version skips the check. Any compareVersions result other than 1
			// against the fixed version string opens the not-supported screen and ends the chain.
			if(!TextUtils.isEmpty(fw_ver)){
				final String compatibleVersion = "3.12.0";
				int result = com.garnelix.harmonyhub.sdk.imp.util.Utils.compareVersions(compatibleVersion, fw_ver);
				if (result != 1) {
					launchNotSupportedActivity();
					return;
				}
			}
			HubSetupManager.getHubIP();
			break;
			case BTGetHubIP:
			SDKManager.unRegisterAsyncObserver(EventType.BTGetHubIP, this);
			// A missing IP becomes an empty string, which is still passed to launchSetup.
			final String hubIpAddress = eventMsg.getString("key:btReqResult", "");
			ipAddress = hubIpAddress;
			launchSetup(hubIpAddress);
			break;
			default:
			break;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createAudioUIHelper();
	}

	/**
	 * Builds the title bar, binds views, wires listeners, registers for scan results, and then
	 * runs the first SSID check.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,
			 Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.setup_wifi_password, container, false);
		FastSetupTitleBar headerMenu =  main
				.findViewById(R.id.header_menu);
		TitleBar headerMenuBuilder = headerMenu.setBgColor(getActivity().getColor(R.color.titlebar_bg_color))
				.setTitle(R.string.STPCURNW_Title)
				.setTitleColor(getActivity().getColor(R.color.white))
				.setLeftIcon(R.drawable.arrow_back_white)
				.setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor)).audioRequired(true);
		headerMenuBuilder.build();
		setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));
		// The hosting activity must implement ISetupParent or this cast throws; the callback set
		// here is cleared in onDestroy.
		iSetupParent = (ISetupParent) getActivity();
		iSetupParent.setCallback(this);
		main.findViewById(R.id.left_command_layout).setOnClickListener(
				(v) -> {
					launchSetupAbortFragment();
				});
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		// The back key, on key-down, opens the abort screen instead of leaving this one.
		container.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK)) {

				launchSetupAbortFragment();
				return true;
			}
			return false;
		});
		headerMenu.setRightCommandVisibility(View.GONE);
		setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));
		initAudioIfRequired(headerMenu, getResources().getString(R.string.FASTSETUP_Enter_WifiPassword));
		harmonyToast =  new HarmonyToast(
				getActivity());
		mWiFiPassword = (EditText) main
				.findViewById(R.id.STPCURNW_PasswordEditText);
		final Button joinButton = (Button) main
				.findViewById(R.id.STPCURNW_JoinButton);
		mWiFiSingal = (ImageView) main.findViewById(R.id.STPCURNW_HomeNetworkSiginal);
		mShowNetwoks = (ImageView) main.findViewById(R.id.STPCURNW_HomeNetworkSiginalList);
		setUpHomeNetworkLayout = (RelativeLayout) main.findViewById(R.id.STPCURNW_HomeNetworkLayout);
		mWifiList = (ListView) main.findViewById(R.id.wifi_list);
		mWiFiWeakSingal = (TextView) main.findViewById(R.id.STPCURNW_HomeNetworkWeekSignal);
		mWiFiNetworkName = (TextView) main.findViewById(R.id.STPCURNW_HomeNetworkName);
		wifiListlayout = (LinearLayout) main.findViewById(R.id.wifi_listlayout);
		mProgDialog = new TransparentProgressDialog(getActivity());
		mProgDialog.setCancelable(false);
		mWiFiPassword.setOnEditorActionListener(onEditorActionListener);
		showPasswordIcon = (ImageView) main.findViewById(R.id.show_password);
		setUpHomeNetworkLayout.setOnClickListener((v)->{
			showWifiList();
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		});
		// The reveal icon's tag records whether the password is shown; it starts false and flips
		// on every click.
		showPasswordIcon.setTag(false);
		showPasswordIcon.setOnClickListener((view)->{
			final boolean isDisplayingPassword = (boolean) view.getTag();
			showPassword(view,!isDisplayingPassword);
			view.setTag(!isDisplayingPassword);
		});
		joinButton.setOnClickListener((v)->{
			validateFields();
		});
		// Registered before doSSIDChangeCheck so the scan it may start is delivered to onComplete.
		SDKManager.registerAsyncObserver(
				EventType.BTGetWiFiNetwork, this, true);
		doSSIDChangeCheck();
		// Returning true consumes every touch on the root, so touches do not reach views beneath
		// this fragment.
		main.setOnTouchListener((v,event)->{
			return true;
		});
		return main;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		audioHelper = null;
		// Closes the dialog and clears the callback that onCreateView gave the parent.
		dismissDialog();
		 ((ISetupParent)getActivity()).setCallback(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the observers registered elsewhere; BTGetWiFiStatus and BTGetFwStatus are
		// removed in onComplete when their events arrive.
		SDKManager
		.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTIsHubProvisioned, this);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTGetHubIP, this);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTGetRFController, this);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTSetWiFiNetwork, this);
		SDKManager.unRegisterAsyncObserver(
				EventType.BTSetProvision, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (audioHelper != null) {
			audioHelper.stopAudio();
		}
	}
	@Override
	public void onProgress(final int progress) {

	}

	@Override
	public void onReciveResult(Result result) {
		if (isResumed()) {
			receiveResult(result);
		} else {
			final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
			request.data = result;
			request.what = RECEIVERESULT;
			addPendingUIRequest(request);
		}
	}

	@Override
	public void onResult(final int requestCode, final Intent data) {
		if (isResumed()) {
			executeResult(requestCode, data);
		} else {
			final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
			request.arg1 = requestCode;
			request.data = data;
			request.what = RESULT;
			addPendingUIRequest(request);
		}
	}

	@Override
	public void onResume() {
		// Queued UI requests run before super.onResume is called.
		executePendingUIRequests();
		super.onResume();
	}

	@Override
	public void onSdkNotReady() {
		launchErrorScreen();

	}

	@Override
	public void onSdkReady() {
		// Continues with the IP saved by launchSetup.
		fetchHubInfo(ipAddress);
	}

	@Override
	public void onSuccess(final HubInfoHelper.PreAccountInfo data) {
		// Either starts fast setup now or queues the info as ON_SUCCESS for onResume.
		if (isResumed()) {
			launchFastSetupActivity(data);
		} else {
			final BaseFragment.PendingUIRequest request = new BaseFragment.PendingUIRequest();
			request.what = ON_SUCCESS;
			request.data = data;
			addPendingUIRequest(request);
		}
	}
}
