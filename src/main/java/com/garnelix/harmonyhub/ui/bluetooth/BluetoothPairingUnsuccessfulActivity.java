/*
 * Shows the result screen for a failed Bluetooth pairing, set up from the model number and device
 * id passed in the launching intent. A chain of model checks picks the message and image, and for
 * Apple TV or devices with keyboard or Bluetooth HID capability it logs an analytics event with
 * manufacturer and model, shows the problem text instead of the info text and hides the skip
 * button. Try again reopens BluetoothPairingActivity with the same two extras and closes this
 * screen, while skip only closes it. An analytics session is started in onStart and stopped in
 * onStop.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class BluetoothPairingUnsuccessfulActivity extends BaseSmartStateActivity {

	Bundle        mExtras;
	TextView    mInfo;
	TextView    mProblem;
	Button        mTryAgain;
	Button        mSkip;
	ImageView    mImage;
	/**
	 * Model number and device id are kept as fields so the Try again listener can hand them back
	 * to the pairing screen.
	 */
	String        mModelNumber;
	String        mDeviceId;

	/**
	 * Returning empty creation extras means view models built for this activity receive no default
	 * extras from it.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		mIsActivitySmartState = true;
		mShowHome = true;
		super.onCreate(savedInstanceState);

		mExtras = getIntent().getExtras();

		setContentView(R.layout.bluetooth_pairing_unsuccessful);
		// The title bar is styled only when one exists, and this happens before the abort check,
		// so an aborting screen still gets its title.
		if (this.getTitleBar() != null) {
			this.getTitleBar().setTitle(R.string.BTPAIRUNSUCCESS_Title).setTitleColor(Color.WHITE).setBgColor(getResources().getColor(R.color.control_bg_color))
			.setLeftIcon(R.drawable.menu_back_arrow).build();
		}
		// When the base class has flagged an abort, views are neither bound nor given listeners.
		if (mShouldAbort) return;

		mInfo = ((TextView) findViewById(R.id.BTPAIRUNSUCCESS_Info));        
		mTryAgain = (Button) findViewById(R.id.BTPAIRUNSUCCESS_TryAgainBtn);
		mSkip = (Button) findViewById(R.id.BTPAIRUNSUCCESS_SkipPairingBtn);
		mImage = (ImageView)findViewById(R.id.BTPAIRUNSUCCESS_Image);
		mProblem = (TextView)findViewById(R.id.BTPAIRUNSUCCESS_ProblemTxt);
		// Without extras no model branch runs, the layout keeps its default content, and both
		// listeners are still attached with null model and id.
		if(mExtras!= null)
		{
			mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
			mDeviceId = mExtras.getString("key:BTDeviceID");			
			IDevice device = null;
			HashMap<String, String> event_params = null;

			// Matching ignores case, so "apple tv" also takes this branch; the named models are
			// tested before the capability lookup, which is only reached for any other model.
			if(mModelNumber.equalsIgnoreCase("Apple TV"))
			{	
				device = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);
				Logger.info(this.getClass().getName(), "onCreate", " Manufacturer: "+ device.getManufacturerName() + " Model: " + device.getModelNumber());
				event_params = new HashMap<String, String>();
				event_params.put("device_manufacturer", device.getManufacturerName());
				event_params.put("device_model", device.getModelNumber());
				AnalyticsManager.genericLogEvent(this.getString(R.string.FLURRY_KB_pairing_failed), event_params);
				mImage.setBackgroundResource(R.drawable.kb_pairing_failed);
				mProblem.setVisibility(View.VISIBLE);
				mInfo.setVisibility(View.GONE);
				// INVISIBLE hides the skip button but keeps its space in the layout, unlike the
				// GONE used for the info text.
				mSkip.setVisibility(View.INVISIBLE);
			}
			else if(mModelNumber.equalsIgnoreCase("Playstation 3"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.BTPS3_Title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_ps3_not_connected);
			}
			else if(mModelNumber.equalsIgnoreCase("Wii"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.BTWii_Title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_wii_not_connected);
			}
			else if(mModelNumber.equalsIgnoreCase("Wii U")||mModelNumber.equalsIgnoreCase("WiiU"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.BTWiiU_Title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_wii_u_not_connected);				
			}
			else if(mModelNumber.equalsIgnoreCase("Wii mini"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.BTWiimini_Title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_wii_not_connected);				
			}
			else if(mModelNumber.equalsIgnoreCase("Fire TV") || mModelNumber.equalsIgnoreCase("Fire TV Stick"))
			{
				// Fire TV and Fire TV Stick put the raw model string into the message instead of a
				// title resource.
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, mModelNumber));
				mImage.setBackgroundResource(R.drawable.bluetooth_firetv_not_connected_white);				
			}
			else if(mModelNumber.equalsIgnoreCase("Nexus Player"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.nexuxPlayer_title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_nexus_not_connected_white);				
			}
			else if(mModelNumber.equalsIgnoreCase("Playstation 4"))
			{
				// Playstation 4 gets its own title but reuses the PS3 image.
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, getString(R.string.BTPS4_Title)));
				mImage.setBackgroundResource(R.drawable.bluetooth_ps3_not_connected);
			}
			else if((mSession.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_keyboard"))||
					(mSession.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_bluetooth_hid")))
			{
				device = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);
				Logger.info(this.getClass().getName(), "onCreate", " Manufacturer: "+device.getManufacturerName()+" Model: "+device.getModelNumber());
				event_params = new HashMap<String, String>();
				event_params.put("device_manufacturer", device.getManufacturerName());
				event_params.put("device_model", device.getModelNumber());
				AnalyticsManager.genericLogEvent(this.getString(R.string.FLURRY_KB_pairing_failed), event_params);
				mImage.setBackgroundResource(R.drawable.kb_pairing_failed);
				mProblem.setVisibility(View.VISIBLE);
				mInfo.setVisibility(View.GONE);
				mSkip.setVisibility(View.INVISIBLE);
			}
			else if(mModelNumber.equalsIgnoreCase("WindowsPC"))
			{
				mInfo.setText(getString(R.string.BTPAIRUNSUCCESS_Info, mModelNumber));
				mImage.setBackgroundResource(R.drawable.kb_pairing_failed);
			}
		}
		mTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(BluetoothPairingUnsuccessfulActivity.this, BluetoothPairingActivity.class);
				// With CLEAR_TOP, an existing pairing activity in the task has the activities
				// above it cleared, and finish closes this screen as well.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("key:BTDeviceModelNumber", mModelNumber);
				myIntent.putExtra("key:BTDeviceID", mDeviceId);
				startActivity(myIntent);
				finish();
			}
		});

		mSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// On tablets the inner layout's background is made transparent.
		if(mSession.isTablet())
			setbackgroundTransparent(R.id.BTPAIRUNSUCCESS_InnerLayout);

	}
	@Override
	public void onStart(){		
		// The analytics session opened here is closed in onStop, so each start is paired with a
		// stop.
		AnalyticsManager.startFlurrySession(BluetoothPairingUnsuccessfulActivity.this);
		super.onStart();
	}
	@Override
	public void onStop(){		
		AnalyticsManager.stopFlurrySession(BluetoothPairingUnsuccessfulActivity.this);
		super.onStop();
	}
}
