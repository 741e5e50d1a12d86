package com.garnelix.harmonyhub.ui.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

/**
 * This screen asks the user to pair. It passes the pairing screen's success results on to its own
 * caller and reports a cancel as result 2.
 */
public class WiFiDiagnosticsPairHubActivity extends BaseActivity {
	
	Button pairContiniue;
	
	/***************************************************************
	 * Method Name : onResume
	 * Input Params  : void
	 * Return : void
	 * Description : this method initiates BT and makes 
	 *               the BluetoothManager available at this Activity level.
	 *               This Method opens the turn-on Bluetooth screen if Bluetooth is disabled.
	 ****************************************************************/
	@Override
	public void onResume() {
		
		super.onResume();
		// The Bluetooth check runs again on each resume, so a disabled adapter re-opens the
		// turn-on screen every time this screen returns.
		if (!BluetoothManager.isInitialized())
			BluetoothManager.initialize();
		
		if (!BluetoothManager.isBluetoothEnabled()) {
			Intent btentry = new Intent(this, WiFiDiagnosticsTurnOnBTActivity.class);
			startActivity(btentry);
		}
	}
	
	
	/**************************************************************
	 * Method Name : onPairWithHub
     * Input Params: void
     * Return : void
     * Description : 
     * 			     Opens the pairing screen if Bluetooth is enabled,
     *               else the turn-on Bluetooth screen.
     **************************************************************/
	private void onPairWithHub() {
		
		if (BluetoothManager.isBluetoothEnabled()) {
			// The pairing class is looked up through the session by key. Its result comes back
			// with request 1009.
			Intent pairingactivity = new Intent(this, mSession.getActivity(getString(R.string.KEY_WifiDiagBtPair)));
			startActivityForResult(pairingactivity, 1009);
		} else {
			Intent btentry = new Intent(this, WiFiDiagnosticsTurnOnBTActivity.class);
			// This is started without a result, so once Bluetooth is on the user must press
			// continue again.
			startActivity(btentry);
		}
	}
	
    /***************************************************************
	 * Method Name : onCreate
	 * Input Params   : savedInstanceState - Saved Instance of the App,
	 *                  if remains alive.
	 * Return 		   : void
	 * Description : This method creates the UI Screen
	 ****************************************************************/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_pair_hub);
		
		if(mShouldAbort) return;

		setTitle(R.string.STPPAIR_Title);		
		pairContiniue = (Button) findViewById(R.id.STPPAIR_ContinueBtn);
		pairContiniue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				onPairWithHub();
			}
		});
		// This initializes without checking isInitialized, unlike onResume.
		BluetoothManager.initialize();
		setbackgroundTransparent(R.id.STPPAIR_InnerLayout);		
	}
	
	/**************************************************************
	 * Method Name : onActivityResult
	 * Input Params: requestCode - request code of the started screen
	 *               resultCode - result of the pairing screen
	 *               data - result data
	 * Return : void
	 * Description : 
     * Passes the diagnosis result of the pairing screen back and finishes.
     **************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only results 3 and 4 are passed up. A cancel, 2, from the pairing screen keeps this
		// screen open.
		if(resultCode == 3 || resultCode == 4) {
			setResult(resultCode);
			finish();
 		}
	}
	
	@Override
	public void onBackPressed() {
		
		setResult(2);
		finish();
	}
}
