/*
 * Bridges native Android code and a JavaScript SDK hosted in a SetupWebView. Native wrapper
 * methods build RequestBuilder requests named by JavaScriptMethod strings and hand them to
 * ClientRequestHandler. Messages from the page arrive in onResponseReceived, are URL-decoded and
 * parsed to JSON, then routed by their "type" field to response, request or notification handling.
 * One readiness flag, driven by the JSdkLoader callbacks, gates every outgoing path, so calls made
 * before the SDK has loaded are dropped with a log line. reloadWebView keeps the last hub IP
 * address and id in SetupMetadata and uses them to decide when to reload the setup page for the
 * active hub.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;
import com.garnelix.lip.account.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import json.JsonException;
import json.JsonObject;

/**
 * Acts as the SDK's web view callback, as a token listener that pushes each new token into the
 * page, and as the loader callback that flips the readiness flag.
 */
public class JavaScriptInterface implements IWebViewInterface, TokenManager.ILIPTokenListener, JSdkLoader.JSdkLoaderCallback {
    private static final String TAG = JavaScriptInterface.class.getSimpleName();
    /**
     * Packet field names: "id" carries the callback id, "data" carries a result and "err" an error
     * object; parseNotification reads the last two to pick a notification's status.
     */
    public static final String SDK_PACKET_CALLBACK_ID = "id";
    public static final String SDK_PACKET_RESPONSE = "data";
    public static final String SDK_PACKET_RESPONSE_ERROR = "err";

    /**
     * Each constant is the dotted method name that RequestBuilder.method carries to the page for
     * the SDK to dispatch; the wrapper methods further down each pick one of them.
     */
    public final static class JavaScriptMethod {
        public static final String INIT = "home.initialize";
        public static final String LOGIN = "home.login";
        public static final String SIGN_IN = "home.signIn";
        public static final String LOGIN_HUB_SETUP = "home.loginForHubSetup";
        public static final String GET_HOUSEHOLD = "home.refresh";
        public static final String HOME_RELOAD_RESOURCE = "home.reloadResource";
        public static final String GET_POLICY = "home.getAccessPolicy";
        public final static String GET_PROVISION_INFO = "home.hub.getProvisionInfo";
        public final static String HUB_CONFIG = "home.hub.configure";
        public final static String POST_MS_LOG = "home.postMSLog";
        public final static String ADD_HUB_ACCOUNT = "home.add";
        public final static String GET_SYS_INFO = "home.hub.getSysInfo";
        public final static String GET_DEVICE_INFO = "home.hub.getPairings";
        public final static String PING = "home.hub.ping";
        public final static String FW_NOTIFY_STATUS = "home.hub.firmware.notifyStatus";
        public final static String FW_START_DOWNLOAD = "home.hub.firmware.startDownload";
        public final static String GET_CAPABILITIES ="home.hub.getCapabilities";


        //
        // Hub Well Known API
        //
        public final static String SYNC = "home.hub.sync";
        public final static String FIRE_INPUTS = "home.hub.activity.fireDeviceInputs";
        public final static String HOME_HUB_LOGIN = "home.hub.login";
        public final static String SEARCH_DEVICE = "home.hub.device.search";
        public final static String DEVICE_DISCOVER = "home.hub.gateway.discover";
        public final static String DISCOVER_HUE = "home.hub.gateway.discoverHue";
        public final static String DEVICE_PAIR = "home.hub.gateway.pair";
        public static final String DELETE_GATEWAY = "home.hub.gateway.remove";
        public static final String CREATE_ACTIVITIES = "home.hub.activity.generate";
        public static final String CRICTICAL_FAQ = "home.hub.device.getCriticalFaqs";
        public static final String GET_DEVICE_FAQ = "home.hub.device.getFaq";
        public static final String AUTH_INFO = "home.hub.gateway.getAuthInfo";
        public static final String AUTH_STATUS_POLL = "home.hub.gateway.checkAuthStatus";

        public static final String FETCH_DEVICE_LIST = "home.hub.device.list";
        public static final String FETCH_ACTIVITIES_LIST = "home.hub.activity.list";
        public static final String POWERON_IPDEVICES = "home.hub.wakeUpDevices";
        public static final String POWEROFF_DISCRETE_DEVICE = "home.hub.powerOffDevices";
        public static final String SET_PROVISION = "home.hub.provisionHub";

        public static final String DEVICE_FIRE = "home.hub.device.fireInputActions";
        public static final String IP_SCAN_START = "home.hub.device.startScan";
        public static final String IP_SCAN_NOTIFY = "home.hub.device.notifyScan";
        public static final String IP_SCAN_STOP = "home.hub.device.stopScan";

