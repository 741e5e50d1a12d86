/*
 * Runs account sign-in or account creation for the app and reports the outcome to the calling
 * activity through setResult. On create it reads mode flags from the starting intent, configures
 * the login library with server URLs from TokenManager, and then either launches the library's
 * login screen or, for an installer adding a remote, sends a JavaScript "home.signIn" request
 * straight away. After a successful library login, create mode goes to a licence agreement screen
 * and then to the same signIn request. Sign-in mode instead exchanges the token through
 * TokenManager, and signInListener picks the result from the returned hub list. One progress
 * dialog field is shown at each network step and dismissed before errors and on stop.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.http.Response;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.installer.model.InstallerAppLaunchDetails;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;
import com.garnelix.lip.LipConfiguration;
import com.garnelix.lip.LoginOptions;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginListener;

import java.util.HashMap;
import java.util.Map;

import app.amazon.AmazonAuthorizationClient;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

import login.LoginManager;
import login.LoginOptionsBuilder;

import s3.LipConfigParams;

/**
 * Implements IJavaScriptCallback so that createHarmonyAccount can pass this activity as the
 * callback of the signIn request, whose answer arrives in onResponseReceived.
 */
public class LoginActivity extends BaseActivity implements IJavaScriptCallback {

    /**
     * Intent extra keys read in onCreate; the keys "remoteId", "email", "discardLogin", "base_url"
     * and "discoveryServerUri" are read as plain literals instead.
     */
    public static final String EXTRAS_CREATE_MODE = "CREATE_MODE";
    public static final String EXTRAS_SETUP_FLOW = "SETUP_FLOW";
    public static final String EXTRAS_IP_ADDRESS = "IP_ADDRESS";

    public static final String TAG = "LoginActivity";

    /**
     * Created on first use by showProgressDialog and reused for every later step, so at most one
     * such dialog exists per activity.
     */
    private TransparentProgressDialog mDialog;

    private String ipAddress;
    /**
     * Remote the caller asks for; when the returned hub list contains it, the token is stored with
     * the third updateToken argument set to true.
     */
    private String mRemoteId;

    private boolean isCreateMode = false;
    private boolean isSetupFlow = false;
    /**
     * Defaults to true when the extra is absent and decides whether backing out returns RESULT_OK
     * with a flag or RESULT_CANCELED.
     */
    private boolean canDiscardLogin;
    private Intent startingIntent;

    /**
     * Kept because create mode needs the token again after the licence agreement screen returns in
     * onActivityResult.
     */
    private AccountToken accToken;

    private InstallerHelper installerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A hub already connected when login starts sets the base class reconnection flag.
        if (mSession.getActiveHub() != null && mSession.getActiveHub().isConnected()) {
            mIsReconnectionRequired = true;
        }
        installerHelper = InstallerHelper.getInstance();

