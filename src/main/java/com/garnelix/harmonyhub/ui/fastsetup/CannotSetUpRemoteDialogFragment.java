/*
 * Shows a fixed-size, untitled dialog explaining why a remote cannot be set up. The remote
 * description is passed in as a JSON string through the fragment arguments. In onCreateDialog,
 * flags in that JSON choose the message, and the OK button sends the user to the hub list through
 * the application Session.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;

import json.JsonException;

import json.JsonObject;

public class CannotSetUpRemoteDialogFragment extends DialogFragment
	implements View.OnClickListener {

	public static CannotSetUpRemoteDialogFragment newInstance(String strRemoteInfo) {
		CannotSetUpRemoteDialogFragment f = new CannotSetUpRemoteDialogFragment();
		Bundle args = new Bundle();
		// The string is stored in the arguments rather than in a field, so it is still there when
		// the system recreates the fragment.
		args.putString("remote_info", strRemoteInfo);
		f.setArguments(args);
		return f;
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dialog_CANT_STP_RMT_okBtn) {
			// The cast relies on the application object being a Session.
			Session session = ((Session) getActivity().getApplication());
			session.showHubListScreen(getActivity(), true);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String remoteInfo = getArguments().getString("remote_info");
		View view = getActivity().getLayoutInflater().inflate(R.layout.cannotsetupremote_dialogfragment, null);
     
		Button btn = (Button) view.findViewById(R.id.dialog_CANT_STP_RMT_okBtn);
		btn.setOnClickListener(this);
		
		TextView tv = (TextView) view.findViewById(R.id.dialog_CANT_STP_RMT_Message);
		// With null or empty info, or info carrying neither flag, the layout's own message text
		// stays.
		if (!TextUtils.isEmpty(remoteInfo)) {
			try {
				JsonObject remoteObject = new JsonObject(remoteInfo);
				if( remoteObject.optBoolean("isBanished") ) {
					tv.setText(getString(R.string.HUB_remote_banished_message));
				}
				// This check runs after the banished check, so when both flags are true the
				// grey-market message replaces the banished one.
				if( remoteObject.optBoolean("isGreyMarket") ) {
					tv.setText(getString(R.string.HUB_gray_market_message));
				} 
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
     
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_Config_width);
		int height = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_CannotSetup_Height);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		// The window size is applied after setContentView, so the fixed dimensions take effect.
		dialog.getWindow().setLayout(width, height);
		// The dialog cannot be dismissed by tapping outside it; the OK button is the intended way
		// out.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
