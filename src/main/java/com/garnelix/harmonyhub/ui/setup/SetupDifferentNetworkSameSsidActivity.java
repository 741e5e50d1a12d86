package com.garnelix.harmonyhub.ui.setup;

import com.garnelix.harmonyhub.R;

/**
 * The hub joined a network with the phone's SSID but cannot be reached from the phone. The screen,
 * its buttons and results are those of SetupDifferentNetworkActivity, with its own title and
 * message.
 */
public class SetupDifferentNetworkSameSsidActivity extends SetupDifferentNetworkActivity {

	@Override
	protected int titleId() {
		return R.string.STPUNACON_Title;
	}

	@Override
	protected String message() {
		return getString(R.string.STPUNACON_SameSsidMsg, mSession.getSsid());
	}
}