        public static final String IP_SCAN_NOTIFY_START = "home.hub.device.notify.start";
        public static final String IP_SCAN_NOTIFY_STOP = "home.hub.device.notify.stop";

        public static final String GET_GRAY_MARKET_INFO="home.product.checkGrayMarket";

        //Remote
        public static final String REMOTE_BYMODE="home.hub.surface.add";
        public static final String REMOTE_STARTPOLLING="home.hub.surface.status";
        public static final String REMOTE_STARTPAIRING="home.hub.surface.pairRemote";
        public static final String ADD_DEVICE ="home.hub.device.add";
        public static final String SAVE_FAVORITES = "home.hub.device.saveFavorites";
        public static final String DEVICE_STATE = "home.hub.device.setDeviceState";
        public static final String GET_FAVORITES = "home.hub.device.getFavorites";

        public static final String PREPARE_MULTISTRUCTURE_GATEWAY = "home.hub.gateway.getGatewayFromSelectedStructure";
        public static final String AUTOMATION_DEVICE = "home.hub.gateway.getGatewayFromScannedResult";

        public static final String LOGIN_GATEWAY = "home.hub.gateway.authenticate";

        //Update
        public static final String UPDATE_SETUP_SESSION = "home.hub.updateSessionState";

        //Remote Button Mapping
        public static final String GET_MANUFACTURER_LIST = "home.hub.device.getManufacturers";
        public static final String GET_REMOTE_BUTTON_MAPPING = "home.hub.surface.getRootButtons";
        public static final String HELP_SYNC = "home.hub.device.fireCommand";
        public static final String UPDATE_ACTIVITY_SETUP_STATE = "home.hub.updateActivitySetupState";

        public static final String DELETE_PRIVATE_DEVICE = "home.hub.device.delete";
        public static final String GET_GLOBAL_DEVICE = "home.hub.device.getGlobalDevice";

        public static final String ACTIVITY_CAN_SHOW_INPUT = "home.hub.activity.canShowInputsPage";
        public static final String GET_AUTOMATION_CONFIG = "home.hub.automation.get";
        public static final String AUTOMATION_GATEWAY_PAIR = "home.hub.automation.gateway.pair";
        public static final String GET_AUTOMATION_GATEWAY_STATUS = "home.hub.automation.gateway.status";
        public static final String DEVICE_SAVE = "home.hub.device.save";
        public static final String DEVICE_BT_STATUS = "home.hub.device.bluetooth.status";

        public static final String ACTIVITY_GET_MISSING_ROLES = "home.hub.activity.getMissingRoles";
        public static final String ACTIVITY_GET_SIMILAR_ACTIVITIES = "home.hub.activity.getSimilarActivities";
        public static final String ACTIVITY_UPDATE_ROLES = "home.hub.activity.updateRoles";
        public static final String ACTIVITY_AUTO_FIX = "home.hub.activity.fix";
        public static final String ACTIVITY_MANUAL_FIX = "home.hub.activity.fixManually";
        public static final String ACTIVITY_MANUAL_EVALUATE= "home.hub.activity.refineManually";
        public static final String ACTIVITY_EVALUATE= "home.hub.activity.refine";
        public static final String ACTIVITY_GET_ACTIVITY_INPUTS= "home.hub.activity.getActivityInputs";
        public static final String ACTIVITY_HAS_MANDATORY_ROLES= "home.hub.activity.hasMandatoryRoles";
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread that has a Looper, normally the main thread;
     * runOnUiThread posts work here.
     */
    final Handler mHandler = new Handler();
    /**
     * Compared with the calling thread in runOnUiThread to decide between running a task directly
     * and posting it to mHandler.
     */
    private Thread mUiThread;
    private SetupWebView mWebView;
    /**
     * False until JSdkLoader reports onSuccess; onStarted and onError both clear it. sendRequest,
     * retryRequest and sendResponse check it before doing any work.
     */
    private boolean isJavaScriptReady;
    private final Context context;
    private final JSdkErrorHandler errorHandler;
    private final SdkRequestController sdkRequestController;

    private final ClientRequestHandler clientReqHandler;
    private final SdkRequestHandler sdkReqHandler;
    private final JSdkResponseHandler webViewResponseHandler;
    /**
     * Null until reloadWebView first receives hub info, and set back to null by resetCache, so the
     * next reloadWebView call is treated as a first load.
     */
    private SetupMetadata setupMetadata;
    private Session mSession;
    private final JSdkLoader sdkLoader;
    private InstallerHelper installerHelper;
    /**
     * Last known address and id of the hub the setup page was loaded for; reloadWebView compares
     * new hub info against these two fields.
     */
    public static class SetupMetadata {
        public String ipAddress;
        public String hubId;
        public String hubName;

