package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;

/**
 * The hub already belongs to an account. Set up reports 10 (setup goes on with this hub), connect
 * reports 7 (setup ends).
 */
public class SetupHubConfiguredActivity extends BaseBluetoothActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_hub_configured);
		setTitle(R.string.STPHUBCFG_Title);
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			findViewById(R.id.STPHUBCFG_SetupBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(10);
					finish();
				}
			});
			findViewById(R.id.STPHUBCFG_ConnectBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(7);
					finish();
				}
			});
			setbackgroundTransparent(R.id.STPHUBCFG_InnerLayout);
		}
	}

	/**
	 * Back is ignored so the user answers the question with one of the two buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
