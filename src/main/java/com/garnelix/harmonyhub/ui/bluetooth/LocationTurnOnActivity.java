/*
 * Hosts the fragment that asks the user to turn location on, and returns RESULT_OK to the caller
 * when that fragment signals completion through its callback interface.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.ui.setup.fragment.SetupTurnOnLocationFragment;
import com.garnelix.lip.ui.login.LoginBaseActivity;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class LocationTurnOnActivity extends LoginBaseActivity implements
		SetupTurnOnLocationFragment.iLocationNnCallback {

	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The title bar is dropped before the fragment adds any content to the window.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    FragmentManager fragmentManager = getSupportFragmentManager();

		Fragment fragment = fragmentManager.findFragmentByTag(SetupTurnOnLocationFragment.TAG);
		// A fragment restored under the same tag after recreation is reused, so only a fresh
		// launch creates one through newInstance.
		if (fragment == null) {
			fragment = SetupTurnOnLocationFragment.newInstance();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// last argument is the "add" operation
			ft.add(android.R.id.content, fragment, SetupTurnOnLocationFragment.TAG);
			ft.commit();
		}

	}

	@Override
	public void locOnComplete() {
		// Only this callback sets RESULT_OK; closing the screen any other way leaves the default
		// cancelled result.
		setResult(Activity.RESULT_OK);
		this.finish();
	}

}