        /**
         * Private, so only the enclosing class can create an instance, which it does in
         * reloadWebView.
         */
        private SetupMetadata() {}
    }
    private UserInfo userInfo ;
    /**
     * This value and the discovery URL on the next line go into every config request payload as
     * "susChannel" and "discoveryUrl".
     */
    private final String hardCodedsusChannel = "dev02";
    private final String hardCodedDiscoveryUrl = "http://svcs-dev02.setup-service.example/Discovery/Discovery.svc";

    /**
     * The Application passed in must be a Session; the cast below throws ClassCastException
     * otherwise. The web view is created and wired to this object before any handler exists.
     */
    public JavaScriptInterface(Application applicationInstance) {
        this.context = applicationInstance.getApplicationContext();
        Log.i(TAG, "initializing javascript interface");

        // Construct the Web view
        mWebView = new SetupWebView(context);
        mWebView.setJavaScriptCallback(this);

        Session session = (Session)applicationInstance;
        errorHandler = new JSdkErrorHandler(session);
        sdkRequestController = new SdkRequestController(session, this);

        // Both request handlers must be assigned before webViewResponseHandler is built on the
        // next lines, because its constructor copies them from this object; building it earlier
        // would copy nulls.
        clientReqHandler = new ClientRequestHandler(errorHandler);
        sdkReqHandler = new SdkRequestHandler(sdkRequestController);
        webViewResponseHandler = new JSdkResponseHandler(this);

        // This object is passed twice, once as the web view interface and once as the loader
        // callback that drives isJavaScriptReady through onStarted, onSuccess and onError.
        sdkLoader = new JSdkLoader(session, this, this);

        mSession = (Session)context.getApplicationContext();
    }

    /**
     * Returns false without loading anything when the session has no active hub or that hub is not
     * connected; reloadWebView ignores this result.
     */
    private boolean loadSettings() {
        Log.i(TAG, "loading settings url");
        final Session sessionObject = (Session)context.getApplicationContext();
        final IHub activeHub = sessionObject.getActiveHub();
        if(activeHub == null) {
            return false;
        }

        final HubInfo activeHubInfo = activeHub.getHubInfo();
        if(!activeHub.isConnected()) {
            return false;
        }


        // The settings URL is built by the session from the hub's host address and name, with
        // extra flags appended as a query suffix.
        String settingsUrl = sessionObject.getURL(activeHubInfo.getHostAddress(),activeHubInfo.getName(),"&settings&is321");
        sdkLoader.loadSetup(settingsUrl);

        return true;
    }

    /**
     * Loads an arbitrary URL through the loader, so the readiness callbacks fire just as they do
     * for the settings page.
     */
    public void loadSetup(String url) {
        Log.i(TAG, "loading url: "+url);
        sdkLoader.loadSetup(url);
    }

    @Override
    public void onStarted() {
        // A new load has begun, so requests are blocked until onSuccess reports that the SDK is
        // usable again.
        isJavaScriptReady = false;
    }

    @Override
    public void onSuccess() {
        // From here on sendRequest, retryRequest and sendResponse forward to their handlers
        // instead of dropping the call.
        isJavaScriptReady = true;
        Log.i(TAG, "SDK loaded successfully ");
    }

    @Override
    public void onError() {
        // A failed load leaves the SDK unusable; requests keep being dropped until a later load
        // succeeds.
        isJavaScriptReady = false;
    }

