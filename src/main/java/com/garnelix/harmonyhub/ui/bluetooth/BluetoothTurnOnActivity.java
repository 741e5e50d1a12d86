/*
 * Hosts the fragment that asks the user to switch Bluetooth on, and reports to the caller through
 * the activity result once that fragment calls back on completion.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.ui.setup.fragment.SetupTurnOnBluethoothFragment;
import com.garnelix.lip.ui.login.LoginBaseActivity;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class BluetoothTurnOnActivity extends LoginBaseActivity implements
		SetupTurnOnBluethoothFragment.iBTonCallback {

	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    // Requested after super.onCreate but before any content is added, since window features
	    // must be set before content.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    FragmentManager fragmentManager = getSupportFragmentManager();

	    Fragment fragment = fragmentManager
				.findFragmentByTag(SetupTurnOnBluethoothFragment.TAG);

		// The tag lookup keeps a fragment restored after recreation from being added a second
		// time.
		if (fragment == null) {
			Fragment SetupturnOnBluethoothFragment = new SetupTurnOnBluethoothFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// last argument is the "add" operation
			ft.add(android.R.id.content, SetupturnOnBluethoothFragment, SetupTurnOnBluethoothFragment.TAG);
			ft.commit();
		}
	}

	@Override
	public void btOnComplete() {
		// RESULT_OK tells the caller the fragment reported completion; leaving by back keeps the
		// default cancelled result.
		setResult(Activity.RESULT_OK);
		this.finish();
	}

}
