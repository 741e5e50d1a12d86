/*
 * Shows the set-up-on-PC screen, whose one button opens the compatible-device screen for a result.
 * A result code of 2 from that screen, or a Back press here, sends the user to the hub list
 * through the session and closes this screen.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

public class SetupPCActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place when the base creation
		// runs.
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_on_pc);
		setTitle(R.string.STPONPC_Title);
		if (!mShouldAbort) {
			findViewById(R.id.STPONPC_CompatibleDeviceBut).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent stpCompDeviceIntent = new Intent(
									SetupPCActivity.this,
									SetupCompatibleDeviceActivity.class);
							// Request code 1010 is not checked on return; only the result code
							// decides what happens.
							startActivityForResult(stpCompDeviceIntent,
									1010);

						}
					});
			setbackgroundTransparent(R.id.STPONPC_InnerLayout);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,
				data);
		switch (resultCode) {

		case 2:
			mSession.showHubListScreen(SetupPCActivity.this,
					true);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		mSession.showHubListScreen(SetupPCActivity.this, true);
		finish();
	}

}
