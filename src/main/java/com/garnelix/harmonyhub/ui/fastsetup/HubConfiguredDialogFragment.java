/*
 * Offers two choices in a fixed-size dialog, connect or set up, and reports the chosen one to the
 * hosting activity. The activity must implement ISetupParent. A tap passes a result code through
 * its callback's onResult and then dismisses the dialog. onCreateDialog sizes each button to half
 * the dialog width and pins the two buttons to opposite sides.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.ISetupParent;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class HubConfiguredDialogFragment extends DialogFragment implements View.OnClickListener {


	/**
	 * The public no-argument constructor lets the fragment framework re-create this fragment.
	 */
	public HubConfiguredDialogFragment() {

	}

	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onClick(View v) {
		// The setup button sends 10 and the connect button sends 7, each with null data. Any other
		// view returns early, so the dialog stays open.
		if (v.getId() == R.id.dialog_HUB_Config_SetupBtn) {
			 ((ISetupParent) (getActivity())).getCallback().onResult(10, null);
		} else if (v.getId() == R.id.dialog_HUB_Config_connectBtn) {
			((ISetupParent) (getActivity())).getCallback().onResult(7, null);
		}else{
			return;
		}
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.hubconfigured_dialogfragment, null);

		Button connectBtn = (Button) dialoglayout.findViewById(R.id.dialog_HUB_Config_connectBtn);
		Button setupBtn = (Button) dialoglayout.findViewById(R.id.dialog_HUB_Config_SetupBtn);
		connectBtn.setOnClickListener(this);
		setupBtn.setOnClickListener(this);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int dialogWidth = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_Config_width);
		int dialogHeight = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_Config_Height);
		int buttonHeight = getResources().getDimensionPixelSize(R.dimen.FIFTY);

		// Each button gets half the dialog width. For example, a 600 px dialog gives two 300 px
		// buttons, with connect aligned right and setup aligned left so they fill the row side by
		// side.
		connectBtn.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth / 2, buttonHeight));
		((RelativeLayout.LayoutParams) connectBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setupBtn.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth / 2, buttonHeight));
		((RelativeLayout.LayoutParams) setupBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialoglayout);
		dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		// Only outside touches are blocked here; unlike the error dialog, back can still cancel
		// it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
