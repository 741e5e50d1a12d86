/*
 * Shows a screen saying a firmware update is not supported, and the only way to leave it is the OK
 * button. The button asks the ISetupParent host to show the hub list, then leaves through the
 * activity's back handling. Meanwhile, root touches are consumed and the hardware back key is
 * swallowed on the container. The host must implement ISetupParent.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupFirmwareUpdateNotSupportedFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_firmware_update_not_supported, container, false);

        TitleBar titleBar = (TitleBar) root.findViewById(R.id.header_menu);

        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
        .setTitle(R.string.Firmware_Update_Title)
                .setTitleColor(getResources().getColor(R.color.white))
                .setLeftIcon(-1)
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).build();

        // The status bar takes the title bar colour so the two match.
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
        Button okBtn = root.findViewById(R.id.STPFWUP_OK);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ISetupParent) getActivity()).showHubListScreen(true);
                // This is a direct call, not a key event, so the container's back-key listener
                // below does not block it.
                getActivity().onBackPressed();
            }
        });

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disable user touch interactions
                return true;
            }
        });

        //disable keypress on back key
        container.setFocusableInTouchMode(true);
        // The container must be focusable and focused to receive key events, otherwise the
        // listener never fires.
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the back key's down event; its up event and all other keys fall
                // through.
                return (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        return root;

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
