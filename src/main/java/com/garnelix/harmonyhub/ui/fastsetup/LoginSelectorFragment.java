/*
 * Works as an invisible step that sends the user to the login screen and turns its result into a
 * fast-setup account. onCreateView reads the hub IP address from the activity's Intent, starts
 * LoginActivity for a result through the parent activity and returns no view. The result arrives
 * in onActivityResult under request code 9876. A cancel, or OK without data, disconnects any
 * active hub, shows the hub list and finishes the activity. OK with data builds a UserAccount,
 * stores it through IFastSetup, and reports either a new account or a login.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.UserAccount;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.LoginActivity;

import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class LoginSelectorFragment extends BaseFragment {

	public static String TAG = LoginSelectorFragment.class.getSimpleName();
	private Activity parentActivity;
	private String ipAddress;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 9876 must match the code used in launchLoginActivity. The request is started on the
		// parent activity, so the result reaches this fragment only if that activity passes it on.
		if (requestCode == 9876) {
			if (resultCode == Activity.RESULT_CANCELED || ((resultCode == Activity.RESULT_OK) && (data == null))) {
				if(mSession.getActiveHub() != null){			
					mSession.getActiveHub().disconnect();
					mSession.setActiveHub(null);
				}
				mSession.showHubListScreen(parentActivity,true);
				parentActivity.finish();

			}else if (resultCode == Activity.RESULT_OK && data != null) {
				String accountId = data.getStringExtra("ACCOUNT_ID");
				String emailID = data.getStringExtra("EMAIL_ID");
				boolean isNewUser = data.getBooleanExtra("isNewUser", false);
				UserAccount account = new UserAccount();
				// The account id is also stored in AnalyticEventManager's static mAccountID field.
				AnalyticEventManager.mAccountID = accountId;
				account.setAccountId(accountId);
				account.setNewUser(isNewUser);
				account.setEmaiId(emailID);
				IFastSetup fastSetupInf = (IFastSetup) getActivity();
				fastSetupInf.setAccount(account);
				// isNewUser defaults to false, so a result without that extra is treated as a
				// login to an existing account.
				if (isNewUser) {
					fastSetupInf.onAccountCreated();
				} else {
					fastSetupInf.onLogin();
				}
			}
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The activity is kept because launching and handling the result need it as a context and
		// must be able to finish it.
		parentActivity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle data = getActivity().getIntent().getExtras();
		if (data != null) {
			// The value under EXTRAS_IP_ADDRESS is preferred. If it is absent, the value under
			// "ip" is used, and the address stays null if neither key is set.
			ipAddress = data.getString(FastSetUpActivity.EXTRAS_IP_ADDRESS, data.getString("ip"));
		}

		launchLoginActivity();
		// Returning null leaves the fragment without a view; its only job is to start the login
		// flow and handle its result.
		return null;
	}

	private void launchLoginActivity() {

		Intent intent = new Intent(parentActivity, LoginActivity.class);
		intent.putExtra("CREATE_MODE", true);
		intent.putExtra("SETUP_FLOW", true);
		intent.putExtra("IP_ADDRESS", ipAddress);
		parentActivity.startActivityForResult(intent, 9876);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	private void showAppErrorDialog(String title, String message) {
		HarmonyDialog dialog = new HarmonyDialog(parentActivity, 32);
		dialog.setTitleAndMessageText(title, message);
		
		HarmonyTextView titleView = (HarmonyTextView)dialog.findViewById(R.id.title);
		if(title == null){
			titleView.setVisibility(View.GONE);
		}
		dialog.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
		dialog.show();

	}

}
