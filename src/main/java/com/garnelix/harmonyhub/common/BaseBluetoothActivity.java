/*
 * Base for activities that need Bluetooth: after the base setup, onCreate marks the activity to
 * abort when Bluetooth is uninitialized, disabled or has no paired device.
 */
package com.garnelix.harmonyhub.common;

import android.os.Bundle;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

public class BaseBluetoothActivity extends BaseActivity {

	/**
	 * Subclasses can clear these flags to skip the enabled or paired-device check.
	 */
	protected boolean mCheckDeviceBluetoothState = true;
	protected boolean mCheckBTPairedDeviceState = true;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checks run only if the base class has not already aborted. Initialization is checked
		// first, and the first failing check sets the logged reason.
		if (!mShouldAbort) {
			String reason = null;

			if (!BluetoothManager.isInitialized()) {
				reason = "Bluetooth is not initialized";
			} else if (mCheckDeviceBluetoothState && !BluetoothManager.isBluetoothEnabled()) {
				reason = "Bluetooth is not enabled";
			} else if (mCheckBTPairedDeviceState && BluetoothManager.getPairedDevice() == null) {
				reason = "Bluetooth paired device is not available";
			}else {
				return;
			}
			Logger.debug("BaseBluetoothActivity", "onCreate", reason);
			mShouldAbort = true;
		}

	}	    
}
