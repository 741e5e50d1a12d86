/*
 * Shows the hub extender screen and routes its "add now" button either to a firmware upgrade
 * screen or to the browser-based setup inherited from SettingsLaunchSetupFragment. onCreateView
 * reads the "add" argument into mSetupPropery, inflates the layout, and wires the title,
 * learn-more text, add button, back and close controls to this fragment's onClick. A hub of type
 * HARMONY_HUB whose paired devices include JRF gets the upgrade screen; every other hub launches
 * setup with the stored start screen. The learn-more screen is passed the same "add" value.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.core.hub.FirmwareLoader;
import com.garnelix.harmonyhub.sdk.core.hub.IFirmwareLoader;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SettingsAddHubExtenderFragment extends SettingsLaunchSetupFragment implements View.OnClickListener {

    /**
     * The same key string that navigateUltimateHubFirmwareUpgrade writes as a literal.
     */
    public static final String ADD_EXTENDER = "addHubExtender";
    /**
     * Built in initHubExtender for whichever hub is active when the view is created.
     */
    protected IFirmwareLoader firmwareLoader;
    private View mView;
    /**
     * Container that both navigation methods add their fragments into.
     */
    private int mFragmentContainerId;
    private TextView mTitleText;
    /**
     * Start-screen value from the "add" argument, passed to launchSetup and forwarded to the
     * learn-more screen.
     */
    private String mSetupPropery;

    public SettingsAddHubExtenderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentContainerId = R.id.menu_container;
        // The fragment must be created with an arguments bundle, or this line fails; a bundle
        // without "add" leaves mSetupPropery null.
        mSetupPropery = getArguments().getString("add");

        mView = inflater.inflate(R.layout.settings_hub_extender, container, false);
        // Must run after inflation, because initHubExtender looks up every child in mView.
        initHubExtender();
        ((RelativeLayout) mView.findViewById(R.id.TITLE_MenuClose)).setOnClickListener(this);
        ImageView back = (ImageView) mView.findViewById(R.id.TITLE_MenuBack);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        // Consumes every touch so it does not reach views underneath this screen.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return mView;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    private void initHubExtender() {

        mTitleText = (TextView) mView.findViewById(R.id.SETTINGS_TITLE_Text);
        mTitleText.setText(R.string.hub_extender_title);
        mTitleText.setOnClickListener(new TripleClickListener(getActivity()));
        HarmonyTextView learnmore = (HarmonyTextView) mView.findViewById(R.id.hub_extender_learn_text);
        // The two string resources are joined with a closing anchor tag and rendered as HTML
        // through Utils.getHtmlText.
        learnmore.setText(Utils.getHtmlText(getString(R.string.learn_more) + getString(R.string.fs_learn_more) + "</a>"));
        learnmore.setOnClickListener(this);
        HarmonyButton addNow = (HarmonyButton) mView.findViewById(R.id.hub_extender_addNow);
        addNow.setOnClickListener(this);
        // Assigns the inherited progress bar that launchSetup hides; it has to be set before
        // launchSetup can run.
        mProgress = (ProgressBar) mView.findViewById(R.id.UPGRADE_FW_Progress);
        firmwareLoader = new FirmwareLoader(mSession.getActiveHub());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hub_extender_addNow: {

                mSession.getActiveHub().getHubInfo().getMajorFWVersion();
                // Example: a HARMONY_HUB-type hub with JRF among its paired devices goes to the
                // upgrade screen; a hub of another type, or one without JRF, goes straight to
                // setup.
                boolean jrf = mSession.getActiveHub().getHubInfo().getPairedDevices().contains(IHub.PairedDevice.JRF);
                if (jrf && IHub.HubType.HARMONY_HUB.equals(mSession.getActiveHub().getHubType())) {
                    navigateUltimateHubFirmwareUpgrade();
                } else {
                    launchSetup();
                }
                break;
            }
            case R.id.hub_extender_learn_text: {
                openFragment();
                break;

            }
            case R.id.TITLE_MenuBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.TITLE_MenuClose:
                mParentActivity.finish();
                break;
        }
    }

    private void navigateUltimateHubFirmwareUpgrade() {
        // The "addHubExtender" flag tells the upgrade screen which flow opened it. The screen is
        // added on top of this fragment, not replacing it, and put on the back stack so Back
        // returns here.
        UltimateHubFirmwareUpgradeFragment upgradeFragment = new UltimateHubFirmwareUpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("addHubExtender", true);
        upgradeFragment.setArguments(bundle);

        final FragmentManager fragMngr = getFragmentManager();
        final FragmentTransaction transaction = fragMngr.beginTransaction();
        transaction.add(mFragmentContainerId, upgradeFragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openFragment() {
        // Added on top of this screen with a back-stack entry and the same "add" value, so Back
        // comes back here.
        Fragment fragment = new HubExtenderLearnMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("add", mSetupPropery);
        fragment.setArguments(bundle);
        final FragmentManager fragMngr = getFragmentManager();
        final FragmentTransaction transaction = fragMngr.beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(mFragmentContainerId, fragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * No-argument entry point that launches setup with the start screen taken from the fragment
     * arguments.
     */
    public void launchSetup() {
        launchSetup(mSetupPropery);
    }

}
