/*
 * First setup screen: its continue button opens SetupConnectHubActivity with request code 1005.
 * Result codes 3 and 4 from that chain are passed straight back to this screen's caller before it
 * finishes. Back reports result 2.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

public class SetupStepsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_steps);
		setTitle(R.string.STPSTEPS_Title);
		
		// If the base class asks to abort, no click listener is attached, so the continue button
		// does nothing.
		if (!mShouldAbort) {
			
			findViewById(R.id.STPSTEPS_Continue).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doSetupRemote();
						}
					});
			setbackgroundTransparent(R.id.STPSTEPS_InnerLayout);
		}

	}

	/**
	 * Uses request code 1005, the same one SetupWithMobileActivity uses for this screen.
	 */
	private void doSetupRemote() {
		Intent connIntent = new Intent(this, SetupConnectHubActivity.class);
		startActivityForResult(connIntent, 1005);

	}

	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is ignored; codes 3 and 4 end this screen too, and any other code keeps
		// it open.
		switch (resultCode) {

		case 3:
		case 4:
			setResult(resultCode);
			finish();
			break;

		default:
			break;
		}
	}

}
