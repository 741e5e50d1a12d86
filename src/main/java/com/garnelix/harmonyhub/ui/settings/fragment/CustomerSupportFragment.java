/*
 * Shows the support screen for the active hub: a help link chosen by the hub's paired device type,
 * a button that sends logs, and installer contact details when they exist. onCreateView finishes
 * the activity and returns early when there is no active hub. Otherwise it wires the title,
 * buttons and touch handling, then starts a background thread that reads installer info from the
 * session. That thread hands the result to setUIData, which moves back to the UI thread to fill in
 * the installer fields and hide the progress bar.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.installer.model.InstallerDisplayInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import json.JsonObject;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class CustomerSupportFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Stays hidden unless the installer info contains a "resource" object.
     */
    private LinearLayout mInstallerLayout;
    /**
     * Visible from creation until setUIData runs on the UI thread.
     */
    View mProgress;
    View mHeader;
    TextView mHeaderText;

    IHub mCurrentHub;
    /**
     * The help link opened by the support button, chosen by device type in onCreateView.
     */
    String url;

    Button sendLogButton;

    /**
     * Constructor
     */
    public CustomerSupportFragment() {
        super();
    }

    @Override
    public androidx.lifecycle.viewmodel.CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.settings_customer_support, container, false);
        mProgress = view.findViewById(R.id.Support_ProgressBar);
        mProgress.setVisibility(View.VISIBLE);

        mCurrentHub = mSession.getActiveHub();
        // With no active hub the activity is finished, and the view is returned without any
        // listeners or the background load.
        if (mCurrentHub == null) {
            getActivity().finish();
            return view;
        }

        mInstallerLayout = view.findViewById(R.id.installer_layout);
        mInstallerLayout.setVisibility(View.GONE);
        /*
         * Customer Support Header Layout
         */
        mHeader = view.findViewById(R.id.header_menu);

        mHeaderText = (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
        mHeaderText.setText(getResources().getString(R.string.CUSTSPRT_Title));
        mHeaderText.setOnClickListener(new TripleClickListener(getActivity()));

        sendLogButton = (Button)view.findViewById(R.id.CUSTSPRT_SendLogBtn);

        url = getString(R.string.CUSTSPRT_DefaultHelpUrl); // Initialize the support URL
        // SpritePlus, SpriteHomeBlack, SpriteHomeWhite and GlenLivet get the SpritePlus link. Any
        // other paired device gets the JRF link.
        switch (mSession.getActiveHub().getPairedDevice()) {
            case SpritePlus:
            case SpriteHomeBlack:
            case SpriteHomeWhite:
            case GlenLivet:
                url = getString(R.string.CUSTSPRT_SpritePlusUrl);
                break;
            default:
                url = getString(R.string.CUSTSPRT_JRFHelpUrl);
                break;
        }

        view.findViewById(R.id.CUSTSPRT_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Settings_Support_Link));
                Intent intent = new Intent(Intent.ACTION_VIEW).
                        setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // The root view's id is not TITLE_MenuClose, so onTouch returns true for it and consumes
        // touches that reach the root.
        view.setOnTouchListener(this);

        sendLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        // Close uses a touch listener instead of a click listener, so the first touch event,
        // including a press, finishes the activity.
        view.findViewById(R.id.TITLE_MenuClose).setOnTouchListener(this);
        ImageView menuBackDown = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        menuBackDown.setVisibility(View.VISIBLE);
        menuBackDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Load hub installer info off the UI thread
        final View finalView = view;
        // displayHubInfo runs on this thread, away from the UI thread, so it must not touch views
        // directly.
        Thread installerInfoNetworkCallThread = new Thread() {
            @Override
            public void run() {
                displayHubInfo(finalView);
            }
        };
        installerInfoNetworkCallThread.start();
        return view;
    }

    private void displayHubInfo(View view) {
        // Display info in the InstallerLayout if info present
        JsonObject installerInfo = mSession.getHubInstallerInfo();
        if (installerInfo != null) {

            JsonObject resource = installerInfo.optJsonObject("resource");
            if(resource != null) {
                // The optString reads mean a missing key does not throw.
                InstallerDisplayInfo installerDisplayInfo = new InstallerDisplayInfo(resource.optString("alt_email"),
                        resource.optString("website"), resource.optString("phone_number"));
                setUIData(installerDisplayInfo, view, true);
            }

        } else {
            // With no installer info, the call only hides the progress bar and leaves the
            // installer layout hidden.
            setUIData(null, view, false);
        }
    }

    private void setUIData(final InstallerDisplayInfo installerDisplayInfo,
                           final View view, final boolean isInstallLayout) {
        // The thread can finish after the fragment is detached. In that case nothing is posted and
        // the views are left as they are.
        if(getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The installer fields are filled only when the flag is true. The progress bar
                    // is hidden in both cases.
                    if (isInstallLayout) {
                        mInstallerLayout.setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.installer_email_address)).
                                setText(installerDisplayInfo.getEmail());
                        ((TextView) view.findViewById(R.id.installer_website))
                                .setText(installerDisplayInfo.getWebsite());
                        ((TextView) view.findViewById(R.id.installer_phone_no))
                                .setText(installerDisplayInfo.getPhoneNumber());
                    }
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // A touch on the close control finishes the activity and returns false. Touches on any
        // other view that uses this listener return true.
        if (id == R.id.TITLE_MenuClose) {
            getActivity().finish();
            return false;
        }
        return true;
    }

    public void showDialog() {
        // Asks the active hub to send its logs and records the submission with Loggly. It then
        // shows a confirmation dialog whose only labelled button is OK.
        mSession.getActiveHub().sendLogInfo();

        Loggly.post
                (getActivity().getApplicationContext(), "D1001", "Customer submitted app logs",
                        getClass().getSimpleName(), "information", null, true, false);

        HarmonyDialog harmonyDialog = new HarmonyDialog(getActivity(), 32);

        harmonyDialog.setTitleAndMessageText(getContext().getString(R.string.CUSTSPRT_AlertTitle),
                getContext().getString(R.string.CUSTSPRT_AlertMsg));
        harmonyDialog.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
        harmonyDialog.show();
    }

}
