/*
 * Collects a password for the network carried in the key:CurrWiFiNtw extra, then starts
 * SetupWiFiConnectingActivity for a result with that network. Open networks get a disabled field
 * and no show-password button; secured ones get a toggle that swaps the field's input type.
 * Results from the connecting screen either pass straight back to this activity's caller or leave
 * the user here to try again.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;

/**
 * Password entry for a network typed in by the user, after its security was chosen; join hands
 * the network to the connecting screen.
 */
public class SetupOtherNetworkPasswordActivity extends BaseBluetoothActivity {

	/**
	 * Network from the intent; its password is filled in on continue, and the same object is sent
	 * on to the connecting screen.
	 */
	private WiFiNetwork mSelectedNtw;
	private EditText mNtwPwdEditText;
	/**
	 * All extras of the starting intent, kept so the nonSetupFlow marker can be passed along on
	 * continue.
	 */
	private Bundle mExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_other_network_password);
		setTitle(R.string.STPOTHNWPASS_Title);
		// Abort path: reports 6 and closes before any view is wired, so none of the fields below
		// are set.
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			mExtras = getIntent().getExtras();
			mSelectedNtw = getIntent().getParcelableExtra("key:CurrWiFiNtw");
			mNtwPwdEditText = (EditText) findViewById(R.id.ntwrk_password);
			TextView networkName = (TextView) findViewById(R.id.STPOTHNWPASS_TextView);
			ImageView buttonShowPassword = (ImageView) findViewById(R.id.show_password);

			// Open networks have no password to type, so the field is disabled and the
			// show-password button is hidden but still takes its space (INVISIBLE, not GONE).
			if (mSelectedNtw.isOpen) {
				networkName.setText(getString(R.string.STPOTHNWPASS_NWPasswordOpen, "\"" + mSelectedNtw.ssid + "\""));
				mNtwPwdEditText.setEnabled(false);
				mNtwPwdEditText.setHint(getResources().getString(R.string.select_network_passwordhint));
				buttonShowPassword.setVisibility(View.INVISIBLE);
			} else {
				networkName.setText(getString(R.string.STPOTHNWPASS_NWPassword, "\"" + mSelectedNtw.ssid + "\""));
				mNtwPwdEditText.setHint(getResources().getString(R.string.hint_password));
				// The tag holds whether the password is shown now; it starts as hidden, and each
				// click flips it.
				buttonShowPassword.setTag(false);
				buttonShowPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean showPassword = (Boolean) view.getTag();
						showPassword(view, !showPassword);
						view.setTag(!showPassword);
					}
				});
			}

			findViewById(R.id.STPOTHNWPASS_ContinueButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = mNtwPwdEditText.getText().toString();
					// Open networks join without a password; secured ones need one that is not
					// only whitespace.
					if (mSelectedNtw.isOpen || password.trim().length() != 0) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// An open network gets an empty password whatever the field holds;
						// otherwise the text is sent untrimmed, so leading or trailing spaces stay
						// part of it.
						mSelectedNtw.password = mSelectedNtw.isOpen ? "" : password;
						Intent connIntent = new Intent(SetupOtherNetworkPasswordActivity.this, SetupWiFiConnectingActivity.class);
						connIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);
						// The marker is forwarded only if the caller set one; its value is fixed
						// here, so only its presence is passed on.
						if (mExtras != null && mExtras.getString("nonSetupFlow") != null) {
							connIntent.putExtra("nonSetupFlow", "nonSetupFlow");
						}
						// The connecting screen's answer comes back through onActivityResult
						// below.
						startActivityForResult(connIntent, 1017);
					}
				}
			});
			setbackgroundTransparent(R.id.STPOTHNWPASS_InnerLayout);
		}
	}

	private void showPassword(View v, boolean showPassword) {
		// With an empty field, nothing changes: neither the input type nor the icon.
		if (!TextUtils.isEmpty(mNtwPwdEditText.getText())) {
			if (showPassword) {
				// While the password is shown, the button gets showpassword_off; while it is
				// masked, it gets showpassword_on.
				mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				v.setBackgroundResource(R.drawable.showpassword_off);
			} else {
				mNtwPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				v.setBackgroundResource(R.drawable.showpassword_on);
			}
			// After the input type changes, the cursor is put after the last character, e.g. at 8
			// for an 8-character password.
			mNtwPwdEditText.setSelection(mNtwPwdEditText.length());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The results that end or restart the network setup unwind to the caller; re-entering the
		// password (11) stays here.
		switch (resultCode) {
			// Example: the connecting screen reports 12, so this screen reports 12 with the same
			// data and closes, and the caller picks a network again; any code not listed leaves
			// the user on the password screen.
			case 6:
			case 7:
			case 9:
			case 12:
				setResult(resultCode, data);
				finish();
				break;
			default:
				break;
		}
	}
}
