package com.garnelix.harmonyhub.tablet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.settings.fragment.IManualSyncListener;
import com.garnelix.harmonyhub.ui.settings.fragment.SyncHubFragment;

public class TabletSyncHubActivity extends BaseActivity implements IManualSyncListener {

	
	/**
	 * On creation of this activity, it will show the SyncHubFragment.
	 * Once it is done with the sync, the activity finishes.
	 */
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate, which presumably reads them during base
		// setup.
		mShowTitleBar = false;

		// setting this to ensure the connection to the hub after syncing
		mIsReconnectionRequired = true;

		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate, so the base setup sees the menu flag's earlier value.
		mShowMenu = true;

		setContentView(R.layout.frame_layout_view);
		// After recreation the fragment manager restores the sync fragment.
		if (savedInstanceState == null)
			showManualSync();
	}
		
	/**
	 * Show the manual sync screen
	 */
	public void showManualSync() {		
		
		SyncHubFragment fragment = new SyncHubFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Place the sync fragment in the frame container and commit the transaction
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Added to the back stack so the transaction can be popped, though back presses are
		// ignored by this activity.
		fragmentTransaction.add(R.id.frame_layout_container, fragment, null);			
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}


	@Override
	public void onManualSyncComplete(boolean isConfigUpdated) {
		
		if(mSession.getActiveHub() != null) {
			SDKManager.getAppStrategy().onBackendSync(mSession.getActiveHub());
		}
		// Clears the self-sync flag before returning result code 1035 to the caller.
		Session.mSelfSync = false;
		setResult(1035);
		finish();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Without an active hub there is nothing to sync, so the hub list is shown and this screen
		// closes.
		if(mSession.getActiveHub() == null) {
			
			mSession.showHubListScreen(TabletSyncHubActivity.this, false);
			
			finish();
		}
		
	}

	@Override
	public void onBackPressed() {
		//the back press is ignored so the sync screen cannot be dismissed
	}

}
