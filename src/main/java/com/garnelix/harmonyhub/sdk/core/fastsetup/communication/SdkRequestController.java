/*
 * Routes requests from a JavaScript bridge to native handlers and answers each one with JSON
 * tagged by its request id. handleSdkRequest picks a handler by the request's reqWhat. Login and
 * token requests go to LoginScreenHelper, nonce requests to NonceScreenHelper, and hub HTTP calls
 * to HubRequestHelper. Hub auth data is answered inline, and unknown names get a 404-style error.
 * Helpers reply through the session's JavaScriptInterface with sendResponse(id, error, result),
 * filling the second argument on failure and the third on success. Many replies come later from
 * callbacks (LoginManager listener, AccountHelper token fetch, NonceController listener, executor
 * thread), and some paths send no reply at all.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.fastsetup.NonceController;
import com.garnelix.harmonyhub.ui.fastsetup.iNonceListener;
import com.garnelix.lip.LoginOptions;
import com.garnelix.lip.account.AccountHelper;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginListener;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;

import app.amazon.AmazonAuthorizationClient;

import json.JsonException;
import json.JsonObject;

import login.LoginManager;
import login.LoginOptionsBuilder;
import login.LogoutCallback;

/**
 * Holds only the session and a bridge interface; each request builds a fresh helper, so no
 * per-request state survives between calls.
 */
class SdkRequestController {

    private static final String TAG = SdkRequestController.class.getSimpleName();
    /**
     * Receives an onSuccess acknowledgement for each dispatched call, while the actual replies go
     * out through session.getJavaScriptInterface().
     */
    private JavaScriptInterface javaScriptInterface;
    /**
     * May be null, in which case handleSdkRequest ignores every request.
     */
    private Session session;

    public SdkRequestController(Session session, JavaScriptInterface javaScriptInterface) {
        this.session = session;
        this.javaScriptInterface = javaScriptInterface;
    }

