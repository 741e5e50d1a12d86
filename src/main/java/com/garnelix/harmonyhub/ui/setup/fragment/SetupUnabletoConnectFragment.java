/*
 * Shows the screen for a failed Wi-Fi join during hub setup. It fills in the chosen network's SSID
 * from the hosting activity and the paired Bluetooth device's address. Both buttons pass
 * navigation to the activity through ISetupParent: one swaps in the password entry screen, and the
 * other reports result code 12 on the activity's callback and then swaps in network selection. The
 * root view swallows touches, and the back key is consumed on the container that holds the view,
 * so input stays on this screen's buttons.
 */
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
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Setup Wi-Fi Network Unable to Connect
 * 
 */
public class SetupUnabletoConnectFragment extends BaseFragment {
    /**
     * Tag passed to replaceFragment by both buttons.
     */
    private static final String TAG = SetupUnabletoConnectFragment.class.getSimpleName();
    private WiFiNetwork mSelectedNtw;
    /**
     * Hosting activity cast to ISetupParent in onCreateView and used later by both click
     * listeners, so the activity must implement that interface or the cast throws
     * ClassCastException.
     */
    ISetupParent iSetupParent;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Hands view-model factories an empty set of creation extras instead of the fragment's
        // default ones.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer,
            Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery adds the returned view to
        // mContainer itself.
        View mViewMain = mInflater.inflate(R.layout.setup_unable_to_connect, mContainer, false);
        TitleBar titleBar = (TitleBar) mViewMain.findViewById(R.id.header_menu);
        titleBar.setTitle(getResources().getString(R.string.fastsetup_STPUNACON_Title))
                .setTitleColor(
                        getResources().getColor(R.color.white))
                .setBgColor(
                        getResources().getColor(
                                R.color.titlebar_bg_color))
                .setDividerLineColor(
                        getResources().getColor(R.color.title_divider_line_bgcolor))
                .setRightIcon(-1)
                .setLeftIcon(-1).build();
        
        // Selected Network Info
        iSetupParent = (ISetupParent) getActivity();
        mSelectedNtw = iSetupParent.getSelectedNetwork();
        // With no selected network the message is blanked rather than formatted with a null SSID.
        if (mSelectedNtw != null) {
            String netWorkText = getString(R.string.STPUNACON_HomeNetworkUn, mSelectedNtw.ssid);
            TextView unableToConnectText = (TextView) mViewMain
                    .findViewById(R.id.STPUNACON_HomeNetorkUnText);
            unableToConnectText.setText(netWorkText);
        }else{
            TextView unableToConnectText = (TextView) mViewMain
                    .findViewById(R.id.STPUNACON_HomeNetorkUnText);
            unableToConnectText.setText("");
        }
        //Mac address
        TextView macAddressTxt = (TextView) mViewMain
                .findViewById(R.id.STPUNACON_MacAddresText);
        // The paired device is read twice, once for the check and once for the address. Without a
        // paired device the MAC row is set to GONE, so it takes no space in the layout.
        if (BluetoothManager.getPairedDevice() != null) {
        	String macAddress = getString(R.string.STPUNACON_MacAddres, BluetoothManager.getPairedDevice().getAddress());
        	macAddressTxt.setText(macAddress);
        } else {
        	macAddressTxt.setVisibility(View.GONE);
        }
        
        //Re-Enter Password
        View pwBtn = mViewMain.findViewById(R.id.STPUNACON_ReEnterPasswordButton);
        pwBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// Replaces this screen with the password entry fragment, tagged with TAG.
            	iSetupParent.replaceFragment(new SetupWiFiPasswordFragment(), false, TAG);
            }
        });
        
        View nextBtn = mViewMain.findViewById(R.id.STPUNACON_RepeatNetworkSetupButton);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // result code for repeating the network setup
                iSetupParent.getCallback().onResult(12, null);
                // The callback is told first, and then the network list replaces this screen.
                iSetupParent.replaceFragment(new SetupSelectNetworkFragment(), true, TAG);
            }
        });
        // Disable all touch events underneath the dialog
        mViewMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true marks every touch on the root as handled, so taps that miss the
                // buttons stop here.
                return true;
            }
        });

        // back key disabled
        mContainer.setFocusableInTouchMode(true);
        // The container must be focusable and focused to get key events at all. The listener goes
        // on the container, not on this fragment's own view, and replaces any key listener set on
        // it before.
        mContainer.requestFocus();
        mContainer.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // A back press arrives as ACTION_DOWN and then ACTION_UP. Only the DOWN is
                // consumed here; the UP returns false, and every other key passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true; // Consume event.
                    }
                }
                return false; // Pass it through.
            }
        });

        return mViewMain;
    }
}
