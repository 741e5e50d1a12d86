package com.garnelix.harmonyhub.ui.setup.fragment;

import com.garnelix.harmonyhub.R;

/**
 * Setup Wi-Fi Network: the hub joined a network with the phone's SSID but cannot be reached, so
 * the two are on different networks of the same name. The screen and its buttons are those of
 * SetupDifferentNetworkFragment, with its own title and message.
 */
public class SetupDifferentNetworkSameSsidFragment extends SetupDifferentNetworkFragment {

    @Override
    protected int titleId() {
        return R.string.fastsetup_STPUNACON_Title;
    }

    @Override
    protected String message() {
        return getString(R.string.STPUNACON_SameSsidMsg, mSession.getSsid());
    }
}
