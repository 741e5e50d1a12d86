package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Setup Wi-Fi Network: the hub joined the chosen network but cannot be reached because the phone
 * is on another network. Continue goes on with the setup (result 13), the other button picks a
 * network again (result 12).
 */
public class SetupDifferentNetworkFragment extends BaseFragment {
    ISetupParent iSetupParent;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
            Bundle savedInstanceState) {
        View mViewMain = mInflater.inflate(R.layout.setup_different_network, mContainer, false);
        TitleBar titleBar = (TitleBar) mViewMain.findViewById(R.id.header_menu);
        titleBar.setTitle(getResources().getString(titleId()))
                .setTitleColor(getResources().getColor(R.color.white))
                .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .setRightIcon(-1)
                .setLeftIcon(-1).build();

        iSetupParent = (ISetupParent) getActivity();
        TextView message = (TextView) mViewMain.findViewById(R.id.STPDIFFNET_MessageText);
        message.setText(message());

        mViewMain.findViewById(R.id.STPDIFFNET_ContinueButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // result code for going on with the hub on its network
                iSetupParent.getCallback().onResult(13, null);
            }
        });

        mViewMain.findViewById(R.id.STPDIFFNET_ChooseNetworkButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // result code for repeating the network setup
                iSetupParent.getCallback().onResult(12, null);
                iSetupParent.replaceFragment(new SetupSelectNetworkFragment(), true,
                        getClass().getSimpleName());
            }
        });

        // Disable all touch events underneath the screen
        mViewMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // back key disabled
        mContainer.setFocusableInTouchMode(true);
        mContainer.requestFocus();
        mContainer.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return mViewMain;
    }

    protected int titleId() {
        return R.string.STPDIFFNET_Title;
    }

    /** Names the hub's network and the phone's. */
    protected String message() {
        WiFiNetwork selectedNtw = iSetupParent.getSelectedNetwork();
        String hubNetwork = selectedNtw != null ? selectedNtw.ssid : "";
        return getString(R.string.STPDIFFNET_Message, hubNetwork, mSession.getSsid());
    }
}
