/*
 * Asks for the password of the network chosen earlier in setup, which it reads from the host
 * through ISetupParent.getSelectedNetwork(). The prompt wording depends on whether the network's
 * securityType is empty. Whether the field and show-password toggle are usable depends on its
 * isOpen flag. On Continue, the typed text is written into that WiFiNetwork, the network is passed
 * back with setNetwork, and the connecting screen is added. A key listener on the container turns
 * the back key into a back-stack pop. A selected network must already be set before onCreateView
 * runs, because its fields are read without a check.
 */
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
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupOtherNetworkPasswordFragment extends BaseFragment {
    /**
     * Passed as the fragment tag when the connecting screen is added.
     */
    private final static String TAG = SetupOtherNetworkPasswordFragment.class.getSimpleName();

	ISetupParent iSetupParent;

    private EditText mNtwPwdEditText;
    private WiFiNetwork mSelectedNtw = null;
    private TextView mNetworkName;    
    
    /**
     * Switches the field between masked and visible text and swaps the toggle icon to match. When
     * the field is empty, nothing changes here, though the caller still flips its stored tag.
     */
    private void showPassword(View v, boolean showPassword) {
    	if(!TextUtils.isEmpty(mNtwPwdEditText.getText())) {
    		int id = 0;
    		if (showPassword) {
    			// The visible variation is set without TYPE_CLASS_TEXT, while the masked branch
    			// sets both class and variation bits.
    			mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    			id = R.drawable.showpassword_off;
    		} else {
    			mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
    					| InputType.TYPE_CLASS_TEXT);
    			id = R.drawable.showpassword_on;
    		}

    		v.setBackgroundResource(id);
    		// Puts the cursor after the last character, for example at 8 for an eight-character
    		// password, so typing continues at the end after the input type changes.
    		mNtwPwdEditText.setSelection(mNtwPwdEditText.length());
    	}
    }

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   	
    	View view = inflater.inflate(R.layout.setup_other_network_password, container, false);
        TitleBar titleBar = (TitleBar)view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
        	.setTitle(R.string.STPOTHNWPASS_Title)
        		.setTitleColor(getResources().getColor(R.color.white))
        			.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
        			.setLeftIcon(R.drawable.arrow_back_white)
                    .build();
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
        ImageView buttonShowPassword = (ImageView) view.findViewById(R.id.show_password);
    	
        iSetupParent = (ISetupParent)getActivity();

        mNtwPwdEditText = (EditText) view.findViewById(R.id.ntwrk_password);
                
        mNetworkName = (TextView) view.findViewById(R.id.STPOTHNWPASS_TextView);

        // The password is written into this object on Continue and then handed back with
        // setNetwork.
        mSelectedNtw = iSetupParent.getSelectedNetwork();
        
         // An empty securityType selects the "open" prompt. The ssid is wrapped in double quotes
         // as the format argument, so ssid Home is shown as "Home". The show-password listener is
         // attached only in the else branch.
         if (mSelectedNtw.securityType.length() == 0) {
        	 mNetworkName.setText(getString(R.string.STPOTHNWPASS_NWPasswordOpen, new Object[] { "\""+ mSelectedNtw.ssid + "\"" }));
        } else {
            mNetworkName.setText(getString(R.string.STPOTHNWPASS_NWPassword, new Object[] { "\""+ mSelectedNtw.ssid + "\"" }));
        	// The tag holds the current shown state as a Boolean, starting at false (masked). The
        	// cast in the click handler depends on this initial value.
        	buttonShowPassword.setTag(false);
			buttonShowPassword.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View view) {
                    boolean showPassword = (Boolean) view.getTag();
                    showPassword(view, !showPassword);
                    view.setTag(!showPassword);
                }
            });
        }
               
        final View NextButton = view.findViewById(R.id.STPOTHNWPASS_ContinueButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                  
                String password = mNtwPwdEditText.getText().toString();                
                // An open network may continue with an empty field. Otherwise the password must
                // contain something other than spaces. The text is stored untrimmed, so " abc "
                // keeps its spaces.
                if (mSelectedNtw.isOpen || password.trim().length() != 0) {  
                	//hide keyboard when it is being displayed
                	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                	// Written before setNetwork, so the host receives the network together with
                	// its password.
                	mSelectedNtw.password = password;
                    iSetupParent.setNetwork(mSelectedNtw);
                    iSetupParent.addFragment(new SetupWiFiConnectingFragment(), true, TAG);
                }
            }
        });
        
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        //Handle backkey pressed
        container.setFocusableInTouchMode(true);
        // The container must be focusable and focused to receive key events. A view holds one key
        // listener, so this replaces any listener an earlier screen set on the same container.
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {       
        	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {            
        		// Only ACTION_DOWN is handled, so one press pops once; the matching ACTION_UP
        		// falls through and returns false.
        		if( (event.getAction() == KeyEvent.ACTION_DOWN) && 
    				(keyCode == KeyEvent.KEYCODE_BACK) )
    			{
        			iSetupParent.popBackStack();
        			return true;
        		}
        		return false;
        	}
        });
        if (null != mSelectedNtw) {
			// An open network gets a disabled field with its own hint. Its toggle is made
			// INVISIBLE, which keeps its space in the layout.
			if(mSelectedNtw.isOpen) {
				mNtwPwdEditText.setEnabled(false);
				mNtwPwdEditText.setHint(getResources().getString(R.string.select_network_passwordhint));
				buttonShowPassword.setVisibility(View.INVISIBLE);
			} else {
				mNtwPwdEditText.setEnabled(true);
				mNtwPwdEditText.setHint(getResources().getString(R.string.hint_password));
				buttonShowPassword.setVisibility(View.VISIBLE);
			}
		}
        return view;
    }
}
