/*
 * Shows the screen that asks the user to power on a Bluetooth device before pairing it with the
 * active hub, and adapts the title, texts, image and button visibility to the model number passed
 * in the launching intent. onCreate sets the base-class display flags and lays out the view. It
 * then stops early if the base class set its abort flag or no hub is active. Otherwise it picks
 * one branch by case-insensitive model name, falling back to device capabilities from the config
 * manager. The pair button calls startBTUnpairing on the hub for the device id, opens
 * BluetoothPairingActivity with the same model and id, and closes this screen; the skip button
 * only closes it.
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
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.IDevice;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class BluetoothPowerOnActivity extends BaseSmartStateActivity {
	 	/**
	 	 * Device id and model number are read from the intent extras in onCreate and forwarded
	 	 * unchanged to the pairing screen; both stay null when no extras were passed.
	 	 */
	 	String mDeviceId;
	    String mModelNumber;
	    Button mPairBtn, mSkipBtn;
	    ImageView mImage;
	    TextView mToPair;
	    TextView mInfoOne, mInfoTwo;
		/**
		 * Kept as a field so the PlayStation 4 branch can read the connecting-screen flag from the
		 * same bundle.
		 */
		Bundle mExtras;
		
		@Override
		public CreationExtras getDefaultViewModelCreationExtras() {
			// ViewModels built through the default factory get the empty set of creation extras
			// instead of the activity's defaults.
			return Empty.INSTANCE;
		}
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	         // These inherited flags are assigned before super.onCreate, so they already hold
	         // these values while the superclass's onCreate runs.
	         mShowHome = true;
	         mShowMenu = false;
	         mShowTitleBar = true;
	     
	         super.onCreate(savedInstanceState);
	         
	         mExtras = getIntent().getExtras();
	         	
	         setContentView(R.layout.bluetooth_power_on);
	                         
	         if(getTitleBar() != null){
	        	 // The generic title is set first; most model branches below replace it through
	        	 // updateTitle once the model number is known.
	        	 getTitleBar().setTitle(R.string.BTPWRON_Title)
	        	 					.setTitleColor(Color.WHITE)
	        	 					.setBgColor(getResources().getColor(R.color.control_bg_color))
	        	 					.setLeftIcon(R.drawable.menu_back_arrow).build();
	         }
	                     
	             // This check comes after the layout is set, and returning here leaves the views
	             // unbound and no button listeners installed.
	             if(mShouldAbort){
	                 return;
	             }
	                 
	             // With no active hub there is nothing to pair with, so the app returns to the
	             // splash screen and this activity ends.
	             if(mSession.getActiveHub() == null){ 
	                 startSplashActivity();
	                 this.finish();
	                 return;
	             }
	                 
	             mInfoOne = (TextView)findViewById(R.id.BTPWRON_InfoOne);
	             mInfoTwo = (TextView)findViewById(R.id.BTPWRON_InfoTwo);
	                 
	             mPairBtn = (Button)findViewById(R.id.BTPWRON_PairNowBtn);
	             mSkipBtn = (Button)findViewById(R.id.BTPWRON_SkipPairingBtn);
	                 
	             mImage = (ImageView)findViewById(R.id.BTPWRON_PowerOnImage);
	             
	             mToPair = (TextView)findViewById(R.id.BTPAIR_ToPair);
	             
	             // With no extras, no model branch runs and the layout's default texts, image and
	             // button visibility stay; mDeviceId is then null when the pair button is pressed.
	             if(mExtras != null){ 
	            	 
	            	 mModelNumber = mExtras.getString("key:BTDeviceModelNumber");  
	            	 mDeviceId = mExtras.getString("key:BTDeviceID");
	            	 	
	            	 // Names match case-insensitively, so 'playstation 3' selects this branch;
	            	 // each console branch formats the shared title and info strings with its own
	            	 // display name.
	            	 if(mModelNumber!= null && mModelNumber.equalsIgnoreCase("Playstation 3")){
	                        
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.BTPWRON_Title,getString(R.string.BTPS3_Title)));	 
	            		 }
	            		 
	            		 mInfoOne.setText(getString(R.string.BTPWRON_InfoOne, getString(R.string.BTPS3_Title)));
	            		 mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo, getString(R.string.BTPS3_Title)));
	                        
	            		 mImage.setBackgroundResource(R.drawable.bluetooth_ps3_power); 
	            	 } else if(mModelNumber != null && mModelNumber.equalsIgnoreCase("Wii")){
	            		 
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.BTPWRON_Title
	            					 , getString(R.string.BTWii_Title))); 
	            		 }
	                       
	            		 mInfoOne.setText(getString(R.string.BTPWRON_InfoOne, getString(R.string.BTWii_Title)));
	            		 mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo, getString(R.string.BTWii_Title)));
	                        
	            		 mImage.setBackgroundResource(R.drawable.bluetooth_wii_power);
	            	 }else if(mModelNumber != null && (mModelNumber.equalsIgnoreCase("Wii U")||
	                        		mModelNumber.equalsIgnoreCase("WiiU"))){
	                        	
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.BTPWRON_Title
	            					 , getString(R.string.BTWiiU_Title))); 
	            		 }
	                        	
	            		 mInfoOne.setText(getString(R.string.BTPWRON_InfoOne, getString(R.string.BTWiiU_Title)));
	            		 mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo, getString(R.string.BTWiiU_Title)));
	                        	
	            		 mImage.setBackgroundResource(R.drawable.bluetooth_wii_u_power);
	            		 
	            	                        	
	            	 }else if(mModelNumber != null && mModelNumber.equalsIgnoreCase("Wii mini")){
	                        	
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.BTPWRON_Title
	            					 , getString(R.string.BTWiimini_Title))); 
	            		 }
	            		 
	            		 mInfoOne.setText(getString(R.string.BTPWRON_InfoOne, getString(R.string.BTWiimini_Title)));
	            		 mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo, getString(R.string.BTWiimini_Title)));
	                        	
	            		 // The Wii mini reuses the Wii power-on picture.
	            		 mImage.setBackgroundResource(R.drawable.bluetooth_wii_power); 
	            		 
	            		 
	            	 }else if(mModelNumber != null && mModelNumber.equalsIgnoreCase("Apple TV")){
	            		 
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.KBRDSTP_Title)); 
	            		
	            		 }
	            		 
	            		 mInfoOne.setText(R.string.KBRDSTP_OnAppleTv);
	            		 mInfoTwo.setText(R.string.KBRDSTP_Tap);
	            		 // Apple TV gets the keyboard-style pairing prompt: the power-on image is
	            		 // hidden, and the pairing text, pairing picture and both buttons are
	            		 // shown.
	            		 mToPair.setVisibility(View.VISIBLE);
	            		
	            		 mImage.setVisibility(View.GONE);
	            		 mSkipBtn.setVisibility(View.VISIBLE);
	            		 mPairBtn.setVisibility(View.VISIBLE);
	            		 findViewById(R.id.BTPAIR_PairingImage).setVisibility(View.VISIBLE);
	            		 
	            	 }else if(mModelNumber != null && mModelNumber.equalsIgnoreCase("PlayStation 4")){
	            		 if(getTitleBar() != null){
	            			 getTitleBar().updateTitle(getString(R.string.BTPWRON_Title,getString(R.string.BTPS4_Title)));	            			   
	            		 }

	            		 // The connecting-screen wording is used only when the flag is present and
	            		 // true; any other case gets the regular power-on text.
	            		 if(mExtras.containsKey("key:LoadFromConnectingScreen")
	         					&& mExtras.getBoolean("key:LoadFromConnectingScreen")){
	            			 mInfoOne.setText(getString(R.string.BTPS4_PowerOn_CONNInfo));
	            		 } else {
	            			 mInfoOne.setText(getString(R.string.BTPS4_PowerOn_Info));	            			 	
	            		 }
	            		   
	              
	            		 // The PlayStation 4 shows only one info line and reuses the PlayStation 3
	            		 // power-on picture.
	            		 mInfoTwo.setVisibility(View.GONE);
	                         
	            		 mImage.setBackgroundResource(R.drawable.bluetooth_ps3_power); 
	            	 
	                   }
	                   else if(mModelNumber != null && (mModelNumber.equalsIgnoreCase("Fire TV") || mModelNumber.equalsIgnoreCase("Fire TV Stick"))){
	                       
	                      if(getTitleBar() != null){
	                          getTitleBar().updateTitle(getResources().getString(R.string.FireTvBTPWRON_Title));
	                      }
	                       
	                      // The raw model number goes into the info strings, e.g. 'Fire TV Stick';
	                      // the picture is set as image content rather than as a background.
	                      mInfoOne.setText(getString(R.string.BTPWRON_InfoOne , mModelNumber));
	                      mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo , mModelNumber));
	                       
	                      mImage.setImageResource(R.drawable.activity_firetv); 
	                          
	                   }else if(mModelNumber != null && (mModelNumber.equalsIgnoreCase("Nexus Player"))){
	                        
	                	   if(getTitleBar() != null){
	                           getTitleBar().updateTitle(getString(R.string.BTPWRON_Title, mModelNumber));
	                       }
	                        
	                	   mInfoOne.setText(getString(R.string.BTPWRON_InfoOne , mModelNumber));
	                	   mInfoTwo.setText(getString(R.string.BTPWRON_InfoTwo , mModelNumber));
	                        
	                	   mImage.setImageResource(R.drawable.device_nexusplayer_white); 
	                        
	                   
	                        // Nexus Player does not wait for a button press: it runs the same
	                        // steps as the pair button at once and hands over to the pairing
	                        // screen, while the listener setup below still runs on the finishing
	                        // activity.
	                        mSession.getActiveHub().startBTUnpairing(mDeviceId);
	                        
	                        Intent btPairInt = new Intent(BluetoothPowerOnActivity.this,
	                                BluetoothPairingActivity.class);
	                                btPairInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                                btPairInt.putExtra("key:BTDeviceModelNumber", mModelNumber);
	                                btPairInt.putExtra("key:BTDeviceID", mDeviceId);
	                                    
	                                startActivity(btPairInt);
	                                finish();
	                   }
	            	 else if(mModelNumber != null && (mModelNumber.equalsIgnoreCase("WindowsPC"))){
	                     
	            		 if(getTitleBar() != null){
	            			 // WindowsPC shows the model number itself as the title and only the
	            			 // first info line.
	            			 getTitleBar().updateTitle(mModelNumber);
	                     }
	                     
	            		 mInfoOne.setText(getString(R.string.BTPWRON_InfoOne , mModelNumber));
	            		 mInfoTwo.setVisibility(View.GONE);
	                     
	            	 }else if(mSession.getConfigManager() == null){ return; }
	            	 else {
	            		 // Any other model is looked up by device id; only devices with keyboard
	            		 // or Bluetooth HID capability get the keyboard pairing prompt, and all
	            		 // others keep the layout defaults.
	            		 IDevice device = mSession.getConfigManager().getHEDeviceFromId(mDeviceId);
	            		 
	            		 if(device != null && (device.hasCapability("capability_keyboard")
	                            || device.hasCapability("capability_bluetooth_hid"))){
	            		 
	            			 if(getTitleBar() != null){
	            				 getTitleBar().updateTitle(getString(R.string.KBRDSTP_Title)); 
	            			 }
	                             	
            				 mInfoOne.setText(R.string.KBRDSTP_ToPairDevice);
            				 mInfoTwo.setText(R.string.KBRDSTP_Tap);
	            		 
            				 mImage.setVisibility(View.GONE);
            				 mToPair.setVisibility(View.VISIBLE);
            				 mToPair.setText(R.string.KBRDSTP_OnOther);
            				 findViewById(R.id.BTPAIR_ToPair).setVisibility(View.VISIBLE);
            				 mSkipBtn.setVisibility(View.VISIBLE);
	            			 mPairBtn.setVisibility(View.VISIBLE);
	                                 
	            			 findViewById(R.id.BTPAIR_PairingImage).setVisibility(View.VISIBLE);
	            		 }
	            	 }
	            	 
	            	 
	             }
	             
	             mPairBtn.setOnClickListener(new View.OnClickListener() {
	                                    
	                 @Override
	                 public void onClick(View v) {
	                         // The hub call is made before the pairing screen starts and uses the
	                         // id taken from the extras.
	                         mSession.getActiveHub().startBTUnpairing(mDeviceId);
	                          
	                         Intent btPairInt = new Intent(BluetoothPowerOnActivity.this,
	                         		BluetoothPairingActivity.class);
	                         		// CLEAR_TOP reuses a BluetoothPairingActivity already in the
	                         		// task by closing the activities above it, and finish keeps
	                         		// back navigation from returning here.
	                         		btPairInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                         		btPairInt.putExtra("key:BTDeviceModelNumber", mModelNumber);
	                         		btPairInt.putExtra("key:BTDeviceID", mDeviceId);
	                         		
	                         		
	                         startActivity(btPairInt);
	                         finish();
	                 }
	              });
	                      
	              mSkipBtn.setOnClickListener(new View.OnClickListener() {
	                     
	                  @Override
	                  public void onClick(View v) {
	                		  // Skipping only closes this screen; the hub is not contacted.
	                		  finish();
	                               
	                  }
	              });
	              
	              
	              // On tablets the base-class helper makes the inner layout's background
	              // transparent.
	              if(mSession.isTablet()){
	                    setbackgroundTransparent(R.id.BTPWRON_InnerLayout);
	                 }
	    }

	    
}
