/*
 * Lets the user type a hub's IPv4 address, checks it, and runs a DiscoveryInfoTask on it; an
 * "ip_addr" extra starts the same discovery when the screen opens. On success, setHubInfo makes
 * the hub active, onConnect sends manual-connect analytics and the connecting screen opens. On
 * failure the spinner closes, Connect becomes clickable again and a toast appears. The spinner
 * disables Connect, so the button cannot start another lookup until a result arrives.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.DiscoveryInfoTask;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.widget.HarmonyToast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class HubIPManualActivity extends BaseActivity implements View.OnClickListener, DiscoveryInfoTask.DiscoveryInfoListener {

	/**
	 * Set by setHubInfo and read by onConnect for the account fields.
	 */
	private HubInfo mUpdateHubInfo;
	private static final String SOURCE = "From HubIPManualActivity";
	private Button mConnect;
	private EditText mHubIPAddresEdit;
	private String mIPAddres;
	private Dialog mProgDialog;
	private HarmonyToast harmonyToast;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getWindow().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showKeyBoard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open for the focused address field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@SuppressWarnings("deprecation")
	private void startSpinny() {
		// The dialog is built once and cannot be cancelled, so the user waits for the discovery
		// result.
		if (mProgDialog == null) {
			mProgDialog = new Dialog(this);
			mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgDialog.setContentView(R.layout.verify_credentials);
			((HarmonyTextView) mProgDialog.findViewById(R.id.verify_cred)).setText(R.string.CONNHUB_StepConnectToHub);
		}
		mProgDialog.setCancelable(false);
		mProgDialog.setCanceledOnTouchOutside(false);
		mProgDialog.show();
		mConnect.setClickable(false);
	}

	private boolean validate(String hubIPAddres) {
		String IPADDRESS_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
									+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
		Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
		Matcher matcher = pattern.matcher(hubIPAddres);
		return matcher.matches();
	}

	public void handleMessage(String message){
		this.harmonyToast.showToast(message);
	}
	@Override
	public void onClick(View v) {
		// The field is re-read on every click, so the latest typed address is the one discovered.
		mIPAddres = mHubIPAddresEdit.getText().toString();
		if (validate(mIPAddres)) {
			startSpinny();
			hideKeyboard();
			DiscoveryInfoTask protoTask = new DiscoveryInfoTask();
			protoTask.setListener(this);
			protoTask.execute(mIPAddres);
		} else {
			handleMessage(getString(R.string.HUBIP_InvalidIP));
		}
	}

	public void onConnect() {
		if (mProgDialog != null) {
			mProgDialog.cancel();
		}
		mConnect.setClickable(true);
		HashMap<String, String> params = new HashMap<String, String>();
		// Account fields are added only when non-null, and any exception while building or sending
		// the events is swallowed, so navigation always proceeds.
		try {
			params.put("mobile_id", mSession.getUniqueID());
			if (mUpdateHubInfo.getAccountId() != null) {
				params.put("account_id", mUpdateHubInfo.getAccountId());
			}
			if (mUpdateHubInfo.getEmail() != null) {
				params.put("account_name", mUpdateHubInfo.getEmail());
			}
		}
		catch (Exception e) {

		}
		try
		{
			mSession.sendEventsForManualConnect(mUpdateHubInfo, params, SOURCE);
		}
		catch (Exception e)
		{
		}
		Logger.info("HubIPManualActivity", "connectToHub", "showing Connecting screen");
		Intent intent = new Intent(this, ConnectingToHubActivity.class);
		intent.putExtra("source", getClass().getSimpleName());
		intent.putExtra("connection_type", 101);
		intent.putExtra("has_connection", false);
		// Marks the connecting screen's flow as having no connection yet and as an "ooh"
		// connection, alongside connection type 101.
		intent.putExtra("ooh_connection", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
	
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hub_ip_manual);
		if (getTitleBar() != null)
		{
			getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color)).setTitle(R.string.HUBIP_Title).setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).setTitleColor(getResources().getColor(R.color.white)).setLeftIcon(R.drawable.arrow_back_white).build();
		}
		setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
		
		// On abort, the method stops before views are looked up or listeners attached.
		if (this.mShouldAbort)
		{
			return;
		}
		harmonyToast = new HarmonyToast(HubIPManualActivity.this);
		mHubIPAddresEdit = (EditText) findViewById(R.id.HUBIP_Ipaddres);
		mConnect = (Button) findViewById(R.id.HUBIP_Connect);
		this.setbackgroundTransparent(R.id.HUBIP_InnerLayout);
		mConnect.setOnClickListener(this);
		if (getIntent().getExtras() != null) {
			// An "ip_addr" extra starts discovery immediately; its result reaches setHubInfo or
			// setError here, which dismiss the dialog.
			if (getIntent().getExtras().containsKey("ip_addr")) {
				startSpinny();
				DiscoveryInfoTask extraTask = new DiscoveryInfoTask();
				extraTask.setListener(this);
				extraTask.execute(getIntent().getExtras().getString("ip_addr"));
			}
		}
		// The keyboard is raised even while a discovery from the extra is running.
		showKeyBoard(mHubIPAddresEdit);
	}

	public void onGetHubInfoError() {
		// Shared failure path: close the spinner, re-enable Connect and show the unable-to-connect
		// toast.
		if (mProgDialog != null) {
			mProgDialog.cancel();
		}
		mConnect.setClickable(true);
		handleMessage(getString(R.string.HUBIP_UnableConnect));
	}

	@Override
	public void setError(String mUpdateHubInfo) {
		hideKeyboard();
		onGetHubInfoError();
	}

	@Override
	public void setHubInfo(HubInfo mUpdateHubInfo) {
		this.mUpdateHubInfo = mUpdateHubInfo;
		IHub hub = SDKFactory.getInstance().getHub(this.mUpdateHubInfo);
		mSession.setActiveHub(hub);
		onConnect();
	}
}
