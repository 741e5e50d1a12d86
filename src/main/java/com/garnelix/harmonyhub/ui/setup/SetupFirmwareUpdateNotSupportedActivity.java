/*
 * Tells the user that the hub's firmware update is not supported and returns to the hub list; the
 * back key and the OK button both call showHubListScreen and then finish this activity.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupFirmwareUpdateNotSupportedActivity extends BaseActivity
{

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onBackPressed() {
		mSession.showHubListScreen(this, true);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, which runs BaseActivity's setup; this screen builds its own
		// TitleBar from the layout below.
		mShowMenu = false;
		mShowTitleBar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_firmware_update_not_supported);
		
		((TitleBar)findViewById(R.id.header_menu))
			.setBgColor(getResources().getColor(R.color.font_black))
			.setTitle(R.string.STPFWUP_Title)
			.setTitleColor(getResources().getColor(R.color.white))
			.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
			.build();
		
		setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
		
		// When mShouldAbort is set, the layout still shows but OK gets no listener; the back key
		// still leaves through onBackPressed.
		if(mShouldAbort) return;
		
		Button btnOK = (Button)findViewById(R.id.STPFWUP_OK);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mSession.showHubListScreen(SetupFirmwareUpdateNotSupportedActivity.this, true);
				SetupFirmwareUpdateNotSupportedActivity.this.finish();
			}
		});
	}
}
