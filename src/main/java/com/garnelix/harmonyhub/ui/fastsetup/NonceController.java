/*
 * Keeps one process-wide controller that holds the current nonce listener and opens the Bluetooth
 * nonce screen on request.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Activity;
import android.content.Intent;

import com.garnelix.harmonyhub.ui.bluetooth.BlueToothNonceActivity;

/**
 * Starts the Bluetooth nonce screen and holds the nonce listener.
 */
public final class NonceController {

	private static final String TAG = NonceController.class.getSimpleName();

	private iNonceListener iNonceListener = null;

	private NonceController() {
		// do nothing
	}

	private static NonceController INSTANCE = null;

	public static NonceController getInstance() {
		if (INSTANCE == null) {
			synchronized (NonceController.class) {
				if
				(INSTANCE == null)
					INSTANCE = new NonceController();
			}
		}
		return INSTANCE;
	}

	public iNonceListener getNonceListener() {
		return iNonceListener;
	}

	/**
	 * Observer for nonce.
	 */
	public void registerNonceListener(iNonceListener arg) {
		// This replaces any earlier listener, and passing null clears it.
		iNonceListener = arg;
	}

	public void requestNonce(Activity activity) {

		// Nothing is opened for a null activity, or for one whose simple class name equals
		// "HarmonyMainActivity", ignoring case.
		if (activity != null && !activity.getClass().getSimpleName().equalsIgnoreCase("HarmonyMainActivity")) {
			Intent intent = new Intent(activity, BlueToothNonceActivity.class);
			activity.startActivity(intent);
		}

	}

}
