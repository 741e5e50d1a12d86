/*
 * Shows a small, non-cancellable fast-setup error dialog for an error code and request id that
 * newInstance stores in its arguments. onCreateDialog copies the arguments into fields, sets the
 * message from ErrorMessageHelper and decides whether the retry button shows. onClick and
 * handleOkButton depend on those fields, so they rely on onCreateDialog having run first. Retry
 * asks the session's JavaScript interface to retry the request. OK dismisses the dialog and then,
 * depending on the code's ErrorCodeInfo, opens FastSetupErrorActivity with the same code and id,
 * does nothing more, or restarts the main activity in a fresh task.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.fastsetup.ErrorMessageHelper.ErrorCodeInfo;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class FastSetupErrorDialogFragment extends DialogFragment implements View.OnClickListener {
	
	public static final String TAG = FastSetupErrorDialogFragment.class.getSimpleName();
    /**
     * These argument keys are private to this fragment; when it forwards the code and id, it uses
     * FastSetupErrorActivity's own public extra keys instead.
     */
    private static final String EXTRAS_ERROR_CODE = "EXTRAS_ERROR_CODE";
	private static final String EXTRAS_REQ_ID = "EXTRAS_REQ_ID";
	
	private int reqId = -1;
	private String errorCode;

	/**
	 * The values go into the argument Bundle, which the fragment framework keeps when it
	 * re-creates the fragment. Pass -1 as reqId when there is no request to retry.
	 */
	public static FastSetupErrorDialogFragment newInstance(String error, int reqId) {
		FastSetupErrorDialogFragment fragment = new FastSetupErrorDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRAS_ERROR_CODE, error);
		bundle.putInt(EXTRAS_REQ_ID, reqId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.error_ok_btn) {
			handleOkButton();
		} else if (v.getId() == R.id.error_retry_btn) {
			// The Application is cast to Session. The retry is sent only when a request id was
			// supplied, and the dialog is dismissed in either case.
			Session mSession = (Session) getActivity().getApplication();
			if(mSession != null && reqId != -1){
				mSession.getJavaScriptInterface().retryRequest(reqId);
			}
			dismiss();
		}
	}

	private void handleOkButton() {
		ErrorCodeInfo info = ErrorMessageHelper.getErrorCodeInfo(errorCode);
		dismiss();
		// When the code has no ErrorCodeInfo, OK does nothing beyond the dismissal above.
		if(info == null)
			return;
		
		// A code with a detailed description goes to the full error screen, which then offers its
		// own retry and OK choices. A code without one either just closes when justDismissDialog
		// is true, or restarts the main activity.
		if(info.getDetailDescResId() != -1){
			launchErrorScreen();
		}else{
			if(info.justDismissDialog()){
				dismiss();
			}else{
				Intent intent = new Intent(getActivity(), HarmonyMainActivity.class);
			    intent.putExtra("key:isInitialLaunch", false);
			    intent.putExtra("key:DisableAutoLogin", true);
			    // CLEAR_TASK with NEW_TASK starts the main activity in a fresh task, dropping the
			    // setup screens behind it.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			}
		}
	}

	/**
	 * Launches the error screen for the failed request.
	 */
	private void launchErrorScreen() {
		Intent intent = new Intent(getActivity(), FastSetupErrorActivity.class);
		intent.putExtra(FastSetupErrorActivity.EXTRAS_REQUEST_ID, reqId);
		intent.putExtra(FastSetupErrorActivity.EXTRAS_ERROR_CODE, errorCode);
		startActivity(intent);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.fastsetup_error_dialog, null);

		if(getArguments() != null){
			errorCode = getArguments().getString(EXTRAS_ERROR_CODE);
			reqId = getArguments().getInt(EXTRAS_REQ_ID, -1);
		}

		Button button = (Button) dialoglayout.findViewById(R.id.error_ok_btn);
		button.setOnClickListener(this);

		// The variable is reused, so from here on it refers to the retry button, which the check
		// below may hide.
		button = (Button) dialoglayout.findViewById(R.id.error_retry_btn);
		button.setOnClickListener(this);

		ErrorCodeInfo info = ErrorMessageHelper.getErrorCodeInfo(errorCode);
		if(info != null){
			// Retry is hidden when the info disallows it, or when the code has a detailed
			// description, because that case opens the full error screen instead. For example,
			// retry allowed with description -1 shows the button, and the same with a description
			// set hides it. With no info at all, the button stays visible.
			if(!info.isRetryButton() || info.getDetailDescResId() != -1){
				button.setVisibility(View.GONE);
			}
		}

		TextView errMsg = (TextView) dialoglayout.findViewById(R.id.error_message);
		errMsg.setText(ErrorMessageHelper.getErrorMessage(getActivity(), errorCode));

		//create dialog with dialoglayout view
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialoglayout);
		// Because cancel is disabled here and the back key is consumed below, only the dialog's
		// buttons can close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(dialoglayout);

		/**
		 * Consumes the back key so the dialog is not closed by it.
		 */
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
	            // Returning true for every back-key event, both down and up, consumes it; other
	            // keys fall through to normal handling.
	            return (keyCode == KeyEvent.KEYCODE_BACK);
	        }
	    });
		
		// The fixed size comes from dimension resources and is applied after the content view is
		// set.
		int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fastsetup_error_dialog_width);
		int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fastsetup_error_dialog_height);
		dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		return dialog;
	}
}