    /**
     * Decides whether the setup page must be reloaded for newHubInfo. Null input returns at once.
     * On the first call the hub's IP and id are stored and the page loads. Example: stored IP A
     * and new IP B on the same hub means the IP is updated and the page loads; the same IP and hub
     * with the SDK ready means nothing happens.
     */
    public void reloadWebView(final HubInfo newHubInfo) {
        Logger.debug(TAG, "reloadWebView", "in: "+Utils.getCallerMethodName(), null);
        if(newHubInfo == null) {
            Logger.debug(TAG, "reloadWebView", "hubinfo null: ", null);
            return;
        }
        String newIPAddress = newHubInfo.getHostAddress();
        String newHubId = newHubInfo.getUID();

        // First call since construction or since resetCache: nothing to compare with, so the
        // values are recorded and control falls through to loadSettings.
        if(setupMetadata == null) {
            Log.i(TAG, "no IP available may be first time");
            setupMetadata = new SetupMetadata();
            setupMetadata.ipAddress = newIPAddress;
            setupMetadata.hubId  = newHubInfo.getHubId();
        } else {
            // This branch and the next both require the same hub id; a different hub id falls
            // through both and always reloads. For the same hub, an unchanged IP address skips the
            // reload only while the SDK is ready; a changed one always reloads.
            if(!(setupMetadata.ipAddress.equalsIgnoreCase(newIPAddress))&&
                    (setupMetadata.hubId.equalsIgnoreCase(newHubId))) {
                Log.i(TAG, "Old and new IP are different but hub is same");
                // An IP change on the same hub is recorded, and the page, ready or not, is loaded
                // again for the new address.
                setupMetadata.ipAddress = newIPAddress;
                if(isJavaScriptReady) {
                    Log.i(TAG, "setup already loaded, loading again for the new IP");
                } else {
                    Log.i(TAG, "setup is not loaded, loading now");
                }
            } else if((setupMetadata.ipAddress.equalsIgnoreCase(newIPAddress))&&
                    (setupMetadata.hubId.equalsIgnoreCase(newHubId))) {
                Log.i(TAG, "Old and new IP are same and hub is same");
                if(isJavaScriptReady) {
                    Log.i(TAG, "setup already loaded, not loading again");
                    return;
                } else {
                    Log.i(TAG, "setup is not loaded, loading now");
                }
            }
        }
        // Reached on the first call, after an IP change on the same hub, for the same hub and IP
        // while the SDK is not ready, and whenever the hub id differs.
        loadSettings();
    }

