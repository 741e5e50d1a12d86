/*
 * Connects the app to a hub. initiateConnect resolves server URLs through background tasks that
 * use the token manager, then either fetches the hub's IP from the server or calls pair. pair
 * picks the connection type and calls hub.connect with this object as the callback. The outcomes
 * arrive in onComplete and onError, which report to the IConnectHub listener, pair again after an
 * IP fetch, or make one retry with type 102. setConnectionListener, setTokenManager and
 * setConnection must be called before connecting, because several paths read those fields without
 * a null check. After clean(), later callbacks report nothing.
 */
package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.transport.ConnectionHandler;

import java.util.HashMap;

import json.JsonObject;

/**
 * Handles Hub connection
 */
public class ConnectToHub implements IAsyncRequestObserver, IRequestCallback {
    private static final String TAG = "ConnectToHub";
    /**
     * Used as the base image URI when the discovery URI contains the production discovery service
     * path, so no lookup is needed.
     */
    private final String PRD_BASE_IMAGE_URL = "https://images.hubservice.example/Device/";
    /**
     * Set by pair for types other than 102 when hub info allows OOH. onError consumes it for at
     * most one retry with type 102 per setting.
     */
    private boolean canRetryOverOOH;
    private IHub hub;
    /**
     * Passed straight through to hub.connect and is not updated here.
     */
    private boolean isConnected;
    /**
     * When true, initiateConnect fetches the hub's IP instead of pairing. onError sets it on the
     * first failure for type 100 or 101, so that fallback runs only once per instance.
     */
    public boolean fetchIP;
    private IConnectHub connectionListener;
    /**
     * Taken from the builder, which defaults it to 100. pair forces it to 100 for firmware 3.x.
     */
    private int mConnectionType = -1;
    /**
     * Stays null until setTokenManager is called. The URL tasks and getAuthBaseURL call it
     * directly.
     */
    private TokenManager mTokenManager = null;
    private ISessionCommunication mSessionCommunication;
    /**
     * Installed on the hub before each connect, both in pair and in the installer initiateConnect.
     */
    private ConnectionHandler mConnectionHandler = null;

    /**
     * Copies the builder's fields and throws NullPointerException when the session or the hub is
     * missing. The listener and the token manager are not set here.
     */
    public ConnectToHub(Builder builder) {
        if (builder.mISessionCommunication != null && builder.hub != null) {
            this.hub = builder.hub;
            this.mSessionCommunication = builder.mISessionCommunication;
            this.mConnectionType = builder.connectionType;
            this.fetchIP = builder.fetchIP;
            this.isConnected = builder.isConnected;
        } else {
            throw new NullPointerException(
                    "Either Session or Hub object is Null");
        }
    }

    /**
     * Goes ahead when a hub exists and its info is either absent or has a non-empty refresh token.
     * Otherwise it reports AUTH_TOKEN_NOT_FOUND, so the listener must be set. The outcome comes
     * back through this object's request callbacks.
     */
    private void fetchHubIP() {
        Logger.debug(TAG, "fetchHubIP", "fetching Hub IP from server");
        if (hub != null && (hub.getHubInfo() == null || !TextUtils.isEmpty(hub.getHubInfo().getRefreshToken()))) {
            fetchIPAnalyticsEvent();
            hub.fetchHubIP(this);
        } else {
            Logger.debug(TAG, "fetchHubIP", (hub == null ? "hub is null" : "refresh Token is invalid"));
            connectionListener.onErrorInConnection(IConnectHub.AUTH_TOKEN_NOT_FOUND, null);
        }
    }