    /**
     * Matching on reqWhat ignores case, so "HubRequest" and "hubrequest" both reach
     * HubRequestHelper. Without a session or its global UI listener nothing happens, not even the
     * acknowledgement.
     */
    public void handleSdkRequest(final SdkRequest request) {
        if (session == null || session.getGlobalUIListener() == null) {
            return;
        }

        final Activity activity = session.getGlobalUIListener().getCurrentActivity();
        // The acknowledgement goes out before the request is inspected, so it is sent even when
        // request is null or its name matches no branch.
        javaScriptInterface.onSuccess();

        // The initial and the refresh token request take the same path: a fetch of the current
        // token whose result comes back through LoginScreenHelper.onSuccess or onError.
        if (request != null && (request.getReqWhat().equalsIgnoreCase("lipAccess")
                || request.getReqWhat().equalsIgnoreCase("refreshLipAccess"))) {
            new LoginScreenHelper(request, session, false).fetchCurrentAccountToken();
        } else if (request != null && request.getReqWhat().equalsIgnoreCase("invalidateLipAccess")) {
            // Logout replies at once; the reply does not wait for the logout to finish.
            new LoginScreenHelper(request, session, false).requestLogout();
        } else if (request != null && request.getReqWhat().equalsIgnoreCase("launch_screen")) {
            // The launch_screen branches read the nested "data" object, and when none of the
            // screen/for/sourceAccount combinations match, no reply is sent. For example, screen
            // "login", for "importRemote" and sourceAccount "MW" selects the second branch.
            JsonObject data = request.getReqData().getJsonObject("data");
            if (data != null
                    && data.getString("screen").equalsIgnoreCase("login")
                    && data.getString("for").equalsIgnoreCase("importRemote")
                    && data.getString("sourceAccount").equalsIgnoreCase("MH")) {
                // Passing true as isMHLogin makes the login listener reply with the entered
                // username and password, on success and on failures that still carry user info.
                new LoginScreenHelper(request, session, true).requestLoginForMH();
            } else if (data != null
                    && data.getString("screen").equalsIgnoreCase("login")
                    && data.getString("for").equalsIgnoreCase("importRemote")
                    && data.getString("sourceAccount").equalsIgnoreCase("MW")) {
                new LoginScreenHelper(request, session, true).requestLoginForMW();
            } else if (data != null
                    && data.getString("screen").equalsIgnoreCase("lipLogin")
                    && (data.getString("for").equalsIgnoreCase("changeEmail")
                    || data.getString("for").equalsIgnoreCase("changePassword"))) {
                // The four-argument constructor sets isCredentialMode, so a successful login
                // returns credentials and any social tokens along with the account tokens.
                new LoginScreenHelper(request, session, false, true).requestLoginForChangeClaims();
            } else if (data != null && data.getString("for").equalsIgnoreCase("showAccountInfo")) {
                new LoginScreenHelper(request, session, false).requestLidsAccountInfo();
            }
        } else if (request != null && request.getReqWhat().equalsIgnoreCase("hubNonce")) {
            Logger.debug(TAG, "handleSdkRequest", "nonce");
            // run() is called directly below, so the nonce lookup happens on the calling thread;
            // that thread is only renamed for the duration and then given its old name back.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    String _name = Thread.currentThread().getName();
                    Thread.currentThread().setName("Getting Nonce");
                    new NonceScreenHelper(request, session).requestNonceForMS();
                    Thread.currentThread().setName(_name);
                }

            };
            myRunnable.run();

        } else if (request != null && request.getReqWhat().equalsIgnoreCase("hubRequest")) {
            Log.d(TAG, "hubRequest" + request.getReqData());
            Logger.debug(TAG, "hubRequest", "hub call from MS");
            // HubRequestHelper.run hands the HTTP call to the helper's own executor, so this
            // returns before the hub answers.
            new HubRequestHelper(request, session).run();
        } else if (request != null && request.getReqWhat().equalsIgnoreCase("installerAccess")) {
            Log.i("installerAccess", "installerAccess");
            // The reply is built from InstallerHelper's stored installer details, with no login
            // step.
            new LoginScreenHelper(request, session, false).installerAuthorizeData();
        } else if (request != null && request.getReqWhat().equalsIgnoreCase("tabascoPolicy")) {
            // Hub auth data comes from the active hub if there is one, otherwise from the hub
            // being set up. If the chosen HubInfo is missing or has an empty hub secret, the
            // method returns without any reply to the web side.
            try {
                IHub hub = session.getActiveHub();
                if (hub != null) {
                    HubInfo hubInfo = hub.getHubInfo();
                    if (hubInfo == null || TextUtils.isEmpty(hubInfo.getHubSecret())) {
                        return;
                    }
                    JsonObject result = hubInfo.getAuthData();
                    // reqId is added to the object returned by getAuthData, which is then sent as
                    // the success result.
                    result.put("reqId", request.getRequestId());
                    session.getJavaScriptInterface().sendResponse(request.getRequestId(), null, result);
                } else {
                    if (session.getSetupHubInfo() == null) {
                        return;
                    }
                    HubInfo hubInfo = session.getSetupHubInfo();
                    if (hubInfo == null || TextUtils.isEmpty(hubInfo.getHubSecret())) {
                        return;
                    }
                    JsonObject result = hubInfo.getAuthData();
                    result.put("reqId", request.getRequestId());
                    session.getJavaScriptInterface().sendResponse(request.getRequestId(), null, result);
                }
            } catch (JsonException e) {
                // A JsonException only prints the stack trace; no reply is sent.
                e.printStackTrace();
            }
        } else if (request != null) {
            // Unknown request names get an error reply with message "Method Not Found" and status
            // 404; putInt takes the value before the key here.
            JsonObject errorInfo = new JsonObject();
            try {
                errorInfo.put("reqId", request.getRequestId());
                errorInfo.put("message", "Method Not Found");
                errorInfo.putInt(404, "status");
            } catch (JsonException ex) {
            }
            // A failed put is ignored, and whatever was built so far is still sent as the error.
            session.getJavaScriptInterface().sendResponse(request.getRequestId(), errorInfo, null);
        }
    }


    /**
     * Per-request helper that drives token fetch, interactive logins, logout and installer data.
     * It turns callbacks from AccountHelper (as a ResultCallback) and LoginManager (as a
     * LoginListener) into replies for its one request.
     */
    public static class LoginScreenHelper extends ResultCallback<AccountToken> implements LoginListener {

        private final SdkRequest request;
        private final JavaScriptInterface javascriptInterface;
        private Session session;
        /**
         * True for the import-remote logins; it makes onLoginSuccess and onLoginError return the
         * entered username and password.
         */
        private boolean isMHLogin;

        ;
        /**
         * Set only by the four-argument constructor. Like isMHLogin, it makes onLoginSuccess
         * include the user's credentials, but it does not change what onLoginError sends.
         */
        private boolean isCredentialMode;
        /**
         * Filled from the InstallerHelper singleton when installerAuthorizeData runs.
         */
        private InstallerHelper installerHelper;

        /**
         * Reads the session's JavaScriptInterface immediately, so session must not be null;
         * isCredentialMode stays false with this constructor.
         */
        public LoginScreenHelper(SdkRequest request, Session session, boolean isMHLogin) {
            this.request = request;
            this.session = session;
            this.javascriptInterface = session.getJavaScriptInterface();
            this.isMHLogin = isMHLogin;
        }

        public LoginScreenHelper(SdkRequest request, Session session, boolean isMHLogin, boolean isCredentialMode) {
            this.request = request;
            this.session = session;
            this.javascriptInterface = session.getJavaScriptInterface();
            this.isMHLogin = isMHLogin;
            this.isCredentialMode = isCredentialMode;
        }

        @Override
        public void onSuccess(AccountToken token) {
            if (request != null) {
                JsonObject response = new JsonObject();
                try {
                    response.put("reqId", request.getRequestId());
                    response.put("access_token", token.getAccessToken());
                    response.put("id_token", token.getIdToken());
                    javascriptInterface.sendResponse(request.getRequestId(), null, response);
                } catch (JsonException ex) {
                    javascriptInterface.sendResponse(request.getRequestId(), response, null);
                    Logger.error(TAG, "onSuccess", "Exception", ex);
                }
            }
        }

        private void fetchCurrentAccountToken() {
            // The token comes back to this helper's onSuccess, or to onError, which may go on to
            // open an interactive login.
            AccountHelper.fetchToken(false, this);
        }

        /**
         * Sends the installer's auth data to the web side.
         */
        private void installerAuthorizeData() {

            // No reply is sent when there are no installer details or no installer JSON. Otherwise
            // reqId, harmonyCookie and authCookie are put into the object from getInstallerJson,
            // which is sent as the success result.
            installerHelper = com.garnelix.harmonyhub.installer.InstallerHelper.getInstance();
            if (installerHelper.getInstallerDetails() != null) {
                if (installerHelper.getInstallerDetails().getInstallerJson() != null
                        && request != null) {
                    JsonObject response = installerHelper.getInstallerDetails().getInstallerJson();
                    try {
                        response.put("reqId", request.getRequestId());
                        response.put("harmonyCookie", installerHelper.getInstallerDetails().getInstallerHarmonyCookie());
                        response.put("authCookie", installerHelper.getInstallerDetails().getInstallerAuthCookie());
                        javascriptInterface.sendResponse(request.getRequestId(), null, response);
                    } catch (JsonException ex) {
                        javascriptInterface.sendResponse(request.getRequestId(), response, null);
                    }
                }
            }
        }

        private void requestLidsAccountInfo() {
            // Logs the account-info URL taken from the Amazon client config before the login
            // starts.
            Log.d("LipSdk Config in SDKReq", AmazonAuthorizationClient.config.getAccountInfoUrl());
            // The options turn off account creation, token renewal and auto refresh. Because
            // isMHLogin is false, a successful login ends in onSuccess with tokens only.
            LoginOptionsBuilder builder = new LoginOptionsBuilder();
            builder.createAccount = false;
            builder.renewToken = false;
            builder.autoRefreshTokens = false;
            LoginOptions options = builder.build();
            // interactive and listener are fields of the LoginManager singleton, so they are set
            // before startLogin, and a later login request replaces this helper as the listener.
            LoginManager.getInstance().interactive = true;
            LoginManager.getInstance().listener = SdkRequestController.LoginScreenHelper.this;

            LoginManager.getInstance().startLogin(session.getGlobalUIListener().getCurrentActivity(), options, true, false);
        }

        /**
         * Interactive re-login used before changing email or password; the hub's email is
         * prefilled when the active hub has one.
         */
        private void requestLoginForChangeClaims() {
            if (session != null) {
                if (session.getGlobalUIListener() != null) {
                    if (session.getGlobalUIListener().getCurrentActivity() != null) {
                        IHub activeHub = session.getActiveHub();
                        LoginOptionsBuilder builder = new LoginOptionsBuilder();
                        builder.createAccount = false;
                        // Unlike the import and account-info logins, these options renew and
                        // auto-refresh tokens and accept the EULA.
                        builder.renewToken = true;
                        builder.acceptEula = true;
                        builder.autoRefreshTokens = true;
                        if (activeHub != null && activeHub.getHubInfo() != null && activeHub.getHubInfo().getEmail() != null) {
                            builder.email = activeHub.getHubInfo().getEmail();
                        }
                        LoginManager.getInstance().interactive = true;
                        LoginManager.getInstance().listener = SdkRequestController.LoginScreenHelper.this;
                        LoginManager.getInstance().showLogin(session.getGlobalUIListener().getCurrentActivity(), builder.build());
                        // The return skips the error reply below, since the outcome arrives later
                        // through the listener methods.
                        return;
                    }
                }
            }
            // Reached when there is no session, UI listener or current activity; an error carrying
            // only reqId is sent.
            JsonObject response = new JsonObject();
            try {
                response.put("reqId", request.getRequestId());
                javascriptInterface.sendResponse(request.getRequestId(), response, null);
            } catch (JsonException ex) {
                javascriptInterface.sendResponse(request.getRequestId(), response, null);
            }
        }

        /**
         * Import login with no account creation or token renewal; the two flags passed to
         * startLogin are the reverse of requestLidsAccountInfo's (false, true versus true, false).
         */
        private void requestLoginForMH() {
            LoginOptionsBuilder builder = new LoginOptionsBuilder();
            builder.createAccount = false;
            builder.renewToken = false;
            builder.autoRefreshTokens = false;
            LoginOptions options = builder.build();
            LoginManager.getInstance().interactive = true;
            LoginManager.getInstance().listener = SdkRequestController.LoginScreenHelper.this;
            LoginManager.getInstance().startLogin(session.getGlobalUIListener().getCurrentActivity(), options, false, true);
        }

        /**
         * Uses the same options as requestLoginForMH but starts the login with startLoginForHe.
         */
        private void requestLoginForMW() {
            LoginOptionsBuilder builder = new LoginOptionsBuilder();
            builder.createAccount = false;
            builder.renewToken = false;
            builder.autoRefreshTokens = false;
            LoginOptions options = builder.build();
            LoginManager.getInstance().interactive = true;
            LoginManager.getInstance().listener = SdkRequestController.LoginScreenHelper.this;
            LoginManager.getInstance().startLoginForHe(session.getGlobalUIListener().getCurrentActivity(), options);
        }

        /**
         * Logs out through LoginManager, then runs a token fetch whose result goes to a
         * LogoutCallback rather than this helper. It replies success with reqId straight away.
         */
        private void requestLogout() {
            LoginManager.getInstance().logout(false);
            AccountHelper.fetchToken(false, new LogoutCallback());
            if (request != null) {
                JsonObject response = new JsonObject();
                try {
                    response.put("reqId", request.getRequestId());
                    javascriptInterface.sendResponse(request.getRequestId(), null, response);
                } catch (JsonException ex) {
                    javascriptInterface.sendResponse(request.getRequestId(), response, null);
                }
            }
        }

        @Override
        public void onError(AuthErrorCode error, String msg) {
            if (session != null && session.getActiveHub() != null) {
                Activity currentActivity = session.getGlobalUIListener().getCurrentActivity();
                HubInfo hubInfo = session.getActiveHub().getHubInfo();
                if (hubInfo != null && hubInfo.getEmail() != null) {
                    // When a login screen is already current, no new one is opened and the error
                    // reply below is sent instead.
                    if (currentActivity != null
                            && !(currentActivity instanceof LoginActivity)
                            && !(currentActivity instanceof LoginSelectorActivity)) {
                        LoginOptionsBuilder builder = new LoginOptionsBuilder();
                        builder.email = hubInfo.getEmail();
                        builder.renewToken = true;
                        builder.autoRefreshTokens = true;
                        builder.createAccount = false;
                        LoginOptions options = builder.build();
                        LoginManager.getInstance().interactive = true;
                        LoginManager.getInstance().listener = SdkRequestController.LoginScreenHelper.this;
                        LoginManager.getInstance().showLogin(session.getGlobalUIListener().getCurrentActivity(), options);
                        return;
                    }
                }
            }
            // A JSON failure here is only logged; the error reply is still sent.
            JsonObject response = new JsonObject();
            try {
                response.put("reqId", request.getRequestId());
            } catch (JsonException ex) {
                Logger.error(TAG, "onError", "Exception", ex);
            }
            javascriptInterface.sendResponse(request.getRequestId(), response, null);
        }

        // Implementation for interface LoginListener
        @Override
        public void onLoginError(UserInfo uInfo, int errorcode, String msg) {
            // For import logins (isMHLogin) that still carry user info, the reply is a success
            // with username and password even though the login failed. Every other case sends
            // reqId as an error, and on JsonException the object built so far goes out as an
            // error.
            JsonObject response = new JsonObject();
            try {
                response.put("reqId", request.getRequestId());
                if (isMHLogin) {
                    response.put("reqId", request.getRequestId());
                    if (uInfo != null) {
                        response.put("username", uInfo.getEmail());
                        response.put("password", uInfo.getPassword());
                        javascriptInterface.sendResponse(request.getRequestId(), null, response);
                    } else {
                        javascriptInterface.sendResponse(request.getRequestId(), response, null);
                    }
                } else {
                    javascriptInterface.sendResponse(request.getRequestId(), response, null);
                }
            } catch (JsonException ex) {
                Logger.error(TAG, "onLoginError", "Exception", ex);
                javascriptInterface.sendResponse(request.getRequestId(), response, null);
            }
        }

        // Implementation for interface LoginListener
        @Override
        public void onLoginSuccess(UserInfo uInfo, AccountToken token) {
            // Import and credential-mode logins reply with tokens plus the user's email as
            // username, the password, and, when a social login was used, a social object with
            // provider, id_token and access_token. Other logins fall through to onSuccess, which
            // sends tokens only.
            if (isMHLogin || isCredentialMode) {
                if (request != null) {
                    JsonObject response = new JsonObject();
                    try {
                        response.put("reqId", request.getRequestId());
                        response.put("access_token", token.getAccessToken());
                        response.put("id_token", token.getIdToken());
                        if (uInfo != null) {
                            response.put("username", uInfo.getEmail());
                            response.put("password", uInfo.getPassword());
                            if (uInfo.getSocial() != null) {
                                JsonObject socialCredObj = new JsonObject();
                                socialCredObj.put("provider", uInfo.getSocial().getProvider());
                                socialCredObj.put("id_token", uInfo.getSocial().getIdToken());
                                socialCredObj.put("access_token", uInfo.getSocial().getAccessToken());
                                response.put("social", socialCredObj);
                            }
                        }
                        javascriptInterface.sendResponse(request.getRequestId(), null, response);
                    } catch (JsonException ex) {
                        javascriptInterface.sendResponse(request.getRequestId(), response, null);
                    }
                }
            } else {
                onSuccess(token);
            }
        }
    }

    /**
     * Gets a nonce for the web side, first from the session's stored value and otherwise by asking
     * NonceController, whose answer arrives at onSuccess or onFailure on this instance.
     */
    public static class NonceScreenHelper implements iNonceListener {

        private final SdkRequest request;
        private final JavaScriptInterface javascriptInterface;
        private Session session;

        public NonceScreenHelper(SdkRequest request, Session session) {
            this.request = request;
            this.session = session;
            // Reads the interface immediately, so session must not be null here.
            this.javascriptInterface = session.getJavaScriptInterface();
        }

        /**
         * A stored nonce is handed out once: after a successful reply the session's nonce is
         * cleared, so a second request goes to the UI flow. The device MAC address is cleared
         * before the reply is built.
         */
        private void requestNonceForMS() {
            if (session != null && !TextUtils.isEmpty(session.getNonce())) {
                String nonce = session.getNonce();
                session.setDeviceMacAddress(null);
                Logger.debug(TAG, "requestNonceForMS", "macadress null");
                JsonObject response = new JsonObject();
                try {
                    response.put("reqId", request.getRequestId());
                    response.put("btNonce", nonce);
                    javascriptInterface.sendResponse(request.getRequestId(), null, response);
                    session.setNonce(null);
                    Logger.debug(TAG, "requestNonceForMS", "nonce null");
                } catch (JsonException ex) {
                    Logger.error(TAG, "requestNonceForMS onError", "Exception", ex);
                    // If the reply cannot be built, the nonce is requested again from the UI
                    // rather than reported as a failure; the session nonce stays set in that case.
                    requestForNonceFromUi();
                }
            } else {
                requestForNonceFromUi();
            }
        }

        private void requestForNonceFromUi() {
            // This helper registers as the listener before the request, so NonceController can
            // report its result back to it.
            NonceController.getInstance().registerNonceListener(this);
            NonceController.getInstance().requestNonce(session.getGlobalUIListener().getCurrentActivity());
        }

        @Override
        public void onFailure() {
            // The error reply carries only reqId; even on a JsonException the object is sent as an
            // error.
            JsonObject response = new JsonObject();
            try {
                response.put("reqId", request.getRequestId());
                javascriptInterface.sendResponse(request.getRequestId(), response, null);
            } catch (JsonException ex) {
                Logger.error(TAG, "onNonceError", "Exception", ex);
                javascriptInterface.sendResponse(request.getRequestId(), response, null);
            }
            Logger.debug(TAG, "requestNonceForMS", "onFailure");
        }

        @Override
        public void onSuccess(String nonce) {
            // The success reply carries the nonce as btNonce, and nothing is sent when request is
            // null. Unlike requestNonceForMS, this path leaves the session nonce untouched.
            if (request != null) {
                JsonObject response = new JsonObject();
                try {
                    response.put("reqId", request.getRequestId());
                    response.put("btNonce", nonce);
                    javascriptInterface.sendResponse(request.getRequestId(), null, response);
                } catch (JsonException ex) {
                    javascriptInterface.sendResponse(request.getRequestId(), response, null);
                }
            }
            Logger.debug(TAG, "requestNonceForMS", "onSuccess");
        }
    }

    /**
     * Runs one hub HTTP call per instance. run queues requestHubCall on the instance's own
     * executor, and that method posts the request body and sends the hub's answer or an error to
     * the web side.
     */
    public static class HubRequestHelper {
        /**
         * Caps both the pool's maximum thread count and its queue capacity.
         */
        private static final int MAX_THREADS = 75;
        private final SdkRequest sdkRequest;
        /**
         * Core size 1 and up to 75 threads, with idle extra threads ending after 30 seconds; a
         * fair ArrayBlockingQueue of 75 holds waiting tasks. A ThreadPoolExecutor only adds
         * threads beyond the core one once this queue is full.
         */
        protected ThreadPoolExecutor exeService = new ThreadPoolExecutor(
                1, MAX_THREADS,
                30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(MAX_THREADS, true)
        );
        private final JavaScriptInterface javascriptInterface;
        private Session session;

        /**
         * Reads the session's interface in the constructor, so session must not be null.
         */
        public HubRequestHelper(SdkRequest sdkRequest, Session session) {
            this.sdkRequest = sdkRequest;
            this.session = session;
            this.javascriptInterface = session.getJavaScriptInterface();
        }

        private void execute(Runnable work) {
            // Work is dropped without notice when the pool is null or already shut down. The size
            // check holds for every pool created here, since each one uses MAX_THREADS.
            if (exeService != null && !exeService.isShutdown() && exeService.getMaximumPoolSize() <= MAX_THREADS) {
                exeService.execute(work);
            }
        }

        /**
         * Synchronized on the helper, so calls on one instance never overlap. Fields come from
         * "data", or from "reqData" if that is absent: url, timeout in milliseconds as text,
         * headers, data as the body, dataEncrypt and responseType. With neither object present,
         * nothing is sent.
         */
        private synchronized void requestHubCall() throws JsonException {
            HttpURLConnection conn = null;
            JsonObject request = sdkRequest.getReqData();
            JsonObject dataObj = request.getJsonObject("data");
            if (dataObj == null) {
                dataObj = request.getJsonObject("reqData");
            }
            if (dataObj != null) {
                JsonObject result = new JsonObject();
                String url = dataObj.getString("url");
                String timeout = dataObj.getString("timeout");
                JsonObject headers = dataObj.getJsonObject("headers");
                String requestData = dataObj.getString("data");
                String dataEncrypt = dataObj.getString("dataEncrypt");
                String responseType = dataObj.getString("responseType");
                try {
                    URL urlObj = null;
                    try {
                        // A malformed url is only printed here; urlObj stays null, and the
                        // IllegalArgumentException below is reported by run's catch.
                        urlObj = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    String host = null;
                    try {
                        // Origin and Referer are set to the host of the session's setup URL; this
                        // host stays null when no setup URL is set or it cannot be parsed.
                        if (session != null && !TextUtils.isEmpty(session.getSetupUrl())) {
                            URI uri = new URI(session.getSetupUrl());
                            host = uri.getHost();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    if (urlObj != null) {
                        conn = (HttpURLConnection) urlObj.openConnection();
                    } else {
                        throw new IllegalArgumentException("url should not be null");
                    }
                    conn.setRequestProperty("Origin", host);
                    conn.setRequestProperty("Referer", host);
                    if (headers != null) {
                        // Caller headers are applied after Origin and Referer, so a header with
                        // the same name replaces them.
                        for (Iterator<String> iter = headers.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            conn.setRequestProperty(key, headers.getString(key));
                        }
                    }
                    // A timeout of "10000" gives a 10 s connect timeout and a 55 s read timeout,
                    // while an empty value gives 60 s and 45 s. A non-numeric value throws
                    // NumberFormatException, which run reports as a status-500 error.
                    if (TextUtils.isEmpty(timeout)) {
                        conn.setConnectTimeout(60 * 1000);
                        conn.setReadTimeout(45 * 1000);
                    } else {
                        conn.setConnectTimeout(Integer.parseInt(timeout));
                        conn.setReadTimeout(Integer.parseInt(timeout) + 45 * 1000);
                    }
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    //Send request
                    BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
                    // The body is written as UTF-8; a missing body makes write throw, and run's
                    // catch reports it.
                    wr.write(requestData);
                    wr.flush();
                    wr.close();
                    // getResponseCode sends the request and waits for the status; the second call
                    // below returns the same code.
                    Logger.debug(TAG, "requestHubCall", "res code --- >" + conn.getResponseCode(), null);

                    if (conn.getResponseCode() == 200) {
                        // Lines are joined without their line breaks, so a multi-line body arrives
                        // as one string.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer responseBuffer = new StringBuffer();
                        String readLine;
                        while ((readLine = br.readLine()) != null) {
                            responseBuffer.append(readLine);
                        }
                        br.close();
                        String toServer = responseBuffer.toString();

                        // a 64-character response to a typed request counts as empty
                        if (!TextUtils.isEmpty(responseType) && !TextUtils.isEmpty(toServer) && toServer.length() == 64)
                        {
                            // When this rule matches, nothing is sent for the request; the
                            // connection is closed and the pool is replaced through
                            // restartThreadPool.
                            Logger.debug(TAG, "requestHubCall", "skip the hub req queue for empty response");
                            conn.disconnect();

                            restartThreadPool();//shutdown and create again
                            return;
                        }

                        // dataEncrypt must be present. "yes" in any case forwards the raw text as
                        // body; anything else parses the text as a JSON object and adds succeeded
                        // "true". A missing dataEncrypt or a body that is not JSON throws out of
                        // this method and is reported by run with status 500.
                        if (dataEncrypt.equalsIgnoreCase("yes")) {
                            result.put("body", toServer);
                        } else {
                            JsonObject res = new JsonObject(toServer);
                            res.put("succeeded", "true");
                            result.put("body", res);
                        }
                        result.put("reqId", sdkRequest.getRequestId());
                        javascriptInterface.sendResponse(sdkRequest.getRequestId(), null, result);
                    } else {
                        // Any status other than 200 is reported with message "Method Not Found"
                        // and status 500.
                        Logger.debug(TAG, "requestHubCall", "Failed", null);
                        result.put("reqId", sdkRequest.getRequestId());
                        result.put("message", "Method Not Found");
                        result.putInt(500, "status");
                        javascriptInterface.sendResponse(sdkRequest.getRequestId(), result, null);
                    }
                    conn.disconnect();
                } catch (SocketTimeoutException localSocketTimeoutException) {
                    // Timeouts and other I/O errors both reply "Connection Lost" with status 500,
                    // then close the connection if one was opened.
                    Logger.debug(TAG, "requestHubCall", "SocketTimeoutException", null);
                    result.put("reqId", sdkRequest.getRequestId());
                    result.put("message", "Connection Lost");
                    result.putInt(500, "status");
                    javascriptInterface.sendResponse(sdkRequest.getRequestId(), result, null);
                    if (conn == null) {
                        return;
                    }
                    conn.disconnect();
                } catch (IOException localIOException) {
                    Logger.debug(TAG, "requestHubCall", "IOException", null);
                    result.put("reqId", sdkRequest.getRequestId());
                    result.put("message", "Connection Lost");
                    result.putInt(500, "status");
                    javascriptInterface.sendResponse(sdkRequest.getRequestId(), result, null);
                    if (conn == null) {
                        return;
                    }
                    conn.disconnect();
                }
            }
        }

        private void run() {
            // The task renames its thread while it runs, and any exception that escapes
            // requestHubCall becomes an error reply with reqId and status 500.
            execute(() -> {
                String _name = Thread.currentThread().getName();
                Thread.currentThread().setName("Hub Request Thread");
                try {
                    requestHubCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "requestHubCall", "Exception:= " + e.getMessage());
                    JsonObject errorInfo = new JsonObject();
                    try {
                        errorInfo.put("reqId", sdkRequest.getRequestId());
                        errorInfo.putInt(500, "status");
                    } catch (JsonException ex) {
                    }
                    javascriptInterface.sendResponse(sdkRequest.getRequestId(), errorInfo, null);
                }
                Thread.currentThread().setName(_name);

            });
            // Calling shutdown right after execute lets the queued call finish but refuses further
            // work, so each helper serves a single call.
            exeService.shutdown();
        }

        public void restartThreadPool() {
            // Shuts the current pool, which lets running work end, and stores a new pool with the
            // same settings in exeService; execute then accepts work again on this instance.
            exeService.shutdown();
            exeService = new ThreadPoolExecutor(
                    1, MAX_THREADS,
                    30, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(MAX_THREADS, true)
            );
        }
    }

}
