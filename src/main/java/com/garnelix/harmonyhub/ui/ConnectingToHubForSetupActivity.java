/*
 * Connects to the active hub during setup, either directly or after an account login. onCreate
 * shows the connecting page and fetches any missing image or auth base URL in the background. pair
 * then either starts a partial connect or goes to login. On login success, TokenManager exchanges
 * the account token, and loginListener checks that the reply names the hub before storing the
 * token and connecting. Hub progress, completion and errors come back through UIThreadCallback
 * into onProgress, onComplete and onError. mRemoteId is written in onLoginSuccess and read later
 * by loginListener, so login must finish before the token reply is handled.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.common.UIThreadCallback;
import com.garnelix.harmonyhub.http.Response;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginListener;

import java.net.HttpURLConnection;
import java.util.HashMap;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyButton;

import login.LoginManager;
import login.LoginOptionsBuilder;

public class ConnectingToHubForSetupActivity extends BaseActivity
{
	/**
	 * Child index of the view flipper that holds the connecting page.
	 */
	private static final int CONNECTING_TO_HUB = 0;
	private static final int AUTHENTICATE_USER = 1;

	/**
	 * Request code that onActivityResult matches for the login screen's result.
	 */
	public static final int LOGIN_REQUEST_CODE = 100;


	ProgressBar mProgress;
	TextView mStatus;
	TextView mCurrentStep = null;
	private ViewFlipper mviewflipper;
	private String mRemoteId;

	IHub hub ;
	@Override
	public void onCreate(Bundle arg0)
	{
		// Set before super.onCreate so they are already in place when the base class's onCreate
		// runs.
		mShowMenu = false;
		mShowTitleBar = false;
		super.onCreate(arg0);
		setContentView(R.layout.connectingtohubflipper);
		mviewflipper = (ViewFlipper) findViewById(R.id.chviewFlipper);
		mviewflipper.setDisplayedChild(CONNECTING_TO_HUB);
		hub = mSession.getActiveHub();
		// Leave before wiring any views or starting a connection when the base class has asked to
		// abort.
		if(mShouldAbort)
			return;

		findViewById(R.id.CONNHUB_CancelBtn).setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.CONNHUB_ProgressBar);
		findViewById(R.id.CONNHUB_FWProgress).setVisibility(View.GONE);
		mStatus = (TextView) findViewById(R.id.CONNHUB_HubName);
		// Falls back to the literal "Harmony Hub" when the hub has no name.
		if(hub.getHubInfo() != null && hub.getHubInfo().getName()!= null)
		mStatus.setText(getString(R.string.CONNHUB_ConnMethodLocal,hub.getHubInfo().getName(), mSession.getSsid()));
		else
			mStatus.setText(getString(R.string.CONNHUB_ConnMethodLocal,"Harmony Hub", mSession.getSsid()));

		HubInfo hubInfo = hub.getHubInfo();
		// The image URI fetch runs on its own, and pairing does not wait for it.
		if(hubInfo.getBaseImageUri() == null){
			new GetBaseImageUri(hubInfo).execute();
		}
		// Without an auth base URL, pairing waits for GetAuthBaseUrl's onPostExecute; otherwise it
		// starts at once.
		if(hubInfo.getAuthBaseUrl() == null){
			new GetAuthBaseUrl(hubInfo).execute();
		}
		else {
			pair(hubInfo);
		}

	}

	public class GetBaseImageUri extends AsyncTask<Void, Void, Void> //get BaseImageUri
	{

		private HubInfo mHubInfo;
		public GetBaseImageUri  (HubInfo hubInfo){
			mHubInfo = hubInfo;
		}

		@Override
		public Void doInBackground(Void... params)
		{
			// Runs on a background thread and writes its result into the shared HubInfo.
			String baseImageUri = mSession.getBaseImageUri(mHubInfo.getDiscoveryServerUri());
			mHubInfo.setBaseImageUri(baseImageUri);
			return null;
		}

		@Override
		public void onPostExecute(final Void result)
		{
			super.onPostExecute(result);
		}
	}

	public class GetAuthBaseUrl extends AsyncTask<Void, Void, Void> //get AuthBaseUrl
	{

		private HubInfo mHubInfo;
		public GetAuthBaseUrl  (HubInfo hubInfo){
			mHubInfo = hubInfo;
		}

		@Override
		public Void doInBackground(Void... params)
		{
			String discovery = mHubInfo.getDiscoveryServerUri();
			String authUrl = mSession.getAuthBaseURL(discovery);
			mHubInfo.setAuthBaseUrl(authUrl);
			return null;
		}

		@Override
		public void onPostExecute(final Void result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so pair can use views here, and setAuthBaseUrl
			// has already been called.
			pair(mHubInfo);
		}
	}
	public void pair(HubInfo hubInfo){
		// mCurrentStep is assigned here, and onProgress later writes step labels into it.
		mCurrentStep = (TextView) findViewById(R.id.CONNHUB_CurrentStep);
		// The local transport is derived from the hub's firmware version string.
		int transport = Utils.getLocalTransport(hub.getHubInfo().getFWVersion());

	      // A firmware version starting with "3." always connects directly, even with a remote id.
	      // So does a blank remote id: "  " trims to length 0. A version such as "4.1" with a
	      // non-blank remote id goes to login instead.
	      if (hubInfo.getFWVersion().startsWith("3.") || hubInfo.getRemoteId() == null || hubInfo.getRemoteId().trim().length() == 0)
	         hub.partialConnect(new UIThreadCallback(this),transport);
	      else
	      {
	    	  showLogin(mHub.getHubInfo());
	    	  setbackgroundTransparent(R.id.CONNHUB_InnerLayout);
	      }
	}


	/**
	 * Cancels the active hub's connect and clears the active hub from the session.
	 */
	public void cancelConnect()
	{
		mSession.getActiveHub().cancelConnect(false);
		mSession.setActiveHub(null);
	}

	/**
	 * Left empty, so Back does nothing while this screen is connecting.
	 */
	@Override
	public void onBackPressed()
	{
	}



	@Override
	public void onError(int index, HarmonyMessage msg)
	{
		super.onError(index, msg);
		// Only index 1 is handled here; other indexes get only the base handling.
		if(index  == 1)
		{
			hub.disconnect();
			if(!mSession.isApplicationInForeground())
				finish();
			// Error E0009 skips the troubleshooting screen; any other error opens it with id 2003.
			// Both paths log to Loggly and finish.
			if(!msg.errMsg.equalsIgnoreCase("E0009"))
			{
				Intent intent = new Intent(this, TroubleshootActivity.class);
				intent.putExtra("key:TroubleshootID", 2003);
				startActivity(intent);
			}
			Loggly.post(this, msg.statusCode, "Connection to Pairtially configured Hub failed", msg.errMsg, "error");
			finish();
		}
	}

	@Override
	public void onComplete(int index, HarmonyMessage msg){
		super.onComplete(index,msg);
		// Index 1 completing disconnects the hub and closes this screen.
		if (index == 1)
		{
			hub.disconnect();
			finish();
		}
	}

	@Override
	public void onProgress(int eventType, HarmonyMessage iMessage) {

		Logger.debug("ConnectingToHubActivity", "onProgress", "event=", null);
		String step = iMessage.getString("ConnectStep", "");
		// Only event type 1 updates the label. A missing step defaults to "", and it and any
		// unknown step leave the text unchanged. Matching ignores case.
		if (eventType == 1)
		{
			if (step.equalsIgnoreCase("connect:Login"))
				this.mCurrentStep.setText(R.string.CONNHUB_StepLogin);
			else if (step.equalsIgnoreCase("connect:ConnectToHub"))
				this.mCurrentStep.setText(R.string.CONNHUB_StepConnectToHub);
			else if (step.equalsIgnoreCase("connect:CheckConfigHash"))
				this.mCurrentStep.setText(R.string.CONNHUB_StepVerifyConfig);
			else if (step.equalsIgnoreCase("connect:ManualSync"))
				this.mCurrentStep.setText(R.string.CONNHUB_StepManualSync);
			else if (step.equalsIgnoreCase("connect:GetConfig"))
				this.mCurrentStep.setText(R.string.CONNHUB_StepGetConfig);
		}
	}
	private void showLogin(final HubInfo hubInfo) {
	      // A stored OAuth response is cleared before use, so it is used only once. This path only
	      // stores the token and starts no connection here.
	      final String oAuthRespose = mSession.getOAuthResponse();
	      if (oAuthRespose != null) {
				mSession.setOAuthResponse(null);
	         setResponse(hubInfo,oAuthRespose);
	         return;
	      }
		mShowMenu = false;
		// The listener is set on the shared LoginManager instance before login starts, so it
		// receives this login's result.
		LoginManager.getInstance().listener = new LoginListener() {
			@Override
			public void onLoginError(UserInfo userInfo, int i, String s) {
				// A failed login returns to the hub list screen.
				mSession.showHubListScreen(ConnectingToHubForSetupActivity.this,true);
				finish();
			}

			@Override
			public void onLoginSuccess(UserInfo userInfo, AccountToken accountToken) {
				String discoveryServerUri = hubInfo.getDiscoveryServerUri();
				// Saved so that loginListener can check the token reply against this hub's remote
				// id.
				mRemoteId = hubInfo.getRemoteId();
				String domain = AppUtils.getDomainFromURL(discoveryServerUri);
				// Builds the token endpoint by adding the https scheme before the auth base URL
				// and the oauth2 token path after it.
				String authUrl = "https://"+hubInfo.getAuthBaseUrl()+"/oauth2/token?";

				TokenManager.getInstance().accessToken(accountToken, domain, authUrl,
						loginListener);
			}
		};
		LoginOptionsBuilder mLoginOptions = new LoginOptionsBuilder();
		// The login screen offers cancel and saves credentials, but offers no account creation.
		mLoginOptions.createAccount = false;
		mLoginOptions.showCancel = true;
		mLoginOptions.saveCredentials = true;
		LoginManager.login(this, mLoginOptions.build());
	}

	/**
	 * Handles the token exchange started in onLoginSuccess. In onSuccess, only HTTP 200 does
	 * anything; any other status code is ignored.
	 */
	TokenManager.ITokenReceiver loginListener = new TokenManager.ITokenReceiver<Response>() {
		@Override
		public void onSuccess(final Response value) {
			HashMap params = new HashMap<String, Object>();
			params.put("response",value);
			Logger.debug("ConnectingToHubForSetupActivity","showLogin","onSuccess",params);
			int statusCode = value.statusCode;
			String response = value.response;
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				Exception exp = null;
				String msg = null;
				try
				{
					JsonObject js = new JsonObject(response);
					if (js.has("logitech_hubs"))
					{
						// The reply must contain a "logitech_hubs" object keyed by the remote id
						// captured at login.
						if (js.getJsonObject("logitech_hubs").has(mRemoteId))
						{
							try
							{
								// The token is stored before the partial connect, which uses the
								// same transport rule as pair.
								TokenManager.getInstance().updateToken(hub.getHubInfo(), response, false);
								hub.partialConnect(new UIThreadCallback(ConnectingToHubForSetupActivity.this),
										Utils.getLocalTransport(hub.getHubInfo().getFWVersion()));
							} catch (Exception e)
							{
								showError("E0116","onActivityResult", ": " + e.getMessage() + "\nJSON Response: " + response,getResources().getString(R.string.LOGIN_ErrorMsgTitleWithErrorCode,"E0115"),e);
							}

							return;
						}
						else
						{
							// When the hub is not in the reply, the error is only logged and the
							// screen stays as it is.
							Logger.error("LoginActivity", "didReceiveAuthTokenResponse", getString(R.string.LOGIN_ErrorMsgNoMatch), new RuntimeException());
							return;
						}
					} else
					{
						// A reply without "logitech_hubs" restarts login and shows the generic
						// error dialog.
						showLogin(hub.getHubInfo());
						Logger.error("LoginActivity", "didReceiveAuthTokenResponse", getString(R.string.LOGIN_ErrorMsgUnexpected), new RuntimeException());
						showError(getString(R.string.LOGIN_ErrorMsgTitle), getString(R.string.LOGIN_ErrorMsgGeneric));
						return;
					}
				} catch (final JsonException e)
				{
					exp = e;
					msg = getString(R.string.LOGIN_ErrorMsgUnexpected);
				}
				catch (final Exception e)
				{
					exp = e;
					msg = getString(R.string.LOGIN_ErrorMsgGeneric);
				}
				// Reached only when parsing or reading the JSON throws; the message depends on the
				// exception type.
				Logger.error("LoginActivity", "didReceiveAuthTokenResponse", msg, exp);
				showError(getString(R.string.LOGIN_ErrorMsgTitle), getString(R.string.LOGIN_ErrorMsgGeneric));
			}
		}

		@Override
		public void onFailure(final int statuscode, final String errorMsg) {
			HashMap params = new HashMap<String, Object>();
			params.put("response",statuscode);
			Logger.debug("ConnectingToHubForSetupActivity","showLogin","onFailure : statuscode---",params);
			// A failed token request returns to the hub list and closes this screen.
			mSession.showHubListScreen(ConnectingToHubForSetupActivity.this,true);
			finish();
		}
	};

   /**
    * Stores an already received token response; if storing fails, error E2003 is shown.
    */
   private void setResponse(HubInfo hubInfo, String response) {
      try {
         TokenManager.getInstance().updateToken(hubInfo, response, false);
      }
      catch (Exception ex) {
         showError("E2003","didReceiveAuthTokenResponse", ": " + ex.getMessage() + "\nJSON Response: " + response,getResources().getString(R.string.AUTHENTICATION_ErrorMsgTitleWithErrorCode,"E2003"),ex);
         ex.printStackTrace();
      }
   }

	/**
	 * Error dialog whose cancel button restarts login.
	 */
	private void showError(String errorTitle, String msg)
	{
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.login_failed);

		final TextView title = (TextView) d.findViewById(R.id.title);
		title.setText(errorTitle);

		final TextView message = (TextView) d.findViewById(R.id.message);
		message.setText(msg);


		HarmonyButton cancel = (HarmonyButton) d.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing check makes a second tap on a dismissed dialog do nothing, so
				// login is not started twice.
				if (d.isShowing())
				{
					d.dismiss();
					showLogin(mHub.getHubInfo());
				}
			}
		});

		d.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == LOGIN_REQUEST_CODE)
		{
			// RESULT_OK connects directly and RESULT_CANCELED returns to the hub list. Any other
			// result code is ignored.
			if(resultCode == Activity.RESULT_OK)
			{
				hub.partialConnect(new UIThreadCallback(this),
						Utils.getLocalTransport(hub.getHubInfo().getFWVersion()));
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				mSession.showHubListScreen(this,true);
				finish();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
