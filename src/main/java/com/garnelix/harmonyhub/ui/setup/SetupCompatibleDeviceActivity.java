package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

/**
 * Lists what a compatible device needs for setting up on the phone. It reports 2 to the setup on
 * PC screen, which then leaves setup for the hub list.
 */
public class SetupCompatibleDeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_compatiable_device);
		setTitle(R.string.STPCMPT_Title);
		// The same result as the fragment form reports when it is shown.
		setResult(2);
		if (!mShouldAbort) {
			setbackgroundTransparent(R.id.STPCMPT_InnerLayout);
		}
	}
}
