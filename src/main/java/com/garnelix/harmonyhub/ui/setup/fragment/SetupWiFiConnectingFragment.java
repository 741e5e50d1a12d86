/*
 * Has the hub join the chosen Wi-Fi network over Bluetooth, then runs the provisioning checks
 * until the hub's IP can go to the setup activity. A join success asks for the hub's Wi-Fi status.
 * Its IP starts a ping task through the activity, and the outcome comes back in onReciveResult. A
 * successful ping either ends a diagnostic flow or continues: provisioned check, RF controller,
 * optional firmware check, hub IP. Failed pings, errors and unsupported firmware open error
 * screens instead. UI changes that arrive while the fragment is not resumed are queued as
 * PendingUIRequest codes and replayed from onResume.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager.RFController;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.fastsetup.HubConfiguredDialogFragment;

import java.util.HashMap;

import logitech.HarmonyTextView;

/**
 * Setup Process - Wi-Fi Connecting Fragment
 */
public class SetupWiFiConnectingFragment extends BaseFragment implements PingTask.IPingTaskNotificaton {
	
	/**
	 * Codes for PendingUIRequest.what, one per deferred screen, which executeInternal maps back to
	 * its action.
	 */
	private static final int LAUNCH_UNABLE_TO_CONNECT_FRAGMENT = 10;
	private static final int LAUNCH_NOT_SUPPORT_FW_FRAGMENT = 11;
	private static final int LAUNCH_HUB_CONFIGURED = 12;
	/**
	 * Set from the "kay:flurry" intent extra. It only chooses which analytics event a successful
	 * join logs.
	 */
	private boolean connectFailedPrev = false; 
	private HarmonyTextView mConnectingText;
	private ISetupParent iSetupParent;
	private WiFiNetwork mSelectedNtw;
	/**
	 * Root view, kept so onReciveResult can find the status label again.
	 */
	View main;
	
