/*
 * Keeps one shared token manager that configures the LIP sign-in library, resolves service URLs
 * through a discovery provider, and obtains or refreshes hub access tokens over HTTP. Discovery
 * lookups run through getUri and are stored by getDiscoverUriExecute, while the public getters
 * fall back to fixed URLs, or to the URLs given to initLipConfiguration, whenever a stored field
 * is empty. configureLip builds a library configuration from those getters and restarts a tracker
 * that forwards account-token changes to the registered ILIPTokenListener. Token requests go
 * through sendRequest to NetworkConnector. tokenRefresh turns each reply into a numeric code, and
 * setAuthToken writes tokens, secret and dates into the HubInfo and, outside installer sessions,
 * into preferences and the database. Discovered URIs only reach the library if
 * getDiscoverUriExecute runs before configureLip, and the privacy and terms fallbacks stay null
 * until initLipConfiguration has run.
 */
package com.garnelix.harmonyhub.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.http.NetworkConnector;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.http.Response;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.lip.AppConfiguration;
import com.garnelix.lip.LipConfiguration;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.AccountTokenTracker;
import com.garnelix.lip.account.LipAccountConstants;
import com.garnelix.lip.account.model.AccountToken;

import app.amazon.AmazonAuthorizationClient;

import progressdialog.FontHelper;

import r1.PrefetchTask;

import s3.LipConfigParams;
import s3.LipLogSink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;

/**
 * Singleton reached only through getInstance. It implements Cloneable only so that clone can
 * refuse to copy it.
 */
public final class TokenManager implements Cloneable {
    private static final String TAG = "TokenManager";
    /**
     * Created lazily by the synchronized getInstance. The constructor checks it and refuses to
     * build a second instance once it is set.
     */
    private static TokenManager sTokenManager;
    /**
     * These six URIs are filled by getDiscoverUriExecute and stay null until then. Each public
     * getter substitutes its own default while its field is empty.
     */
    private String mTermsOfUseUri;
    private String mPrivacyPolicyUri;
    private String mLidsLoginUri;
    private String mLidsSignOutUri;
    private String mLidsAccountInfo;
    private String mLipServerUri;
    /**
     * Built once in the constructor and handed to the library as its log sink in both
     * initLipConfiguration and configureLip.
     */
    private LipLogger mLipLogger = null;
    /**
     * Set by initLipConfiguration. The first two are the fallbacks for getTermsOfUseUri and
     * getPrivacyPolicyUri, and the third is the value getAuthBaseURL returns when discovery gives
     * nothing usable.
     */
    private String lip_signup_tou_url = null;
    private String lip_signup_privacy_policy_url = null;
    private String tabasco_ProdURL = null;
    private JsonObject discoveryResult = null;
    private String discoveryServerURI = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, so the
     * first getInstance call must come from a thread that has one.
     */
    private Handler mHandler;
    /**
     * Replaced on every configureLip call. The previous tracker is stopped first.
     */
    private LipTokenTracker tokenTracker;
    /**
     * Read by LipTokenTracker each time the account token changes. It is set through
     * setLIPTokenUpdateListener.
     */
    private ILIPTokenListener tokenListener;


    private TokenManager() {
        // Blocks a second construction, for example through reflection, after the singleton
        // exists.
        if (sTokenManager != null) {
            throw new IllegalAccessError("Don't use reflection");
        }
        mHandler = new Handler();
        mLipLogger = new LipLogger();
    }

