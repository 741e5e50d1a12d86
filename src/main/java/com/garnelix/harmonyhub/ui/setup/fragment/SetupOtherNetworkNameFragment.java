/*
 * Lets the user type a Wi-Fi network name by hand. On Continue, the trimmed name is wrapped in a
 * new WiFiNetwork and handed to the host activity through ISetupParent, and the security screen is
 * then added. The host activity must implement ISetupParent, because the cast in onCreateView
 * fails otherwise.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupOtherNetworkNameFragment extends BaseFragment {
	private ISetupParent iSetupParent;
	
    private EditText mNtwName;
    private Bundle mExtras;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.setup_other_network_name, container, false);
      
        TitleBar titleBar = (TitleBar)view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.font_black))
        	.setTitle(R.string.STPOTHNW_Title)
        		.setTitleColor(getResources().getColor(R.color.white))
        			.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
        				.build();
        
        // Throws ClassCastException here if the hosting activity does not implement ISetupParent.
        iSetupParent = (ISetupParent)getActivity();        

        mExtras = getActivity().getIntent().getExtras();

        mNtwName = (EditText) view.findViewById(R.id.STPOTHNW_EditText);
        
        // Only this button moves the flow forward, and only after the user has typed a name.
        final Button NextButton = (Button) view.findViewById(R.id.STPOTHNW_ContinueButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                  
                // Trimming means a name typed as "  Home " is stored as "Home", and input made
                // only of spaces counts as empty.
                String SSIDName = mNtwName.getText().toString().trim();
                // The typed name becomes the selected network, whose security the next screen
                // sets; that screen is pushed only when the trimmed text is non-empty.
                if(SSIDName.length() > 0) {       
                    // Apart from the name, every hand-typed network gets the same fixed
                    // constructor values: the string "0" and two empty strings.
                    iSetupParent.setNetwork(new WiFiNetwork(SSIDName, String.valueOf(0), "", ""));
                    iSetupParent.addFragment(new SetupWiFiSecurityFragment(), true, SetupWiFiSecurityFragment.class.getSimpleName());
                }
            }
        });

        // Returning true consumes every touch that reaches the root, so taps on empty areas do not
        // pass to views drawn underneath this screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }
}
