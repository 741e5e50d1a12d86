/*
 * Builds a WiFiNetwork from a typed name and the checked security option, stores it on the hosting
 * setup activity and adds the password fragment on top. The host activity must implement
 * ISetupParent, since it is cast when the view is created. The view swallows every touch so the
 * screen beneath stays inert, and the container's key listener turns back into a pop of the host's
 * back stack.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Setup screen for a network that is not in the scanned list: the user types its name and picks
 * its security; the password screen (SetupOtherNetworkPasswordFragment) follows.
 */
public class SetupOtherNetworkFragment extends BaseFragment {
    /**
     * Tag under which the password fragment is added.
     */
    private static final String TAG = SetupOtherNetworkFragment.class.getSimpleName();

    /**
     * The hosting activity, set in onCreateView; the click and key listeners call through it.
     */
    ISetupParent iSetupParent;
    private EditText mNtwNameEditText;
    private RadioGroup mSecurityGroup;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Security type handed on to the hub for the checked option; the same strings as on the
     * security screen. None is the empty string.
     */
    private String getSecurityType() {
        // Example: with WPA2 checked this returns WPA2-PSK; with nothing checked (-1) or any other
        // option it falls through to the empty string, which the continue handler treats as an
        // open network.
        int checkedId = mSecurityGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.STPOTHNW_SecWEP) {
            return "WEP";
        } else if (checkedId == R.id.STPOTHNW_SecWPA) {
            return "WPA-PSK";
        } else if (checkedId == R.id.STPOTHNW_SecWPA2) {
            return "WPA2-PSK";
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_other_network, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setTitle(R.string.STPOTHNW_Title)
                .setTitleColor(getResources().getColor(R.color.white))
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .setLeftIcon(R.drawable.arrow_back_white)
                .build();
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        iSetupParent = (ISetupParent) getActivity();
        // One toast is made per view creation and reused for every empty-name warning.
        final HarmonyToast harmonyToast = new HarmonyToast(getActivity());

        mNtwNameEditText = (EditText) view.findViewById(R.id.STPOTHNW_EditText);
        mSecurityGroup = (RadioGroup) view.findViewById(R.id.STPOTHNW_SecurityGroup);

        view.findViewById(R.id.STPOTHNW_ContinueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name typed with spaces around it is sent without them, and a name
                // of only spaces becomes empty.
                String ssid = mNtwNameEditText.getText().toString().trim();
                String securityType = getSecurityType();
                // The name must hold more than whitespace, or a toast asks for it.
                if (ssid.length() == 0) {
                    harmonyToast.showToast(getString(R.string.STPOTHNW_ToastEnterName));
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Only the name and security type come from the user here; isOpen is derived
                    // on the next line rather than passed in.
                    WiFiNetwork ntw = new WiFiNetwork(ssid, String.valueOf(0), securityType, "");
                    // Open exactly when no security string was chosen, e.g. WEP gives false and
                    // the None option gives true.
                    ntw.isOpen = securityType.length() == 0;
                    // The network is handed to the host before the next fragment is added, so it
                    // is in place when that fragment is shown.
                    iSetupParent.setNetwork(ntw);
                    // Added on top rather than replacing this screen, so this view and its typed
                    // name stay beneath it.
                    iSetupParent.addFragment(new SetupOtherNetworkPasswordFragment(), true, TAG);
                }
            }
        });

        // Consumes every touch, so touches do not reach views underneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //Handle backkey pressed
        container.setFocusableInTouchMode(true);
        // The key listener only receives keys while the container holds focus, hence the focus
        // request first.
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Back goes to the previous setup screen through the host, and the event is
                    // consumed so it is not handled again further up.
                    iSetupParent.popBackStack();
                    return true;
                }
                // Other keys, and the back key's up event, pass on untouched.
                return false;
            }
        });
        return view;
    }
}
