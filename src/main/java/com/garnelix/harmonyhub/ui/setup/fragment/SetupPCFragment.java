/*
 * Shows a titled screen with one button, which asks the host activity, through ISetupParent, to
 * add the compatible-device screen, tagged with that fragment's simple class name.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupPCFragment extends BaseFragment {

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// No creation extras are passed to default view-model factories for this fragment.
		return Empty.INSTANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_on_pc, container, false);
		
		TitleBar titleBar = (TitleBar)view.findViewById(R.id.header_menu);
		titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
			.setTitle(R.string.STPONPC_Title)
				.setTitleColor(getResources().getColor(R.color.white))
					.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
						.build();
		
		final View compatibleDeviceButton = view.findViewById(R.id.STPONPC_CompatibleDeviceBut);
		compatibleDeviceButton.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				// The host is looked up when the button is tapped rather than stored. The cast
				// throws if the activity does not implement ISetupParent.
				ISetupParent iSetupParent = (ISetupParent)getActivity();
				iSetupParent.addFragment(new SetupCompatibleDeviceFragment(), true, SetupCompatibleDeviceFragment.class.getSimpleName());
		    }
		});
        
        // Consumes every touch on the root so taps on blank areas do not reach views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		return view;
	}
}
