/*
 * Runs the Bluetooth query chain that follows a Wi-Fi join and hands the hub's IP address back to
 * the setup activity. onCreateView registers for three event types and asks whether the hub is
 * provisioned. Each result in onComplete then issues the next request, in this order: provisioned
 * check, RF controller, optional firmware check, hub IP. The IP is reported through the activity
 * callback with result code 9, and then the fragment backs out. A Juniper controller whose
 * firmware version does not make compareVersions return 1 opens the not-supported screen instead
 * and drops the Bluetooth link; this step is queued until resume if the fragment is not resumed.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager.RFController;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.HashMap;

import logitech.HarmonyTextView;

public class SetupWiFiConnectedFragment extends BaseFragment {
    /**
     * Label for the selected network's SSID, set once in onCreateView.
     */
    private HarmonyTextView mConnectingText;
    private ISetupParent iSetupParent;
	private WiFiNetwork mSelectedNtw;
	
	// If the fragment is not resumed when the result arrives, the UI change
	// is queued and executed from onResume().
	private static final int LAUNCH_NOT_SUPPORT_FW_FRAGMENT = 10; 
	
	/**
	 * Launch Setup Fragment
	 * 
     * @param ipAddress
     *            IP Address
     */
	private void launchSetup(String ipAddress) {
        // passing IP Address
        Intent intent = new Intent();
        // The IP travels as the "ipAddress" extra of an otherwise empty Intent.
        intent.putExtra("ipAddress", ipAddress);
        iSetupParent.getCallback().onResult(9, intent);
        // transition out of this fragment
        if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
	
	@Override
	public void executeInternal(PendingUIRequest msg) {
		// This fragment queues only the firmware request, so any other code is ignored.
		if (msg.what == LAUNCH_NOT_SUPPORT_FW_FRAGMENT) {
			launchNotSupportedActivity();
		}
	}
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Called directly when resumed, or later from executeInternal. It adds the not-supported
	 * screen, unpairs and closes Bluetooth, then calls onBackPressed on the activity.
	 */
	public void launchNotSupportedActivity() {
		// Launch Firmware not Supported Page
		iSetupParent.addFragment(new SetupFirmwareUpdateNotSupportedFragment(), true, SetupFirmwareUpdateNotSupportedFragment.class.getSimpleName());
		// disconnect the link with hub
		BluetoothManager.unPair();
        BluetoothManager.close();
        
        if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
	
	@Override
	public void onComplete(EventType type, AsyncEventMessage response) {
		// Results can arrive after the fragment leaves its activity. They are logged and dropped,
		// and since no next request is issued, the chain stops there.
		if (!isAttachedToActivity) {
			Logger.debug("SetupWiFiConnectedFragment", "onComplete", "isAttachedToActivity =" + isAttachedToActivity);
			return;
        }
		switch (type) {
			// The provisioned flag in the response is not read. The chain moves on to the RF
			// controller query either way.
			case BTIsHubProvisioned:
				// get RFCONTROLLER
                HubSetupManager.getRFController();
                break;
			case BTGetRFController:
				String hubIP;
                // A missing result defaults to RFController.None, which takes the direct hub-IP
                // path.
                RFController val = response.getType("key:btReqResult", RFController.None);
                switch (val) {
					// For these three controllers the firmware check is skipped.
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
				    // Any other controller value ends the chain, since no further request is sent.
				    default:
					break;
				}
                break;
			// This observer is registered only on the Juniper path and is removed as soon as its
			// result arrives.
			case BTGetFwStatus:
				// un-register to Hub firmware status change
                SDKManager.unRegisterAsyncObserver(
                        EventType.BTGetFwStatus, this);
                // get map containing fw status result.
                HashMap<String, String> fwstatusMap = (HashMap<String, String>) response
                        .getType("key:btReqResult");
                // A null map ends the chain with no further request.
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
	            		}else{
                			PendingUIRequest msg = new PendingUIRequest();
                			msg.what = LAUNCH_NOT_SUPPORT_FW_FRAGMENT;
                			addPendingUIRequest(msg);
                		}
                    }else{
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
	}
	
	@Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle arg2) {
        View mViewMain = mInflater.inflate(R.layout.setup_wifi_connecting, mContainer, false);
        
        // Selected Network Info
        iSetupParent = (ISetupParent) getActivity();
        // The selected network's ssid is used below without a null check, so a network must be
        // selected before this screen is created.
        mSelectedNtw = iSetupParent.getSelectedNetwork();
        
        // WiFi Net Setting Info
        String netWorkText = getResources().getString(R.string.STPNWCONN_CurNWInfo, mSelectedNtw.ssid);
        mConnectingText = (HarmonyTextView) mViewMain.findViewById(R.id.STPWIFICONNECTING_ConnectingText);
        mConnectingText.setText(netWorkText);
        
        //Header menu
        TitleBar titleBar = (TitleBar) mViewMain.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setTitle(R.string.STPWIFICONNECTING_Title).setTitleColor(getResources().getColor(R.color.white)).build();
        
        //register observable
        SDKManager.registerAsyncObserver(EventType.BTIsHubProvisioned, this, true);
        SDKManager.registerAsyncObserver(EventType.BTGetRFController, this, true);
        SDKManager.registerAsyncObserver(EventType.BTGetHubIP, this, true);

    	// proceed with Factory  flow
    	HubSetupManager.isHubProvisioned();
        
        // Disable all touch events underneath the dialog
        mViewMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        return mViewMain;
    }
	
	@Override
	public void onResume() {
		// Queued UI requests run on every resume, before super.onResume().
		executePendingUIRequests();
		
		super.onResume();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the three observers added in onCreateView. BTGetFwStatus is removed only when
        // its result arrives.
        SDKManager.unRegisterAsyncObserver(EventType.BTIsHubProvisioned, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetHubIP, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetRFController, this);
    }
	
}
