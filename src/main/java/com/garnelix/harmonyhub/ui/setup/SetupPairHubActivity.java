/*
 * Asks the user to pair with the hub over Bluetooth and hands the pairing outcome back to its
 * caller. Each resume with Bluetooth off pushes the turn-on-Bluetooth screen. The continue button
 * does the same when Bluetooth is off; when it is on, the button opens a pairing screen for a
 * result. Pairing results 3 and 4 are passed straight to this screen's caller, while Back returns
 * 2.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

public class SetupPairHubActivity extends BaseActivity {
	
	Button pairContiniue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_pair_hub);
		if (!mShouldAbort) {
			setTitle(R.string.STPPAIR_Title);
			pairContiniue = (Button) findViewById(R.id.STPPAIR_ContinueBtn);
			pairContiniue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPairWithHub();
				}
			});
			// Initialised only when the screen is not aborting, before any later
			// isBluetoothEnabled check in onResume or the click handler.
			BluetoothManager.initialize();
			setbackgroundTransparent(R.id.STPPAIR_InnerLayout);
		}
	}

	@Override
	protected void onStart() {
		AnalyticsManager.startFlurrySession(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!BluetoothManager.isBluetoothEnabled()) {
			Intent enableBTIntent = new Intent(SetupPairHubActivity.this,
					SetupTurnOnBluethoothActivity.class);
			startActivity(enableBTIntent);
		}
	}
	
	
	private void onPairWithHub() {
		if (BluetoothManager.isBluetoothEnabled()) {
			Intent nextIntent;
			// A true handheld type selects the tablet pairing screen, and false selects the
			// regular one.
			if(mSession.getHandheldType()){
				nextIntent = new Intent(
						this,
						SetupTabletBTPairingActivity.class);
			} else {
				nextIntent = new Intent(
						this,
						SetupBTPairingActivity.class);
			}
			startActivityForResult(nextIntent,
					1009);
		} else {
			// With Bluetooth off, the turn-on screen is started without a result, so nothing comes
			// back here from it.
			Intent nextIntent = new Intent(
					this,
					SetupTurnOnBluethoothActivity.class);
			startActivity(nextIntent);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,
				data);
		
		switch (resultCode) {

		case 3:
		case 4:
			// Pass the pairing result on to the caller
			setResult(resultCode);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}
	
}