    /**
     * Logs an analytics event marking the fetch as in progress, with the account email. It needs
     * the listener for its Context.
     */
    private void fetchIPAnalyticsEvent() {
        HashMap<String, String> flurryMap = new HashMap<>();
        Context ctx = connectionListener.getContext();
        flurryMap.put(ctx.getString(R.string.flurry_param_fetchIP_status), "fetching in progress");
        flurryMap.put(ctx.getString(R.string.flurry_param_fetchIP_email), hub.getHubInfo().getEmail());
        AnalyticsManager.genericLogEvent(ctx.getString(R.string.flurry_event_fetchIP), flurryMap);
    }

    /**
     * Refreshes the access token. On success it re-enters pair. On failure, error code 28 only
     * tells the session not to show login, and every other code goes to handleLoginError as
     * LOGIN_INVALID_GRANT.
     */
    private void getAccessToken(final HubInfo hubInfo) {
        TokenManager.getInstance().refreshAccessToken(hubInfo, new TokenManager.ITokenReceiver() {
            @Override
            public void onSuccess(Object response) {
                Logger.debug(TAG, "refreshAccessToken", "onSuccess");
                pair();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Logger.debug(TAG, "refreshAccessToken", "onFailure - errorCode : ", null);
                if (errorCode == 28) {
                    mSessionCommunication.setShowLogin(false);
                } else {
                    connectionListener.handleLoginError(IConnectHub.LOGIN_INVALID_GRANT, new RuntimeException(message), message);
                }
            }
        });
    }

    /**
     * Returns null when the message has no data, "" when the data has no "ip" key, and the value
     * otherwise.
     */
    public static String getIPAddress(final HarmonyMessage message) {
        JsonObject data = message.data;
        if (data == null) return null;
        Logger.debug(TAG, "getIPAddress", "received IP: " + data);
        return data.optString("ip", "");
    }

    public static boolean isHubIpAddressSame(final HarmonyMessage message, final IHub hub) {
        String ip = getIPAddress(message);
        HubInfo hubInfo = hub.getHubInfo();
        return ip != null && ip.equals(hubInfo.getHostAddress());
    }