	/**
	 * to passed extras
	 */
	private Bundle mExtras = null;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	private void launchHubConfiguredScreen() {
		// Tablets get a dialog; phones get a full fragment added through the activity.
		if (mSession.isTablet()) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Any earlier fragment tagged "dialog" is removed in the same transaction, so showing
			// the dialog again replaces it instead of stacking it.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			// The back stack entry lets back undo this transaction and dismiss the dialog.
			ft.addToBackStack(null);
			HubConfiguredDialogFragment newFragment = new HubConfiguredDialogFragment();
			newFragment.show(ft, "dialog");
		} else {
			iSetupParent.addFragment(new SetupHubConfiguredFragment(), true, SetupHubConfiguredFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Launch Setup Fragment
	 * 
	 * @param ipAddress
	 *            IP Address
	 */
	private void launchSetup(String ipAddress) {
		// passing IP Address
		Intent intent = new Intent();
		intent.putExtra("ipAddress", ipAddress);
		// Result code 9 with the "ipAddress" extra is sent before leaving. A detached fragment
		// skips the back navigation.
		iSetupParent.getCallback().onResult(9, intent);
		// transition out of this fragment
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Shared by the join reply and by onError. Success moves on to the Wi-Fi status query; failure
	 * shows the unable-to-connect screen, or queues it when not resumed.
	 */
	private void onWiFiNetworkConnect(boolean success) {
		if (success) {
			// connectFailedPrev only picks between two analytics events; both branches then go on
			// the same way.
			if (connectFailedPrev) {
				AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_connect_after_fail));
			} else {
				AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_setup));
			}
			// register to receive Wi-Fi Net change
			SDKManager.registerAsyncObserver(EventType.BTGetWiFiStatus, this, true);
			// request Wi-Fi Net status
			HubSetupManager.getWiFiState();
        } else {
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_conn_failed));
			// Fragments are added only while resumed; otherwise LAUNCH_UNABLE_TO_CONNECT_FRAGMENT
			// is queued for onResume.
			if (isResumed()) {
				iSetupParent.addFragment(new SetupUnabletoConnectFragment(), true, SetupUnabletoConnectFragment.class.getSimpleName());
        	} else {
        		PendingUIRequest msg = new PendingUIRequest();
    			msg.what = LAUNCH_UNABLE_TO_CONNECT_FRAGMENT;
    			addPendingUIRequest(msg);
        	}
		}
	}
	
	
	@Override
	public void executeInternal(PendingUIRequest msg) {
		if (msg.what == LAUNCH_UNABLE_TO_CONNECT_FRAGMENT) {
			iSetupParent.addFragment(new SetupUnabletoConnectFragment(), true, SetupUnabletoConnectFragment.class.getSimpleName());
		} else if (msg.what == LAUNCH_NOT_SUPPORT_FW_FRAGMENT) {
			launchNotSupportedActivity();
		} else if (msg.what == LAUNCH_HUB_CONFIGURED) {
			// Installer status is checked again when the queued request runs, not only when it was
			// queued.
			if (!Session.isInstaller()) {
				launchHubConfiguredScreen();
			}
		}
	}
	
	/**
	 * Adds the not-supported screen, then unpairs and closes Bluetooth. No back navigation follows
	 * here.
	 */
	public void launchNotSupportedActivity() {
		// Launch Firmware not Supported Page
		iSetupParent.addFragment(new SetupFirmwareUpdateNotSupportedFragment(), true, SetupFirmwareUpdateNotSupportedFragment.class.getSimpleName());
		// disconnect the link with hub
		BluetoothManager.unPair();
        BluetoothManager.close();
	}
	
	@Override
	public void onComplete(EventType type, AsyncEventMessage response) {
		// Late results after detach are logged and dropped, which halts the chain.
		if (!isAttachedToActivity) {
			Logger.debug("SetupWiFiConnectingFragment", "onComplete", "isAttachedToActivity =" + isAttachedToActivity, null);
			return;
        }
		switch (type) {
			case BTSetWiFiNetwork:
				// The join reply's content is not read; reaching onComplete counts as success.
				onWiFiNetworkConnect(true);
				break;
			case BTGetWiFiStatus:
				// un-register to Wi-Fi status change
					SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiStatus, this);
					
					// get map containing Wi-Fi Net data fields.
					HashMap<String, String> resultMap = (HashMap<String, String>) response
							.getType("key:btReqResult");
					// Without a map or a non-empty IP, no ping task starts and this fragment
					// issues no further request. The SSID stays null when the key is absent.
					if (resultMap != null) {
						String ip = null;
						String ssid = null;
						if (resultMap.containsKey("btNetwork:IP")) {
							ip = resultMap.get("btNetwork:IP");
						}
						if (resultMap.containsKey("btNetwork:Name")) {
							ssid = resultMap.get("btNetwork:Name");
						}
						
						if (!TextUtils.isEmpty(ip)) {
							// The activity runs the ping and reports its outcome back to this
							// fragment's onReciveResult.
							iSetupParent.createPingTask(this, ip, ssid);
						}
					}
				break;
			case BTIsHubProvisioned:
				// A missing flag reads as false, so the chain goes on to the RF controller query.
				boolean isProvisoned = response.getBoolean("key:btReqResult", false);
				// A provisioned hub shows the configured screen for non-installers and ends the
				// chain here. Installers continue as if the hub were not provisioned.
				if (isProvisoned && !Session.isInstaller()) {
					if (isResumed()) {
						launchHubConfiguredScreen();
					} else {
						PendingUIRequest msg = new PendingUIRequest();
						msg.what = LAUNCH_HUB_CONFIGURED;
						addPendingUIRequest(msg);
					}
				} else {
					HubSetupManager.getRFController();
				}
				break;
            case BTGetRFController:
				String hubIP;
                // The default None value takes the direct hub-IP path.
                RFController val = response.getType("key:btReqResult", RFController.None);
                switch (val) {
					case Glenlivet:
					case Sprite:
					case None:
						// retrieve hub ip address.
		                HubSetupManager.getHubIP();
						break;
					case Juniper:
	                    // performing FW check to show proper error msg to user
	                    // register to receive firmware status update.
	                    SDKManager.registerAsyncObserver(EventType.BTGetFwStatus,
	                            this, true);
	                    // retrieve hub firmware status info
	                    HubSetupManager.getFwStatus();
	                    break;
				    // Other controller values stop the chain, since no request follows.
				    default:
					break;
				}
                break;
			// Registered only after a Juniper controller was reported.
			case BTGetFwStatus:
				// un-register to Hub firmware status change
                SDKManager.unRegisterAsyncObserver(
                        EventType.BTGetFwStatus, this);
                // get map containing fw status result.
                HashMap<String, String> fwstatusMap = (HashMap<String, String>) response
                        .getType("key:btReqResult");
                if (fwstatusMap != null) {
                    String fwVersion = null;
                    if (fwstatusMap.containsKey("btHub:Firmware")) {
                        fwVersion = fwstatusMap.get("btHub:Firmware");
                    }

                    //comparing version
                    if(!TextUtils.isEmpty(fwVersion) && Utils.compareVersions("3.12.0", fwVersion) != 1){
                    	// launch the Juniper not supported UI. 
                    	if (isResumed()) {
            				launchNotSupportedActivity();
                    	} else {
                    		PendingUIRequest msg = new PendingUIRequest();
                			msg.what = LAUNCH_NOT_SUPPORT_FW_FRAGMENT;
                			addPendingUIRequest(msg);
                    	}
                    } else {
                    	HubSetupManager.getHubIP();
                    }
               } 
               break;
			case BTGetHubIP:
                // retrieve Hub IP address, proceed to setup.
                hubIP = response.getString("key:btReqResult", "");
                launchSetup(hubIP);
                break;
			default: 
				break;
		}
	}
	
	@Override
	public void onError(EventType type, AsyncEventMessage response) {
		// Every error, whichever request failed, ends in the unable-to-connect path through
		// onWiFiNetworkConnect(false).
		if (!isAttachedToActivity) {
			Logger.debug("SetupWiFiConnectingFragment", "onError", "isAttachedToActivity =" + isAttachedToActivity, null);
			return;
        }
		onWiFiNetworkConnect(false);
	}
	
	@Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle arg2) {
        main = mInflater.inflate(R.layout.setup_wifi_connecting, mContainer, false);
        
        //Header menu
        View titleBar = main.findViewById(R.id.header_menu);
        // INVISIBLE hides the header but keeps its space in the layout.
        titleBar.setVisibility(View.INVISIBLE);
        
        // prepare ProgressBar for animation
        ImageView progressBar = (ImageView) main.findViewById(R.id.STPWIFICONNECTING_ProgressBar);
        progressBar.setBackgroundResource(R.drawable.animatespinner);
        AnimationDrawable frameAnimation = (AnimationDrawable) progressBar.getBackground();
        // The spinner frames start now. Nothing in this fragment stops the animation.
        frameAnimation.start();
        
        Intent intent = getActivity().getIntent();
        iSetupParent = (ISetupParent) getActivity();
        // Launch intent extras are captured once here for the diagnostic check in onReciveResult.
        mExtras = intent.getExtras();
        
        // Selected Network Info
        mSelectedNtw = iSetupParent.getSelectedNetwork();
        // WiFi Net Setting Info
        mConnectingText = (HarmonyTextView) main.findViewById(R.id.STPWIFICONNECTING_ConnectingText);
        // mSelectedNtw must be non-null here, because its ssid is formatted into the connecting
        // text.
        mConnectingText.setText(getString(R.string.BTCONN_Connecting, mSelectedNtw.ssid));
        
        // The hasExtra guard keeps connectFailedPrev false when the extra is absent.
        if (intent.hasExtra("kay:flurry")) {
            connectFailedPrev = intent.getBooleanExtra("kay:flurry", false);
        }
        
        //register observable
        SDKManager.registerAsyncObserver(EventType.BTSetWiFiNetwork, this, true);
        // set Wi-Fi Net
    	HubSetupManager.setWiFiNetwork(mSelectedNtw);
    	
        // These observers are registered right after the join request. Their events follow only
        // after a successful ping.
        SDKManager.registerAsyncObserver(EventType.BTIsHubProvisioned, this, true);
        SDKManager.registerAsyncObserver(EventType.BTGetRFController, this, true);
        SDKManager.registerAsyncObserver(EventType.BTGetHubIP, this, true);
    	
        // Disable all touch events underneath the dialog
        main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        return main;
    }
	
	@Override
	public void onResume() {
		// Queued requests run on every resume, before super.onResume().
		executePendingUIRequests();

		super.onResume();
	}

	@Override
	public void onStart() {
		// The analytics session spans onStart to onStop.
		AnalyticsManager.startFlurrySession(getActivity());
		super.onStart();
	}
	
	@Override
	public void onStop() {
		AnalyticsManager.stopFlurrySession(getActivity());
		super.onStop();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the four observers from onCreateView. BTGetWiFiStatus and BTGetFwStatus are
        // removed only when their replies arrive.
        SDKManager.unRegisterAsyncObserver(EventType.BTIsHubProvisioned, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetHubIP, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetRFController, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTSetWiFiNetwork, this);
    }
	
	@Override
	public void onReciveResult(SDKConstants.Result result) {
		// On SUCCESS the flow continues, and each of the other three listed outcomes opens its own
		// error screen. Any other value does nothing.
		switch (result) {
		case SUCCESS:
	
			// The diagnostic branch needs both the null check and an equalsIgnoreCase match on
			// "nonSetupFlow"; otherwise normal setup continues.
			if (mExtras != null && mExtras.getString("nonSetupFlow") != null
					&& mExtras.getString("nonSetupFlow").equalsIgnoreCase("nonSetupFlow")) {
				Logger.info("SetupWiFiConnectingActivity.PingTask", "onPostExecute",
						"Hub Network changed to same as that of phone in Diagnositic flow. Raise Flurry Event here");
				// Fire Flurry event here saying Hub WIFI changed successfully
					try {
						// Any exception while building or logging the event is swallowed, so the
						// callback and hub list still run.
						HashMap<String, String> flurryParams = new HashMap<String, String>();
						flurryParams.put("mobile_id", mSession.getUniqueID());
						AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_Diagnosis_HubWifiChanged), flurryParams);
					} catch (Exception ex) { /* we cannot do anything about this */ }
					// Result code 7 goes out, then the hub list is shown. The return skips the
					// provisioned check.
					iSetupParent.getCallback().onResult(7, null);
					iSetupParent.showHubListScreen(false);
				return;
			} else {
				// The label switches from the connecting text to the current-network text before
				// the provisioned check.
				mConnectingText = (HarmonyTextView) main.findViewById(R.id.STPWIFICONNECTING_ConnectingText);
				iSetupParent.getSelectedNetwork();
                // WiFi Net Setting Info
                String netWorkText = getString(R.string.STPNWCONN_CurNWInfo, mSelectedNtw.ssid);
                mConnectingText.setText(netWorkText);
                
                // Starts the chain handled in onComplete, from BTIsHubProvisioned onward.
                HubSetupManager.isHubProvisioned();
			}
			break;
		case FAILED:
			// hub is on a different network
			iSetupParent.addFragment(new SetupDifferentNetworkFragment(), true, SetupDifferentNetworkFragment.class.getSimpleName());
			break;
		case ERROR:
			// These ping outcome screens are added without an isResumed() check, unlike the join
			// failure path.
			iSetupParent.addFragment(new SetupUnabletoConnectFragment(), true, SetupUnabletoConnectFragment.class.getSimpleName());
			// Issue with Wi-Fi
			break;
		case DIFFERENT_NETWORKS:
			// Wi-Fi matched but on different subnet
			iSetupParent.addFragment(new SetupDifferentNetworkSameSsidFragment(), true, SetupDifferentNetworkSameSsidFragment.class.getSimpleName());
			break;
		default:
			break;
		}
	}
}
