/*
 * Holds the setup flow until Bluetooth is switched on, then moves on to pairing. The enable button
 * asks BluetoothManager to turn Bluetooth on, and the screen listens for BTDeviceState events from
 * SDKManager. Once an event reports Bluetooth on, it starts the tablet or regular pairing screen,
 * chosen by the session's handheld type, and finishes itself. The title bar's left and right
 * commands are hidden, so the enable button is the only way forward.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.widget.TitleBar;

public class SetupTurnOnBluethoothActivity extends BaseBluetoothActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These three flags are set before super.onCreate so the base creation runs with them
		// already in place.
		mShowMenu = false;
		mCheckDeviceBluetoothState = false;
		mCheckBTPairedDeviceState = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_turn_on_bluetooth);
		setTitle(R.string.STPTURN_Title);
		TitleBar titleBar = getTitleBar();
		titleBar.setLeftCommandVisibility(View.INVISIBLE);
		titleBar.setRightCommandVisibility(View.INVISIBLE);
		if (mShouldAbort) {
			finish();
		} else {
			findViewById(R.id.STPTURN_EnableBtn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BluetoothManager.enableBluetooth(SetupTurnOnBluethoothActivity.this);
						}
					});
			SDKManager.registerAsyncObserver(EventType.BTDeviceState, this, true);
			setbackgroundTransparent(R.id.STPTURN_InnerLayout);
		}
	}
	
	@Override
	protected void onStart() {
		AnalyticsManager.startFlurrySession(this);
		// The turned-off event is logged on every start, including a return to this screen from
		// another one.
		AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_turned_off));
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}

	@Override
	public void onComplete(EventType event, AsyncEventMessage status) {
           Intent nextScreenIntent;
		switch (event) {
		case BTDeviceState:
			// An event with the flag missing or false leaves the screen open to wait for the next
			// state change.
			if(status.getBoolean("key:IsBTON", false)) {
				if(mSession.getHandheldType()){
					nextScreenIntent = new Intent(SetupTurnOnBluethoothActivity.this, SetupTabletBTPairingActivity.class);
				}else{
	                nextScreenIntent=new Intent(SetupTurnOnBluethoothActivity.this,SetupBTPairingActivity.class);
				}
				startActivity(nextScreenIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer registered in onCreate is removed when the screen is destroyed.
		SDKManager.unRegisterAsyncObserver(EventType.BTDeviceState, this);
	}

}
