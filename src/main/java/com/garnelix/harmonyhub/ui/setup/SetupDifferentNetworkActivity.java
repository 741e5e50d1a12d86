package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;

/**
 * The hub joined the chosen network but the phone, on another network, cannot reach it. Continue
 * reports 13 (setup goes on), the other button and back report 12 (choose a network again).
 */
public class SetupDifferentNetworkActivity extends BaseBluetoothActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_different_network);
		setTitle(titleId());
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			TextView message = (TextView) findViewById(R.id.STPDIFFNET_MessageText);
			message.setText(message());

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

	protected int titleId() {
		return R.string.STPDIFFNET_Title;
	}

	/** Names the hub's network and the phone's. */
	protected String message() {
		WiFiNetwork selectedNtw = getIntent().getParcelableExtra("key:CurrWiFiNtw");
		String hubNetwork = selectedNtw != null ? selectedNtw.ssid : "";
		return getString(R.string.STPDIFFNET_Message, hubNetwork,
				getIntent().getStringExtra("phonenetworkname"));
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as choosing another network.
		setResult(12);
		finish();
	}
}
