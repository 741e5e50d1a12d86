/*
 * Shows the hub extender information screen on top of the settings stack and decides where
 * Continue leads. It reuses SettingsAddHubExtenderFragment's click handling and progress bar
 * field, and it registers itself as the listener for close, cancel and continue. Continue stacks a
 * firmware upgrade fragment when the hub has a JRF device paired and is a HARMONY_HUB; otherwise
 * it calls the inherited setup launch.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;

public class HubExtenderLearnMoreFragment extends SettingsAddHubExtenderFragment
{
	private int mFragmentContainerId;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
	}

	/**
	 * Method inflates the UI
	 *
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		super.onCreateView(inflater, container, savedState);
		// Same container id as the settings menu, so navigateUltimateHubFirmwareUpgrade stacks
		// onto it.
		this.mFragmentContainerId = R.id.menu_container;

		View mBaseView = inflater.inflate(R.layout.hub_extender_learn_more, container, false);

		RelativeLayout close = (RelativeLayout) mBaseView.findViewById(R.id.TITLE_MenuClose);
		close.setOnClickListener(this);
		this.mProgress = (ProgressBar) mBaseView.findViewById(R.id.UPGRADE_FW_Progress);

		mBaseView.findViewById(R.id.TITLE_MenuBack).setVisibility(View.GONE);
		((HarmonyTextView) mBaseView.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.hub_extender_title);

		HarmonyButton cancelBtn = ((HarmonyButton) mBaseView.findViewById(R.id.hub_extender_cancel));
		cancelBtn.setOnClickListener(this);
		HarmonyButton continueBtn = ((HarmonyButton) mBaseView.findViewById(R.id.hub_extender_continue));
		continueBtn.setOnClickListener(this);

		// Consumes every touch so taps do not pass through to the fragment added beneath this one.
		mBaseView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				return true;
			}
		});

		return mBaseView;
	}

	@Override
	public void onClick(View v)
	{
		// Close is checked on its own, outside the chain below; the other ids cannot equal it, so
		// only one branch acts per click.
		if (v.getId() ==  R.id.TITLE_MenuClose)
		{
			getActivity().finish();
		}

		if (v.getId() ==  R.id.hub_extender_cancel)
		{
			getFragmentManager().popBackStack();
		}
		else if (v.getId() ==  R.id.hub_extender_continue)
		{
			// Precondition: the session has an active hub whose info and paired device list are
			// present, since all of them are read directly here.
			int hubFWVersion = mSession.getActiveHub().getHubInfo().getMajorFWVersion();
			if(mSession.getActiveHub().getHubInfo().getPairedDevices().contains(IHub.PairedDevice.JRF) && IHub.HubType.HARMONY_HUB.equals(mSession.getActiveHub().getHubType()))
			{
				navigateUltimateHubFirmwareUpgrade();
			}
			else
			{
				launchSetup();
			}
		}
	}

	/**
	 * navigates to ultimate hub firmware upgrade page
	 */
	private void navigateUltimateHubFirmwareUpgrade()
	{
		Fragment frag = new UltimateHubFirmwareUpgradeFragment();

		Bundle args = new Bundle();
		// The new fragment gets addHubExtender set to true; the transaction joins the back stack
		// so back returns to this screen.
		args.putBoolean("addHubExtender", true);
		frag.setArguments(args);

		FragmentManager fm = getFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this.mFragmentContainerId, frag, null);
		ft.addToBackStack(null);
		ft.commit();
	}
}
