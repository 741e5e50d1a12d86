/*
 * Shows the screen that confirms a Bluetooth device has paired with the hub. onCreate reads the
 * model and device ID from the intent and compares the model without regard to case, first match
 * winning, to choose the image and info text. One model string, and any unmatched device whose
 * config has a keyboard or HID capability, get the keyboard layout, a log line and an analytics
 * event. OK closes the screen. onPause and onResume release and restore the image background, and
 * onStart and onStop open and close an analytics session.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/**************************************************************************
 * Purpose - Used to show the Bluetooth successfully connected to Harmony Screen. 
           User may press OK button
 
***************************************************************************/

public class BluetoothPairingSuccessfulActivity extends BaseSmartStateActivity
{
	TextView mInstruction;
	TextView mSuccess;
	TextView mInfo;
	Button mOkBtn;
	Bundle mExtras;
	String mModelNumber;
	private String mDeviceId;
	
	ImageView mSuccessImage;
	/**
	 * Holds the image's background drawable while the view reference is cleared between onPause
	 * and onResume.
	 */
	private Drawable mSuccessBackground;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		mShowMenu = false;
		mIsActivitySmartState = true;
		mShowHome = true;
		super.onCreate(savedInstanceState);

		// check if intent extras are there.
		mExtras = getIntent().getExtras();
		setContentView(R.layout.bluetooth_pairing_successful);

		if (getTitleBar() != null) 
		{
			getTitleBar().setTitle(R.string.BTPAIRSUCCESS_Title)
			.setTitleColor(Color.WHITE)
			.setBgColor(getResources().getColor(R.color.control_bg_color))
			.setLeftIcon(R.drawable.menu_back_arrow).build();
		}
		
		// Returning here leaves the OK button without a listener and skips the tablet background.
		if(mShouldAbort)
			return;

		mSuccess = (TextView) findViewById(R.id.BTPAIRUNSUCCESS_SuccessTxt);
		mInstruction = (TextView) findViewById(R.id.BTPAIRUNSUCCESS_KeyBoardIconTxt);
		mInfo = (TextView) findViewById(R.id.BTPAIRSUCCESS_Info);
		mOkBtn = (Button) findViewById(R.id.BTPAIRSUCCESS_OkBtn);
		mSuccessImage = (ImageView) findViewById(R.id.BTPAIRSUCCESS_Image);
		

