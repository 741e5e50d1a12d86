package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Full-screen form of the hub-configured message (HubConfiguredDialogFragment on tablets): the hub
 * already belongs to an account. Set up sends result 10 and setup goes on; connect sends result 7
 * and leaves setup for the hub list.
 */
public class SetupHubConfiguredFragment extends BaseFragment {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_hub_configured, container, false);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setTitle(R.string.fastsetup_STPHUBCFG_Title)
                .setTitleColor(getResources().getColor(R.color.white))
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .setLeftIcon(-1)
                .setRightIcon(-1).build();
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        view.findViewById(R.id.STPHUBCFG_SetupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISetupParent iSetupParent = (ISetupParent) getActivity();
                // This screen goes away before setup carries on, as the dialog does on tablets.
                iSetupParent.removeFragment(SetupHubConfiguredFragment.this);
                iSetupParent.getCallback().onResult(10, null);
            }
        });

        view.findViewById(R.id.STPHUBCFG_ConnectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ISetupParent) getActivity()).getCallback().onResult(7, null);
            }
        });

        // Consumes every touch, so touches do not reach views underneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // back key disabled: only the two buttons leave this screen
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return view;
    }
}
