/*
 * Asks the user to confirm cancelling setup. Continue sends result 8 to the host's ISetupParent
 * callback and closes the dialog. Cancel sends result 7 and then notifies an AbortDialogCallback,
 * which is either the target fragment or the activity, chosen by the isfragment argument given to
 * newInstance.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.ISetupParent;

public class SetUpAbortDialogFragment extends DialogFragment implements android.view.View.OnClickListener {
	
	
	public static final String	ABORT_DIALOG_TAG	= "abort_dialog";
	/**
	 * Read from the arguments in onCreateDialog; onClick uses it to pick where the
	 * AbortDialogCallback lives.
	 */
	private boolean				isFragment;
	private static final String	EXTRAS_IS_FRAGMENT	= "isfragment";

	public interface AbortDialogCallback {
		public void onClickCancel();
	}

	/**
	 * The flag goes into the arguments bundle rather than a constructor so it survives the
	 * fragment being recreated.
	 */
	public static SetUpAbortDialogFragment newInstance(boolean isFragment) {
		SetUpAbortDialogFragment f = new SetUpAbortDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRAS_IS_FRAGMENT, isFragment);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onClick(View view) {
		// The activity must implement ISetupParent, and the chosen host must implement
		// AbortDialogCallback or the cast throws; a null target fragment skips the cancel notice.
		AbortDialogCallback callback = (AbortDialogCallback) (isFragment ? getTargetFragment() : getActivity());
		if (view.getId() == R.id.dialog_ABORT_Setup_ContinueBtn) {
			((ISetupParent) getActivity()).getCallback().onResult(8, null);
			// Only continue dismisses here; cancel leaves closing to the callback.
			dismiss();
		} else if (view.getId() == R.id.dialog_ABORT_Setup_cancelBtn) {
			((ISetupParent) getActivity()).getCallback().onResult(7, null);
			if (callback != null) callback.onClickCancel();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		isFragment = getArguments().getBoolean(EXTRAS_IS_FRAGMENT);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.setupabort_dialogfragment, null);
		TextView textView1 = (TextView) view.findViewById(R.id.dialog_ABORT_Setup_Message);
		textView1.setSingleLine(false);
		textView1.setText(getString(R.string.STPABORT_CancelSetup) + "\n\n" + getString(R.string.STPABORT_Sure));
		Button continueBtn = (Button) view.findViewById(R.id.dialog_ABORT_Setup_ContinueBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_ABORT_Setup_cancelBtn);
		continueBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_Config_width);
		int height = getResources().getDimensionPixelSize(R.dimen.DIALOG_HUB_Cancel_Height);
		// Transparent background so only the inflated layout shows; the fixed size from dimension
		// resources is applied after the content is set.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(view);
		dialog.getWindow().setLayout(width, height);
		// Outside touches don't close the dialog, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
