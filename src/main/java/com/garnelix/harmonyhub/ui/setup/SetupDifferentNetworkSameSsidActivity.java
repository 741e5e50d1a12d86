package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;

/**
 * The hub joined a network with the phone's SSID but cannot be reached from the phone. Continue
 * reports 13 (setup goes on), the other button and back report 12 (choose a network again).
 */
public class SetupDifferentNetworkSameSsidActivity extends BaseBluetoothActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_different_network);
		setTitle(R.string.STPUNACON_Title);
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			TextView message = (TextView) findViewById(R.id.STPDIFFNET_MessageText);
			message.setText(getString(R.string.STPUNACON_SameSsidMsg, mSession.getSsid()));

			findViewById(R.id.STPDIFFNET_ContinueButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(13);
					finish();
				}
			});
			findViewById(R.id.STPDIFFNET_ChooseNetworkButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(12);
					finish();
				}
			});
			setbackgroundTransparent(R.id.STPDIFFNET_InnerLayout);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(12);
		finish();
	}
}
