/*
 * Base for settings screens that hand off to a browser-based setup page for the active hub.
 * launchSetup hides the progress bar and clears the session's setup cache. For a connected hub it
 * starts BrowserActivity for a result, passing the start screen as JSON, the setup URL, the hub
 * name, any auth data, and a flag when the firmware major version is below 4. A disconnected hub
 * instead gets an error dialog whose neutral button finishes the activity. Both the dialog and the
 * launch depend on the activity saved in onAttach.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.ui.BrowserActivity;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SettingsLaunchSetupFragment extends BaseFragment {
	/**
	 * Created lazily on the first error, then reused with new text for each later error.
	 */
	private HarmonyDialog mErrorDialog = null;
	protected ProgressBar mProgress;
	Activity activity;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void displayErrorDialog(String title, String message) {
		if(mErrorDialog == null && activity != null) {
			mErrorDialog = new HarmonyDialog(activity, 32);
		}

		// With no attached activity, no dialog can be created and the error is dropped without
		// notice.
		if(mErrorDialog == null) {
			return;
		}
		mErrorDialog.setTitleAndMessageText(title, message);
		mErrorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
			@Override
			public void onLeftButtonPress() {
				// not in use
			}

			@Override
			public void onNeutralButtonPress() {
				// The only active button: it finishes the hosting activity and leaves the settings
				// flow.
				getActivity().finish();
			}

			@Override
			public void onRightButtonPress() {
				// not in use
			}
		});
		mErrorDialog.show();
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	public void launchSetup(String startScreen) {
		// Subclasses must assign mProgress before calling this method.
		mProgress.setVisibility(View.GONE);
		mSession.resetSetupCache();
		// Only a hub that exists and is disconnected shows the error. With no active hub, this
		// check passes, and the guard below then skips the launch silently.
		if (mSession.getActiveHub() != null && !mSession.getActiveHub().isConnected()) {
			displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_ConntionLostTitle), getResources().getString(R.string.UPGRADE_HUB_ConnectionLostError));
			return;
		}

		JsonObject props;
		if(activity != null && mSession.getActiveHub() != null) {
			props = new JsonObject();
			try {
				// If the start screen cannot be put into the JSON object, the same connection-lost
				// dialog is shown and nothing is launched.
				props.put("startScreen", startScreen);
			} catch (JsonException e) {
				displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_ConntionLostTitle), getResources().getString(R.string.UPGRADE_HUB_ConnectionLostError));
				return;
			}

			String url = null;
			HubInfo hubinfo = mSession.getActiveHub().getHubInfo();
			url = mSession.getURL(hubinfo.getHostAddress(), hubinfo.getName(), "&settings");
			final Intent intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("setProperties", props.toString());
			intent.putExtra("key:SetupURL", url);
			intent.putExtra("key:SetupHubName", hubinfo.getName());
			if(hubinfo.getAuthData()!=null) {
				intent.putExtra("authDetails", hubinfo.getAuthData().toString());
			}
			// Example: a hub reporting major version 3 gets Key_from_3x set to true; version 4 or
			// higher leaves the extra out.
			if(hubinfo.getMajorFWVersion() < 4) {
				intent.putExtra("Key_from_3x", true);
			}
			// The launch is skipped if the fragment has already been detached; the result comes
			// back with request code 9.
			if (isAdded()) {
				startActivityForResult(intent, 9);
			}
		}
	}

}
