/*
 * Entry screen for setting up a hub from the phone: its button opens SetupConnectHubActivity, and
 * the result code that comes back picks the next screen. Code 3 moves to the Wi-Fi password
 * screen, code 5 returns to the hub list, and code 4 opens the firmware-not-supported screen. Back
 * also returns to the hub list.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

public class SetupWithMobileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_with_mobile);
		setTitle(R.string.STPWITHMOB_Title);

		if (!mShouldAbort) {
			findViewById(R.id.STPWITHMOB_SetupRemoteBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Connect to the hub directly
							Intent connIntent = new Intent(SetupWithMobileActivity.this,
									SetupConnectHubActivity.class);
							startActivityForResult(connIntent,
									1005);
						}
					});
			setbackgroundTransparent(R.id.STPWITHMOB_InnerLayout);
		}
	}

	@Override
	public void onBackPressed() {
		// The hub list is opened through the session before this screen finishes, rather than just
		// returning to the previous activity.
		mSession.showHubListScreen(this, true);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so a result code coming back from the 1023 screen is
		// handled in the same way.
		switch (resultCode) {

		// Started without expecting a result, so this screen finishes and plays no further part in
		// the flow.
		case 3:
			Intent intent = new Intent(this, SetupWiFiPasswordActivity.class);
			startActivity(intent);
			finish();
			break;

		case 5:
			mSession.showHubListScreen(this, true);
			finish();
			break;

		// Unlike the other cases, this screen stays open underneath the not-supported screen.
		case 4:
			// Launches screen to setup the Hub. But it is not supported
			Intent hubSetupIntent = new Intent(this, SetupFirmwareUpdateNotSupportedActivity.class);
			startActivityForResult(hubSetupIntent, 1023);
			break;

		default:
			break;
		}
	}

}
