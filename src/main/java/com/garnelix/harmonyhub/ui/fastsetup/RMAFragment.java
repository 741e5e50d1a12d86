/*
 * Shows two choices during setup. Restore opens BrowserActivity on its replaceRemote start screen
 * and finishes the current activity. New remote is handed to the hosting IFastSetup activity,
 * unless the account count is over that host's limit, in which case the host shows the limit
 * instead.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.widget.FastSetupTitleBar;

import json.JsonException;
import json.JsonObject;

public class RMAFragment extends BaseFragment implements View.OnClickListener {
	public static String TAG = RMAFragment.class.getSimpleName();

	public static RMAFragment newInstance() {
		RMAFragment fragment = new RMAFragment();
		return fragment;
	}

	/**
	 * Set in onCreateView by casting the host activity, so the host must implement IFastSetup or
	 * the cast throws.
	 */
	IFastSetup parentActivity;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.restore_btn) {
			try {
				JsonObject message = new JsonObject();
				// setProperties carries a JSON string naming the browser's start screen;
				// setup_flow marks the launch as part of setup.
				message.put("startScreen", "replaceRemote");
				Intent intent = new Intent(getActivity(),
						BrowserActivity.class);
				intent.putExtra("setProperties", message.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("setup_flow", true);
				startActivity(intent);
				getActivity().finish();
			} catch (JsonException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.newremote_btn) {
			// The test is strictly greater, so with accountSize 5 and a maximum of 5 a new remote
			// is still added.
			if (FastSetUpActivity.accountSize > parentActivity
					.getMaxRemoteCount()) {
				parentActivity.showRemoteCountLimit();
			} else
				parentActivity.addAsNewRemote();
		}
	}

	private FastSetupTitleBar titlebar;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// container supplies the context and must be non-null; the view is inflated without a
		// parent, so the container's layout params are not applied.
		View view = View.inflate(container.getContext(), R.layout.fastsetup_rma, null);
		titlebar =  view.findViewById(R.id.header_menu);
		int icBack = -1;
		titlebar
				.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
				.setTitle(R.string.fastsetup_rma_title)
				.setTitleColor(Color.WHITE)
				.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
				.setRightIcon(icBack)
				.setLeftIcon(icBack)
				.audioRequired(false)
				.enableAudioIcon(false)
				.build();
		setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));
		parentActivity = (IFastSetup) getActivity();
		Button restoreBtn = (Button) view.findViewById(R.id.restore_btn);
		restoreBtn.setOnClickListener(this);
		Button newremoteBtn = (Button) view.findViewById(R.id.newremote_btn);
		newremoteBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
