/*
 * Tells the user the hub could not join the chosen Wi-Fi network and reports their choice back to
 * the caller as a result code. Result 11 means re-enter the password and is also sent on Back,
 * while 12 means repeat network setup. The screen shows the network's SSID and, when a Bluetooth
 * device is paired, that device's address.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

public class SetupUnabletoConnectActivity extends BaseBluetoothActivity {

	private WiFiNetwork mSelectedNtw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_unable_to_connect);
		setTitle(R.string.STPUNACON_Title);
		if (mShouldAbort) {
			// When aborting, result 6 is returned before any view is wired.
			setResult(6);
			finish();
		} else {
			// The caller must supply the network under key:CurrWiFiNtw, because its ssid is read
			// at once for the message.
			mSelectedNtw = getIntent().getParcelableExtra("key:CurrWiFiNtw");
			String networkNameString = getString(R.string.STPUNACON_HomeNetworkUn,
					mSelectedNtw.ssid);
			TextView tvnetworkName = (TextView)findViewById(R.id.STPUNACON_HomeNetorkUnText);
			tvnetworkName.setText(networkNameString);
			TextView tvMacAddr = (TextView)findViewById(R.id.STPUNACON_MacAddresText);
			if (BluetoothManager.getPairedDevice() != null) {
				tvMacAddr.setText(getString(R.string.STPUNACON_MacAddres,
						BluetoothManager.getPairedDevice().getAddress()));
			}else {
				// With no paired device, the address line is removed from the layout rather than
				// left blank.
				tvMacAddr.setVisibility(View.GONE);
			}
			Button btnReEnterPwd = (Button)findViewById(R.id.STPUNACON_ReEnterPasswordButton);
			btnReEnterPwd.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {

					setResult(11);
					finish();
				}
			});
			Button btnRepeetSetup = (Button)findViewById(R.id.STPUNACON_RepeatNetworkSetupButton);
			btnRepeetSetup.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {

					setResult(12);
					finish();
				}
			});
			setbackgroundTransparent(R.id.STPUNACON_InnerLayout);
		}
	}

	@Override
	public void onBackPressed(){
		setResult(11);
		finish();
	}

}
