/*
 * Shows a firmware upgrade screen for the active hub, with a progress bar, a layout and a close
 * button, and builds a FirmwareLoader for that hub. The host activity is kept from onAttach, and
 * the close button finishes it. An optional addHubExtender flag is read from the fragment
 * arguments, and on tablets the inner layout's background is made transparent.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.core.hub.FirmwareLoader;
import com.garnelix.harmonyhub.sdk.core.hub.IFirmwareLoader;

import logitech.HarmonyButton;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class UltimateHubFirmwareUpgradeFragment extends BaseFragment  {
	private ProgressBar		mProgress;
	private View			mLayout;
	private boolean			mAddHubExtender	= false;
	Activity		activity		= null;
	private IFirmwareLoader firmwareLoader;
	
	/**
	 * Returns the empty CreationExtras singleton, so view models built with the default factory
	 * receive no extras from this fragment.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.settings_upgrade_ultimate_hub_firmware, container, false);
		TextView headerText = (TextView)view.findViewById(R.id.SETTINGS_TITLE_Text);
		headerText.setText(R.string.UPGRADE_HUB_Title);

		// Built from the session's active hub each time the view is created.
		firmwareLoader = new FirmwareLoader(mSession.getActiveHub());

		if(getArguments() != null) {
			// Defaults to false when the fragment was created without arguments.
			mAddHubExtender = getArguments().getBoolean("addHubExtender");
		}
		
		mProgress = (ProgressBar)view.findViewById(R.id.UPGRADE_FW_UltimateProgress);
		mLayout = view.findViewById(R.id.UPGRADE_FW_UltimateHubLayout);
		// Hiding both title icons leaves the close button as the only way out of this screen.
		view.findViewById(R.id.TITLE_MenuBack).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.TITLE_MenuClose).setVisibility(View.INVISIBLE);

		HarmonyButton closeBtn = (HarmonyButton)view.findViewById(R.id.UPGRADE_FW_CloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();

			}
		});
		
		if (mSession.isTablet() == true) {
			setbackgroundTransparent(R.id.UPGRADE_FW__InnerLayout, view);
		}
		
		return view;
	}

}
