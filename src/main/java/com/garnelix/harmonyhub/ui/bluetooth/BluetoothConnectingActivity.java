/*
 * Shows a connecting screen while the active hub pairs the Bluetooth device named in the intent
 * extras. It registers for unpairing, pairing and disconnect events in onCreate and drops them in
 * onDestroy. A pairing or disconnect event closes the screen. Pairing is requested in onCreate and
 * again on each resume. An unpairing error within 60 seconds of creation retries pairing while the
 * screen is in the foreground; a later one opens the instruction screen and closes this one.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;

import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class BluetoothConnectingActivity extends BaseSmartStateActivity {

	String mDeviceId;
	/**
	 * Set in onPause and cleared in onResume; it suppresses the unpairing retry while the screen
	 * is hidden.
	 */
	boolean isBackground=false;
	Bundle mExtras;
	TextView mInfoOne;
    /**
     * Taken from uptimeMillis in onCreate and used as the starting point of the unpairing timeout.
     */
    long startTime;
    /**
     * 60000 ms, which is 60 seconds.
     */
    protected static final long TIMEOUT_BTUNPAIRING = 60000;
    String mModelNumber,manufacturer;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIsActivitySmartState = true;
		mShowHome = true;
		mShowMenu = false;
		mShowTitleBar = false;
		super.onCreate(savedInstanceState);

		mExtras = getIntent().getExtras();

		setContentView(R.layout.bluetooth_connecting);
		
		// This early return leaves the observers unregistered and pairing never started.
		if(mShouldAbort==true || mHub==null || mHub.getConfigManager()==null){
			return;
		}
		SDKManager.registerAsyncObserver(EventType.DeviceBTUnpairing, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);

		mInfoOne = (TextView)findViewById(R.id.BTCONN_InfoOne);
		
		// The model number is used without a null check, so the extras must carry it. It chooses
		// the connecting text, and an unmatched model keeps the layout's default.
		if(mExtras != null){
			mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
            manufacturer = mExtras.getString("key:BTDevicemManufacturerNumber");
			mDeviceId = mExtras.getString("key:BTDeviceID");

            IDevice he = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);

            if(mModelNumber.equalsIgnoreCase("Playstation 3")){
				mInfoOne.setText(getString(R.string.BTCONN_Connecting,getString(R.string.BTPS3_Title)));
			}
			else if(mModelNumber.equalsIgnoreCase("Wii")){
				mInfoOne.setText(getString(R.string.BTCONN_Connecting,getString(R.string.BTWii_Title)));
			}
			else if(mModelNumber.equalsIgnoreCase("Wii U") ||
					mModelNumber.equalsIgnoreCase("WiiU")){
				mInfoOne.setText(getString(R.string.BTCONN_Connecting,getString(R.string.BTWiiU_Title)));
			}
			else if(mModelNumber.equalsIgnoreCase("Wii mini")){
				mInfoOne.setText(getString(R.string.BTCONN_Connecting,getString(R.string.BTWiimini_Title)));
			}
            else if(mModelNumber.equalsIgnoreCase("Playstation 4")) {
                mInfoOne.setText(getString(R.string.BTCONN_Connecting, getString(R.string.BTPS4_Title)));
                TextView infoTwo = (TextView) findViewById(R.id.BTCONN_InfoTwo);
                infoTwo.setVisibility(View.VISIBLE);
                infoTwo.setText(getString(R.string.BTPS4_TurnOn));
            }
            else if(mModelNumber.equalsIgnoreCase("Apple TV") ) {
                mInfoOne.setText(getString(R.string.BTCONN_Connecting, mModelNumber));
            }
            else if (he != null && (he.hasCapability("capability_keyboard") ||
                    he.hasCapability("capability_bluetooth_hid"))) {
                mInfoOne.setText(R.string.BTCONN_Title);
            }
		}

		if(mDeviceId!=null){
			mSession.getActiveHub().startBTPairing(mDeviceId);
		}
		startTime=SystemClock.uptimeMillis();
		if(mSession.isTablet())
			setbackgroundTransparent(R.id.BTCONN_InnerLayout);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTUnpairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.Disconnect, this);
	}

	@Override
	public void onComplete(EventType event, AsyncEventMessage messsage) {

		switch(event){
		case DeviceBTPairing:
			finish();
			break;
		case Disconnect:
			finish();
			break;
		default:
			super.onComplete(event, messsage);
			break;
		}	
	}

	@Override
	public void onError(EventType event, AsyncEventMessage messsage) {

		switch(event){
		// Elapsed time is measured from startTime. An error at 45000 ms retries pairing if the
		// screen is in the foreground and keeps it open. An error at 70000 ms logs the device's
		// manufacturer and model, opens Session's instruction screen, and falls through to finish.
		case DeviceBTUnpairing:
            long endTime = SystemClock.uptimeMillis();
            long runTime = endTime - startTime;
            if (runTime >= 0 && runTime <= TIMEOUT_BTUNPAIRING) {
                if ( !isBackground) {
                    if (mDeviceId != null) {
                        mSession.getActiveHub().startBTPairing(mDeviceId);
                    }
                }
                break;
            } else {
                IDevice device = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);

                if (device != null) {
                    String msg = " Manufacturer: " + device.getManufacturerName() + " Model: " + device.getModelNumber();
                    Logger.info(this.getClass().getName(), "onError", msg);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("device_manufacturer", device.getManufacturerName());
                    map.put("device_model", device.getModelNumber());

                    AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_KB_pairing_lost), map);
                }

                // The intent passes along the same three extras plus a flag saying it was started
                // from this screen; CLEAR_TOP clears activities above an existing instance of the
                // target.
                Intent intent = new Intent(this, mSession.getBLInstruction());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
                intent.putExtra("key:BTDevicemManufacturerNumber", manufacturer);
                intent.putExtra("key:BTDeviceID", mDeviceId);
                intent.putExtra("key:LoadFromConnectingScreen", true);
                startActivity(intent);

            }
            // after the timeout this screen closes as well
		case DeviceBTPairing:
			finish();
            break;
		default:
			super.onProgress(event, messsage);
			break;
		}		
	}
	
	@Override
	public void onStop() {
		AnalyticsManager.stopFlurrySession(BluetoothConnectingActivity.this);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		AnalyticsManager.startFlurrySession(BluetoothConnectingActivity.this);
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isBackground=true;
	}
	
	/**
	 * This also runs right after onCreate, so the first display requests pairing twice; it needs
	 * an active hub.
	 */
	public void onResume() {
		super.onResume();
		isBackground=false;
		if(mDeviceId!=null && mSession.getActiveHub()!=null){
			mSession.getActiveHub().startBTPairing(mDeviceId);
		}
	}
}
