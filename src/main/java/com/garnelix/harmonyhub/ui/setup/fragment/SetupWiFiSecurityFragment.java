/*
 * Shows the security choices for the network the parent setup activity has selected, and records
 * the choice on the WiFiNetwork object it returned. Each of the four rows sets securityType and
 * isOpen, then pushes the password screen through the parent's addFragment. The host activity must
 * implement ISetupParent and return a non-null network, or the casts and field writes fail.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Fragment to provide Security Selection screen for WiFi configuration
 * Selection of Security provides a choice of 4 components: None, WEP, WPA, WPA2
 */
public class SetupWiFiSecurityFragment extends BaseFragment {

    /**
     * Reference obtained from the parent activity; every write goes to whatever object
     * getSelectedNetwork returned.
     */
    WiFiNetwork mSelectedNtw;
    private Bundle mExtras;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_wifi_security, container, false);
        ((TitleBar) v.findViewById(R.id.header_menu)).setBgColor(getResources().getColor(R.color.font_black)).setTitle(R.string.STPWIFISEC_Title).setTitleColor(getResources().getColor(R.color.white)).build();
        mExtras = getActivity().getIntent().getExtras();

        mSelectedNtw = ((ISetupParent) getActivity()).getSelectedNetwork();
        // Starts as secured until a row is tapped; of the four rows, only None sets it back to
        // true.
        mSelectedNtw.isOpen = false;

        ((TextView) v.findViewById(R.id.STPWIFISEC_NetworkName)).setText(mSelectedNtw.ssid);

        // Each row layout reuses the same child ids, so the label and image are looked up inside
        // the row rather than from the root view.
        View btn = v.findViewById(R.id.STPWIFISEC_SecNone);
        ((TextView) btn.findViewById(R.id.STPWIFISEC_TextView)).setText(getString(R.string.STPWIFISEC_SecNone));
        (btn.findViewById(R.id.STPWIFISEC_ImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string marks no security, and isOpen carries the same meaning as a
                // flag.
                mSelectedNtw.securityType = "";
                mSelectedNtw.isOpen = true;
                passwordScreen();
            }
        });

        btn = v.findViewById(R.id.STPWIFISEC_SecWEP);
        ((TextView) btn.findViewById(R.id.STPWIFISEC_TextView)).setText(getString(R.string.STPWIFISEC_SecWEP));
        (btn.findViewById(R.id.STPWIFISEC_ImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedNtw.securityType = "WEP";
                mSelectedNtw.isOpen = false;
                passwordScreen();
            }
        });

        // The WPA and WPA2 rows store the pre-shared-key type names rather than the bare labels
        // shown to the user.
        btn = v.findViewById(R.id.STPWIFISEC_SecWPA);
        ((TextView) btn.findViewById(R.id.STPWIFISEC_TextView)).setText(getString(R.string.STPWIFISEC_SecWPA));
        (btn.findViewById(R.id.STPWIFISEC_ImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedNtw.securityType = "WPA-PSK";
                mSelectedNtw.isOpen = false;
                passwordScreen();
            }
        });

        // This is the last row, so its divider line is hidden below, since nothing follows it.
        btn = v.findViewById(R.id.STPWIFISEC_SecWPA2);
        ((TextView) btn.findViewById(R.id.STPWIFISEC_TextView)).setText(getString(R.string.STPWIFISEC_SecWPA2));
        (btn.findViewById(R.id.STPWIFISEC_ImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedNtw.securityType = "WPA2-PSK";
                mSelectedNtw.isOpen = false;
                passwordScreen();
            }
        });
        (btn.findViewById(R.id.STPWIFISEC_Line)).setVisibility(View.GONE);

        /**
         * Empty Implementation of OnTouchListener to consume touch input outside the selectable area
         * Consumes the touch input by returning true for all touches
         */
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes every touch that reaches the root, so taps outside the rows do not pass
                // through to views behind this fragment.
                return true;
            }
        });

        return v;
    }

    /**
     * Adds the password screen on top with a back-stack entry, so Back returns here and the
     * security choice can be changed.
     */
    public void passwordScreen() {
        ((ISetupParent) getActivity()).addFragment(new SetupOtherNetworkPasswordFragment(), true, "SetupOtherNetworkPasswordFragment");
    }

    /**
     * Gives ViewModel factories no extras, so none of them receive the arguments or application
     * through CreationExtras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
