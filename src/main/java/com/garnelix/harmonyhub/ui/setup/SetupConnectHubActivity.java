/*
 * Setup screen whose continue button opens SetupPairHubActivity with request code 1008, passes
 * result codes 3 or 4 from it back to its own caller and then finishes; pressing back reports
 * result 2 instead.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

public class SetupConnectHubActivity extends BaseActivity {
		
	
	Button continueHub;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		mShowMenu = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_connect_hub);
		setTitle(R.string.STPCONN_Title);

		// When the base class asks to abort, the layout is still shown but the button gets no
		// listener, so continuing is impossible.
		if (!mShouldAbort) {
			
			// set the listener for the continue hub button
			continueHub = (Button) findViewById(R.id.STPCONN_ContinueButton);
			continueHub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent stpPairHubIntent = new Intent(SetupConnectHubActivity.this,
							SetupPairHubActivity.class);
					startActivityForResult(stpPairHubIntent,
							1008);
				}
			});
			setbackgroundTransparent(R.id.STPCONN_InnerLayout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, not the request code; any code other than 3 or 4 leaves
		// this screen open so the user can try again.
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


	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}

	

}