    /**
     * Always records the three URLs. The library setup inside the isInitialized check runs only
     * once per process, so on later calls the configuration built here is discarded.
     */
    public void initLipConfiguration(Application application, String termsOfUseUri,
            String privacyPolicyUri, String tabascoBaseUrl) {
        lip_signup_tou_url = termsOfUseUri;
        lip_signup_privacy_policy_url = privacyPolicyUri;
        tabasco_ProdURL = tabascoBaseUrl;
        LipConfigParams params = new LipConfigParams();
        params.debug = false;
        params.logger = mLipLogger;
        params.termsUrl = termsOfUseUri;
        params.privacyUrl = privacyPolicyUri;
        // These getters return their fixed defaults unless getDiscoverUriExecute has already
        // stored discovered URIs.
        params.loginUrl = getLidsLoginUri();
        params.signOutUrl = getLidsSignOutUri();
        params.accountInfoUrl = getLidsAccountInfo();
        params.installer = Session.isInstaller();
        params.appName = "Harmony_Android_" + Session.mAppVersion + '_' + Session.mAppBuild;
        params.serverUrl = "https://accounts.example";
        LipConfiguration configuration = new LipConfiguration(params);
        // The flag is set before the resource is loaded, so a failure further down does not cause
        // the setup to run again on the next call.
        if (!AmazonAuthorizationClient.isInitialized) {
            // A null application is rejected only on this first-time path. Once the client is
            // initialised, a null application is ignored.
            if (application == null) {
                throw new IllegalArgumentException("LipSdk exception application =" + application
                        + "Configuration =" + configuration);
            }
            AmazonAuthorizationClient.isInitialized = true;
            AmazonAuthorizationClient.application = application;
            // Load the LIP library settings bundled as a raw resource
            try {
                // Reads the bundled raw config line by line. The line breaks are dropped when the
                // lines are joined, which Gson tolerates for JSON.
                InputStream stream = AmazonAuthorizationClient.getApplicationContext().getResources()
                        .openRawResource(R.raw.liplibrary_config);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    AmazonAuthorizationClient.appConfiguration = new Gson()
                            .fromJson(builder.toString(), AppConfiguration.class);
                } finally {
                    reader.close();
                    stream.close();
                }
            } catch (IOException | JsonParseException e) {
                AmazonAuthorizationClient.appConfiguration = null;
            }
            AppConfiguration appConfiguration = AmazonAuthorizationClient.appConfiguration;
            if (appConfiguration != null) {
                FontHelper.setCustomFont(appConfiguration.getCustomFont());
            } else {
                FontHelper.setCustomFont(FontHelper.defaultFont);
            }
            // The configuration is applied only after the app configuration and font are set.
            AmazonAuthorizationClient.configure(configuration);
            // The prefetch runs on its own thread, so initLipConfiguration returns without waiting
            // for it.
            new Thread(new PrefetchTask(7)).start();
        }
    }


    /**
     * This Methods configures LIP with a server URL passed by developer.
     *
     * @param lipServerUri server LIP server url.
     *            Developer should make sure that server url is proper. If URL is not correct,
     *            LIP  if fails silently.
     */

    public void configureLip(String lipServerUri, String devApiKey) {
        // Stores the raw URI before building the configuration, so getLipServerUri reflects it
        // even if it is empty.
        setLipServerUri(lipServerUri);
        LipConfigParams params = new LipConfigParams();
        // serverUrl is overwritten again by the branch below, so only that later assignment
        // counts.
        params.serverUrl = lipServerUri;
        params.termsUrl = getTermsOfUseUri();
        params.loginUrl = getLidsLoginUri();
        params.signOutUrl = getLidsSignOutUri();
        params.accountInfoUrl = getLidsAccountInfo();
        params.installer = Session.isInstaller();
        params.appName = "Harmony_Android_" + Session.mAppVersion + '_' + Session.mAppBuild;
        params.privacyUrl = getPrivacyPolicyUri();
        params.logger = mLipLogger;
        params.apiKey = devApiKey;
        params.debug = false;

        LipConfiguration configuration = null;
        // An empty or null URI falls back to the fixed accounts URL. Apart from serverUrl, both
        // branches build the same configuration.
        if (!TextUtils.isEmpty(lipServerUri)) {
            params.serverUrl = lipServerUri;
            configuration = new LipConfiguration(params);
        } else {
            params.serverUrl = "https://accounts.example";
            configuration = new LipConfiguration(params);
        }
        // Unlike initLipConfiguration, this path has no once-only guard, so every call replaces
        // the active configuration.
        AmazonAuthorizationClient.setConfiguration(configuration);
        // Construct Token change tracker
        // If its already tracking, stop it and create a new one.
        if (tokenTracker != null) {
            // The old tracker is stopped before it is replaced, so it no longer forwards token
            // changes to the listener.
            tokenTracker.stopTracking();
            tokenTracker = null;
        }
        tokenTracker = new LipTokenTracker();
        // The new tracker starts at once and calls tokenListener on each account-token change.
        tokenTracker.startTracking();
    }

    /**
     * This Methods configures LIP with a DISCOVERY URL passed by developer. And then builds LIP
     * Configuration
     *
     * @param discoveryServiceURI server LIP server url.
     *            Developer should make sure that server url is proper. If URL is not correct,
     *            LIP  if fails silently.
     */
    public void configureLip(JsonArray discoveryServiceURI, String devApiKey) {

        // Finds the sign-in address in the discovery entries, trims it to a server root and
        // delegates to configureLip(String, String).
        JsonObject discoveryLIP = null;
        String LIPUri = null;
        String lipServerURI = null;
        // Get the lip value from Discovery URI
        for (int i = 0; i < discoveryServiceURI.length(); i++) {
            // Scans the entries in order and takes the Address of the first one whose Identifier
            // or Name equals LIPService/signin, ignoring case.
            discoveryLIP = discoveryServiceURI.getJsonObject(i);
            if (discoveryLIP.getString("Identifier").equalsIgnoreCase("LIPService/signin")
                    || discoveryLIP.getString("Name").equalsIgnoreCase("LIPService/signin")) {
                LIPUri = discoveryLIP.getString("Address");
                break;
            }

        }
        int endIndex;
        if (LIPUri != null && !LIPUri.trim().isEmpty()) {
            /** to get lip signin url */

            endIndex = LIPUri.indexOf("identity/signin"); // position of signin starting
            if (endIndex != -1)
                lipServerURI = LIPUri.substring(0, endIndex);
            else
                lipServerURI = LIPUri;
        } else {
            // A missing or blank address falls back to the fixed accounts URL.
            Logger.debug(TAG, "configureLip", "Error Getting LIP URL. Defaulting to production",
                    null);
            lipServerURI = "https://accounts.example";
        }
        configureLip(lipServerURI, devApiKey);
    }

    /**
     * @return Lids Account url
     */
    public String getLidsAccountInfo() {

        // While no discovered value is stored, returns a fixed account page. Otherwise the stored
        // URL and the current language are combined by Utils.createURL.
        if (TextUtils.isEmpty(mLidsAccountInfo)) {
            return "https://account.example/my-account/account-information.html";
        } else {
            return Utils.createURL(mLidsAccountInfo, Utils.getLanguage());
        }
    }

    /**
     * @return Lids Login url
     */
    public String getLidsLoginUri() {
        // Falls back to a fixed login host. Otherwise the language is applied to the stored URL in
        // the same way as the other getters.
        if (TextUtils.isEmpty(mLidsLoginUri)) {
            return "https://id.example";
        } else {
            return Utils.createURL(mLidsLoginUri, Utils.getLanguage());
        }
    }

    /**
     * @return Lids Sign Out url
     */
    public String getLidsSignOutUri() {
        // The fixed fallback here is the same accounts URL that the server-URI paths use.
        if (TextUtils.isEmpty(mLidsSignOutUri)) {
            return "https://accounts.example";
        } else {
            return Utils.createURL(mLidsSignOutUri, Utils.getLanguage());
        }
    }

    /**
     * @return Logi ID Privacy policy link
     */
    public String getPrivacyPolicyUri() {
        // Falls back to the URL given to initLipConfiguration, which is null if that method has
        // not run.
        if (TextUtils.isEmpty(mPrivacyPolicyUri)) {
            return lip_signup_privacy_policy_url;
        } else {
            return Utils.createURL(mPrivacyPolicyUri, Utils.getLanguage());
        }
    }

    /**
     * @return Logi ID terms of use link
     */
    public String getTermsOfUseUri() {
        // Falls back to the terms URL given to initLipConfiguration, which is null before that
        // call.
        if (TextUtils.isEmpty(mTermsOfUseUri)) {
            return lip_signup_tou_url;
        } else {
            return Utils.createURL(mTermsOfUseUri, Utils.getLanguage());
        }
    }

    /**
     * @return Lids account info link
     */
    private String getLidsAccountInfo(String discoveryUrl) {
        // Returns the LIPService/AccountInfo link, or null when discoveryUrl is null or the link
        // is null or blank. In the null case the public getter supplies the default.
        String link = null;
        String lidsAccountUrl = null;
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "LIPService/AccountInfo");
            if (link != null && !link.trim().isEmpty()) {
                lidsAccountUrl = link;
            } else {
                Logger.debug(TAG, "LIPService/AccountInfo",
                        "Error Getting getLidsAccountInfo URL. Defaulting to production", null);
            }
        }
        return lidsAccountUrl;
    }

    /**
     * @return Logi ID getLidsLoginUri link
     */
    private String getLidsLoginUri(String discoveryUrl) {
        // Returns the LIPService/WebSSO link unchanged, or null under the same conditions as the
        // other discovery lookups.
        String link = null;
        String lidsLoginURI = null;
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "LIPService/WebSSO");
            if (link != null && !link.trim().isEmpty()) {
                lidsLoginURI = link;
            } else {
                Logger.debug(TAG, "getLidsLoginUri",
                        "Error Getting getLidsLoginUri URL. Defaulting to production", null);
            }
        }
        return lidsLoginURI;
    }

    /**
     * @return Logi ID sign out link
     */
    private String getLidsSignOutUri(String discoveryUrl) {
        String link = null;
        String lidsSignOutURI = null;

        int endLogoutIndex;
        if (discoveryUrl != null) {
            /** to get lids signout url */

            link = getDiscoveryItem(discoveryUrl, "LIPService/signout");
            if (link != null && !link.trim().isEmpty()) {
                endLogoutIndex = link.indexOf("/identity/signout"); // position of signout
                if (endLogoutIndex != -1)
                    lidsSignOutURI = link.substring(0, endLogoutIndex);
                else
                    lidsSignOutURI = link;
            } else {
                Logger.debug(TAG, "LIPService/signout",
                        "Error Getting getLidsLoginUri URL. Defaulting to production", null);
            }
        }

        return lidsSignOutURI;
    }

    /**
     * @return Logi ID Privacy policy link
     */
    private String getPrivacyPolicyUri(String discoveryUrl) {
        // Looks up PrivacyPolicy/PrivacyPolicyUri. It returns null rather than a default, so the
        // fallback happens later in getPrivacyPolicyUri().
        String link = null;
        String tokenUrl = null;
        Logger.debug(TAG, "getPrivacyPolicyUri", "in ", null);
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "PrivacyPolicy/PrivacyPolicyUri");
            if (link != null && !link.trim().isEmpty()) {
                tokenUrl = link;
            } else {
                Logger.debug(TAG, "getPrivacyPolicyUri",
                        "Error Getting PrivacyPolicy URL. Defaulting to production", null);
            }
        }
        return tokenUrl;
    }

    /**
     * @return Logi ID terms of use link
     */
    private String getTermsOfUseUri(String discoveryUrl) {
        // Looks up TermsofService/TermsofServiceUri and returns it untouched, or null when it is
        // missing or blank.
        String link = null;
        String tokenUrl = null;
        Logger.debug(TAG, "getTermsOfUseUri", "in ", null);
        Logger.debug(TAG, "discoverUri:", "    ", null);
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "TermsofService/TermsofServiceUri");
            if (link != null && !link.trim().isEmpty()) {
                tokenUrl = link;
            } else {
                Logger.debug(TAG, "getTermsOfUseUri",
                        "Error Getting TermsOfUse URL. Defaulting to production", null);
            }
        }
        return tokenUrl;
    }

    /**
     * @return Logi faq uri link.
     */
    private String getFAQUri(String discoveryUrl) {
        // Reachable only through getUri type 4. Unlike the other lookups, getDiscoverUriExecute
        // does not store it.
        String link = null;
        String faqUrl = null;
        Logger.debug(TAG, "getFAQUri", "in", null);
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "FAQServices/FAQ");
            if (link != null && !link.trim().isEmpty()) {
                faqUrl = link;
            } else {
                Logger.debug(TAG, "getFAQUri", "Error Getting FAQ URL. Defaulting to production",
                        null);
            }
        }
        return faqUrl;
    }

    /**
     * This method is used to create TokenManager instance if it does not exist
     *
     * @return Instance of TokenManager.
     */
    public static synchronized TokenManager getInstance() {
        // Synchronized, so concurrent first calls still produce one instance. Because of mHandler,
        // the first call needs a Looper thread.
        if (sTokenManager == null) {
            sTokenManager = new TokenManager();
        }

        return sTokenManager;
    }

    /**
     * @return device image base Uri.
     */
    public String getBaseImageUri(String discoveryUrl) {
        // Public, and also reachable through getUri type 2. It returns the DeviceIcon link or
        // null.
        String link = null;
        String tokenUrl = null;
        Logger.debug(TAG, "getBaseImageUri", "in ", null);
        if (discoveryUrl != null) {

            link = getDiscoveryItem(discoveryUrl, "DeviceIcon");
            if (link != null && !link.trim().isEmpty()) {
                tokenUrl = link;
            } else {
                Logger.debug(TAG, "getBaseImageUri",
                        "Error Getting Tabasco URL. Defaulting to production", null);
            }
        }
        return tokenUrl;
    }

    /**
     * @return LIP server Uri.
     */
    private String getLipUri(String discoveryUrl) {
        // Uses the same trimming rule as configureLip(JsonArray, String): the result ends just
        // before identity/signin and keeps the trailing slash.
        String link = null;
        String lipURI = null;
        Logger.debug(TAG, "getLipUri", "in ", null);
        int endIndex;
        if (discoveryUrl != null) {
            /** to get lip signin url */

            link = getDiscoveryItem(discoveryUrl, "LIPService/signin");
            if (link != null && !link.trim().isEmpty()) {
                endIndex = link.indexOf("identity/signin"); // position of signin
                if (endIndex != -1)
                    lipURI = link.substring(0, endIndex);
                else
                    lipURI = link;
            } else {
                Logger.debug(TAG, "getLipUri",
                        "Error Getting LIP URL. Defaulting to production", null);
            }
        }
        return lipURI;
    }

    /**
     * @return request parameters for refreshing the access token
     *
     * @param refreshtoken
     */
    private HashMap<String, String> getRefreshToken(String refreshtoken) {
        // Builds the three form fields for a refresh-token grant. The scope always asks for both
        // local and remote access.
        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("grant_type", "refresh_token");
        param.put("refresh_token", refreshtoken);
        param.put("scope", "local,remote");
        return param;
    }

    /**
     * refresh the Access Token
     *
     * @param hubInfo
     * @param refreshTokenReceiver
     */

    public void refreshAccessToken(HubInfo hubInfo, ITokenReceiver refreshTokenReceiver) {
        // Refreshes a hub's access token unless its refresh date is still in the future.
        Logger.debug(TAG, "refreshAccessToken", "in ", null);
        if (hubInfo.getAuthToken() != null) {
            // A hub that has an auth token whose refresh date has not passed gets onSuccess(null)
            // with no request, so receivers must accept a null payload. Without an auth token,
            // this check is skipped.
            if (!needTokenRefresh(hubInfo)) {
                Logger.debug(TAG, "refreshAccessToken",
                        "Refesh Token is valid, No refresh is needed. Returning the exisitng Tokens.", null);
                refreshTokenReceiver.onSuccess(null);
                return;
            }
        }
        // An empty or null refresh token is reported as code 28 with an empty body, before the log
        // lines run. Otherwise the refresh request is sent.
        if (TextUtils.isEmpty(hubInfo.getRefreshToken())) {
            refreshTokenReceiver.onFailure(28, "");
            Logger.debug(TAG, "refreshAccessToken", "refresh Token is empty ", null);
            Logger.error(TAG, "refreshAccessToken", "Refresh token is empty. HubInfo: ", new RuntimeException("Refresh token is empty"));
        } else {
            tokenRefresh(hubInfo, refreshTokenReceiver);
        }
    }

    /**
     * Method to manage and maintain the current status of the app
     */
    public void onAppGoesToBackGround() {
        // Only logs. It changes no state.
        Logger.debug(TAG, "onAppGoesToBackGround", "in", null);
    }

    /**
     * Checks whether the hub's token refresh date has passed.
     *
     * @param info - Hub whose token is checked
     * @return boolean - return true if the token needs a refresh else return false.
     */
    public boolean needTokenRefresh(HubInfo info) {
        // Calendar.after is false for any argument that is not a Calendar, so a hub with no
        // refresh date never reports that a refresh is needed.
        Calendar today = Calendar.getInstance();
        return today.after(info.getTokenRefreshDate());
    }

    /**
     * This method is used to receive the base URL of its Access Token Provider
     *
     * @param discoveryUrl discovery service url
     */
    public String getAuthBaseURL(String discoveryUrl) {
        String link = null;
        // Starts from the base URL given to initLipConfiguration, so a missing link or a malformed
        // URL returns that value.
        String tokenUrl = tabasco_ProdURL;
        Logger.debug(TAG, "getAuthBaseURL", "in ", null);
        if (discoveryUrl != null) {
            link = getDiscoveryItem(discoveryUrl, "CloudApi/login");

            if (link != null && !link.trim().isEmpty()) {
                try {
                    URL ul = new URL(link);
                    tokenUrl = ul.getAuthority();
                } catch (MalformedURLException e) {
                    Logger.error(TAG, "getAuthBaseURL", "Error parsing TABASCO URL. " + e.getLocalizedMessage(), e);
                }
            } else {
                Logger.debug(TAG, "getAuthBaseURL", "Error Getting Tabasco URL. Defaulting to production", null);
            }
        }

        return tokenUrl;
    }

    /**
     * Resolves and stores the LIP, LIDS and policy uris from the discovery service.
     *
     * @param discoveryUrl
     */
    public void getDiscoverUriExecute(String discoveryUrl) {
        // Overwrites all six stored URIs on each call, including with null when a lookup fails.
        // The public getters then revert to their defaults.
        setPrivacyPolicyUri(getUri(6, discoveryUrl));
        setTermsOfUseUri(getUri(5, discoveryUrl));
        setLipServerUri(getUri(1, discoveryUrl));
        setLidsLoginUri(getUri(7, discoveryUrl));
        setLidsSignOutUri(getUri(8, discoveryUrl));
        setLidsAccountInfo(getUri(9, discoveryUrl));
    }

    /**
     * to get signin url/signout url
     *
     * @param type
     * @param discoveryUrl
     * @return
     */

    public String getUri(int type, String discoveryUrl) {

        // Dispatches on type: 1 for the server root, 2 device icons, 3 token base, 4 FAQ, 5 terms,
        // 6 privacy, 7 login, 8 sign-out, 9 account info. Any other value returns null.
        String url = null;
        switch (type) {
            case 1:
                url = getLipUri(discoveryUrl);
                break;
            case 2:
                url = getBaseImageUri(discoveryUrl);
                break;
            case 3:
                url = getAuthBaseURL(discoveryUrl);
                break;
            case 4:
            url = getFAQUri(discoveryUrl);
            break;
            case 5:
                url = getTermsOfUseUri(discoveryUrl);
                break;
            case 6:
                url = getPrivacyPolicyUri(discoveryUrl);
                break;
            case 7:
                url = getLidsLoginUri(discoveryUrl);
                break;
            case 8:
                url = getLidsSignOutUri(discoveryUrl);
                break;
            case 9:
                url = getLidsAccountInfo(discoveryUrl);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * This method returns discovery URL item.
     *
     * @param item - Discovery URL item.
     * @return discoveryItem
     */
    public synchronized String getDiscoveryItem(String discoveryURL, String item) {
        // The discovery URL only gates the lookup. When it is empty or null the result is null;
        // otherwise the item comes from the URLProvider singleton, whichever URL was passed.
        Logger.debug("Session", "getDiscoveryItem", "item=" + item, null);
        if (TextUtils.isEmpty(discoveryURL)) {
            return null;
        }
        URLProvider provider = URLProvider.getInstance();
        return provider.getDiscoveryItem(item);
    }

    /**
     * To get the access token.
     *
     * @param lipToken          - LIP account token
     * @param devId             - Developer Id
     * @param languageFilterURL - Url the request is sent to
     * @param receiver          - Listener interface to get success and failure callbacks
     */
    public void accessToken(AccountToken lipToken, String devId,
            String languageFilterURL, ITokenReceiver receiver) {
        Logger.debug(TAG, "accessToken", "in", null);
        HashMap<String, String> param = new HashMap<String, String>(6);
        // Token fields are added only when an account token with an access token is present. The
        // grant type, scope, domain and client fields are always sent.
        if (lipToken != null && lipToken.getAccessToken() != null) {
            param.put("access_token", lipToken.getAccessToken());
            param.put("id_token", lipToken.getIdToken());
        }
        param.put("grant_type", "password");
        param.put("scope", "local,remote");
        param.put("logitech_domain", devId);
        param.put("client_id", "YOUR_CLIENT_ID");
        sendRequest(languageFilterURL, param, receiver);
    }

    /**
     * This method is used to refresh the hub's access token with its refresh token.
     *
     * @param hubInfo  Hub whose refresh token is used.
     * @param receiver Receives the success or failure callbacks
     */
    public void tokenRefresh(final HubInfo hubInfo, final ITokenReceiver receiver) {
        Logger.debug(TAG, "tokenRefresh", "in", null);
        String url = "https://" + hubInfo.getAuthBaseUrl() + "/oauth2/token?";
        sendRequest(url, getRefreshToken(hubInfo.getRefreshToken()),
                new ITokenReceiver<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        Logger.debug(TAG, "refreshAccessToken", "onSuccess", null);
                        try {
                            // The body is parsed before the status is checked, so a non-JSON body
                            // with any status ends in FAILURE through the catch blocks.
                            JsonObject responseJSON = new JsonObject(response.response);
                            if (response.statusCode == 200) {
                                // Without a hubs object, the token is saved and success reported.
                                // With one, the hub's remote id must be one of its keys, otherwise
                                // code 9 is returned and nothing is saved.
                                if (!responseJSON.has("logitech_hubs")) {
                                    updateToken(hubInfo, response.response, true);
                                    receiver.onSuccess(response.response);
                                } else {
                                    JsonObject logitechHubs = responseJSON.getJsonObject("logitech_hubs");
                                    if (!logitechHubs.has(hubInfo.getRemoteId())) {
                                        receiver.onFailure(9, response.response);
                                    } else {
                                        try {
                                            // updateToken catches its own exceptions, so code 13
                                            // here is reached only when the receiver's onSuccess
                                            // throws.
                                            updateToken(hubInfo, response.response, true);
                                            receiver.onSuccess(response.response);
                                        } catch (Exception e) {
                                            receiver.onFailure(13, response.response);
                                        }
                                    }
                                }
                            } else {
                                // Any status other than 200 on the success path is passed on as
                                // the generic FAILURE code with the body.
                                receiver.onFailure(ITokenReceiver.FAILURE, response.response);
                            }
                        } catch (JsonException e) {
                            Logger.error(TAG, "refreshAccessToken", "login Unknown", e);
                            receiver.onFailure(ITokenReceiver.FAILURE, response.response);
                        } catch (Exception e) {
                            Logger.error(TAG, "refreshAccessToken", "login Unknown", e);
                            receiver.onFailure(ITokenReceiver.FAILURE, response.response);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String response) {
                        Logger.debug(TAG, "refreshAccessToken", "onFailure", null);
                        JsonObject responseJSON = null;
                        try {
                            responseJSON = new JsonObject(response);
                            // Status 423 maps to 10. An error value of unauthorized_client or
                            // invalid_grant, ignoring case, maps to 11. Everything else maps to
                            // 12.
                            if (responseCode == 423) {
                                receiver.onFailure(10, response);
                            } else {
                                if (responseJSON.has("error") && (responseJSON.getString("error").equalsIgnoreCase("unauthorized_client") || responseJSON.getString("error").equalsIgnoreCase("invalid_grant"))) {
                                    receiver.onFailure(11, response);
                                } else {
                                    receiver.onFailure(12, response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the body is not JSON, the status alone decides: 423 still maps to
                            // 10 and anything else to 12.
                            receiver.onFailure(responseCode == 423 ? 10 : 12, response);
                        }
                    }
                });
    }

    /**
     * A generic method used to send an asynchronous request using Http
     *
     * @param url    is of the server !
     * @param params Holds information pertaining to this parameter list.
     */
    private void sendRequest(String url, HashMap<String, String> params, final ITokenReceiver responseListener) {
        Logger.debug(TAG, "sedRequest", "in", null);
        // Wraps the URL in a Request with a user-agent header and the given form fields, then
        // hands it to the shared NetworkConnector.
        Request request = new Request(url, 1, 0);
        request.addUserAgentHeader();
        request.setParams(params);
        NetworkConnector nw = NetworkConnector.getInstance();
        nw.connect(request, new NetworkConnector.ResponseListener() {
            @Override
            public void onFailure(Response response) {
                // The failure text is the response body when there is one, and otherwise the
                // response message. It is always paired with the HTTP status code.
                String reason = response.response;
                if (reason == null) {
                    int statusCode = response.statusCode;
                    responseListener.onFailure(statusCode, response.message);
                } else {
                    int statusCode = response.statusCode;
                    responseListener.onFailure(statusCode, reason);
                }
            }

            @Override
            public void onSuccess(Response response) {
                // The whole Response, status included, is forwarded, so callers such as
                // tokenRefresh must check statusCode themselves.
                responseListener.onSuccess(response);
            }
        });
    }

    /**
     * This method is used to update the access token into SP and hub
     *
     * @param strResponse json string holding the access token and the device details as jsonobject
     */
    public void updateToken(HubInfo hubInfo, String strResponse, boolean saveHubDetails) {
        // Logs and discards any exception from setAuthToken. Callers see no failure, and the
        // returned interval is dropped.
        Logger.debug(TAG, "updateToken", "in", null);

        try {
            setAuthToken(hubInfo, strResponse, saveHubDetails);
        } catch (Exception ex) {
            Logger.error(TAG, "updateToken", "tokenSaveError", ex);
        }
    }

    /**
     * It saves the hub auth token and hubsecret string in sharedpref
     *
     * @param hubInfo     Holds the information about a hub.
     * @param strResponse it is a response from the server
     * @return token interval in milliseconds
     */

    private int setAuthToken(HubInfo hubInfo, String strResponse, boolean saveHubDetails)
            throws Exception {
        Logger.debug("BaseHub", "setAuthToken", "in", null);
        // Returned when the response has no expires_in. With only the refresh-interval key
        // present, the refresh date is still set but this 7,200,000 ms stays the return value.
        int updatedTokenExpire = 7200 * 1000;
        try {
            JsonObject mainJson = new JsonObject(strResponse);
            // Each key is applied only when present, so fields missing from the response keep the
            // HubInfo's earlier values.
            if (mainJson.has("access_token")) {
                hubInfo.setAuthToken(mainJson.getString("access_token"));
            }
            if (mainJson.has("refresh_token")) {
                hubInfo.setRefreshToken(mainJson.getString("refresh_token"));
            }

            String remoteId = hubInfo.getRemoteId();
            if (mainJson.has("logitech_hubs")) {
                // The whole hubs object is stored only for hubs whose major firmware version is
                // below 4. The hub secret lookup below runs for every version.
                if (hubInfo.getMajorFWVersion() < 4) {
                    hubInfo.setLogitechHubsDetails(mainJson.getJsonObject(
                            "logitech_hubs"));
                }
                // The secret is copied only when the remote id is known, is a key in the hubs
                // object and that entry has hubSecret.
                if (remoteId != null) {
                    JsonObject logitechHubs = mainJson.getJsonObject("logitech_hubs");
                    if (logitechHubs.has(remoteId)) {
                        JsonObject myHub = logitechHubs.getJsonObject(
                                remoteId);
                        if (myHub.has("hubSecret")) {
                            hubInfo.setHubSecret(myHub.getString("hubSecret"));
                        }
                    }
                }
            }
            // The refresh date is now plus the given seconds, and the interval is stored in
            // milliseconds, so 3600 gives 3,600,000 ms.
            if (mainJson.has("logitech_refresh_in")) {
                int refreshTokenTime = mainJson.getInt("logitech_refresh_in");
                Calendar today = Calendar.getInstance();
                today.add(Calendar.SECOND, refreshTokenTime);
                hubInfo.setTokenRefreshDate(today);
                hubInfo.setTokenRefreshIn(refreshTokenTime * 1000);
            }
            // The expiry date is now plus expires_in seconds, which also becomes the return value
            // unless a refresh interval is present.
            if (mainJson.has("expires_in")) {
                int expireTime = mainJson.getInt("expires_in");
                Calendar today = Calendar.getInstance();
                today.add(Calendar.SECOND, expireTime);
                hubInfo.setTokenExpiryDate(today);
                updatedTokenExpire = expireTime * 1000;
                if (mainJson.has("logitech_refresh_in")) {
                    int refreshTokenTime = mainJson.getInt("logitech_refresh_in");
                    // When both keys are present the refresh date is now plus logitech_refresh_in.
                    // The returned interval becomes the refresh interval instead. For example,
                    // expires_in 7200 and logitech_refresh_in 3600 give a refresh date of now +
                    // 3600 s and a return of 3,600,000 ms.
                    Calendar refreshDate = Calendar.getInstance();
                    refreshDate.add(Calendar.SECOND, refreshTokenTime);
                    hubInfo.setTokenRefreshDate(refreshDate);
                    hubInfo.setTokenRefreshIn(refreshTokenTime * 1000);
                    updatedTokenExpire = refreshTokenTime * 1000;
                }

            }

            // Saves only when the caller asks and only outside installer sessions. The hub JSON
            // goes to preferences, then the database row is updated if the remote id is already
            // paired and inserted otherwise.
            if (saveHubDetails) {
                //Store Hub Details
                if (!Session.isInstaller()) {
                    HarmonyPrefManager.getInstance(SDKManager.getContext()).putString("pref:HubJSON",
                            hubInfo.toJSON().toString());

                    if (DBManager.isAlreadyPaired(remoteId)) {
                        DBManager.updateHubInfo(remoteId, hubInfo);
                    } else {
                        DBManager.insertHubInfo(hubInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("BaseHub", "fetchToken",
                    "Failed to parse response from Tabasco. Response: ; HubInfo: ", ex);
            // Logs and rethrows wrapped. Any fields set before the failure stay on the HubInfo.
            throw new Exception(ex);
        }
        return updatedTokenExpire;
    }

    /**
     * This method is used to set the Lids Account Info
     */
    private void setLidsAccountInfo(String lidsAccountInfo) {
        mLidsAccountInfo = lidsAccountInfo;
    }

    /**
     * This method is used to set the Lids Login uris
     */
    private void setLidsLoginUri(String lidsLoginUri) {
        mLidsLoginUri = lidsLoginUri;
    }

    /**
     * This method is used to set the Lids Signout uris
     */
    private void setLidsSignOutUri(String lidsSignOutUri) {
        mLidsSignOutUri = lidsSignOutUri;
    }

    /**
     * This method is used to set the LIP server uris
     */
    private void setLipServerUri(String serverUri) {
        // Stores the value raw. getLipServerUri applies the language only when the value is read.
        mLipServerUri = serverUri;
    }

    /**
     * This method is used to set the Privacy policy uris
     */
    private void setPrivacyPolicyUri(String privacyPolicyUri) {
        mPrivacyPolicyUri = privacyPolicyUri;
    }

    /**
     * This method is used to set the Terms of use uris
     */
    private void setTermsOfUseUri(String termsOfUseUri) {
        mTermsOfUseUri = termsOfUseUri;
    }

    /**
     * This method is used to get the LIP server uris
     */
    public String getLipServerUri() {
        // Returns the fixed accounts URL while nothing is stored. Otherwise it returns the stored
        // root with the current language applied.
        if (TextUtils.isEmpty(mLipServerUri)) {
            return "https://accounts.example";
        } else {
            return Utils.createURL(mLipServerUri, Utils.getLanguage());
        }
    }

    /**
     * This method is used to register the update listener for LIP token
     */
    public void setLIPTokenUpdateListener(ILIPTokenListener tokenListener) {
        // Replaces any earlier listener. The tracker reads this field on each token change, so it
        // should be set before configureLip starts tracking.
        this.tokenListener = tokenListener;
    }

    /**
     * Cloning is not supported for this singleton.
     */
    @Override
    public Object clone() throws
                          CloneNotSupportedException {
        // Always throws, so the singleton cannot be copied through Cloneable.
        throw new CloneNotSupportedException();
    }

    /**
     * This method is used to refresh lip token
     */
    public void refreshLIPTokens(final ITokenReceiver<AccountToken> tokenReceiver) {
        // Asks the account manager for a token and passes the result to the given receiver.
        Logger.debug(TAG, "refreshLipTokens", "in", null);
        ResultCallback<AccountToken> refreshCallback = new ResultCallback<AccountToken>() {
            @Override
            public void onSuccess(AccountToken result) {
                Logger.debug(TAG, "refreshLipTokens", "onSuccess", null);
                tokenReceiver.onSuccess(result);
            }

            @Override
            public void onError(AuthErrorCode errorCode, String errorMessage) {
                Logger.debug(TAG, "refreshLipTokens", "onError: " + errorMessage, null);
                // Every library error becomes code 28 with the library's message, the same code
                // refreshAccessToken uses for a missing refresh token.
                tokenReceiver.onFailure(28, errorMessage);
            }
        };
        String lipTag = LipAccountConstants.TAG;
        AccountManager.getInstance().fetchToken(false, refreshCallback);
    }

    /**
     * One callback shape is used for raw Response objects, account tokens and strings. onFailure
     * receives an HTTP status, a numeric code set in this class, or FAILURE.
     */
    public interface ITokenReceiver<T> {
        final int SUCCESS = 0;
        final int FAILURE = 1;

        public void onSuccess(T object);

        public void onFailure(int responseCode, String response);
    }

    /**
     * This interface is used to notify update of LIP token.
     */
    public interface ILIPTokenListener {
        void onLIPTokenUpdate(String token);
    }

    /**
     * The class helps in synchronize Application Account Related changes.
     */
    public class LipTokenTracker extends AccountTokenTracker {
        private final String TAG = LipTokenTracker.class
                .getSimpleName();

        @Override
        public void onAccountTokenChanged(AccountToken newLipToken) {
            Logger.debug(TAG, "onAccountTokenChanged", "in", null);
            // Null tokens are ignored. Otherwise the access and id tokens are sent to
            // tokenListener as the string {"lipAccess":{"access_token":…,"id_token":…}}.
            if (newLipToken != null) {
                final JsonObject tokenJson = new JsonObject();
                final JsonObject lipRootObject = new JsonObject();
                try {
                    tokenJson.put("access_token", newLipToken.getAccessToken());
                    tokenJson.put("id_token", newLipToken.getIdToken());
                    lipRootObject.put("lipAccess", tokenJson);
                    tokenListener.onLIPTokenUpdate(lipRootObject.toString());
                } catch (JsonException e) {
                    Logger.error(TAG, "onAccountTokenChanged", "Exception", e);
                }
            }
        }
    }

    /**
     * Adapts the library's log sink to the app Logger. Errors instead go to the remote error log
     * with a JSON of class, method, stack trace and thread.
     */
    public class LipLogger implements LipLogSink {
        private LipLogger() {
        }

        /**
         * The message passed in as failureReason is replaced by the exception's stack trace. An
         * exception while building leaves the result null or partly filled.
         */
        private JsonObject getErrorLogInfo(String className, String methodName, String failureReason,
                Exception exception) {
            JsonObject errorLogInfo = null;
            try {
                StringWriter errors = new StringWriter();
                exception.printStackTrace(new PrintWriter(errors));
                failureReason = errors.toString();
                errorLogInfo = new JsonObject();
                errorLogInfo.put("class", className);
                errorLogInfo.put("method", methodName);
                errorLogInfo.put("stacktrace", failureReason);
                errorLogInfo.put("thread", Thread.currentThread().getName());
            } catch (Exception ex) {
            }

            return errorLogInfo;
        }

        @Override
        public void Info(String className, String methodName, String message) {
            Logger.info(className, methodName, message);
        }

        @Override
        public void debug(String className, String methodName, String message) {
            Logger.debug(className, methodName, message, null);
        }

        @Override
        public void error(String tag, String className, String methodName, String message, Exception exception) {
            JsonObject errorLogInfo = getErrorLogInfo(className, methodName, message, exception);
            // Posts using the authorization client's application context, with class and method
            // names joined into one label and the original message as the text.
            Loggly.post(AmazonAuthorizationClient.getApplicationContext(), tag, message,
                    className + methodName, "error", errorLogInfo);
        }
    }
}