    /**
     * Starts the LIP and FAQ lookups without waiting, so they run alongside pairing.
     */
    public void initiateConnect() {
        //Manage special condition for Test and Dev servers
        HubInfo hubInfo = hub.getHubInfo();
        String discURL = hubInfo.getDiscoveryServerUri();
        //Get URL For LIP Server
        new GetLipUri(hubInfo).execute();
        //Get URL For FAQ Server Url
        new GetFAQUrl(hubInfo).execute();
        // The base image URI is resolved only when it is null or blank. The production discovery
        // URI takes the constant synchronously, and any other URI is resolved by a background
        // task.
        if (hubInfo.getBaseImageUri() == null || TextUtils.isEmpty(hubInfo.getBaseImageUri().trim())) {
            if (discURL != null && discURL.contains("svcs.hubservice.example/Discovery/Discovery.svc")) {
                hubInfo.setBaseImageUri(PRD_BASE_IMAGE_URL);
            } else {
                new GetBaseImageUri(hubInfo).execute();
            }
        }
        // When the auth base URL is missing, fetchIP is ignored. The production case pairs at
        // once, and otherwise GetAuthBaseUrl pairs after its lookup finishes.
        if (hubInfo.getAuthBaseUrl() == null || TextUtils.isEmpty(hubInfo.getAuthBaseUrl().trim())) {
            if (discURL != null && discURL.contains("svcs.hubservice.example/Discovery/Discovery.svc")) {
                hubInfo.setAuthBaseUrl("home.hubservice.example");
                pair();
            } else {
                new GetAuthBaseUrl(hubInfo).execute();
            }
        } else {
            //Connect to Hub
            if (fetchIP) {
                fetchHubIP();
            } else {
                pair();
            }
        }
        // Registers for Connect async events after the connect has started. The EventType observer
        // methods below do nothing.
        SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);
    }

    @Override
    public void onAdditionalInfoRequired(final int callbackId, final HarmonyMessage response) {
        Logger.debug(TAG, "onAdditionalInfoRequired", "OnAddtion");
        if (connectionListener != null) {
            connectionListener.onAdditionalInfoRequired(callbackId, response);
        }
    }

    @Override
    public void onComplete(final int requestId, final HarmonyMessage response) {
        Logger.debug(TAG, "onComplete", "event=" + requestId + "; this=" + this);
        if (hub == null) {
            if (connectionListener != null)
                connectionListener.onErrorInConnection(IConnectHub.HUB_NOT_FOUND, "Hub Not Found");
            return;
        }
        switch (requestId) {
            // A canceled response or a hub that reports itself disconnected gives
            // HUB_NOT_CONNECTED. Otherwise the auth token timer starts before the listener hears
            // HUB_CONNECTED.
            case 1: {
                if (response.isCanceled || !hub.isConnected()) {
                    connectionListener.onErrorInConnection(IConnectHub.HUB_NOT_CONNECTED, "Hub not connected");
                } else {
                    HubConnectivityManager.getInstance().startAuthTokenTimer(hub.getHubInfo());
                    connectionListener.onConnected(IConnectHub.HUB_CONNECTED);
                }
                break;
            }
            // When the fetched IP differs from the stored one, it is written to the hub info and
            // flagged as new, so the pair call below connects on that address. The pair call runs
            // in both branches.
            case 6: {
                // Read here so that the new value can be stored in the else branch.
                String ip = getIPAddress(response);
                if (isHubIpAddressSame(response, hub)) {
                    Loggly.post(SDKManager.getContext(), "D1000", "fetch IP address",
                            "successfully fetched Hub IP from server. Old IP and new IP are same", "information");
                } else {
                    Loggly.post(SDKManager.getContext(), "D1000", "fetch IP address",
                            "successfully fetched Hub IP from server. Old IP and new IP are different, connecting on new IP", "information");
                    hub.getHubInfo().setHostAddress(ip);
                    hub.getHubInfo().setNewIp(true);
                }
                pair();
                postAnalyticEvent();
                break;
            }
        }
    }

    @Override
    public void onError(final int requestId, final HarmonyMessage response) {
        Logger.debug(TAG, "onError", "event=" + requestId + "; this=" + this + "; errorCode=" + response.statusCode);
        if (hub == null) {
            if (connectionListener != null)
                connectionListener.onErrorInConnection(IConnectHub.HUB_NOT_FOUND, null);
            return;
        }
        switch (requestId) {
            case 1: {
                // The checks run in priority order: app in background, then firmware minimum
                // (E0016), then a first failure on type 100/101. That first failure sets fetchIP
                // and fetches the hub's IP from the server (without a refresh token that asks for
                // sign-in, AUTH_TOKEN_NOT_FOUND).
                if (!mSessionCommunication.isAppInForeground()) {
                    connectionListener.onGenericError(IConnectHub.APP_BACKGROUND, response);
                } else if ("E0016".equalsIgnoreCase(response.statusCode)) {
                    Logger.debug("ConnectToHub", "OnError", "ERROR_CODE_MIN_FW_CHECK_FAILED");
                    connectionListener.onErrorInConnection(IConnectHub.CONNECTION_ERROR, response);
                } else if ((mConnectionType == 100 || mConnectionType == 101) && !fetchIP) {
                    fetchIP = true;
                    Logger.debug("ConnectToHub", "OnError", "fetchHubIP");
                    fetchHubIP();
                } else {
                    // Retries once with type 102, clearing the flag first so that a second failure
                    // reports CONNECTION_ERROR. Example: type 101 with OOH allowed fails, fetches
                    // the IP, pairs and fails again, then reaches this retry. The retry calls the
                    // hub directly rather than pair. It uses connect when there is no config
                    // manager and onlyConnect when there is one.
                    if (canRetryOverOOH) {
                        canRetryOverOOH = false;
                        if (hub != null) {
                            if (hub.getConfigManager() == null) {
                                hub.connect(this, 102, false);
                            } else {
                                hub.onlyConnect(this, 102);
                            }
                        } else {
                            connectionListener.onErrorInConnection(IConnectHub.HUB_NOT_FOUND, response);
                        }
                    } else {
                        if (connectionListener != null) {
                            connectionListener.onErrorInConnection(IConnectHub.CONNECTION_ERROR, response);
                        }
                    }
                }
                break;
            }
            // A failed IP fetch is reported as CONNECTION_ERROR together with the response.
            case 6: {
                Loggly.post(SDKManager.getContext(), "D1002", "fetch IP address",
                        "IP fetch failed, try connecting to OOH with old IP.", "debug");
                connectionListener.onErrorInConnection(IConnectHub.CONNECTION_ERROR, response);
                break;
            }
        }
    }

    @Override
    public void onProgress(final int callbackId, final HarmonyMessage response) {
        if (connectionListener != null) connectionListener.onProgress(callbackId, response);
    }

    /**
     * Installer path: it installs the connection handler and connects as type 102 with the given
     * credentials. It skips the URL lookups and pair.
     */
    public void initiateConnect(HubInfo hubInfo, String accessToken, String email) {
        ((BaseHub) hub).setConnection(mConnectionHandler);
        pairOOHInstaller(hubInfo, accessToken, email);
        SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);
    }

    /**
     * Part of IAsyncRequestObserver. Connect events received after registration are ignored here,
     * and so are the three methods below.
     */
    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType event, AsyncEventMessage asyncEventMessage) {
    }

    @Override
    public void onProgress(SDKManager.EventType event, AsyncEventMessage message) {
    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage asyncEventMessage) {
    }

    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage asyncEventMessage) {
    }

    /**
     * Logs the successful-fetch analytics event. It runs after pair has started the reconnect.
     */
    private void postAnalyticEvent() {
        Context ctx = connectionListener.getContext();
        HashMap<String, String> flurryMap = new HashMap<>();
        flurryMap.put(ctx.getString(R.string.flurry_param_fetchIP_email), hub.getHubInfo().getEmail());
        flurryMap.put(ctx.getString(R.string.flurry_param_fetchIP_status), "successfully fetched Hub IP from server");
        AnalyticsManager.genericLogEvent(ctx.getString(R.string.flurry_event_fetchIP), flurryMap);
    }

    /**
     * Drops the references so that later callbacks report nothing. The SDKManager registration is
     * not undone here.
     */
    public void clean() {
        hub = null;
        mSessionCommunication = null;
        connectionListener = null;
    }

    /**
     * Fetches the base image URI through the token manager on a background thread. It writes
     * nothing when the hub info or the session is null.
     */
    public class GetBaseImageUri extends AsyncTask<Void, Void, Void> {
        private HubInfo mHubInfo;

        public GetBaseImageUri(HubInfo hubInfo) {
            mHubInfo = hubInfo;
        }

        @Override
        public Void doInBackground(Void... params) {
            if (mHubInfo != null) {
                if (mSessionCommunication != null) {
                    mHubInfo.setBaseImageUri(mTokenManager.getUri(ISessionCommunication.BASE_IMAGE_URI,
                                                                  mHubInfo.getDiscoveryServerUri()));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the FAQ base URL on a background thread and writes it into the hub info.
     */
    public class GetFAQUrl extends AsyncTask<Void, Void, Void> {
        private HubInfo mHubInfo;

        public GetFAQUrl(HubInfo hubInfo) {
            mHubInfo = hubInfo;
        }

        @Override
        public Void doInBackground(Void... params) {
            mHubInfo.setFAQBaseUrl(mTokenManager.getUri(ISessionCommunication.FAQ_BASE_URL, mHubInfo.getDiscoveryServerUri()));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Resolves the auth base URL in the background. onPostExecute runs on the main thread and then
     * calls pair, so pairing waits for the URL.
     */
    public class GetAuthBaseUrl extends AsyncTask<Void, Void, Void> {
        private HubInfo mHubInfo;

        public GetAuthBaseUrl(HubInfo hubInfo) {
            mHubInfo = hubInfo;
        }

        @Override
        public Void doInBackground(Void... params) {
            mHubInfo.setAuthBaseUrl(getAuthBaseURL(mHubInfo));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            pair();
        }
    }

    /**
     * Looks up the LIP URL off the main thread. It returns null when the session or the hub info
     * is missing.
     */
    public class GetLipUri extends AsyncTask<Void, Void, String> {
        private HubInfo mHubInfo;

        public GetLipUri(HubInfo hubInfo) {
            mHubInfo = hubInfo;
        }

        @Override
        public String doInBackground(Void... params) {
            String lipServerUrl = null;
            if (mSessionCommunication != null) {
                //Load LIP Info from server
                if (mHubInfo != null) {
                    lipServerUrl = mTokenManager.getUri(ISessionCommunication.LIP_URI, mHubInfo.getDiscoveryServerUri());
                }
            }
            return lipServerUrl;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Passes the result, which may be null, to configureLip together with the account
            // email on the main thread.
            if (mTokenManager != null) mTokenManager.configureLip(result, mHubInfo.getEmail());
        }
    }

    /**
     * Public entry to the same IP fetch, under the same refresh-token rule.
     */
    public void fetchChangeHubIP() {
        fetchHubIP();
    }

    /**
     * Event and error codes that this class passes to onErrorInConnection, onConnected and
     * onGenericError.
     */
    public interface IConnectHub {

        int HUB_NOT_FOUND = 1;

        int HUB_CONNECTED = 2;

        int HUB_NOT_CONNECTED = 3;

        int HUB_IP_NOT_HELPED = 4;

        int AUTH_TOKEN_FAIL = 5;

        int APP_BACKGROUND = 6;

        int CONNECTION_ERROR = 7;

        int FETCH_IP_FAILED = 8;

        int LOGIN_SERVER_ERROR = 9;

        int LOGIN_ACCOUNT_LOCK = 10;

        int LOGIN_INVALID_GRANT = 11;

        int LOGIN_UNKNOWN = 12;

        int PARSE_FAIL = 13;

        int AUTH_TOKEN_NOT_FOUND = 14;

        int NO_NETWORK = 15;

        int HUB_SSID_CHANGE = 16;

        int HUB_INFO_NOT_FOUND = 17;

        int SHOW_HUB_LIST_AUTO_LOGIN = 18;

        int SHOW_HUB_LIST_DISABLE_AUTO = 19;

        int MOBILE_NETWORK = 20;

        int OOH_ENABLED = 21;

        int OOH_NOT_ENABLED = 22;

        int REFRESH_TOKEN_EMPTY = 23;

        int RETRY_OOH = 24;

        int JSON_ERROR = 25;

        int ON_PROGRESS = 26;

        int ADDITIONAL_INFO = 27;

        int LOGIN_REQUIRED = 28;

        void onAdditionalInfoRequired(int callbackId, HarmonyMessage response);

        void onProgress(final int callbackId, final HarmonyMessage response);

        void onErrorInConnection(int event, Object objMsg);

        void onConnected(int event);

        void onGenericError(int event, Object... objMsg);

        void handleLoginError(int errorCode, Exception exc, String error);

        Context getContext();
    }

    /**
     * Keys for the URLs that are passed to TokenManager.getUri together with the discovery server
     * URI.
     */
    public interface ISessionCommunication {

        int LIP_URI = 1;

        int BASE_IMAGE_URI = 2;

        int AUTH_BASE_URL = 3;

        int FAQ_BASE_URL = 4;

        int TERM_OF_USE_URI = 5;

        int PRIVACY_POLICY_URI = 6;

        int LIDS_LOGIN_URI = 7;

        int LIDS_SIGN_OUT_URI = 8;

        int LIDS_ACCOUNT_INFO = 9;

        void setShowLogin(boolean flag);

        boolean isAppInForeground();
    }

    /**
     * connectionType defaults to 100, and fetchIP and isConnected default to false. build() throws
     * when the app or the hub is not set.
     */
    public static class Builder {
        public ISessionCommunication mISessionCommunication;
        public IHub hub;
        public int connectionType = 100;
        public boolean fetchIP;
        public boolean isConnected;

        public Builder setApp(ISessionCommunication app) {
            this.mISessionCommunication = app;
            return this;
        }

        public Builder setHub(IHub hub) {
            this.hub = hub;
            return this;
        }

        public Builder setConnectionType(int type) {
            this.connectionType = type;
            return this;
        }

        public Builder setFetchIP(boolean fetchIP) {
            this.fetchIP = fetchIP;
            return this;
        }

        public ConnectToHub build() {
            return new ConnectToHub(this);
        }

        public Builder isConnected(boolean isConnected) {
            this.isConnected = isConnected;
            return this;
        }
    }

    /**
     * Chooses how to connect, then calls hub.connect with this object as the callback.
     */
    public void pair() {
        Logger.debug("ConnectToHub", "pair", "in");
        if (hub != null && hub.getHubInfo() != null) {
            HubInfo hubInfo = hub.getHubInfo();

            // Firmware 3.x always connects as type 100 over Wi-Fi. It skips the token checks and
            // leaves canRetryOverOOH unchanged.
            if (hubInfo.getFWVersion().startsWith("3.")) {
                mConnectionType = 100;
                hubInfo.setDiscoveryType("Wi-Fi");
            } else if (102 == mConnectionType) {
                canRetryOverOOH = false;
                if (connectionListener != null && hubInfo.getAuthToken() == null) {
                    Logger.debug(TAG, "pair", "Auth Token not available.");
                    connectionListener.onErrorInConnection(IConnectHub.AUTH_TOKEN_NOT_FOUND, null);
                    return;
                }
                // Returns here. getAccessToken calls pair again once the refresh succeeds.
                if(hub.needTokenRefresh()) {
                    Logger.debug(TAG, "pair", "Need Token Refresh");
                    getAccessToken(hub.getHubInfo());
                    return;
                }
            } else {
                // Other types arm the single OOH retry used by onError.
                if (hubInfo.canConnectOverOoh()) {
                    canRetryOverOOH = true;
                }
            }

            // Attaches the hub model, when one exists, before connecting.
            HubModel hubModel = AppUtilities.getHubModel(hub);
            if (hubModel != null) {
                hub.setCustomObject(hubModel);
            }

            ((BaseHub) hub).setConnection(mConnectionHandler);

            // The outcome arrives in onComplete or onError.
            hub.connect(this, mConnectionType, isConnected);
        } else {
            if (connectionListener != null) {
                connectionListener.onErrorInConnection(IConnectHub.HUB_NOT_FOUND, "Hub Not Found");
            }
        }
    }

    /**
     * Must be called before pair or initiateConnect, since both install this handler on the hub.
     */
    public void setConnection(ConnectionHandler handler) {
        this.mConnectionHandler = handler;
    }

    /**
     * Called from GetAuthBaseUrl's background thread.
     */
    public String getAuthBaseURL(HubInfo hubInfo) {
        return mTokenManager.getUri(ISessionCommunication.AUTH_BASE_URL, hubInfo.getDiscoveryServerUri());
    }

    /**
     * Does nothing when the hub was cleared.
     */
    public void pairOOHInstaller(HubInfo hubInfo, String accessToken, String email) {
        if (hub == null) return;
        hub.connect(this, 102, isConnected, hubInfo, accessToken, email);
    }

    public void setConnectionListener(IConnectHub connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.mTokenManager = tokenManager;
    }
}
