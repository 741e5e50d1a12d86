package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Setup screen for a network that is not in the scanned list: the user types its name, picks its
 * security and types its password, then the hub is asked to join it.
 */
public class SetupOtherNetworkFragment extends BaseFragment {
    private static final String TAG = SetupOtherNetworkFragment.class.getSimpleName();

    ISetupParent iSetupParent;
    private EditText mNtwNameEditText;
    private EditText mNtwPwdEditText;
    private RadioGroup mSecurityGroup;
    private ImageView mShowPassword;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Security type handed on to the hub for the checked option; the same strings as on the
     * security screen. None is the empty string.
     */
    private String getSecurityType() {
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

    private void showPassword(View v, boolean showPassword) {
        if (!TextUtils.isEmpty(mNtwPwdEditText.getText())) {
            if (showPassword) {
                mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                v.setBackgroundResource(R.drawable.showpassword_off);
            } else {
                mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                v.setBackgroundResource(R.drawable.showpassword_on);
            }
            mNtwPwdEditText.setSelection(mNtwPwdEditText.length());
        }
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
        final HarmonyToast harmonyToast = new HarmonyToast(getActivity());

        mNtwNameEditText = (EditText) view.findViewById(R.id.STPOTHNW_EditText);
        mNtwPwdEditText = (EditText) view.findViewById(R.id.ntwrk_password);
        mSecurityGroup = (RadioGroup) view.findViewById(R.id.STPOTHNW_SecurityGroup);
        mShowPassword = (ImageView) view.findViewById(R.id.show_password);

        mShowPassword.setTag(false);
        mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = (Boolean) v.getTag();
                showPassword(v, !show);
                v.setTag(!show);
            }
        });

        // An open network takes no password, so the field is cleared and disabled for None.
        mSecurityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isOpen = checkedId == R.id.STPOTHNW_SecNone;
                if (isOpen) {
                    mNtwPwdEditText.setText("");
                    mNtwPwdEditText.setHint(getResources().getString(R.string.select_network_passwordhint));
                } else {
                    mNtwPwdEditText.setHint(getResources().getString(R.string.STPOTHNW_NWPasswordHint));
                }
                mNtwPwdEditText.setEnabled(!isOpen);
                mShowPassword.setVisibility(isOpen ? View.INVISIBLE : View.VISIBLE);
            }
        });

        view.findViewById(R.id.STPOTHNW_ContinueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = mNtwNameEditText.getText().toString().trim();
                String password = mNtwPwdEditText.getText().toString();
                String securityType = getSecurityType();
                boolean isOpen = securityType.length() == 0;
                // The name must hold more than whitespace, and a secured network a password
                // that does; the first missing one is named in a toast.
                if (ssid.length() == 0) {
                    harmonyToast.showToast(getString(R.string.STPOTHNW_ToastEnterName));
                } else if (!isOpen && password.trim().length() == 0) {
                    harmonyToast.showToast(getString(R.string.STPOTHNW_ToastEnterPswd));
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    WiFiNetwork ntw = new WiFiNetwork(ssid, String.valueOf(0), securityType, isOpen ? "" : password);
                    ntw.isOpen = isOpen;
                    iSetupParent.setNetwork(ntw);
                    iSetupParent.addFragment(new SetupWiFiConnectingFragment(), true, TAG);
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
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    iSetupParent.popBackStack();
                    return true;
                }
                return false;
            }
        });
        return view;
    }
}
