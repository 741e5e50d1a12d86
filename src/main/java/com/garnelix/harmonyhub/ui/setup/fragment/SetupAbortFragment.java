/*
 * Confirmation screen shown when leaving hub setup. The back arrow, the continue button and the
 * hardware back key each send result 8 to the setup parent's callback and pop this fragment.
 * Cancel clears the session's setup hub UID, sends result 7 and passes a back press to the
 * activity. The host activity must implement ISetupParent, since every handler casts to it.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

public class SetupAbortFragment extends BaseFragment {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.setup_abort, container, false);

        TitleBar titleBar = view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color)).setTitle(R.string.STPABORT_Title).setTitleColor(getResources().getColor(R.color.white)).setLeftIcon(R.drawable.arrow_back_white).setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).setTitleColor(getResources().getColor(R.color.white)).build();

        final RelativeLayout previous = view.findViewById(R.id.left_command_layout);
        // Same action as the continue button.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ISetupParent) getActivity()).getCallback().onResult(8, null);
                ((ISetupParent) getActivity()).popBackStack();
            }
        });

        view.findViewById(R.id.STPABORT_CancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Cleared before the parent is told, so the setup hub UID does not stay in the
                // session after cancel.
                mSession.setSetupHubUID(null);
                ((ISetupParent) getActivity()).getCallback().onResult(7, null);
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.STPABORT_ContinueBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                ((ISetupParent) getActivity()).getCallback().onResult(8, null);
                ((ISetupParent) getActivity()).popBackStack();
            }
        });

        // Returning true consumes every touch, so touches do not reach views under this screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view takes focus in touch mode so the key listener receives the back key.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Handles back only on ACTION_DOWN and returns true so the activity's default
                    // back handling does not also run; other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ((ISetupParent) getActivity()).getCallback().onResult(8, null);
                            ((ISetupParent) getActivity()).popBackStack();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

}
