/*
 * Hub naming step in setup: it reads the hub's IP address from the launching intent and waits for
 * the continue tap. It then builds a setup URL from the address and the chosen name and returns
 * both to its caller with result code 9. An abort request from the base class ends the screen at
 * once with result 6, and back returns result 2.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.sdk.Logger;

public class SetupNameHubActivity extends BaseBluetoothActivity {

	private EditText mNameEditText;
	private Button mContinueButton;
	private String hubName = null;
	private String ipAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setup_name_hub);
		setTitle(R.string.STPNAMEHUB_Title);

		// The layout is set before this check, so it may appear briefly before the abort finishes
		// the activity.
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			mShowMenu = false;
			// Stays null if the caller did not supply the extra; it is passed to getURL as it is.
			ipAddress = getIntent().getStringExtra("key:SetupIPAddress");
			mNameEditText = (EditText) findViewById(R.id.STPNAMEHUB_EditText);

			// Show the keyboard for entering the hub name
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


			mContinueButton = (Button) findViewById(R.id.STPNAMEHUB_ContinueButton);
			mContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hubName = mNameEditText.getText().toString();
					// Only the emptiness test uses the trimmed text; a name such as " Den " is
					// kept with its spaces, while "   " becomes the default name.
					if (hubName.trim().length() == 0) {
						// choose a default
						hubName = "Harmony Hub";
					}
					// Disabled before launchSetup so a second tap cannot build and return the
					// result again.
					mContinueButton.setEnabled(false);
					launchSetup();
				}
			});
			setbackgroundTransparent(R.id.STPNAMEHUB_InnerLayout);
		}
	}

	@Override
	protected void onStart() {
		// The analytics session is opened before super.onStart and closed before super.onStop, so
		// it spans the visible lifetime.
		AnalyticsManager.startFlurrySession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}
	/**
	 * Returns result 9 with the URL and the final hub name as extras, then finishes, handing the
	 * next step to the caller.
	 */
	private void launchSetup() {

		String url = mSession.getURL(ipAddress, hubName, "&createAccount");		
		Logger.debug("SetupNameHubActivity", "launchSetup", "url=" + url);
		Intent browserIntent = new Intent();
		browserIntent.putExtra("key:SetupURL", url);
		browserIntent.putExtra("key:SetupHubName", hubName);
		setResult(9, browserIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}
}