		// Without extras no branch runs and the layout keeps its defaults.
		if (mExtras != null)
		{
			mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
			mDeviceId = mExtras.getString("key:BTDeviceID");

			
			// The order of these checks matters: the capability check at the end only runs for
			// models that none of the names above match.
			if (mModelNumber.equalsIgnoreCase("Apple Tv"))
			{
				// The device comes from the session's config manager; its manufacturer and model
				// go into the log line and into the analytics event's two keys.
				IDevice mapple = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);
				String deviceInformation = " Manufacturer: "+mapple.getManufacturerName()+" Model: "+mapple.getModelNumber();
				Logger.info(this.getClass().getName(), "onCreate", deviceInformation);
				
				HashMap<String,String> appleKeyboardInfo = new HashMap<String,String>();
				appleKeyboardInfo.put("device_manufacturer", mapple.getManufacturerName());
				appleKeyboardInfo.put("device_model", mapple.getModelNumber());
				
				AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_KB_pairing_success), appleKeyboardInfo);
				
				// Keyboard layout: the info text is hidden, the success and instruction texts are
				// shown, and the button reads Done.
				mSuccessImage.setBackgroundResource(R.drawable.kb_pairing_success);
				
				mInfo.setVisibility(View.GONE);
				mSuccess.setVisibility(View.VISIBLE);
				mInstruction.setVisibility(View.VISIBLE);
				mOkBtn.setText(R.string.TITLE_Done);
			}
			else if(mModelNumber.equalsIgnoreCase("Playstation 3"))
			{
				// The other named models fill the info template with a title string and choose
				// their own image; some models share an image.
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.BTPS3_Title)));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_ps3_connected);
			}
			else if(mModelNumber.equalsIgnoreCase("Fire TV") || mModelNumber.equalsIgnoreCase("Fire TV Stick"))
			{
				// The model string is inserted as received, so the shown name keeps the sender's
				// casing.
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, mModelNumber));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_firetv_connected_white);
			}
			else if(mModelNumber.equalsIgnoreCase("Wii"))
			{
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.BTWii_Title)));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_wii_connected);
			}
			else if(mModelNumber.equalsIgnoreCase("Wii U") || mModelNumber.equalsIgnoreCase("WiiU"))
			{
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.BTWiiU_Title)));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_wii_u_connected);
			}
			else if(mModelNumber.equalsIgnoreCase("Wii mini"))
			{
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.BTWiimini_Title)));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_wii_connected);
			}
			// setting nexus player connect pic
			else if (mModelNumber.equalsIgnoreCase("Nexus Player")) 
			{
            	mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.nexuxPlayer_title)));
                mSuccessImage.setBackgroundResource(R.drawable.bluetooth_nexus_connected_white);
            }
			else if(mModelNumber.equalsIgnoreCase("Playstation 4"))
			{
				mInfo.setText(getString(R.string.BTPAIRSUCCESS_Info, getString(R.string.BTPS4_Title)));
				mSuccessImage.setBackgroundResource(R.drawable.bluetooth_ps3_connected);
			}
			else if (mSession.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_keyboard") || mSession.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_bluetooth_hid"))
			{
				mSuccessImage.setBackgroundResource(R.drawable.kb_pairing_success);
				mInfo.setVisibility(View.GONE);
				mSuccess.setVisibility(View.VISIBLE);
				mInstruction.setVisibility(View.VISIBLE);

				IDevice myGenericKeyboard = mSession.getActiveHub().getConfigManager().getHEDeviceFromId(mDeviceId);
				String deviceInformation = " Manufacturer: "	+ myGenericKeyboard.getManufacturerName() + " Model: "+ myGenericKeyboard.getModelNumber();
				Logger.info(this.getClass().getName(), "onCreate",deviceInformation);

				HashMap<String, String> genericKeyboard = new HashMap<String, String>();
				genericKeyboard.put("device_manufacturer", myGenericKeyboard.getManufacturerName());
				genericKeyboard.put("device_model", myGenericKeyboard.getModelNumber());
				AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_KB_pairing_success),genericKeyboard);
			}
		}

		// OK only closes this screen.
		mOkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				BluetoothPairingSuccessfulActivity.this.finish();
			}
		});
		
		// On tablets the inner layout's background is made transparent.
		if (mSession.isTablet())
		{
			setbackgroundTransparent(R.id.BTPAIRSUCCESS_InnerLayout);	
		}
	}

	
	@Override
	public void onPause() 
	{
		super.onPause();
		// The background image is released on every pause, and the field becomes null. onResume
		// looks the view up again and restores the background.
		freeMemory();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The field is null only after freeMemory has run in onPause, so the first resume after
		// onCreate does nothing here.
		if(mSuccessImage == null)
		{
			mSuccessImage = (ImageView) findViewById(R.id.BTPAIRSUCCESS_Image);
			mSuccessImage.setBackground(mSuccessBackground);
		}
	}

	private void freeMemory()
	{
		// The drawable is saved before it is cleared so that onResume can put the same instance
		// back.
		mSuccessBackground = mSuccessImage.getBackground();
		mSuccessImage.setBackground(null);
		mSuccessImage = null;
	}

	/* Flurry */
	@Override
	public void onStart()
	{ 
		// The analytics session opens before super.onStart, and onStop closes it before
		// super.onStop, so each start has a matching stop.
		AnalyticsManager.startFlurrySession(this);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// Returns empty creation extras, so view models made through the default factory get none
		// of this activity's extras.
		return Empty.INSTANCE;
	}
}
