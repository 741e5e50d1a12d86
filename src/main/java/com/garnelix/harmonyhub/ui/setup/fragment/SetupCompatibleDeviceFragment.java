/*
 * Builds a compatible-device setup screen. It styles the title bar, then reports result code 2
 * with no data through the host activity's setup callback, and blocks touches on the root. The
 * host activity must implement ISetupParent, or the cast throws while the view is being created.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.graphics.Color;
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

public class SetupCompatibleDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setup_compatiable_device, container, false);

        TitleBar titleBar = (TitleBar) root.findViewById(R.id.header_menu);
        titleBar.setTitle(getResources().getString(R.string.STPCMPT_Title))
                .setTitleColor(Color.WHITE)
                .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setLeftIcon(R.drawable.arrow_back_white)
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .build();

        ((ISetupParent) getActivity()).getCallback().onResult(2, null);
        // Returning true consumes every touch that reaches the root, so no touch passes through to
        // views behind this fragment.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disable user touch interactions
                return true;
            }
        });
        return root;
    }


    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Gives view models made for this fragment no default creation extras.
        return Empty.INSTANCE;
    }
}
