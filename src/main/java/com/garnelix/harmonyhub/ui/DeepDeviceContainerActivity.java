/*
 * Hosts one control fragment for a single home-control device, or a scene list, chosen by the
 * "pref:device_type" extra. onCreate needs a hub with a config manager; without one it goes to the
 * splash screen. The device is looked up by the "pref:device_id" extra. If it is missing, the
 * screen closes, unless the type is lightScenes or coveringScenes, which need no device. Leaving
 * by Back reports RESULT_CANCELED, and onResume sends the user to the splash screen if the session
 * has lost its active hub.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.ui.controls.CoveringScenesControl;
import com.garnelix.harmonyhub.ui.controls.LightScenesControl;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.BlindsControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.LightControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.LockControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.ThermostatControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.WaterHeaterControlFragment;

public class DeepDeviceContainerActivity extends BaseActivity {
	private IDevice mIDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class sees them during its own onCreate.
		mShowTitleBar = false;
		mIsReconnectionRequired = true;
		isOrintationRequested = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cmd_fragment);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String prefDeviceType = bundle.getString("pref:device_type");
		String deviceUUid = bundle.getString("pref:device_id");
		String mSubSystemUUidDeviceUUid = bundle.getString("pref:parent_id");
		if (this.mHub == null || this.mHub.getConfigManager() == null) {
			startSplashActivity();
			finish();
			return;
		}
		// The loop has no break and compares ids ignoring case, so with duplicate ids the last
		// match wins.
		for (IDevice idevice : mHub.getConfigManager().getDevices()) {
			if (idevice.getId().equalsIgnoreCase(deviceUUid)) {
				mIDevice = idevice;
			}
		}
		// Example: type "Light" with an unknown id finishes here, while "lightScenes" with an
		// unknown id goes on with a null device.
		if (mIDevice == null && !prefDeviceType.equalsIgnoreCase("lightScenes")
				&& !prefDeviceType.equalsIgnoreCase("coveringScenes")) {
			finish();
			return;
		}

		BaseFragment firstFragment = null;
		if (prefDeviceType.equalsIgnoreCase(IDevice.DeviceType.Light.toString())) {
			firstFragment = LightControlFragment.newInstance(mIDevice.getId(),
					mSubSystemUUidDeviceUUid);
		} else if(prefDeviceType.equalsIgnoreCase(IDevice.DeviceType.Thermostat.toString())){
			firstFragment = ThermostatControlFragment.newInstance(mIDevice.getId());
		} else if(prefDeviceType.equalsIgnoreCase(IDevice.DeviceType.Covering.toString())){
			// Covering and WaterHeater cast the device to IHCDevice; a device that is not one
			// throws ClassCastException.
			BlindsControlFragment blindsControlFragment = new BlindsControlFragment();
			blindsControlFragment.setDevice((IHCDevice) mIDevice, mSubSystemUUidDeviceUUid);
			firstFragment = blindsControlFragment;
		}  else if(prefDeviceType.equalsIgnoreCase(IDevice.DeviceType.Lock.toString())){
			firstFragment = LockControlFragment.newInstance(mIDevice.getId());
		} else if(prefDeviceType.equalsIgnoreCase(IDevice.DeviceType.WaterHeater.toString())) {
			WaterHeaterControlFragment waterHeaterControlFragment = new WaterHeaterControlFragment();
			waterHeaterControlFragment.setDevice((IHCDevice) mIDevice);
			firstFragment = waterHeaterControlFragment;
		} else if(prefDeviceType.equalsIgnoreCase("lightScenes")){
			firstFragment = new LightScenesControl();
		} else if(prefDeviceType.equalsIgnoreCase("coveringScenes")){
			// For covering scenes, the parent id extra is passed to the control instead of a
			// device.
			firstFragment = new CoveringScenesControl(mSubSystemUUidDeviceUUid);
		}


		addFragment(firstFragment);
	}

	private void addFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// commit schedules the add rather than running it at once.
		ft.add(R.id.fragment_container, fragment);
		ft.commit();

	}

	public void onExitDDCActivity() {
		// The Handler is bound to the calling thread's looper. Posting runs setResult and finish
		// on a later turn of that loop, after the current back handling returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onExitDDCActivity();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The active hub may be lost while the screen is in the background, so the check is
		// repeated on every resume.
		if(mSession.getActiveHub() == null) {
			startSplashActivity();
			finish();
		}
	}

}
