/*
 * Prompts the user to switch Bluetooth on during Wi-Fi diagnostics and waits for the SDK to report
 * it on. Once the BTDeviceState event arrives with Bluetooth on, it opens the pairing screen with
 * request code 1004. The pairing screen's result code is passed back to this activity's caller,
 * and then this activity finishes. The observer is registered in onCreate and removed in
 * onDestroy, and the back key is swallowed, so this screen can only be left through the pairing
 * flow or an abort.
 */
package com.garnelix.harmonyhub.ui.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

public class WiFiDiagnosticsTurnOnBTActivity extends BaseBluetoothActivity {

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1004 matches the request code used in onComplete, so only the pairing screen's result is
		// forwarded.
		if (requestCode == 1004) {
			setResult(resultCode);
			this.finish();
		}
	}

	@Override
	public void onComplete(SDKManager.EventType last, AsyncEventMessage result) {
		if (last == SDKManager.EventType.BTDeviceState) {
			// Other events, and a report that Bluetooth is still off, are ignored, so the screen
			// keeps waiting.
			if (result.getBoolean("key:IsBTON", false)) {
				// Present next activity.
				Intent actIntent = new Intent( WiFiDiagnosticsTurnOnBTActivity.this, mSession.getActivity(getString(R.string.KEY_WifiDiagBtPair)));
				startActivityForResult(actIntent, 1004);
			}
		}
	}


	public void onCreate(Bundle aArgsBundle) {
		// These flags are set before super.onCreate, so they are already in place when the base
		// class's onCreate runs.
		mShowMenu = false;
		super.mCheckDeviceBluetoothState = false;
		super.mCheckBTPairedDeviceState = false;
		super.onCreate(aArgsBundle);
		setContentView(R.layout.setup_turn_on_bluetooth);
		if (getTitleBar() != null) {
			getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
					.setTitle(R.string.STPTURN_Title).setTitleColor(getResources().getColor(R.color.white))
					.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).build();
		}

		setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

		// An abort ends the activity before the button is wired and before the observer is
		// registered.
		if ( mShouldAbort ) {
			this.finish();
			return;
		}

		this.findViewById(R.id.STPTURN_EnableBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothManager.enableBluetooth(WiFiDiagnosticsTurnOnBTActivity.this);
			}
		});
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTDeviceState, this, true);
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// Returning true consumes the back press, so the user cannot back out of this step.
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTDeviceState, this);
	}
}