        // Check if the activity should abort
        if (mShouldAbort) {
            // The abort path ends with result code 6 before any login configuration, listener or
            // launch is set up.
            setResult(6);
            finish();
            return;
        }
        else {
            boolean isInstaller = Session.isInstaller();
            // isHarmonyPro is only the negation of the installer flag; both go into the login
            // options below.
            boolean isHarmonyPro = !isInstaller;
            mShowMenu = false;

            startingIntent = getIntent();
            isCreateMode = startingIntent.getBooleanExtra(EXTRAS_CREATE_MODE, false);
            isSetupFlow = startingIntent.getBooleanExtra(EXTRAS_SETUP_FLOW, false);
            ipAddress = startingIntent.getStringExtra(EXTRAS_IP_ADDRESS);
            mRemoteId = startingIntent.getStringExtra("remoteId");
            canDiscardLogin = startingIntent.getBooleanExtra("discardLogin", true);
            final String emailId = startingIntent.getStringExtra("email");

            // Only sign-in mode gets the black window background; create mode keeps the theme's.
            if (!isCreateMode) {
                this.getWindow().setBackgroundDrawableResource(R.color.bg_black);
            }

            // The login library is configured here, before the listener is registered and before
            // either login path starts in this method.
            LipConfigParams accountHelper = new LipConfigParams();
            accountHelper.serverUrl = TokenManager.getInstance().getLipServerUri();
            accountHelper.loginUrl = TokenManager.getInstance().getLidsLoginUri();
            accountHelper.signOutUrl = TokenManager.getInstance().getLidsSignOutUri();
            accountHelper.accountInfoUrl = TokenManager.getInstance().getLidsAccountInfo();
            // Name is the session version and build joined to the prefix by underscores.
            accountHelper.appName = "Harmony_Android_" + Session.mAppVersion + "_" + Session.mAppBuild;
            accountHelper.privacyUrl = TokenManager.getInstance().getPrivacyPolicyUri();
            accountHelper.termsUrl = TokenManager.getInstance().getTermsOfUseUri();
            accountHelper.installer = Session.isInstaller();
            AmazonAuthorizationClient.setConfiguration(new LipConfiguration(accountHelper));

            // Set on the shared LoginManager singleton; onDestroy clears it together with the
            // active flag.
            LoginManager.getInstance().listener = new LoginListener() {
                @Override
                public void onLoginSuccess(UserInfo userInfo, AccountToken accountToken) {
                    // Stored in the field before branching, since the create path uses it later
                    // from onActivityResult.
                    accToken = accountToken;
                    if (isCreateMode)
                        launchSLAActivity();
                    else
                        signInHarmonyAccount(accToken);
                }

                @Override
                public void onLoginError(UserInfo userInfo, int i, String s) {
                    // A login error is treated like a back press, so the result again depends on
                    // canDiscardLogin.
                    onBackPressed();
                }
            };

            // An installer adding a remote skips the login screen; createHarmonyAccount gets a
            // null token and builds its payload from the installer's stored launch details
            // instead.
            if (Session.isInstaller() && mSession.isInstallerAddRemote()) {
                createHarmonyAccount(null, ipAddress);
            }
            else {
                LoginOptionsBuilder optionsBuilder = new LoginOptionsBuilder();
                optionsBuilder.createAccount = isCreateMode;
                optionsBuilder.email = emailId;
                optionsBuilder.restoreSession = true;
                optionsBuilder.cachedLogin = true;
                optionsBuilder.installer = isInstaller;
                optionsBuilder.harmonyPro = isHarmonyPro;
                LoginOptions options = optionsBuilder.build();
                LoginManager.getInstance().launch(this, options);
            }

        }
    }

    /**
     * Request code 200 is matched by the first case of onActivityResult.
     */
    private void launchSLAActivity() {
        Intent i = new Intent(this, SoftwareLicenceAgreementActivity.class);
        startActivityForResult(i, 200);
    }

    private void signInHarmonyAccount(AccountToken token) {
        // Create mode never exchanges the token here; its path runs through the licence screen
        // instead.
        if (isCreateMode) {
            return;
        }

        showProgressDialog(getString(R.string.CONNHUB_Connecting));
        String baseUrl = startingIntent.getStringExtra("base_url");
        String discoveryUri = startingIntent.getStringExtra("discoveryServerUri");
        // A missing or blank discovery URI falls back to the stored preference, and if that is
        // unset, to the production URL followed by "/Discovery.svc".
        if ((discoveryUri == null) || (discoveryUri.trim().length() == 0)) {
            SharedPreferences sp = getSharedPreferences("pref:HarmonySetup", MODE_PRIVATE);
            String defaultUrl = getString(R.string.SETUP_ProdUrl) + "/Discovery.svc";
            discoveryUri = sp.getString("pref:DiscDefaultUrl", defaultUrl);
        }
        // Registers this activity as an async observer for BTGetHubIP events while sign-in runs.
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetHubIP, this, true);
        String discoveryUrl = AppUtils.getDomainFromURL(discoveryUri);
        // A domain containing "preview" is replaced by the domain of the production discovery URL.
        if (discoveryUrl.contains("preview")) {
            discoveryUrl = AppUtils.getDomainFromURL(getString(R.string.DISCOVERY_ProdUrl));
        }
        Logger.debug("LoginActivity.onCreate(...).new OnClickListener() {...}", "onClick", "discoveryUri=" + discoveryUri + "; domain=" + discoveryUrl);
        IHub hub = mSession.getActiveHub();
        HashMap<String, String> customParams = new HashMap<>();
        String region = null;
        customParams.put("country", region);
        // skinId is added only when an active hub reports a non-empty hub type id.
        if (hub != null && !TextUtils.isEmpty(hub.getHubInfo().getHubType().getID())) {
            customParams.put("skinId", hub.getHubInfo().getHubType().getID());
        }
        AnalyticEventManager.postMetricEvent(null, customParams, null, "login");
        if (hub != null) {
            hub.getHubInfo();
        }
        // The answer arrives in signInListener, which ends the activity on every path except the
        // error that shows a dialog.
        TokenManager.getInstance().accessToken(token, discoveryUrl, baseUrl, signInListener);
    }

    /**
     * Initialised with the activity, so it can read isSetupFlow and mRemoteId, which onCreate has
     * already set before any response arrives.
     */
    TokenManager.ITokenReceiver signInListener = new TokenManager.ITokenReceiver<Response>() {
        @Override
        public void onSuccess(Response response) {
            Logger.debug(TAG, "signInHarmonyAccount", "onSuccess");
            // Any status other than 200 ends the activity with a cancel, as a failure does.
            if (response.statusCode == 200) {
                try {
                    // The setup flow returns the raw response body as "authData" without parsing
                    // it.
                    if (isSetupFlow) {
                        Intent intent = new Intent();
                        intent.putExtra("authData", response.response);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    }

                    JsonObject jObj = new JsonObject(response.response);
                    // A response without "logitech_hubs" falls through to the unexpected-response
                    // error E0110 below.
                    if (jObj.has("logitech_hubs")) {
                        JsonObject hubInfo = jObj.getJsonObject("logitech_hubs");
                        IHub activeHub = mSession.getActiveHub();
                        HubInfo activeHubInfo = (activeHub != null) ? activeHub.getHubInfo() : null;
                        String originalHubID = (activeHubInfo != null) ? activeHubInfo.getHubId() : null;

                        // cache the account's hub list under the active hub's id
                        HarmonyPrefManager.getInstance(LoginActivity.this).putString(originalHubID, hubInfo.toString());

                        // When the requested remote is in the account, the token is stored with
                        // true and the activity finishes with RESULT_OK.
                        if ((mRemoteId != null) && hubInfo.has(mRemoteId)) {
                            try {
                                TokenManager.getInstance().updateToken(activeHubInfo, response.response, true);
                                setResult(Activity.RESULT_OK, null);
                                finish();
                                return;
                            } catch (Exception e) {
                                dismissProgressDialog();
                                showError("E0116", "onActivityResult", ": " + e.getMessage() + "\nJSON Response: " + response, getResources().getString(R.string.LOGIN_ErrorMsgTitleWithErrorCode, "E0115"), e);
                                return;
                            }
                        }
                        // the current remote is not in the account: only hubs with firmware below 4 may go on
                        if (!(mSession.getActiveHub() != null && mSession.getActiveHub().getHubInfo().getMajorFWVersion() < 4)) {
                            dismissProgressDialog();
                            showErrorDialog("E0115", "didReceiveAuthTokenResponse", getString(R.string.LOGIN_FAIL_Invalid_account), new RuntimeException());
                            return;
                        }
                        try {
                            TokenManager.getInstance().updateToken(activeHubInfo, response.response, false);
                            setResult(Activity.RESULT_OK, null);
                            finish();
                            return;
                        } catch (Exception e) {
                            dismissProgressDialog();
                            showError("E0116", "onActivityResult", ": " + e.getMessage() + "\nJSON Response: " + response, getResources().getString(R.string.LOGIN_ErrorMsgTitleWithErrorCode, "E0115"), e);
                            return;
                        }
                    }
                    dismissProgressDialog();
                    showError("E0110", "didReceiveAuthTokenResponse", getString(R.string.LOGIN_ErrorMsgUnexpected), getResources().getString(R.string.LOGIN_ErrorMsgTitleWithErrorCode,"E0110"), new RuntimeException());
                } catch (JsonException e) {
                    Logger.error(TAG, "didReceiveAuthTokenResponse", getString(R.string.LOGIN_ErrorMsgUnexpected), e);
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
            } else {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        }

        @Override
        public void onFailure(int i, String s) {
            // Failure cancels the activity the same way a non-200 status does.
            Logger.debug(TAG, "signInHarmonyAccount", "onFailure : statuscode---" + i);

            setResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    };

    /**
     * Builds {"hubIP": ip, "data": {...}}, where data holds installer launch token and cookies for
     * a null-token installer add, or else the access and id tokens plus installer_id for installer
     * sessions.
     */
    private void createHarmonyAccount(AccountToken token, String ipAddress) {
        showProgressDialog(getString(R.string.sign_up));
        JsonObject requestPayload = new JsonObject();
        JsonObject tokenPayload = new JsonObject();
        InstallerAppLaunchDetails launchDetails = installerHelper.getLaunchDetails();
        try {
            if (token == null && Session.isInstaller() && mSession.isInstallerAddRemote()) {
                tokenPayload.put("token", launchDetails.getAuthToken());
                tokenPayload.put("harmonyCookie", installerHelper.getInstallerDetails().getInstallerHarmonyCookie());
                tokenPayload.put("authCookie", installerHelper.getInstallerDetails().getInstallerAuthCookie());
                tokenPayload.put("email", installerHelper.getInstallerDetails().getEmail());
            }
            else {
                tokenPayload.put("access_token", token.getAccessToken());
                tokenPayload.put("id_token", token.getIdToken());
                if (Session.isInstaller())
                    tokenPayload.put("installer_id", installerHelper.getInstallerDetails().getInstallerId());
            }
            requestPayload.put("hubIP", ipAddress);
            requestPayload.put("data", tokenPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The method name concatenates to "home.signIn", which onResponseReceived matches
        // case-insensitively.
        mSession.getJavaScriptInterface().sendRequest(new RequestBuilder().method("home" +
                ".signIn").payload(requestPayload).callback(this));
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras, so view models created through the default factory get nothing
        // from this activity.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than RESULT_OK and RESULT_CANCELED leave the activity open in both
        // cases.
        switch (requestCode) {
            // software licence agreement
            case 200:
                if (resultCode == Activity.RESULT_OK)
                    createHarmonyAccount(accToken, ipAddress);
                else if (resultCode == Activity.RESULT_CANCELED) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;

            // A RESULT_OK from request 500 ends this activity as cancelled; any other result
            // leaves it open.
            case 500:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With canDiscardLogin false, backing out returns RESULT_OK carrying "discardLogin" false;
     * otherwise it returns RESULT_CANCELED with no data.
     */
    private void OnClickBack() {
        Intent intent = null;
        if (!canDiscardLogin) {
            intent = new Intent();
            intent.putExtra("discardLogin", canDiscardLogin);
            setResult(Activity.RESULT_OK, intent);
        }
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        OnClickBack();
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a network step runs; only
     * dismissProgressDialog closes it.
     */
    private void showProgressDialog(String message) {
        if (mDialog == null) {
            mDialog = new TransparentProgressDialog(this);
            mDialog.setCancelable(false);
        }

        mDialog.setProgressTitle(message);
        mDialog.show();
    }

    /**
     * Checks isShowing so it can be called on any path, including onStop, without a dialog having
     * been shown.
     */
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onLeftCommandClick(View v) {
        OnClickBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the singleton's state so it no longer holds this activity's listener.
        LoginManager.getInstance().active = false;
        LoginManager.getInstance().listener = null;
    }

    /**
     * The dialog shows fixed title and invalid-account message resources; the given code and
     * message go only to the log.
     */
    public void showErrorDialog(String errorCode, String method, String errorMessage, Exception e) {
        Logger.error(getClass().getSimpleName(), method, errorCode + errorMessage, e);
        final HarmonyDialog errorDialog = new HarmonyDialog(this, 32);
        errorDialog.setMessgeTextSize(14);
        errorDialog.setTitleAndMessageText(R.string.LOGIN_ErrorMsgTitle, R.string.LOGIN_FAIL_Invalid_account);
        errorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onLeftButtonPress() {
            }

            // Only the neutral button acts: it closes the dialog and ends the activity as
            // cancelled, while left and right do nothing.
            @Override
            public void onNeutralButtonPress() {
                errorDialog.dismiss();
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        errorDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The progress dialog is closed whenever the activity stops, so it does not stay up behind
        // another screen.
        dismissProgressDialog();
    }

    @Override
    public void onResponseReceived(int resultCode, JavaScriptResponse response) {
        // Only signIn responses are handled; any other method is ignored and the activity stays
        // open.
        if (response.method.equalsIgnoreCase("home.signIn")) {
            dismissProgressDialog();
            // A non-200 code still returns RESULT_OK, but with no data, so the account fields are
            // absent.
            if (resultCode == 200) {
                String accountId = null;
                String email = null;
                boolean isNewUser = false;
                try {
                    // Keys are read in order, so if reading stops partway the values read earlier
                    // are still returned; for example, a missing "IsNewUser" still sends AccountId
                    // and Email with isNewUser false.
                    JsonObject jObject = new JsonObject(response.response.toString());
                    accountId = jObject.getString("AccountId");
                    email = jObject.getString("Email");
                    isNewUser = jObject.getBoolean("IsNewUser");

                    // Stored in AnalyticEventManager's static fields before the new-user event is
                    // posted.
                    AnalyticEventManager.mAccountID = accountId;
                    AnalyticEventManager.mEmail = email;

                    if (isNewUser) {
                        AnalyticEventManager.postAnalyticEvent("user account created");
                    }
                } catch (JsonException e) {
                    // go on with the values parsed so far
                }
                Intent intent = new Intent();
                intent.putExtra("ACCOUNT_ID", accountId);
                intent.putExtra("EMAIL_ID", email);
                intent.putExtra("isNewUser", isNewUser);
                setResult(RESULT_OK, intent);
            }
            else
                setResult(Activity.RESULT_OK, null);
            finish();
            return;
        }
    }
}
