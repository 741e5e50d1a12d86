/*
 * Shows the hub configuration screen of the Wi-Fi diagnostics flow. Its setup button opens
 * SetupWiFiPasswordActivity and closes this screen, while back clears the session's setup hub UID
 * and returns to the hub list.
 */
package com.garnelix.harmonyhub.ui.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.setup.SetupWiFiPasswordActivity;

public class WiFiDiagnosticsConfigureHubActivity extends BaseActivity {

	/***************************************************************
	 * Method Name : onCreate
	 * Input Params   : savedInstanceState - Saved Instance of the App,
	 *                  if remains alive.
	 * Return  	   : void
	 * Description : This method creates the UI Screen
	 ****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_wifi_diagnostics_hubconfigure);
		if(getTitleBar() != null) {
			getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
					.setTitle(R.string.WIFIDIAG_HubConfigTitle)
					.setTitleColor(getResources().getColor(R.color.white))
					.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
					.setLeftIcon(R.drawable.arrow_back_white)
					.build();
		}
		setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
		
		// Checked after the title bar and status bar are set, so those are styled even when the
		// base class asks to abort the rest of the setup.
		if(mShouldAbort)
			return;
		
		if(mSession.isTablet()){
			
			setbackgroundTransparent(R.id.HUBCONFIG_Layout);
		}
		
		Button connectButton = (Button) findViewById(R.id.HUBCONFIG_SETUP);
		
		connectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent nextscreen = new Intent(WiFiDiagnosticsConfigureHubActivity.this, SetupWiFiPasswordActivity.class);
				startActivity(nextscreen);
				// Finishing here takes this screen off the back stack, so back from the password
				// screen does not return to it.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
			// The setup hub UID is cleared before the hub list is shown, so leaving the flow keeps
			// no selected hub.
			mSession.setSetupHubUID(null);
			mSession.showHubListScreen(this,true);
			finish();
	}

}