    /**
     * Loads url directly into the web view on the handler's thread, creating a fresh SetupWebView
     * first if the field is null.
     */
    public void loadUrl(final String url) {
        Log.i(TAG, "loading url: "+url);
        // A replacement web view must get this object as its callback, just as the constructor's
        // did, so that page messages keep reaching onResponseReceived.
        if (mWebView == null) {
            mWebView = new SetupWebView(context);
            mWebView.setJavaScriptCallback(this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);

                // Web view access must happen on the UI thread
                mWebView.setWebChromeClient(new WebChromeClient() {


                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Logger.debug(TAG, "onConsoleMessage", "message---> " + consoleMessage.message()
                                + " -- From line " + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId(), null);
                        // Every console message, not just errors, is logged and posted; returning
                        // true marks the message as handled by this client.
                        Loggly.post(context, "D1003", "WebView load failure", "onConsoleMessage", "information", null, true, false);
                        return true;
                    }
                });
            }

        });
    }

    /**
     * Runs runnable at once when called on the thread stored in mUiThread; from any other thread
     * it is queued on mHandler and runs later on that handler's Looper thread.
     */
    public final void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void onLIPTokenUpdate(String token) {
        setProperties(getWebView(), token);
    }
    @Override
    public void onResponseReceived(String message) {
        String jsonResponseString;
        try {
            jsonResponseString = URLDecoder.decode(message, "UTF-8");
            StringBuilder sb = new StringBuilder(jsonResponseString);
            Log.i(TAG, "response from javascript sdk: "+sb);
            int index = sb.indexOf("://") + 3;
            Log.i(TAG, "index: "+index);
            String strProtocolRemoved = sb.substring(index);
            JsonObject jsonMessage = new JsonObject(strProtocolRemoved);
            webViewResponseHandler.handleResponse(jsonMessage);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i(TAG, "error parsing response");
        } catch (JsonException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands request to ClientRequestHandler only when the SDK is ready; otherwise the request is
     * logged and dropped, and nothing here calls its callback.
     */
    public void sendRequest(final RequestBuilder request) {
        if(isJavaScriptReady) {
            clientReqHandler.sendRequest(request, this);
        } else {
            Log.i(TAG, "javaScript sdk not initialized:" + isJavaScriptReady);
        }
    }

    /**
     * Asks ClientRequestHandler to resend the request with this transaction id, under the same
     * readiness rule as sendRequest.
     */
    public void retryRequest(int transactionId) {
        if (isJavaScriptReady) {
            clientReqHandler.retryRequest(transactionId, this);
        } else {
            Log.i(TAG, "javaScript sdk not initialized: loaded: "+isJavaScriptReady);
        }
    }

    /**
     * Answers a request that the page itself sent (a packet of type "request"). responseId should
     * match that packet's id, and either result or error may be filled in.
     */
    public void sendResponse(String responseId,
                            JsonObject resultResponse,
                            JsonObject errorResponse) {
        if(isJavaScriptReady) {
            sdkReqHandler.sendResponse(responseId, resultResponse, errorResponse, this);
        } else {
            Log.i(TAG, "javaScript sdk not initialized: loaded: "+isJavaScriptReady);
        }
    }

    /**
     * Builds a javascript: URL that calls NativeEngine.setProperties only if the page defines it,
     * checked with jQuery's $.isFunction. The token is pasted into the script unquoted, so it must
     * already be a valid JavaScript expression such as an object literal or a quoted string.
     */
    public static void setProperties(WebView webView,final String lipToken) {
        String accessTokenCall = "javascript: if ($.isFunction(NativeEngine.setProperties)) { NativeEngine.setProperties( " + lipToken + ");}";
        webView.loadUrl(accessTokenCall);
    }

    /**
     * Sends a log-posting request with a fixed logId and no callback, so its reply has no native
     * receiver.
     */
    public void sendMSLog() {
        RequestBuilder req = new RequestBuilder();
        JsonObject payload = new JsonObject();
        try {
            payload.put("logId","111");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        req.callback(null).payload(payload).method(JavaScriptMethod.POST_MS_LOG);
        sendRequest(req);
    }

    /**
     * Dispatches parsed packets from the page by their "type" string: responses go to
     * ClientRequestHandler, requests go to SdkRequestHandler and notifications go to the outer
     * parseNotification.
     */
    public static class JSdkResponseHandler {
        private static final String SDK_PACKET_TYPE = "type";
        private static final String SDK_PACKET_TYPE_RESPONSE = "response";
        private static final String SDK_PACKET_TYPE_NOTIFY = "notify";
        private static final String SDK_PACKET_TYPE_ERROR = "error";
        private static final String SDK_PACKET_TYPE_REQUEST = "request";
        private static final int TYPE_RESPONSE = 2;
        private static final int TYPE_NOTIFICATION = 3;
        private static final int TYPE_ERROR = 4;
        private static final int TYPE_REQUEST = 5;
        private final JavaScriptInterface javaScriptInterface;
        private final ClientRequestHandler clientReqHandler;
        private final SdkRequestHandler sdkReqHandler;
        /**
         * Static lookup from packet type string to an int code used by the switch in
         * handleResponse; the map is filled once when the class is loaded.
         */
        private static final HashMap<String, Integer> jsdktypeMap = new HashMap<String, Integer>(8);
        static {
            jsdktypeMap.put(SDK_PACKET_TYPE_RESPONSE, TYPE_RESPONSE);
            jsdktypeMap.put(SDK_PACKET_TYPE_NOTIFY, TYPE_NOTIFICATION);
            jsdktypeMap.put(SDK_PACKET_TYPE_ERROR, TYPE_ERROR);
            jsdktypeMap.put(SDK_PACKET_TYPE_REQUEST, TYPE_REQUEST);
        }
        /**
         * Copies the two request handlers out of the outer instance, so it must be constructed
         * only after the outer constructor has assigned them.
         */
        public JSdkResponseHandler(JavaScriptInterface javaScriptInterface) {
            this.javaScriptInterface = javaScriptInterface;
            this.clientReqHandler = this.javaScriptInterface.clientReqHandler;
            this.sdkReqHandler = this.javaScriptInterface.sdkReqHandler;
        }
        private void handleResponse(JsonObject response) {

            String resposeType = response.getString(SDK_PACKET_TYPE);
            // A packet whose "type" is unknown or missing matches no case, and is dropped. Packets
            // of type "error" map to TYPE_ERROR, but no case handles it, so they are dropped
            // silently as well.
            Integer type = jsdktypeMap.get(resposeType);
            switch (type != null ? type : 0) {
                case TYPE_RESPONSE:
                    clientReqHandler.handleResponse(response);
                    break;
                case TYPE_REQUEST:
                    sdkReqHandler.handleRequest(response);
                    break;
                case TYPE_NOTIFICATION:
                    javaScriptInterface.parseNotification(response);
            }
        }
    }

    /**
     * @return true if the javaScript SDK has been initialised ie. it has not received a {@link #onError()}
     * or is {@link #onStarted()}
     */
    public boolean isJavaScriptReady(){
        return this.isJavaScriptReady;
    }

    public SetupWebView getWebView() {
        return mWebView;
    }

    public ClientRequestHandler getClientReqHandler() {
        return clientReqHandler;
    }

    private final Map<String, INotificationCallback> notificationList = new HashMap<String, INotificationCallback>();
    /**
     * Wraps a notification packet into a Notification keyed by its "event" string and passes it to
     * sendNotification. JSON errors are printed and the notification is dropped.
     */
    private void parseNotification(JsonObject notification) {
        try {
            Object dataResponse = null;
            // A packet whose "err" field is absent or null is delivered with status 200 and its
            // "data" as it comes (an object or an array). Any other packet is delivered with
            // status 500 and its "err" object.
            if (notification.isNull(SDK_PACKET_RESPONSE_ERROR)) {
                dataResponse = notification.opt(SDK_PACKET_RESPONSE);
                sendNotification(new Notification(notification.getString("event"), dataResponse,
                        200));
            } else {
                dataResponse = notification.getJsonObject(SDK_PACKET_RESPONSE_ERROR);
                sendNotification(new Notification(notification.getString("event"), dataResponse,
                        500));
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the one callback registered for this event type is called, synchronously on the
     * caller's thread; events with no registered callback are dropped.
     */
    private void sendNotification(Notification notification) {
        String type = notification.getType();
        if (!notificationList.isEmpty() && notificationList.containsKey(type)) {
            INotificationCallback callback = notificationList.get(type);
            callback.onNotificationReceived(type, notification);
        }
    }

    /**
     * Keeps at most one callback per type: a second registration for a type that already has one
     * is ignored until unregisterNotification removes the first.
     */
    public void registerNotification(String type, INotificationCallback callback) {
        if (notificationList.get(type) == null) {
            notificationList.put(type, callback);
        }
    }

    /**
     * Initialisation is the first SDK call and is given a retry count of three, like the hub info
     * queries below.
     */
    public void setupInit(final IJavaScriptCallback callback) {
        RequestBuilder req = new RequestBuilder();
        req.method(JavaScriptMethod.INIT).setRetryCount(3).callback(callback);
        sendRequest(req);
    }

    /**
     * Requests a refresh of household data with no payload.
     */
    public void getMyHouseHold(IJavaScriptCallback callback) {
        RequestBuilder req = new RequestBuilder();

        req.method(JavaScriptMethod.GET_HOUSEHOLD).callback(callback);
        sendRequest(req);
    }

    /**
     * For installer sessions the payload carries installer tokens, the application id, the
     * optional customer_id and client_auth when the installer JSON has them, and email, all under
     * "data". For other sessions the payload stays empty. A JSON error only logs, and the request
     * is still sent with whatever was filled in.
     */
    public void getAccessPolicy( IJavaScriptCallback callback, String email) {

        installerHelper = InstallerHelper.getInstance();

        RequestBuilder req = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();

        if (Session.isInstaller()) {
            try {
                data.put("id_token", installerHelper.getInstallerDetails().getIdToken());
                data.put("access_token", installerHelper.getInstallerDetails().getAccessToken());
                data.put("application_id", installerHelper.getInstallerDetails().getApplicationId());
                if (installerHelper.getInstallerDetails().getInstallerJson().has("customer_id")) {
                    data.put("customer_id", installerHelper.getInstallerDetails().getInstallerJson().optString("customer_id"));
                }
                if (installerHelper.getInstallerDetails().getInstallerJson().has("client_auth")) {
                    data.put("client_auth", installerHelper.getInstallerDetails().getInstallerJson().optString("client_auth"));
                }
                data.put("email", email);
                payload.put("data", data);
                }
             catch (JsonException e) {
                Log.e(TAG,"Exception : "+e);
            }
        }
        // Connect mode is set on this request, as on most hub queries below; sync and the setup
        // session update set it too.
        req.method(JavaScriptMethod.GET_POLICY).connectMode(true).payload(payload).callback(callback);
        sendRequest(req);
    }

    /**
     * Fetches the automation configuration with an empty payload in connect mode.
     */
    public void getAutomationConfig(IJavaScriptCallback callback) {
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();

        request.method(JavaScriptMethod.GET_AUTOMATION_CONFIG)
                .connectMode(true).payload(payload)
                .callback(callback);
        sendRequest(request);
    }

    /**
     * Asks the SDK to log in to the hub; no payload, retries or connect mode are set.
     */
    public void loginToHub(IJavaScriptCallback _callback) {
        RequestBuilder request = new RequestBuilder();
        request.method(JavaScriptMethod.HOME_HUB_LOGIN).callback(_callback);
        sendRequest(request);
    }

    /**
     * Sends the hub IP together with the fixed channel and discovery URL fields. No callback is
     * attached, so the reply has no native receiver.
     */
    public void config(String ipaddress) {
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        try {
            payload.put("ip", ipaddress);
            payload.put("susChannel", hardCodedsusChannel);
            payload.put("discoveryUrl", hardCodedDiscoveryUrl);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        request.method(JavaScriptMethod.HUB_CONFIG).payload(payload);

        sendRequest(request);
        // Logged as soon as the request has been handed off, even if sendRequest dropped it
        // because the SDK was not ready.
        Log.i(TAG, "successfully connected to Hub ");
    }

    /**
     * Returns null when setURL has never stored a value. The preference file and the key inside it
     * share the same name.
     */
    public String getURL() {
        SharedPreferences sharedPrefs = this.context.getSharedPreferences(
                "key:SetupURL", Context.MODE_PRIVATE);
        String url = sharedPrefs.getString("key:SetupURL", null);
        return url;
    }

    /**
     * apply writes the value to memory at once and to disk in the background, so a getURL call
     * right after sees the new value.
     */
    public void setURL(String newValue) {

        SharedPreferences sharedPrefs = this.context.getSharedPreferences(
                "key:SetupURL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("key:SetupURL", newValue).apply();
    }

    /**
     * Reads the hub's pairings with three retries in connect mode.
     */
    public void getDeviceInfo(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).method(JavaScriptMethod.GET_DEVICE_INFO).setRetryCount(3).connectMode(true);
        sendRequest(request);
    }

    /**
     * Pings the hub with three retries in connect mode.
     */
    public void ping(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).method(JavaScriptMethod.PING).setRetryCount(3).connectMode(true);
        sendRequest(request);

    }

    /**
     * Reads the hub's system info with three retries in connect mode.
     */
    public void getSysInfo(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).method(JavaScriptMethod.GET_SYS_INFO).setRetryCount(3).connectMode(true);
        sendRequest(request);
    }

    /**
     * Reads the hub's provisioning info with three retries in connect mode.
     */
    public void getProvisionInfo(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).method(JavaScriptMethod.GET_PROVISION_INFO).setRetryCount(3).connectMode(true);
        sendRequest(request);
    }

    /**
     * Adds the hub to the user's account, with no payload and default options.
     */
    public void addHubToAccount(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).method(JavaScriptMethod.ADD_HUB_ACCOUNT);
        sendRequest(request);
    }

    /**
     * Starts a firmware download with payload {"retry":3,"data":{"userType":"new"}}, and also sets
     * the request's own retry count to three. Any exception while building the payload only logs,
     * and the request is still sent.
     */
    public void checkFirmwareUpdate(IJavaScriptCallback callback) {
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            data.put("userType", "new");
            // putInt takes the value first and the key second, the same order used for sessionType
            // in updateSetupSession.
            payload.putInt(3, "retry");
            payload.put("data", data);
        } catch (Exception e) {
            Log.e(TAG,"Exception : "+e);
        }

        request.method(JavaScriptMethod.FW_START_DOWNLOAD)
                .setRetryCount(3)
                .connectMode(true).payload(payload)
                .callback(callback);
        sendRequest(request);
    }

    /**
     * Asks for firmware update status with an empty payload in connect mode; progress may also
     * come back through registered notifications.
     */
    public void notifyFirmwareUpdateStatus(IJavaScriptCallback callback) {
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();

        request.method(JavaScriptMethod.FW_NOTIFY_STATUS)
                .connectMode(true).payload(payload)
                .callback(callback);
        sendRequest(request);
    }


    /**
     * The payload is {"data":{"accountId":accountId}}, without connect mode or retries.
     */
    public void getHubCapabilities(String accountId, IJavaScriptCallback callback) {

        RequestBuilder requestBuilder = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();

        try {
            data.put("accountId", accountId);
            payload.put("data", data);
        } catch (JsonException e) {
            Log.e(TAG, "Exception : "+e);
        }
        requestBuilder.method(JavaScriptMethod.GET_CAPABILITIES).payload(payload).callback(callback);
        sendRequest(requestBuilder);
    }

    /**
     * Sends {"data":{"clientInfo":{...},"accountId":id}}. clientInfo holds the Android release,
     * this app's versionName and a device string. If the package lookup or JSON building fails,
     * the error is logged and no request is sent.
     */
    public void setProvision(String mAccountID, IJavaScriptCallback callback) {
        try {
            RequestBuilder req = new RequestBuilder();
            JsonObject payload = new JsonObject();
            JsonObject data = new JsonObject();
            JsonObject clientInfo = new JsonObject();

            clientInfo.put("clientOS", "Android " + Build.VERSION.RELEASE);
            String appVersion =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            clientInfo.put("appVersion", appVersion);

            // Produces a string such as "type:phone, manufacturer:X", with the tablet or phone
            // choice taken from the session.
            String clientDevice = (((Session) context.getApplicationContext()).isTablet() ? "type:tablet" : "type:phone") +
                    ", manufacturer:" + Build.MANUFACTURER;
            clientInfo.put("clientDevice", clientDevice);

            data.put("clientInfo", clientInfo);
            data.put("accountId", mAccountID);
            // The account id is stored in a static field of AnalyticEventManager before the
            // request is sent, so the stored value changes even if the SDK later drops the
            // request.
            AnalyticEventManager.mAccountID = mAccountID;
            payload.put("data", data);
            req.method(JavaScriptMethod.SET_PROVISION).payload(payload).callback(callback);
            sendRequest(req);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "setProvision", "NameNotFoundException while calling SET_PROVISION API", e);
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.error(TAG, "setProvision", "JSONException while calling SET_PROVISION API", e);
        }
    }

    /**
     * Unlike getHubCapabilities, the account id is nested as {"accountId":{"Value":id}};
     * fetchActivities uses the same shape.
     */
    public void fetchDevices(String mAccountID, IJavaScriptCallback callback){

        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();

        try {
            data.put("Value", mAccountID);
            payload.put("accountId", data);
        } catch (JsonException e) {
            Log.e(TAG,"Exception : "+e);
        }
        request.method(JavaScriptMethod.FETCH_DEVICE_LIST).payload(payload).callback(callback);
        sendRequest(request);
    }
    /**
     * Lists activities for the account, with the payload shaped as in fetchDevices.
     */
    public void fetchActivities(String mAccountID, IJavaScriptCallback callback){

        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            data.put("Value", mAccountID);
            payload.put("accountId", data);
        } catch (JsonException e) {
            Log.e(TAG,"Exception : "+e);
        }
        request.method(JavaScriptMethod.FETCH_ACTIVITIES_LIST).payload(payload).callback(callback);
        sendRequest(request);
    }

    /**
     * Queries Bluetooth device status with an empty payload.
     */
    public void fetchBTConnectedDevices(IJavaScriptCallback callback) {
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        request.method(JavaScriptMethod.DEVICE_BT_STATUS).payload(payload).callback(callback);
        sendRequest(request);
    }

    /**
     * Removes the entry only when callback is the very instance registered for type, compared by
     * reference, so another caller's registration stays in place.
     */
    public void unregisterNotification(String type, INotificationCallback callback) {
        if (!notificationList.isEmpty() && notificationList.get(type) != null) {
            if (callback == notificationList.get(type)) {
                notificationList.remove(type);
            }
        }
    }

    /**
     * Asks the hub to sync, in connect mode, with no payload.
     */
    public void sync(IJavaScriptCallback callback){
        RequestBuilder request = new RequestBuilder();
        request.callback(callback).connectMode(true).method(JavaScriptMethod.SYNC);
        sendRequest(request);
    }

    /**
     * Blanks the web view and clears setupMetadata, so the next reloadWebView loads the page
     * again. This happens only when the web view exists, has a URL set, and the session's current
     * activity is not a BrowserActivity; otherwise nothing changes.
     */
    public void resetCache(){
        Session session = (Session) context.getApplicationContext();
        if (mWebView != null  && mWebView.isURLSet()
                && !BrowserActivity.class.isInstance(session.getAndroidActivity())) {
            Logger.debug(TAG, "resetCache", "reset as blank", null);
            // Loading about:blank goes straight through loadUrl rather than the loader, so
            // isJavaScriptReady is not cleared here.
            loadUrl("about:blank");
            setupMetadata = null;
        }
    }

    /**
     * Sends {"data":{"serialNumber":...}} with three retries in connect mode.
     */
    public void checkGrayMarketInfo(String serialNumber, IJavaScriptCallback callback) {

        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();

        try {
            data.put("serialNumber", serialNumber);
            payload.put("data", data);
        } catch (JsonException e) {
            Log.e(TAG, "Exception : "+ e);
        }
        request.callback(callback).method(JavaScriptMethod.GET_GRAY_MARKET_INFO).setRetryCount(3).connectMode(true).payload(payload);
        sendRequest(request);
    }
    /**
     * Updates the setup session state; the session type is 1 when finished, else 0.
     */
    public void updateSetupSession(String accountId, boolean isFinished, IJavaScriptCallback callback) {

        // The payload is flat, with no "data" wrapper: a fixed client tag, the account id and
        // sessionType.
        RequestBuilder request = new RequestBuilder();
        JsonObject payload = new JsonObject();
        try {
            payload.put("client", "CA");
            payload.put("accountId", accountId);
            if (isFinished) {
                payload.putInt(1, "sessionType");
            } else {
                payload.putInt(0, "sessionType");
            }
        } catch (JsonException e) {
            Log.e(TAG, "Exception : " + e);
        }
        request.method(JavaScriptMethod.UPDATE_SETUP_SESSION)
                .connectMode(true)
                .payload(payload)
                .callback(callback);
        sendRequest(request);
    }

}
