/*
 * Holds one hub's connection state and turns each hub operation into a command request sent
 * through the ConnectionHandler given to setConnection. Most methods use that handler without a
 * null check, so setConnection must come first. Public methods mostly queue a worker on exeService
 * that clears the shared step error (mErrorCode, mErrorMsg), renames its thread and calls a
 * matching do method. Those methods send through request(), which attaches the auth token and
 * handles 401.x replies, and then report back through an observer, an EventManager event or the
 * step error. doConnect runs the full connect sequence, checking the step error and the cancel
 * flag between steps, and CallbackEventBridge republishes every observer outcome as an event
 * chosen by the request tag.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import app.authorization.EnumNames;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.AppUtilities;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.ICommand.CommandState;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.ITransportObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.transport.ConnectionHandler;
import com.garnelix.harmonyhub.sdk.core.transport.PingFailedException;
import com.garnelix.harmonyhub.sdk.core.transport.TransportException;
import com.garnelix.harmonyhub.sdk.core.util.HarmonyWebServices;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.EventManager;
import com.garnelix.harmonyhub.sdk.imp.EventManager.EventOperation;
import com.garnelix.harmonyhub.sdk.imp.StateDigestProcessor;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;

import java.io.IOException;
import java.net.SocketException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * Abstract base for the hub types. As an ITransportObserver it is told by the connection about
 * incoming events, challenges, closures, token, policy and JSON failures, reconnections, and state
 * and content version changes.
 */
public abstract class BaseHub implements IHub, ITransportObserver {

    private static final String LOG_TAG = BaseHub.class.getSimpleName();
    /**
     * Command names are the strings the hub matches on; a Request is built from one of them plus a
     * request tag, and the tag decides which event CallbackEventBridge publishes for the reply.
     */
    public static final String REQUEST_SET_HA_STATE = "harmony.automation?setState";
    public static final String REQUEST_GET_HA_STATE = "harmony.automation?getState";
    public static final String REQUEST_FIRMWARE_STATUS = "vnd.logtech.setup/vnd.logitech.firmware?status";
    /**
     * Durations in milliseconds. For example, TIMEOUT_ACTIVITY is 60000, i.e. 60 s, and is written
     * into requestTimeout for activity, favorite and account update requests.
     */
    protected static final long ASYNC_STATUS_WAIT_LOOP_TIME = 250L;
    protected static final long HUB_RESTART_TIME = 35000L;
    protected static final long FW_STATUS_DELAY = 10000L;
    protected static final long TIMEOUT_FWDOWNLOAD = 210000L;
    protected static final long TIMEOUT_FW_STATUS = 2000L;
    protected static final long TIMEOUT_ACTIVITY = 60000L;
    protected static final long TIMEOUT_CONNECTION = 30000L;
    protected static final long TIMEOUT_SYNC = 300000L;
    /**
     * Same value as the literal 75 used for the maximum pool size and queue capacity of
     * exeService, in restartThreadPool and in the size check inside execute.
     */
    private static final int MAX_THREADS = 75;
    protected static final String REQUEST_GET_BT_DEVICES = "setup.content?getbtsettings";
    protected static final String REQUEST_GET_PROVISIONINFO = "vnd.logitech.setup/vnd.logitech.account?getProvisionInfo";
    protected static final String REQUEST_GET_WIFI = "wifi.networks";
    protected static final String REQUEST_GET_WIFI_STATUS = "wifi.status";
    protected static final String REQUEST_CONNECT_WIFI = "wifi.connect";
    protected static final String REQUEST_GET_PAIRINFO = "vnd.logitech.connect/vnd.logitech.pair";
    protected static final String REQUEST_GET_SYSINFO = "vnd.logitech.harmony/vnd.logitech.harmony.system?systeminfo";
    protected static final String REQUEST_SET_SLEEPTIMER = "harmony.engine?setsleeptimer";
    protected static final String REQUEST_GET_SLEEPTIMER = "harmony.engine?gettimerinterval";
    protected static final String REQUEST_GET_METADATA = "setup.content?getAllMetadata";
    protected static final String REQUEST_GET_RESOURCE = "proxy.resource?get";
    protected static final String REQUEST_PUT_RESOURCE = "proxy.resource?put";
    protected static final String REQUEST_START_ACTIVITY = "harmony.activityengine?runactivity";
    protected static final String REQUEST_LEGACY_START_ACTIVITY = "harmony.engine?startactivity";
    protected static final String REQUEST_START_BT_PAIRING = "harmony.engine?bluetoothPairing";
    protected static final String REQUEST_START_BT_UNPAIRING = "harmony.engine?bluetoothUnpairing";
    protected static final String REQUEST_DEVICE_LIST = "harmony://Account/%s/DeviceList";
    protected static final String REQUEST_GET_USER_CONFIG = "vnd.logitech.harmony/vnd.logitech.harmony.engine?config";
    protected static final String REQUEST_START_FAVORITE = "harmony.engine?changeChannel";
    protected static final String EVENT_START_ACTIVITY_FINISHED = "harmony.engine?startActivityFinished";
    protected static final String EVENT_METADATA = "harmonyengine.metadata?notify";
    protected static final String EVENT_HA_DEVICE_STATE = "automation.state?notify";
    protected static final String EVENT_STATE_DIGEST = "connect.statedigest?notify";
    protected static final String REQUEST_GET_STATE_DIGEST = "connect.statedigest?get";
    protected static final String REQUEST_UPDATE_STATE_DIGEST = "connect.statedigest?update";
    protected static final String REQUEST_FIRMWARE_UPDATE = "vnd.logtech.setup/vnd.logitech.firmware?update";
    protected static final String REQUEST_FIRMWARE_CHECK = "vnd.logtech.setup/vnd.logitech.firmware?check";
    protected static final String REQUEST_SEND_LOG_INFO = "vnd.logitech.harmony/vnd.logitech.harmony.log?create";
    protected static final String FETCH_HUB_LOG = "sys.logread";
    protected static final String REQUEST_GET_DEVICE_INFO = "vnd.logitech.connect/vnd.logitech.deviceinfo?get";
    /**
     * Filled with the account ID the same way as REQUEST_DEVICE_LIST and read through
     * REQUEST_GET_RESOURCE by getHubInstallerDetails.
     */
    protected static final String REQUEST_GET_INSTALLER_INFO = "harmony://Account/%s/InstallerInfo";
    protected static final String REQUEST_FIX_IT = "vnd.logitech.harmony/vnd.logitech.harmony.engine?helpSync";
    protected static final String REQUEST_FIRE_COMMAND = "vnd.logitech.harmony/vnd.logitech.harmony.engine?holdAction";
    protected static final String REQUEST_IP_DEVICE_SYNCCHANNEL = "setup.content?syncChannels";
    protected static final String REQUEST_START_IP_PAIRING = "harmony.engine?startippair";
    protected static final String REQUEST_FINISH_IP_PAIRING = "harmony.engine?finishippair";
    protected static final String REQUEST_SET_HID_DEVICE = "harmony.engine?sethiddevice";
    protected static final String REQUEST_SEND_HID_CODE = "hid.report";
    protected static final String REQUEST_BT_MOVER_CURSOR = "bthid.report";
    protected static final String REQUEST_GET_DISCOVERYINFO = "connect.discoveryinfo?get";
    protected static final String UPDATE_SLA = "setup.account?updatesla";
    /**
     * Per-device IP command failure counts start at IP_COMMAND_ERROR_MIN (0);
     * shouldShowIPToIRScreen turns true once a count reaches IP_COMMAND_ERROR_MAX (3).
     */
    private static final int IP_COMMAND_ERROR_MIN = 0;
    private static final int IP_COMMAND_ERROR_MAX = 3;
    protected static final String REQUEST_MANUAL_SYNC_START = "setup.sync";
    /**
     * Plain value kept for callers through getLaunchSetUp and setLaunchSetUp; nothing in this
     * class reads it otherwise.
     */
    protected int launchSetUp;
    /**
     * Step error shared by every worker thread: a non-null code means the last step failed. Each
     * worker clears it on start with resetStepError, and do methods set it on a failed reply.
     */
    protected volatile String mErrorCode = null;
    protected volatile String mErrorMsg = null;
    /**
     * Set by cancelConnect; acted on only at the checkConnectionCanceled points of doConnect and
     * doPartialConnect, which disconnect and clear it.
     */
    protected volatile boolean isConnectionCanceled = false;
    /**
     * While true, onEventReceived drops every incoming event; turning it back off through
     * disableEventHandling triggers a state check.
     */
    protected volatile boolean disableEventHandling = false;
    /**
     * True once doConnect has processed the state digest, after a successful onlyConnect, or on
     * setConnection; false during and after a partial connect and after disconnect. Incoming
     * events and state digest updates are ignored while it is false.
     */
    protected volatile boolean isFullConnection = false;
    protected HubInfo hubInfo = null;
    /**
     * Transport used for every request; assigned only by setConnection, so it stays null until
     * that is called.
     */
    protected ConnectionHandler mConnection;
    /** Sends button commands one at a time in the order fired; its one thread ends after 30 s idle. */
    private final ThreadPoolExecutor fireCommandService = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Starts with one core thread and a fair queue of 75. A ThreadPoolExecutor only adds threads
     * beyond the core when the queue is full, so tasks normally run one at a time in submission
     * order; extra threads up to 75 appear only when 75 tasks wait, and once both are full,
     * execute throws RejectedExecutionException.
     */
    protected ThreadPoolExecutor exeService = new ThreadPoolExecutor(1, 75, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(75, true));
    /**
     * Returned as is by getCompatabilityJson.
     */
    protected JsonObject compatabilityJson;
    /**
     * The "content" object of the user config, set by parseContent; while null, getContentInfo
     * returns null for any key.
     */
    protected JsonObject contentInfo = null;
    /**
     * Start time in milliseconds for getTimestamp; -1 means not set. Set on connect and on
     * reconnection, and cleared to -1 when the connection closes.
     */
    protected long connectionTimestamp = -1L;
    protected ArrayList<String> runningActivityList = new ArrayList<>(5);
    protected String hubAppURL = null;
    /**
     * Set true only when a cursor move fails with a status other than 401, 500 or 505; cleared by
     * doFireCommand, by a successful move and by a null cursor code.
     */
    protected boolean hasCursorMoved = false;
    /**
     * Null until doConnect reaches the config step. doConnect's already-connected shortcut needs
     * it to be non-null, and fireCommand, isIPDevice and the state handlers dereference it.
     */
    protected ConfigManager cfgMgr = null;
    /**
     * Begins as a FirmwareLoader from init; syncWithHub may replace it with a
     * PackageFirmwareLoader, which then serves all later firmware calls.
     */
    protected IFirmwareLoader firmwareLoader;
    protected IHubStateProcessor mHubState;
    protected Object customObj = null;
    /**
     * Favorite responses keyed by the reply's "uri" field, or by the requested URI when the reply
     * has none; created on first success and emptied when a channel sync changes the content
     * version.
     */
    protected HashMap<String, Object> iPDevFavs;
    protected String mIPIRConversionDate = null;
    private String mHubSessionID = "";
    /**
     * The request of the last Press or PressRelease; Hold and Release commands reuse its request
     * ID so the hub can tie them to that press, and a Release clears it.
     */
    protected Request sentCommand = null;
    protected HarmonyWebServices mWebServices;
    /**
     * Set just before a channel sync request and cleared on failure or when
     * onContentVersionChanged consumes it, so only a version change after a sync clears the
     * favorite cache.
     */
    private boolean isFavSyncTriggered = false;
    /**
     * Opened lazily by doConnect on first use.
     */
    private SharedPreferences compatabilityJsonPrefs;
    private String minFWVersion;
    /**
     * Starts true, so the minimum-firmware block in doConnect stays off unless a firmware info
     * reply says the hub cannot update over the air.
     */
    private boolean canUpdateOta = true;
    private boolean toShowFWUpdateDialog;
    /**
     * Copied from doConnect's ooh argument; when true, doGetDiscoveryInfo also stores the hub
     * model as the custom object.
     */
    private boolean isOOHInstaller = false;
    /**
     * Per-device count of failed IP commands; created lazily by getIpCmdsFailedDevices, so it may
     * be null before the first lookup.
     */
    private HashMap<String, Integer> ipCmdsFailedDevices;
    /**
     * Observer passed with every fireCommand request; it turns the hub's reply into CommandFired,
     * pairing or connection events.
     */
    final IRequestCallback commandReqCallback = new RequestCallback() {
        @Override
        public void onComplete(int reqid, HarmonyMessage msg) {
            final HashMap<String, Object> info = new HashMap<>();
            if (BaseHub.this.sentCommand != null) {
                Logger.debug("BaseHub.commandReqCallback.new RequestCallback() {...}", "onComplete", "sentCommand is ", null);
            } else{
                info.put("key:BTResponseString", msg.data);
            }
            if (msg.statusCode.equals("200")) {
                EventManager.publishEvent(SDKManager.EventType.CommandFired, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
            }
        }

        @Override
        public void onError(int reqid, HarmonyMessage msg) {
            super.onError(reqid, msg);
            final HashMap<String, Object> info = new HashMap<String, Object>();
            Logger.debug(getClass().getSimpleName(), "onError", "; error=", null);
            // The field is read once into a local so the null check and the use below see the same
            // request even if a later command changes the field.
            final Request sentCommand = BaseHub.this.sentCommand;
            if (sentCommand != null) {
                // The event payload is the action of the held request, or "{}" when it has none;
                // without a held request the reply data is used instead.
                info.put("key:BTResponseString", sentCommand.getDataAsJSON().optString("action", "{}"));
                Logger.debug("BaseHub.commandReqCallback.new RequestCallback() {...}", "onError", "sentCommand is ", null);
            } else{
                Logger.debug("BaseHub.commandReqCallback.new RequestCallback() {...}", "onError", "sentCommand is null");
                info.put("key:BTResponseString", msg.data);

            }

            // Status "601" ends here without any event.
            if (msg.statusCode.equals("601")) {
                Logger.debug("BaseHub.commandReqCallback.new RequestCallback() {...}","onError", "IP_COMMAND_CAPOD_FAILED_ERROR_CODE. Do nothing");
                return;
            } else if ((msg.statusCode.equals("593") || msg.statusCode.equals("403") || msg.statusCode.equals("401")) && isIPDevice(msg)) {
                EventManager.publishEvent(SDKManager.EventType.CommandFired, EventManager.EventOperation.Error, new AsyncEventMessage(info, msg.statusCode, msg.errMsg));
                return;
            } else if (msg.statusCode.equals("401")) {
                // A 401 from a device that is not an IP control device is reported as a Bluetooth
                // pairing error, and 505 as an unpairing error.
                EventManager.publishEvent(SDKManager.EventType.DeviceBTPairing, EventManager.EventOperation.Error, new AsyncEventMessage(info));
            } else if (msg.statusCode.equals("505")) {
                EventManager.publishEvent(SDKManager.EventType.DeviceBTUnpairing, EventManager.EventOperation.Error, new AsyncEventMessage(info));
            } else if (msg.statusCode.equals("101") || msg.statusCode.equals("E0103") || msg.statusCode.equals("1000")) {
                // Statuses 101, E0103 and 1000, and every status not matched above, publish
                // ConnectionLost as an error carrying the status code and message.
                EventManager.publishEvent(SDKManager.EventType.ConnectionLost, EventManager.EventOperation.Error, new AsyncEventMessage(info, msg.statusCode, msg.errMsg));
            } else {
                EventManager.publishEvent(SDKManager.EventType.ConnectionLost, EventManager.EventOperation.Error, new AsyncEventMessage(info, msg.statusCode, msg.errMsg));
            }
        }
    };

    /**
     * Stores the info and builds the helpers through init; the connection stays null until
     * setConnection is called.
     */
    public BaseHub(HubInfo info) {
        hubInfo = info;
        init();
    }

    /**
     * HubInfo(obj) may throw IllegalArgumentException on bad JSON; it is logged and rethrown, so
     * no hub object is created in that case.
     */
    public BaseHub(JsonObject obj) {
        try {
            hubInfo = new HubInfo(obj);
            init();
        } catch (IllegalArgumentException e) {
            Logger.error(getClass().getSimpleName(), "BaseHub", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Calls connect up to retryCount times and stops at the first success; for example, with
     * retryCount 2 and a failed first try, a successful second try returns true after two calls.
     * Transport types other than 100, 101 and 102 are never tried and return false.
     */
    private boolean connectInternal(int transportType, int retryCount) {
        Logger.debug("BaseHub", "connectInternal", "transportType : "+transportType, null);
        boolean isConnected = false;

        switch (transportType) {
            case 100:
                while (!isConnected && retryCount > 0) {
                    isConnected = mConnection.connect(transportType);
                    retryCount--;
                }
                break;

            case 101:
            case 102:
                while (!isConnected && retryCount > 0) {
                    Logger.debug("BaseHub","connectInternal","retryCount: "+retryCount,null);
                    isConnected = mConnection.connect(transportType);
                    retryCount--;
                }
                break;

        }
        return isConnected;
    }

    /**
     * The retry count is not used here; a single attempt is made with the given hub info, service
     * URL and token.
     */
    private boolean connectInternal(int transportType, int retryCount, HubInfo hubInfo, String tobascoURL, String acessToken) {
        boolean isConnected = mConnection.connect(transportType, hubInfo, tobascoURL, acessToken);
        return isConnected;
    }

    @Override
    public synchronized void connect(final IRequestCallback connObserver, final int transportType, final boolean hasConnection) {
        if (!exeService.isShutdown()) {
            execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String currentThreadName = Thread.currentThread().getName();
                        Thread.currentThread().setName("Connecting to hub ");
                        resetStepError();
                        IRequestCallback internalRequestObserver = new CallbackEventBridge(connObserver);
                        doConnect(internalRequestObserver, transportType, hasConnection, false, null, null, null);
                        Thread.currentThread().setName(currentThreadName);
                    } catch (Exception e1) {
                        connObserver.onError(0x00000001, new HarmonyMessage());
                    }
                }
            });
        }
    }

    @Override
    public synchronized void connect(final IRequestCallback connObserver, final int transportType, final boolean hasConnection, final HubInfo hubInfo, final String tobascoURL, final String refreshtoken) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String currentThreadName = Thread.currentThread().getName();
                    Thread.currentThread().setName("Connecting to hub ");
                    resetStepError();
                    IRequestCallback internalRequestObserver = new CallbackEventBridge(connObserver);
                    doConnect(internalRequestObserver, transportType, hasConnection, true, hubInfo, tobascoURL, refreshtoken);
                    Thread.currentThread().setName(currentThreadName);
                } catch (Exception e1) {
                    connObserver.onError(0x00000001, new HarmonyMessage());
                }
            }
        });
    }

    /**
     * Sends the JSON as the full request body and waits for the reply; a failed reply sets the
     * step error, and a null json returns null without sending anything.
     */
    public HarmonyMessage doStateDigestUpdate(RequestConfig config, JsonObject json) {
        if (json == null)
            return null;
        Logger.debug("BaseHub", "doStateDigestUpdate", "in", null);
        Request req = new Request(REQUEST_UPDATE_STATE_DIGEST, -100);
        req.setFullJSONData(json);
        HarmonyMessage msg = request(req, null);
        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
        return msg;
    }

    /**
     * Sends the update only when no connect is running, the hub is fully connected and no firmware
     * load is in progress; otherwise it just logs. A failure stays in mErrorCode for getErrorCode
     * to report.
     */
    public void doStateDigestUpdate(JsonObject json) {
        Logger.debug("BaseHub", "doUpdateStateDigest", "in", null);

        if (!mConnection.isConnecting() && isFullConnection && !firmwareLoader.isFirmwareLoading()) {
            doStateDigestUpdate(null, json);
            hasStepError();
        } else {
            Logger.debug("BaseHub", "doUpdateStateDigest", "isConnectionInProgress=" + mConnection.isConnecting() + ";isFullConnection=" + isFullConnection, null);
            Logger.debug("BaseHub", "doUpdateStateDigest", "Ignoring request as connection in progress or the hub is connected in partial connect mode");
        }
    }

    @Override
    public void fetchHubIP(final IRequestCallback caller) {
        execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(LOG_TAG, "fetchHubIP", "started fetching IP address");
                HarmonyMessage msg = fetchHubIP();
                if (msg == null || msg.isSuccess == false || msg.data == null) {
                    Logger.debug(LOG_TAG, "fetchHubIP", "failed to fetch IP: " + ((msg == null) ? null : msg.toString()));
                    caller.onError(6, msg);

                } else if (msg.isSuccess) {
                    Logger.debug(LOG_TAG, "fetchHubIP", "successfully fetched IP");
                    caller.onComplete(6, msg);
                }
            }
        });
    }

    /**
     * Asks the web service, not the hub connection, for the hub's address, and blocks until it
     * answers.
     */
    public HarmonyMessage fetchHubIP() {
        return mWebServices.getHubIP(getHubInfo());
    }

    /**
     * Requests the digest in JSON format and waits for the reply. The reply is returned even on
     * failure, so callers check hasStepError before reading its data.
     */
    public HarmonyMessage getStateDigest(RequestConfig config) {
        Logger.debug("BaseHub", "getStateDigest", "in", null);
        Request req = new Request(REQUEST_GET_STATE_DIGEST, -100);
        req.setData("format", "json");
        HarmonyMessage msg = request(req, null);
        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
        return msg;
    }

    @Override
    public IHubStateProcessor getStateDigest() {
        return mHubState;
    }

    @Override
    public void moveCursor(final String cmd, final int x, final int y, final String deviceId) {
        Logger.debug("BaseHub", "moveCursor(cmd,x,y,deviceId)", "in");
        new Thread() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("move cursor " + deviceId);
                resetStepError();
                doMoveCursor(cmd, x, y, deviceId);
                Thread.currentThread().setName(currentThreadName);
            }

        }.

                start();
    }

    @Override
    public void moveCursor(String code, String value, int relevent) {
        Logger.debug("BaseHub", "moveCursor(code,value,relevent)", "in");
        new Thread() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("move hid cursor");
                resetStepError();
                doMoveHIDCursor(code, value, relevent);
                Thread.currentThread().setName(currentThreadName);
            }

        }.

                start();
    }

    /**
     * Cancellation is reported through onComplete with a success message, not onError, and the
     * flag is cleared so the next connect attempt is not cancelled at once.
     */
    private boolean checkConnectionCanceled(IRequestCallback connObserver) {
        if (isConnectionCanceled) {
            // Disconnect the connection
            Logger.info("BaseHub", "doCanceledConnectionCheck", "Connection Canceled");
            mConnection.disconnect();
            isConnectionCanceled = false;
            connObserver.onComplete(0x00000001, new HarmonyMessage(null, null, null, true, null, null));
            return true;
        }
        return false;
    }

    /**
     * Each step below may set the step error or see the cancel flag; processConnectionStepError
     * and checkConnectionCanceled then end the connect, disconnect, and report it to the observer
     * with tag 1. Progress steps are sent as tag 1 messages with status "100" and a ConnectStep
     * value.
     */
    private synchronized void doConnect(IRequestCallback connObserver, int transportType, boolean hasConnection, boolean ooh, HubInfo info, final String tobascoURL, final String refreshtoken) {
        Logger.debug("BaseHub", "doConnect", "in : transportType "+transportType+" hasConnection : "+hasConnection, null);
        isOOHInstaller = ooh;

        // A hub that is already connected and has a config is only re-registered and reported
        // complete; switching transport needs a disconnect first.
        if (mConnection.isConnected() && !hasConnection && cfgMgr != null) {
            Logger.debug("BaseHub", "doConnect", "Already connected. If you need to switch transport, please do an explicit disconnect and reconnect.", null);
            mConnection.setConnectionTypeAndPort();
            connObserver.onComplete(1, new HarmonyMessage());
            return;
        }
        // Sleep timer and current activity are cleared before connecting so stale values from an
        // earlier connection are not shown.
        mHubState.resetSleepTimer();
        mHubState.resetActivity();
        HarmonyMessage hubResultMsg;
        boolean isConnected = false;

        // Transport types 100 and 101 get two connect attempts and every other type one; for
        // example, type 102 gets one.
        int retryCount = (100 == transportType || 101 == transportType) ? 2 : 1;
        // With hasConnection true the transport is assumed to be up already, so only the progress
        // step is reported and the transport connect is skipped.
        if (!hasConnection) {
            hubResultMsg = new HarmonyMessage(new JsonObject(), "100", (String)null);
            try {
                hubResultMsg.data.put("ConnectStep", "connect:ConnectToHub");
            } catch (JsonException e) {
                Logger.error("BaseHub", "doConnect", "Error setting Step" + e.getLocalizedMessage(), e);
            }
            connObserver.onProgress(1, hubResultMsg);
            if (ooh) {
                isConnected = connectInternal(transportType,retryCount, hubInfo, tobascoURL, refreshtoken);
            } else {
                isConnected = connectInternal(transportType,retryCount);
            }

            // On success the event manager is pointed at this hub so later events are routed here;
            // on failure E0111 is set so the check below reports it.
            if (isConnected) {
                resetStepError();
                EventManager.setHub(this);
            } else {
                setStepError("E0111", "Unable to Connect");
            }

            Logger.info("BaseHub", "doConnect", "After Transport.connect. isConnected: " + isConnected);
            if (hasStepError() || !isConnected) {
                Logger.info("BaseHub", "doConnect", "has connection error");
                connObserver.onError(1, new HarmonyMessage(mErrorCode, mErrorMsg));
                return;
            }
        } else {
            hubResultMsg = new HarmonyMessage(new JsonObject(), "100", (String)null);
            try {
                hubResultMsg.data.put("ConnectStep", "connect:ConnectToHub");
            } catch (JsonException e) {
                Logger.error("BaseHub", "doConnect", "Error setting Step" + e.getLocalizedMessage(), e);
            }
            connObserver.onProgress(1, hubResultMsg);
        }

        // Get stored data versions.
        mHubState.setConfigVersion(SDKManager.getAppStrategy().getCachedConfigVersion(this));
        // The versions cached by the app strategy are loaded before the digest is fetched so later
        // steps can compare them with what the hub reports.
        mHubState.setContentVersion(SDKManager.getAppStrategy().getCachedContentVersion(this));
        mHubState.setStateVersion(SDKManager.getAppStrategy().getCachedStateVersion(this));

        if (checkConnectionCanceled(connObserver)) {
            return;
        }

        // Restarts the clock used by getTimestamp, so request timestamps count from this connect.
        connectionTimestamp = System.currentTimeMillis();
        //Fetch discovery Info.
        RequestConfig config = new RequestConfig();
        config.requestTimeout = 30 * 1000; // Timeout = 30 seconds.

        // Hub details are fetched only when the UID or firmware version is missing or empty or
        // there is no discovery server URI.
        if ((hubInfo.getUID() == null || hubInfo.getUID().isEmpty() || hubInfo.getFWVersion() == null
                || hubInfo.getFWVersion().isEmpty() || hubInfo.getDiscoveryServerUri() == null)) {
            doGetHubDetails(config);
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }
        }

        try {
            hubResultMsg.data.put("ConnectStep", "connect:CheckConfigHash");
        } catch (JsonException e) {
            Logger.error("BaseHub", "doConnect", "Error setting Step" + e.getLocalizedMessage(), e);
        }
        connObserver.onProgress(1, hubResultMsg);

        //Fetch state digest and process.
        HarmonyMessage stateDigestMsg = getStateDigest(config);
        // Set only when a firmware sync ran below; it makes doGetDeviceInfo skip a second device
        // info request because one was already made before the sync.
        boolean toPartialConnection = false;
        if (processConnectionStepError(connObserver)) {
            return;
        }
        if (checkConnectionCanceled(connObserver)) {
            return;
        }

        // Get Firmware version
        String fwVersion = stateDigestMsg.data.optString("hubSwVersion", hubInfo.getFWVersion());
        // Keeps the firmware version the digest reports in "hubSwVersion" when it differs from the
        // stored one; a missing field falls back to the stored version, so nothing changes.
        if (fwVersion != null && !fwVersion.equalsIgnoreCase(hubInfo.getFWVersion())) {
            mHubState.setFWVersion(fwVersion);
        }

        // May start a background discovery request when the hub's firmware major version is 4 or
        // higher and it has no remote ID yet.
        checkRemoteID();
        // A new config manager is built on every full connect, replacing any earlier one.
        cfgMgr = new ConfigManager(this);
        // optInt yields 0 when the digest has no configVersion.
        int newConfigVersion = stateDigestMsg.data.optInt("configVersion");
        // The app strategy supplies a cached config for that version; null means none is cached
        // and the config step is skipped.
        JsonObject configFile = getConfigFileFromClient(newConfigVersion);

        if (configFile != null) {
            int formatVersion = 0;
            if (configFile != null) {
                try {
                    formatVersion = configFile.getInt("formatVersion");
                } catch (Exception e) {
                    formatVersion = 0;
                }
            }
            // Only formatVersion 1 is parsed; a missing or unreadable value counts as 0 and the
            // cached config is ignored.
            if (1 == formatVersion) {   // Update the config only for version 1
                parseUserConfig(configFile.getSubObject("userConfig"));
                cfgMgr.parseConfig(configFile);
                if (cfgMgr.hasHCDevices()) {
                    mHubState.getAutomationState();
                }
                SDKManager.getAppStrategy().onConfigParsed(this);
            }
        }


        // A cached version that differs from the digest's one is replaced by -1; for example,
        // cached 12 and digest 13 leave -1 before the digest is processed.
        if (mHubState.getConfigVersion() != newConfigVersion) {
            mHubState.setConfigVersion(-1);
        }

        if (processConnectionStepError(connObserver)) {
            return;
        }
        if (checkConnectionCanceled(connObserver)) {
            return;
        }

        // Compatibility Json ::

        if (compatabilityJsonPrefs == null)
            compatabilityJsonPrefs = SDKManager.getContext().getSharedPreferences("pref:CompatibilityJson", Context.MODE_PRIVATE);

        // The dialog flag is true when the date stored in preferences differs from today's,
        // formatted as month name, day and year in the US locale; a missing stored value also
        // gives true, since equalsIgnoreCase(null) is false.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        Date date = new Date();
        String currentDate = formatter.format(date);

        String storedDate = SDKManager.getContext().getSharedPreferences("pref:HarmonyAlert", Context.MODE_PRIVATE).getString("pref:CurrentDate", null);
        setToShowFWUpdateDialog(!currentDate.equalsIgnoreCase(storedDate));
        //UI alert dialog checking ends here.

        SDKManager.getAppStrategy().getCompatabilityJson(this);

        // Both values come from the compatibility data loaded just before through the app
        // strategy.
        boolean canBlockNonOTAHubConnections = AppCompatibility.getInstance().getCanBlockNonOTAHubConnections();
        setMinFWVersion(AppCompatibility.getInstance().getNewMinFWVersion());

        // The branch runs only when a minimum version is set and Utils.compareVersions returns -1,
        // which the log line reads as the hub being below that minimum.
        if (!TextUtils.isEmpty(getMinFWVersion()) && (Utils.compareVersions(getMinFWVersion(), hubInfo.getFWVersion()) == -1)) {
            Logger.debug("BaseHub", "doConnect", "Current Version lower than Min FW Version.");
            // Device info is fetched here so the paired device list is current before it is
            // checked.
            updateDeviceInfo(true);
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }

            // The over-the-air check runs only when canPairedDeviceUpdateFW accepts the paired
            // devices; the firmware info request gets no observer, so only its return value is
            // used.
            boolean expired = IHub.PairedDevice.canPairedDeviceUpdateFW(hubInfo.getPairedDevices());
            if (expired) {
                HarmonyMessage firmwareinfo  = firmwareLoader.getFirmwareInfo(null);
                if (firmwareinfo.isSuccess) {
                    JsonObject jsonData = firmwareinfo.data;
                    boolean canUpdate = false;
                    try {
                        canUpdate = jsonData.getBoolean("canUpdateOta");
                    } catch (Exception e) {
                        canUpdate = false;
                    }

                    // A missing or unreadable canUpdateOta counts as false; if the request failed,
                    // the field keeps its earlier value, which starts as true.
                    canUpdateOta = canUpdate;
                    setCanUpdateOta(canUpdate);
                }

                // The connection is refused only when the hub cannot update over the air and the
                // compatibility data asks to block such hubs; the observer then gets E0016.
                if (canUpdateOta == false && canBlockNonOTAHubConnections) {
                    mConnection.disconnect();
                    isFullConnection = false;
                    connObserver.onError(0x00000001, new HarmonyMessage("E0016", "Min firmware check failed"));
                    return;
                }
            }

            try {
                hubResultMsg.data.put("ConnectStep", "connect:ManualSync");
            } catch (JsonException e) {
                Logger.error("BaseHub", "doConnect", "Error setting Step" + e.getLocalizedMessage(), e);
            }
            connObserver.onProgress(1, hubResultMsg);

            // The connect observer also receives the sync's tag 2 progress, error and completion
            // calls. An E0018 result goes to the observer without setting the step error, so the
            // connect continues after it.
            syncWithHub(true, connObserver);
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }

            // The digest is fetched again because the sync may have changed the hub's state.
            stateDigestMsg = getStateDigest(config);
            toPartialConnection = true;
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }
        }

        // This processes whichever digest is current, the first one or the one fetched after the
        // sync.
        mHubState.processStateDigest(stateDigestMsg.data);
        if (processConnectionStepError(connObserver)) {
            return;
        }
        if (checkConnectionCanceled(connObserver)) {
            return;
        }
        // Set before device info is fetched; events that arrived earlier in the connect were
        // dropped by onEventReceived.
        isFullConnection = true;
        doGetDeviceInfo(toPartialConnection);
        if (processConnectionStepError(connObserver)) {
            return;
        }
        if (checkConnectionCanceled(connObserver)) {
            return;
        }
        // The app strategy is told first, then the connection type and port are recorded, and only
        // then does the observer get tag 1 completion.
        SDKManager.getAppStrategy().onConnectionSuccess(this);
        mConnection.setConnectionTypeAndPort();
        connObserver.onComplete(1, new HarmonyMessage());
    }

    /**
     * Sends the SSID, password and security type and reports the reply with tag 5 to the given
     * callback, onComplete on success and onError otherwise.
     */
    private void doConnectWiFi(IRequestCallback callback, WiFiNetwork netInfo) {
        Request req = new Request(REQUEST_CONNECT_WIFI, -100);
        req.setData("ssid", netInfo.ssid);
        req.setData("password", netInfo.password);
        req.setData("encryption", netInfo.securityType);
        HarmonyMessage result = request(req, null);
        Logger.debug("BaseHub", "doConnectWiFi", "result=" + result.toString());
        if (result.isSuccess) {
            callback.onComplete(5, result);
        } else {
            callback.onError(5, result);
        }
    }

    /**
     * The Disconnect event and the app strategy's onDisconnect happen even when the hub was not
     * connected. The method is synchronized on this, so it waits for a running doConnect to
     * finish.
     */
    private synchronized void doDisconnect() {
        Logger.debug("BaseHub", "doDisconnect", "in", null);
        isFullConnection = false;
        if (mConnection != null) {
            Logger.debug("BaseHub", "doDisconnect() ", "mConnection.isConnected() :" + mConnection.isConnected(), null);
            if (mConnection.isConnected()) {
                mConnection.disconnect();
            }
        }
        EventManager.publishEvent(SDKManager.EventType.Disconnect, EventManager.EventOperation.Complete, null);
        SDKManager.getAppStrategy().onDisconnect(this);
    }

    /**
     * Asks the hub to base64-encode the network list; the reply goes to the callback with tag 5.
     */
    private void doGetWiFi(IRequestCallback callback) {
        Request req = new Request(REQUEST_GET_WIFI, -100);
        req.setData("base64Encode", true);
        HarmonyMessage result = request(req, null);
        Logger.debug("BaseHub", "doGetWiFi", "result=" + result.toString());
        Log.d(LOG_TAG, "doGetWiFi - result=" + result.toString());
        if (result.isSuccess) {
            callback.onComplete(5, result);
        } else {
            callback.onError(5, result);
        }
    }

    /**
     * Work is silently dropped when the pool is missing, shut down, or set to more than 75
     * threads; a full pool throws RejectedExecutionException to the caller instead.
     */
    private void execute(Runnable runnable) {
        if (exeService != null && !exeService.isShutdown() && exeService.getMaximumPoolSize() <= 75) {
            exeService.execute(runnable);
        }
    }

    /**
     * Reads userconfig.json from the app assets; any read or parse failure yields null.
     */
    private JsonObject getMockUserConfig() {
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonObject(Utils.readJSONFromAsset("userconfig.json"));
        } catch (JsonException | IOException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Any "timestamp" in the request is replaced with the current time since connection before the
     * challenge is answered. With failIfChallengeIsInProgress true, the handler's answer is
     * returned; with false, or after an exception, E0102 is returned.
     */
    private HarmonyMessage handleChallenge(RequestInfo info, Request request, HarmonyMessage msg, boolean failIfChallengeIsInProgress) {
        try {
            if (request != null && request.hasData("timestamp")) {
                request.removeDataAndAdd("timestamp", String.valueOf(getTimestamp()));
            }
            HarmonyMessage responseOfChallenge = mConnection.handleChallenge(info, request, msg, failIfChallengeIsInProgress);
            if (failIfChallengeIsInProgress) {
                // The status checked is that of the message passed in, not of the handler's
                // answer.
                if ("401.4".equals(msg.statusCode)) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                    eventInfo.put("challenge_failed", msg.errMsg);
                    EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage());
                }
                return responseOfChallenge;
            }
        } catch (Exception e) {
            Logger.error("BaseHub", "request", "Exception in responding to challenge. " + e.getMessage(), e);
            HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
            eventInfo.put("challenge_failed", e.getMessage());
            EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage());
        }
        return new HarmonyMessage("E0102", "Challenge response failed.");
    }

    /**
     * Called by both constructors; the state processor and firmware loader receive this hub, so
     * they are built after the fields they need are set.
     */
    private void init() {
        mHubState = new StateDigestProcessor(this);
        firmwareLoader = new FirmwareLoader(this);
        mWebServices = new HarmonyWebServices();
    }

    /**
     * True only when the message data names a device whose config entry has transport 64 or 65 and
     * the capability_ipcontrol capability; needs cfgMgr to be set. fireCommand applies the same
     * test.
     */
    private boolean isIPDevice(HarmonyMessage msg) {
        if (msg != null && msg.data != null && msg.data.has("deviceId")) {
            try {
                String devId = msg.data.getString("deviceId");
                HEDevice device = (HEDevice) cfgMgr.getHEDeviceFromId(devId);
                if (device != null && (device.getTransport() == 64 || device.getTransport() == 65) && device.hasCapability("capability_ipcontrol")) {
                    Logger.debug(LOG_TAG, "isIPDevice", "is a IP Dev");
                    return true;
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears the token only when an expiry date is known and has passed; a future or unknown
     * expiry keeps the current token.
     */
    private void onTokenFetchError() {
        if (hubInfo != null) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Calendar expiryDate = hubInfo.getTokenExpiryDate();
            if (expiryDate != null && expiryDate.getTimeInMillis() <= currentTime) {
                Logger.debug("BaseHub", "onTokenFetchError", "setAuthToken null");
                hubInfo.setAuthToken(null);
            }
        }
    }

    /**
     * Whatever the request and reply, it just asks the hub to create a log through triggerHubLog.
     */
    private void postHubLogs(Request request, HarmonyMessage message) {
        triggerHubLog();
    }

    /**
     * On a step error the transport is closed and the observer gets tag 1 with the stored code and
     * message; the caller must return when this yields true.
     */
    private boolean processConnectionStepError(IRequestCallback connObserver) {
        if (hasStepError()) {
            mConnection.disconnect();
            connObserver.onError(1, new HarmonyMessage(mErrorCode, mErrorMsg));
            return true;
        }
        return false;
    }

    /**
     * The info map passes the metadata under "jsonValue" and whether it was pulled by request
     * ("pull") rather than pushed by an event; jsonValue is null when a pull failed.
     */
    private void processMetaData(JsonObject jsonValue, boolean isPull) {
        final HashMap<String, Object> info = new HashMap<>();
        info.put("jsonValue", jsonValue);
        info.put("pull", isPull);
        SonosManager.getInstance().parseMetaData(new AsyncEventMessage(info), this);
    }

    @Override
    public void addIpCommandsFailedDevices(String deviceId) {
        int i = getIpCmdsFailedDevices(deviceId);
        ipCmdsFailedDevices.put(deviceId, i + 1);
    }

    @Override
    public boolean canUpdateOta() {
        return canUpdateOta;
    }

    @Override
    public boolean cancelConnect(boolean getIsCanceled) {
        if (getIsCanceled) {
            return isConnectionCanceled;
        }
        Logger.debug("BaseHub", "cancelConnect", "in", null);
        if (mConnection != null && !mConnection.isConnecting() && !mConnection.isConnected()) {
            // If not connected, do nothing.
            return false;
        }
        isConnectionCanceled = true;
        return true;
    }

    /**
     * Applies only to firmware major version 4 and later; an empty remote ID starts an
     * asynchronous discovery request.
     */
    public void checkRemoteID() {
        Logger.debug("BaseHub", "checkDiscoveryInfo", "in", null);
        if (hubInfo.getMajorFWVersion() >= 4) {
            if (TextUtils.isEmpty(hubInfo.getRemoteId())) {
                Logger.debug("BaseHub", "getDiscoveryInfo", "remote ID not available, fetch discovery to update it", null);
                getDiscoveryInfo();
            }
        }
    }

    @Override
    public void connectWiFi(final IRequestCallback callback, final WiFiNetwork netInfo) {
        execute(new Runnable() {
            @Override
            public void run() {
                String originalThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Connect Wifi");
                CallbackEventBridge bridge = new CallbackEventBridge(callback);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                doConnectWiFi(bridge, netInfo);
                Thread.currentThread().setName(originalThreadName);
            }
        });
    }

    @Override
    public void disableEventHandling(boolean isDisabled) {
        Logger.debug("BaseHub", "disableEventHandling", "disableEvents=" + isDisabled, null);
        boolean isResumeRequested = disableEventHandling && !isDisabled;
        this.disableEventHandling = isDisabled;
        if (isResumeRequested) {
            verifySmartState();
            checkRemoteID();
        }
    }

    @Override
    public void disconnect() {
        Logger.debug("BaseHub", "disconnect", "in", null);
        Callable<Void> disconnectCall = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                resetStepError();
                doDisconnect();
                return null;
            }
        };
        final ExecutorService disconnectExServ = Executors.newFixedThreadPool(1);
        try {
            Future<Void> disconnectFuture = disconnectExServ.submit(disconnectCall);
            disconnectFuture.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            disconnectExServ.shutdown();
        }

    }

    /**
     * Nothing happens unless connected with a config loaded; event names are matched ignoring
     * case.
     */
    public void doEventProcessing(String eventName, JsonObject json) {
        Logger.debug("BaseHub", "doEventProcessing", "in", null);
        if (isConnected() && cfgMgr != null) {
            if (eventName.equalsIgnoreCase(EVENT_STATE_DIGEST)) {
                Logger.debug("BaseHub", "doEventProcessing", "processing state digest event", null);
                mHubState.processStateDigest(json);
            } else if (eventName.equalsIgnoreCase(EVENT_HA_DEVICE_STATE)) {
                Logger.debug("BaseHub", "doEventProcessing", "processing HA State", null);
                if (json.toString() == null) {
                    return;
                }
                cfgMgr.parseDeviceStateChange(json);
            } else if (eventName.equalsIgnoreCase(EVENT_METADATA)) {
                Logger.debug("BaseHub", "onEventMessageReceived", "Processing Metadata change event", null);
                processMetaData(json, false);
            } else if (eventName.equalsIgnoreCase(EVENT_START_ACTIVITY_FINISHED)) {
                // An activity ID of "-1" marks the activity as not running and publishes
                // ActivityStop; a missing ID reads as an empty string and publishes ActivityStart.
                String activityId = json.optString("activityId");
                mHubState.setCurrentActivity(activityId, !(activityId.equalsIgnoreCase("-1")), null, null);
                HashMap<String, Object> info = new HashMap<>();
                IHarmonyActivity activity = cfgMgr.getActivityFromId(activityId);
                // The HC flag is added only when the config knows the activity and marks it as an
                // HC activity.
                if (activity != null && activity.isHCActivity()) {
                    info.put("key:hcActivityStarted", true);
                }
                info.put("key:activityID", json.optString("activityId"));
                if (activityId.equalsIgnoreCase("-1")) {
                    EventManager.publishEvent(SDKManager.EventType.ActivityStop, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
                } else {
                    EventManager.publishEvent(SDKManager.EventType.ActivityStart, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
                }

            }
        }
    }

    /**
     * Press and PressRelease start a new command and store its request; Hold and Release reuse
     * that request's ID. For example, Press, Hold, Hold, Release send four requests with the same
     * ID, and a Release with no stored press is dropped.
     */
    public void doFireCommand(ICommand cmd, CommandState state) {
        Logger.debug("BaseHub", "doFireCommand", "in");
        // Any button command clears the cursor flag.
        hasCursorMoved = false;
        if (CommandState.Press == state || CommandState.PressRelease == state)
            sentCommand = null;
        else if ((sentCommand == null || sentCommand.getRequestID() == null) && !(CommandState.Press == state && CommandState.Press == state)) {
            Logger.debug("BaseHub", "doFireCommand", "command =" + cmd.toString() + " ignored");
            return;
        }

        try {
            Request req = new Request(REQUEST_FIRE_COMMAND, -100);
            req.setData("action", cmd.getAction());
            req.setData("status", state.toString());

            RequestConfig reqConfig = mConnection.getRequestConfig();

            if (reqConfig == null) {
                Logger.debug("BaseHub", "doFireCommand", "reqConfig is null");
                return;
            }
            // The hub sends no result for these, so replies come only through commandReqCallback.
            reqConfig.expectNoResult = true;
            reqConfig.chainRequest = true;
            // The new request is stored before sending so that Hold and Release calls queued right
            // after it can copy its ID.
            if (CommandState.Press == state || CommandState.PressRelease == state)
                sentCommand = req;
            else
                req.setRequestID(sentCommand.getRequestID());
            mConnection.sendRequest(commandReqCallback, req, reqConfig);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending is treated as a lost connection.
            mConnection.onConnectionLost();
        }

        // The stored press is cleared after a Release even when sending failed, so the next Hold
        // is ignored until a new Press.
        if (CommandState.Release == state)
            sentCommand = null;
        // If the response code is error, the respective error callback will push an event regarding the failure.
    }

    /**
     * Sends the HID code as a JSON body, adding relevent 1 for a held key. A reply with
     * "connected" false publishes a Bluetooth pairing error; a missing flag counts as connected. A
     * failed request publishes RFPairingFailed with the status code.
     */
    public void doFireHIDCommand(String code, boolean isHold) {
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_SEND_HID_CODE, -100);
        try {
            final JsonObject jObj = new JsonObject();
            jObj.put("code", code);
            if (isHold) {
                jObj.putInt(1, "relevent");
            }
            req.setSpecialData(jObj.toString());
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error creating request JSON."), "BaseHub", "doFireHIDCommand", e);
            return;
        }
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doFireHIDCommand", "result=", null);

        final HashMap<String, Object> info = new HashMap<>();
        info.put("key:BTResponseString", msg.statusCode);
        boolean isConnected = true;
        if (msg.isSuccess) {
            if (msg.data != null) {
                try {
                    isConnected = msg.data.getBoolean("connected");
                } catch (Exception e) {
                    isConnected = true;
                }
                if (!isConnected) {
                    EventManager.publishEvent(SDKManager.EventType.DeviceBTPairing, EventManager.EventOperation.Error, new AsyncEventMessage());
                }
            }
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.RFPairingFailed, EventManager.EventOperation.Error, new AsyncEventMessage(info));
        }
    }

    /**
     * The sequence ID is placed unquoted into the action JSON, so "42" becomes {"sequenceId":42};
     * the timestamp is milliseconds since connection. Success and failure both publish
     * SequenceFinished, as Complete or as Error.
     */
    public void doFireSequence(String seqID) {
        Request req = new Request(REQUEST_FIRE_COMMAND, -100);
        req.setData("action", "{\"sequenceId\":" + seqID + "}");
        req.setData("status", "press");
        req.setData("timestamp", getTimestamp());

        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doFireSequence", "result=", null);

        if (msg.isSuccess) {

            EventManager.publishEvent(SDKManager.EventType.SequenceFinished, EventManager.EventOperation.Complete, new AsyncEventMessage());
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.SequenceFinished, EventManager.EventOperation.Error, new AsyncEventMessage());
        }
    }

    /**
     * Input fixes send the input value and any smart input; all other types send the power value.
     * The analytics event is posted before the request, whatever its result.
     */
    public void doFixIt(FixIt fixit, FixItType type) {
        Request req = new Request(REQUEST_FIX_IT, -100);
        String value;
        String feature;
        if (type == FixItType.Input) {
            req.setData("value", fixit.getInput());
            value = fixit.getInput();
            if (fixit.getSmartInput() != null) {
                req.setData("smartInput", fixit.getSmartInput());
            }
            feature = "input";
        } else {
            req.setData("value", fixit.getPowerValue());
            value = fixit.getPowerValue();
            feature = "power";
        }
        req.setData("state", type.toString());
        req.setData("deviceId", fixit.getDeviceID());
        req.setData("timestamp", getTimestamp());
        AnalyticEventManager.postHelpFixAnalyticEvent(fixit.getDeviceID(), feature, "todo", value);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doFixIt", "result=", null);

        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
    }

    /**
     * Skipped after a firmware sync because doConnect already fetched device info before syncing.
     */
    public void doGetDeviceInfo(boolean toPartialConnection) {
        Logger.debug("BaseHub", "doPostConnect", "in", null);
        if (!toPartialConnection) {
            //Get Device info on the connected hub
            updateDeviceInfo(true);
        }
    }

    /**
     * Reads the account's device list resource and publishes GetDeviceList with the data, or as an
     * error after setting the step error.
     */
    public void doGetDeviceList() {
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_GET_RESOURCE, -100);
        req.setData("uri", String.format(REQUEST_DEVICE_LIST, hubInfo.getAccountId()));
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doGetDeviceList", "result=", null);

        if (msg.isSuccess) {
            final HashMap<String, Object> info = new HashMap<>();
            info.put("data", msg.data);
            EventManager.publishEvent(SDKManager.EventType.GetDeviceList, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.GetDeviceList, EventManager.EventOperation.Error, new AsyncEventMessage());
        }
    }

    /**
     * Fetches discovery info from the hub.
     *
     * @return true if the discovery info was updated
     */
    @Override
    public boolean doGetDiscoveryInfo() {
        // True only when the request succeeds and the hub info accepts the data; a failed request
        // leaves the step error untouched.
        Request req = new Request(REQUEST_GET_DISCOVERYINFO, -100);
        req.setData("format", "json");
        boolean isSuccess = false;
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doGetHubDetails", "discoveryinfo.result=", null);
        if (msg.isSuccess) {
            isSuccess = hubInfo.updateDiscoveryInfo(msg.data);
            if (isOOHInstaller) {
                final HubModel hubModel = AppUtilities.getHubModel(this);
                if (hubModel != null) {
                    setCustomObject(hubModel);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Discovery info alone is enough when it succeeds. Otherwise pair info, system info and
     * provision info are requested in turn, each only after the previous one succeeded; a failed
     * request sets its own status, and data the hub info rejects sets E3001.
     */
    public void doGetHubDetails(RequestConfig config) {
        Logger.debug("BaseHub", "doGetHubDetails", "in", null);

        boolean isSuccess = doGetDiscoveryInfo();
        if (isSuccess) {
            return;
        }
        Request req = new Request(REQUEST_GET_PAIRINFO, -100);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doGetHubDetails", "pair.result=", null);

        if (msg.isSuccess) {
            hubInfo.updatePairInfo(msg.data);

            // The result of applying the pair info decides whether the chain goes on.
            isSuccess = hubInfo.updatePairInfo(msg.data);
            if (!isSuccess) {
                setStepError("E3001", "PairInfo update failed");
                return;
            }
            req = new Request(REQUEST_GET_SYSINFO, -100);
            msg = request(req, null);
            Logger.debug("BaseHub", "doGetHubDetails", "sysinfo.result=", null);

            if (msg.isSuccess) {
                isSuccess = hubInfo.updateSystemInfo(msg.data);
                if (!isSuccess) {
                    setStepError("E3001", "Sysinfo update failed");
                    return;
                }

                req = new Request(REQUEST_GET_PROVISIONINFO, -100);
                msg = request(req, null);
                Logger.debug("BaseHub", "doGetHubDetails", "provisioninfo.result=", null);
                if (msg.isSuccess) {
                    isSuccess = hubInfo.updateProvisionInfo(msg.data);
                    if (!isSuccess) {
                        setStepError("E3001", "ProvisionInfo update failed");
                        return;

                    }
                } else {
                    setStepError(msg.statusCode, msg.errMsg);
                }
            } else {
                setStepError(msg.statusCode, msg.errMsg);
            }
        } else {
            setStepError(msg.statusCode, msg.errMsg);
        }
    }

    /**
     * Asks for the resource encoded; on success the data is cached in iPDevFavs. Returns null
     * without a request when there is no connection, else the reply whether or not it succeeded.
     */
    public HarmonyMessage doGetHubFavorites(String uri) {
        if (mConnection.isConnectionNull()) {
            return null;
        }
        Request req = new Request(REQUEST_GET_RESOURCE, -100);
        req.setData("uri", uri);
        req.setData("encode", true);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doGetHubFavorites", "result=", null);

        if (msg.isSuccess) {
            JsonObject data = msg.data;
            if (iPDevFavs == null)
                iPDevFavs = new HashMap<>();
            iPDevFavs.put(data.optString("uri", uri), data);
        }
        return msg;
    }

    /**
     * Returns without a request when not connected; a blank device ID is left out of the request,
     * and "all" is always set. A failed reply still reaches the metadata parser as null data with
     * pull set.
     */
    public void doGetMetaData(String deviceId) {
        Logger.debug("BaseHub", "doGetMetaData", "in");
        if (!isConnected()) {
            return;
        }
        Request req = new Request(REQUEST_GET_METADATA, -100);
        if (deviceId != null && deviceId.trim().length() != 0) {
            req.setData("deviceId", deviceId);
        }
        req.setData("all", true);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doGetMetaData", "result=", null);

        processMetaData(msg.isSuccess ? msg.data : null, true);
    }

    /**
     * When no timer is known (ID -1), the callback gets interval -1 with status "200" locally,
     * without asking the hub.
     */
    public void doGetSleepTimer(IRequestCallback callback) {
        Logger.debug("BaseHub", "doGetSleepTimer", "in", null);
        if (mHubState.getSleepTimerId() == -1) {
            Logger.debug("BaseHub", "doGetSleepTimer", "There is no sleep timer running.", null);
            try {
                JsonObject jObj = new JsonObject();
                jObj.putInt(-1, "interval");
                callback.onComplete(5, new HarmonyMessage(jObj, "200", (String)null));
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("Error constructing response."), "BaseHub", "doGetSleepTimer", e);
            }
        } else {
            // Tag 5 marks the request as a sleep timer request.
            Request req = new Request(REQUEST_GET_SLEEPTIMER, 5);
            req.setData("timerId", mHubState.getSleepTimerId());
            HarmonyMessage msg = request(req, null);
            Logger.debug("BaseHub", "doGetSleepTimer", "result=", null);
            if (msg.isSuccess) {
                callback.onComplete(5, msg);
            } else {
                callback.onError(5, msg);
            }
        }
    }

    /**
     * Asks the hub to create a log entry; only a failure is recorded, as the step error.
     */
    public void doLogInfo() {
        Request req = new Request(REQUEST_SEND_LOG_INFO, -100);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doLogInfo", "result=", null);

        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
    }

    /**
     * A null code only resets the cursor flag; an empty encoded position sends nothing. The
     * encoded position follows a "{}" prefix in the raw request body.
     */
    public void doMoveCursor(String code, int x, int y, String deviceId) {
        Logger.info("BaseHub", "doMoveCursor", "x=" + x + ";y=" + y);
        if (code == null) {
            hasCursorMoved = false;
            return;
        }
        Request req = new Request(REQUEST_BT_MOVER_CURSOR, -100);
        String data = Utils.getEncodedPosition(code, x, y);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        req.setSpecialData("{}" + data);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doMoveCursor", "result=", null);

        if (msg.isSuccess) {
            hasCursorMoved = false;
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            HashMap<String, Object> info = new HashMap<>();
            // The device ID is placed unquoted into the event JSON string.
            info.put("key:BTResponseString", "{\"deviceId\":" + deviceId + "}");
            // Statuses 401 and 500 publish a pairing progress event and 505 an unpairing one; any
            // other failure leaves hasCursorMoved true.
            if (msg.statusCode.equals("401") || msg.statusCode.equals("500")) {
                hasCursorMoved = false;
                EventManager.publishEvent(SDKManager.EventType.DeviceBTPairing, EventManager.EventOperation.Progress, new AsyncEventMessage(info));
            } else if (msg.statusCode.equals("505")) {
                hasCursorMoved = false;
                EventManager.publishEvent(SDKManager.EventType.DeviceBTUnpairing, EventManager.EventOperation.Progress, new AsyncEventMessage(info));
            } else {
                //not a pairing error
                hasCursorMoved = true;
            }
        }
    }

    /**
     * Sends code, value and relevent as a raw JSON body; a JSON build error is logged and nothing
     * is sent.
     */
    public void doMoveHIDCursor(String code, String value, int relevent) {
        if (mConnection.isConnectionNull()) {
            return;
        }

        final JsonObject jObj = new JsonObject();
        try {
            jObj.put("code", code);
            jObj.put("value", value);
            jObj.putInt(relevent, "relevent");
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error encoding HID cursor movement request. "), "BaseHub", "doMoveHIDCursor", e);
            return;
        }


        Request req = new Request(REQUEST_SEND_HID_CODE, -100);
        req.setSpecialData(jObj.toString());
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doMoveHIDCursor", "result=", null);

        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }

    }

    /**
     * Drops any existing connection and makes a single transport attempt with no retry. On success
     * it fetches hub details and device info and reports status "200" with isPartialConnect true.
     * isFullConnection stays false, so incoming events are ignored.
     */
    public void doPartialConnect(IRequestCallback connObserver, int transportType) {
        Logger.debug("BaseHub", "doPartialConnect", "in");
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
        HarmonyMessage hubResultMsg = new HarmonyMessage(new JsonObject(), "100", (String)null);
        try {
            hubResultMsg.data.putBoolean("isPartialConnect", true);
            hubResultMsg.data.put("ConnectStep", "connect:ConnectToHub");
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error setting Step"), "BaseHub", "doPartialConnect", e);
        }
        connObserver.onProgress(1, hubResultMsg);
        isFullConnection = false;
        Boolean transportError = false;
        boolean isConnected = false;
        Logger.info("BaseHub", "doPartialConnect", "After Transport.connect.");
        isConnected = mConnection.connect(transportType);
        if (isConnected) {
            if (hasStepError()) {
                Logger.info("BaseHub", "doPartialConnect", "has connection error");
                connObserver.onError(1, new HarmonyMessage(mErrorCode, mErrorMsg));
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }
            connectionTimestamp = System.currentTimeMillis();
            //Fetch discovery Info.
            RequestConfig config = new RequestConfig();
            config.requestTimeout = 30 * 1000; // Timeout = 30 seconds.
            doGetHubDetails(config);
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }

            updateDeviceInfo(false);
            if (processConnectionStepError(connObserver)) {
                return;
            }
            if (checkConnectionCanceled(connObserver)) {
                return;
            }
            hubResultMsg = new HarmonyMessage(new JsonObject(), "200", (String) null);

            try {
                hubResultMsg.data.putBoolean("isPartialConnect", true);
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("Error setting partial connect flag"), "BaseHub", "doPartialConnect", e);
            }
            mConnection.setConnectionTypeAndPort();
            connObserver.onComplete(1, hubResultMsg);

        } else {
            transportError = true;
        }
        if (transportError) {
            hubResultMsg = new HarmonyMessage("E0111", "No Connection");
            connObserver.onError(1, hubResultMsg);
        }
        return;
    }

    /**
     * The rule "start" (any case) uses tag 3 and anything else tag 4, so CallbackEventBridge marks
     * the activity as started or stopped. The request runs asynchronously on the hub with a 60 s
     * timeout, set only when the handler returns a config.
     */
    public void doRunActivityRule(IRequestCallback reqObserver, String activityId, String useRule) {
        RequestConfig config = mConnection.getRequestConfig();
        if (config != null) {
            config.requestTimeout = TIMEOUT_ACTIVITY; // Timeout = 60 seconds.
        }

        int requestType;
        if ("start".equalsIgnoreCase(useRule)) {
            requestType = 3;
        } else {
            requestType = 4;
        }


        Request req = new Request(REQUEST_START_ACTIVITY, requestType);
        try {
            final JsonObject rule = new JsonObject();
            rule.put("rule", useRule);
            JsonObject json = new JsonObject();
            json.put("activityId", activityId);
            json.put("timestamp", String.valueOf(getTimestamp()));
            // async true asks the hub to return before the activity finishes; completion then also
            // comes as a start-activity-finished event.
            json.putBoolean("async", true);
            json.put("args", rule);
            req.setFullJSONData(json);
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error constructing request. "), "BaseHub", "doRunActivityRule", e);
        }
        mConnection.sendRequest(reqObserver, req, config);
    }

    /**
     * ignoreTransport is sent as true along with the device ID and PIN; only a failure is
     * recorded, as the step error.
     */
    public void doSendBTPinRequest(String deviceId, String pinValue) {
        Request req = new Request(REQUEST_START_BT_PAIRING, -100);
        req.setData("deviceId", deviceId);
        req.setData("ignoreTransport", true);
        req.setData("pin", pinValue);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSendBTPinRequest", "result=", null);

        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }

    }

    /**
     * Asks the hub to treat the device as HID, with encode set; only a failure is recorded, as the
     * step error.
     */
    public void doSetDeviceAsHIDType(String deviceId) {
        Request req = new Request(REQUEST_SET_HID_DEVICE, -100);
        req.setData("deviceId", deviceId);
        req.setData("encode", true);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSetDeviceAsHIDType", "result=", null);

        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
    }

    /**
     * Every key of the given JSON is copied into the request as a string; keys whose values
     * getString rejects are left out. forceUpdate is always added, and SetDeviceList is published
     * as Complete or Error.
     */
    public void doSetDeviceList(JsonObject jsonValue) {
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_PUT_RESOURCE, -100);
        final String accountId = hubInfo.getAccountId();
        Iterator<String> keys = jsonValue.keys();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            try {
                req.setData(key, jsonValue.getString(key));
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        req.setData("forceUpdate", true);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSetDeviceList", "result=", null);
        if (msg.isSuccess) {
            EventManager.publishEvent(SDKManager.EventType.SetDeviceList, EventManager.EventOperation.Complete, new AsyncEventMessage());
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.SetDeviceList, EventManager.EventOperation.Error, new AsyncEventMessage());
        }
    }

    /**
     * On success the callback gets the returned timerId (-1 if missing) under the key "interval"
     * with status "200", tag 5; on failure it gets the reply as is.
     */
    public void doSetSleepTimer(IRequestCallback callback, long intervalValue) {
        Logger.debug("BaseHub", "doSetSleepTimer", "in", null);
        Request req = new Request(REQUEST_SET_SLEEPTIMER, 5);
        req.setData("interval", intervalValue);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSetSleepTimer", "result=", null);

        if (msg.isSuccess) {
            int timerId = msg.getInt("timerId", -1);
            try {
                JsonObject jObj = new JsonObject();
                jObj.putInt(timerId, "interval");
                callback.onComplete(5, new HarmonyMessage(jObj, "200", (String)null));
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("Error constructing response."), "BaseHub", "doSetSleepTimer", e);
            }
        } else {
            callback.onError(5, msg);
        }
    }

    /*
     * Sets HA device state.
     */
    public void doSetState(Long requestId, String haState) {
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_SET_HA_STATE, -100);

        try {
            JsonObject stateObject;
            if (100 == hubInfo.getConnectionType())
                stateObject = new JsonObject(haState);
            else {
                stateObject = new JsonObject();
                stateObject.put("state", new JsonObject(haState));
            }
            req.setFullJSONData(stateObject);
        } catch (JsonException e) {
            setStepError("E5008", e.getMessage());
            EnumNames.logErrorWithCause(e, new StringBuilder("Error converting state into JSON. "), "BaseHub", "doSetState", e);
            return;
        }
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSetState", "result=", null);

        // After a disconnect the reply is dropped without telling the config manager.
        if (!isConnected()) {
            return;
        }
        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
        // The config manager is told the outcome under the caller's request ID, whether the
        // request succeeded or not.
        cfgMgr.onDeviceStateResponse(requestId, msg.isSuccess);
    }


    /**
     * Sends the given JSON as a change-channel body and hands the reply to the callback with tag
     * 0, whether it succeeded or failed.
     */
    public void doSonosSync(JsonObject jsonValue, IRequestCallback callback) {
        Request req = new Request(REQUEST_START_FAVORITE, -100);
        req.setFullJSONData(jsonValue);
        callback.onComplete(0, request(req, null));
    }

    /**
     * Legacy start: activity ID "-1" uses tag 4 (stop) and any other ID tag 3 (start), with a 60 s
     * timeout. The config comes from the handler and must not be null.
     */
    public void doStartActivity(IRequestCallback reqObserver, String activityId) {
        RequestConfig config = mConnection.getRequestConfig();
        config.requestTimeout = TIMEOUT_ACTIVITY; // Timeout = 60 seconds.

        int requestType;
        if ("-1".equalsIgnoreCase(activityId)) {
            requestType = 4;
        } else {
            requestType = 3;
        }

        Request req = new Request(REQUEST_LEGACY_START_ACTIVITY, requestType);
        req.setData("activityId", activityId);
        mConnection.sendRequest(reqObserver, req, config);
    }

    /**
     * Status 401 publishes a pairing error, 505 an unpairing error and 402 a PIN request error;
     * any other failure also sets the step error. After a failure it waits one second before
     * publishing.
     */
    public void doStartBTPairing(String deviceId) {
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_START_BT_PAIRING, -100);
        req.setData("deviceId", deviceId);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doStartBTPairing", "result=", null);

        SDKManager.EventType eventType = SDKManager.EventType.DeviceBTPairing;
        EventOperation eventOperation = EventOperation.Complete;
        if (!msg.isSuccess) {

            Utils.sleep(1000L);

            if (msg.statusCode.equals("401")) {
                eventType = SDKManager.EventType.DeviceBTPairing;
            } else if (msg.statusCode.equals("505")) {
                eventType = SDKManager.EventType.DeviceBTUnpairing;
            } else if (msg.statusCode.equals("402")) {
                eventType = SDKManager.EventType.DeviceBTPinRequest;
            } else {
                setStepError(msg.statusCode, msg.errMsg);
                eventType = SDKManager.EventType.DeviceBTPairing;

            }
            eventOperation = EventOperation.Error;
        }

        EventManager.publishEvent(eventType, eventOperation, new AsyncEventMessage());
    }

    /**
     * Publishes DeviceBTUnpairing as Complete or Error; a failure also sets the step error.
     */
    public void doStartBTUnpairing(String deviceId) {
        Request req = new Request(REQUEST_START_BT_UNPAIRING, -100);
        req.setData("deviceId", deviceId);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doStartBTUnpairing", "result=", null);

        AsyncEventMessage info = new AsyncEventMessage();

        if (msg.isSuccess) {
            EventManager.publishEvent(SDKManager.EventType.DeviceBTUnpairing, EventManager.EventOperation.Complete, info);
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.DeviceBTUnpairing, EventManager.EventOperation.Error, info);
        }
    }

    /**
     * When the favorite's activity is already current, only the channel is changed, with no tag;
     * otherwise the activity is started on that channel with tag 3, so the bridge records it as
     * current.
     */
    public void doStartFavorite(IRequestCallback reqObserver, IFavorite fav) {

        RequestConfig config = mConnection.getRequestConfig();
        config.requestTimeout = TIMEOUT_ACTIVITY; // Timeout = 60 seconds.

        Request req;
        if (getCurrentActivity() != null && getCurrentActivity().getId().equalsIgnoreCase(fav.getActivityID())) {
            req = new Request(REQUEST_START_FAVORITE, -100);
        } else {
            req = new Request(REQUEST_START_ACTIVITY, 3);
            req.setData("activityId", fav.getActivityID());
        }
        req.setData("channel", fav.getChannelNo());
        mConnection.sendRequest(reqObserver, req, config);
    }

    /**
     * The device ID is added only when given; the timestamp is milliseconds since connection.
     */
    public void doStartFavoriteInDeviceMode(String fav, String deviceId) {
        Request req = new Request(REQUEST_START_FAVORITE, -100);
        if (deviceId != null) {
            req.setData("deviceId", deviceId);
        }
        req.setData("channel", fav);
        req.setData("timestamp", getTimestamp());
        HarmonyMessage msg = request(req, null);
        if (!msg.isSuccess) {
            setStepError(msg.statusCode, msg.errMsg);
        }
    }

    /**
     * A null PIN starts pairing; any other value finishes it. A String or JsonObject PIN is sent,
     * and any other type sends the finish command without a PIN. DeviceIPPairing is always
     * published with the reply data, as Complete or Error.
     */
    public void doStartIPPairing(String uid, Object pinValue, String renewPin) {
        if (mConnection.isConnectionNull()) {
            return;
        }
        String cmd = REQUEST_START_IP_PAIRING;
        if (pinValue != null) {
            cmd = REQUEST_FINISH_IP_PAIRING;
        }
        Request req = new Request(cmd, -100);
        req.setData("uid", uid);
        if (pinValue instanceof String) {
            req.setData("pin", (String) pinValue);
        } else if (pinValue instanceof JsonObject) {
            req.setData("pin", (JsonObject) pinValue);
        }
        req.setData("renewpin", renewPin);
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doStartIPPairing", "result=", null);

        HashMap<String, Object> info = new HashMap<>();
        info.put("key:BTResponseString", msg.data);
        AsyncEventMessage eventMessage = new AsyncEventMessage(info, msg.statusCode, msg.errMsg);
        SDKManager.EventType eventCode = SDKManager.EventType.DeviceIPPairing;
        EventOperation eventOperation = EventOperation.Complete;
        if (!msg.isSuccess) {
            eventOperation = EventOperation.Error;
        }
        EventManager.publishEvent(eventCode, eventOperation, eventMessage);
    }

    /**
     * Sent with no observer and no tag, so no completion is reported back; the error message on a
     * JSON failure names the rule method.
     */
    public void doStartScene(String sceneId, String useRule) {

        RequestConfig config = mConnection.getRequestConfig();
        config.requestTimeout = TIMEOUT_ACTIVITY;

        Request req = new Request(REQUEST_START_ACTIVITY, -100);
        try {
            final JsonObject rule = new JsonObject();
            rule.put("rule", useRule);
            JsonObject json = new JsonObject();
            json.put("activityId", sceneId);
            json.put("timestamp", String.valueOf(getTimestamp()));
            json.putBoolean("async", true);
            json.put("args", rule);
            req.setFullJSONData(json);
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error constructing request. "), "BaseHub", "doRunActivityRule", e);
        }
        mConnection.sendRequest(null, req, config);
    }

    /**
     * The flag is set before sending because onContentVersionChanged only acts while it is set,
     * and the change may arrive before the reply. A failure clears it and tells the favorite
     * manager.
     */
    public void doSyncIPDeviceChannels(String deviceId) {
        Request req = new Request(REQUEST_IP_DEVICE_SYNCCHANNEL, -100);
        req.setData("deviceId", deviceId);
        isFavSyncTriggered = true;
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doSyncIPDeviceChannels", "result=", null);

        if (!msg.isSuccess) {
            isFavSyncTriggered = false;
            setStepError(msg.statusCode, msg.errMsg);
            //Callback to the request observers to notify about this.
            FavoriteManager.getInstance().onSyncChannelFailed(msg);
        }
    }

    /**
     * A null device ID sends the request without a body; a given ID asks for that device with
     * forceUpdate. A successful reply is parsed into the config manager; a failure sets E3003 with
     * the reply message.
     */
    public void doUpdateDeviceState(String deviceId) {
        Logger.debug("BaseHub", "doUpdateDeviceState", "in");
        if (mConnection.isConnectionNull()) {
            return;
        }
        Request req = new Request(REQUEST_GET_HA_STATE, -100);
        if (deviceId != null) {
            JsonObject jObj = new JsonObject();
            JsonArray jArr = new JsonArray();
            try {
                jArr.put(deviceId);
                jObj.put("deviceIds", jArr);
                jObj.putBoolean("forceUpdate", true);
            } catch (JsonException e) {
                Logger.error("BaseHub", "doUpdateDeviceState", "Update device state failed. " + e.getLocalizedMessage(), e);
                setStepError("E5008", e.getMessage());
                return;
            }

            req.setFullJSONData(jObj);
        }
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "doUpdateDeviceState", "result=", null);
        if (msg.isSuccess) {
            cfgMgr.parseDeviceStateChange(msg.data);
        } else {
            setStepError("E3003", msg.errMsg);
        }
    }

    @Override
    public void doUpdateSla() {
        IRequestCallback reqObserver = new CallbackEventBridge(null, null);
        RequestConfig config = mConnection.getRequestConfig();
        config.requestTimeout = TIMEOUT_ACTIVITY; // Timeout = 60 seconds.
        Request req = new Request(UPDATE_SLA, -100);

        Date date = new Date();                            //get the current date
        // The date is written as "/Date(<ms>+0000)/"; for example, 1000 ms gives
        // "/Date(1000+0000)/".
        String slaDate = "/Date(" + new Timestamp(date.getTime()).getTime() + "+0000)/";
        JsonObject accountPropertiesValueJson = new JsonObject();
        JsonObject dataJson = new JsonObject();
        try {
            accountPropertiesValueJson.put("LatestSLAAcceptedDate", slaDate);
            // The account ID must parse as an int; otherwise nothing is sent.
            dataJson.putInt(Integer.parseInt(hubInfo.getAccountId()), "accountId");
            dataJson.put("accountProperties", accountPropertiesValueJson);
        } catch (JsonException e1) {
            e1.printStackTrace();
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            return;
        }
        req.setData("data", dataJson);
        mConnection.sendRequest(reqObserver, req, config);
    }

    /**
     * Skipped during a connect, in partial mode or during a firmware load. It compares the
     * digest's configVersion (-1 when missing) with the held one before processing the digest;
     * only when they match and HC devices exist is the automation state refreshed.
     */
    public void doVerifySmartState() {
        Logger.debug("BaseHub", "doVerifySmartState", "in", null);
        if (mConnection != null && mConnection.isConnecting() || !isFullConnection || firmwareLoader.isFirmwareLoading()) {
            Logger.debug("BaseHub", "doVerifySmartState", "isConnectionInProgress=" + mConnection.isConnecting() + ";isFullConnection=" + isFullConnection, null);
            Logger.debug("BaseHub", "doVerifySmartState", "Ignoring request as connection in progress or the hub is connected in partial connect mode", null);
            return;
        }
        HarmonyMessage msg = getStateDigest(null);
        if (!hasStepError()) {
            boolean isStateChange = false;
            int configVersion = -1;
            try {
                configVersion = msg.data.getInt("configVersion");
            } catch (Exception e) {
            }
            if (mHubState.getConfigVersion() != configVersion) {
                isStateChange = true;
            }
            mHubState.processStateDigest(msg.data);
            if (isStateChange == false) {
                if (cfgMgr.hasHCDevices()) {
                    mHubState.getAutomationState();
                }
            }
        } else {
            // Runs on its own thread so this pool worker does not wait on disconnect, which blocks
            // until doDisconnect finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                    EventManager.publishEvent(SDKManager.EventType.ConnectionLost, EventManager.EventOperation.Error, new AsyncEventMessage());
                }
            }).start();

        }
    }

    @Override
    public JsonObject fetchAutomationConfig(RequestConfig config) {
        Logger.debug("BaseHub", "fetchAutomationConfig", "in", null);

        if (mConnection.isConnectionNull()) {
            return null;
        }
        Request req = new Request(REQUEST_GET_RESOURCE, -100);
        req.setData("uri", "dynamite://HomeAutomationService/Config/");
        if (100 == hubInfo.getConnectionType() || hubInfo.getMajorFWVersion() < 4) {
            req.setData("encode", true);
        }
        HarmonyMessage msg = request(req, config);
        Logger.debug("BaseHub", "fetchAutomationConfig", "result=", null);

        if (msg.isSuccess) {
            return msg.data;
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            return null;
        }
    }

    @Override
    public void fetchBTPairedDevices(final IRequestCallback reqObserver) {
        Logger.debug("BaseHub", "fetchBTPairedDevices", "in", null);

        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("fetchBTPairedDevices thread");
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                RequestConfig config = mConnection.getRequestConfig();
                config.requestTimeout = 60 * 1000; // Timeout = 60 seconds.
                Request req = new Request(REQUEST_GET_BT_DEVICES, 7);
                mConnection.sendRequest(internalRequestObserver, req, config);
                Thread.currentThread().setName(currentThreadName);
            }
        });

    }

    @Override
    public JsonObject fetchHubCapabilities(boolean refresh) {
        Logger.debug(LOG_TAG, "fetchHubCapabilities", "in", null);

        if (mConnection.isConnectionNull()) {
            return null;
        }

        if (hubInfo.getMajorFWVersion() < 4) {
            return null;
        }

        if (!refresh) {
            String json = SDKManager.getAppStrategy().getLocalCapabilities(this);

            JsonObject jsonObject = null;
            try {
                if (json != null) {
                    jsonObject = new JsonObject(json);
                }
            } catch (JsonException e) {

            }

            if (jsonObject != null) {
                return jsonObject;
            }
        }

        String accountId = hubInfo.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }

        Request req = new Request(REQUEST_GET_RESOURCE, -100);
        req.setData("uri", String.format("harmony://Account/%s/CapabilityList", accountId));
        HarmonyMessage msg = request(req, null);
        Logger.debug(LOG_TAG, "fetchHubCapabilities", "result=", null);

        if (msg.isSuccess) {
            JsonObject capabilityJson = msg.data;
            SDKManager.getAppStrategy().storeCapabilities(capabilityJson.toString(), this);
            return capabilityJson;
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            return null;
        }
    }

    /**
     * Same as doGetHubFavorites, run on the caller's thread.
     */
    public HarmonyMessage fetchHubFavorites(String uri) {
        return doGetHubFavorites(uri);
    }

    @Override
    public JsonObject fetchHubLogs(int numberOfLines) {
        Logger.debug("BaseHub", "fetchHubLogs", "in", null);

        if (mConnection == null) {
            return null;
        }
        Request req = new Request(FETCH_HUB_LOG, -100);
        req.setData("maxlines", numberOfLines);
        req.setTimeout(60);
        req.setHubId(hubInfo.getRemoteId());
        HarmonyMessage msg = request(req, null);

        return msg.data;
    }

    @Override
    public void fetchToken(final boolean refreshFailed) {
        TokenManager.getInstance().refreshAccessToken(hubInfo, new TokenManager.ITokenReceiver<String>() {

            @Override
            public void onSuccess(String authToken) {
                try {
                    if (refreshFailed) {
                        int expiresIn = (hubInfo.getTokenRefreshIn() / 1000);
                        HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                        eventInfo.put("expires_in", expiresIn);

                        EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Complete, new AsyncEventMessage(eventInfo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (refreshFailed) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                    eventInfo.put("error_message", "Response code for refreshing access token from Tabasco is: " + errorCode);
                    EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
                }

                Logger.error("BaseHub", "fetchToken", "Response code from tabasco: " + errorCode + ". Request: Response; HubInfo: ", new RuntimeException("Response code from tabasco: " + errorCode));
                String logMessage = "Failed to retrieve access token from Tabasco. ";
                logMessage += "Request: " + hubInfo.getAuthBaseUrl() + "Response: " + ((message != null) ? Utils.decodeNonAsciiCharacters(message) : "null") + "; HubInfo: " + hubInfo;
                Loggly.post(SDKManager.getContext(), "E0120", "Failed to retrieve access token from Tabasco.", logMessage, "error");

                onTokenFetchError();
            }
        });

    }

    @Override
    public JsonObject fetchUserConfig(RequestConfig config) {
        Logger.debug("BaseHub", "fetchUserConfig", "in", null);

        Request req = new Request(REQUEST_GET_USER_CONFIG, -100);
        HarmonyMessage msg = request(req, config);
        Logger.debug("BaseHub", "doGetUserConfig", "result=", null);

        if (msg.isSuccess) {
            parseUserConfig(msg.data);
            return msg.data;
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            return null;
        }

    }

    @Override
    public void fireCommand(ICommand cmd, CommandState state) {
        Logger.debug("BaseHub", "fireCommand", "in");
        if (cmd == null) {
            throw new NullPointerException("cmd parameter can't be null");
        }
        HEDevice device = (HEDevice) cfgMgr.getHEDeviceFromId(cmd.getDeviceID());
        if (device != null && (device.getTransport() == 64 || device.getTransport() == 65) && device.hasCapability("capability_ipcontrol")) {
            ((Session) Session.getAppContext()).getmDailyDigest().setIPDevice(1, device.getManufacturerName());
        } else {
            ((Session) Session.getAppContext()).getmDailyDigest().setDeviceControl(1);
        }
        ((Session) Session.getAppContext()).dailyDigestCommit();
        // Uses a thread of its own, not the pool, so button presses are not queued behind slow
        // pooled requests; only one, so a press, its holds and its release go out in order.
        fireCommandService.execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("fire command");
                resetStepError();
                // On connection type 201 only a Press is sent, and it is sent as PressRelease;
                // Hold and Release are dropped.
                if (201 == mConnection.getConnectionType()) {
                    if (CommandState.Press != state) {
                        return;
                    } else
                        doFireCommand(cmd, CommandState.PressRelease);
                } else {
                    doFireCommand(cmd, state);
                }
                Thread.currentThread().setName(currentThreadName);
            }

        });
    }

    @Override
    public void fireHidCommand(final String value, final boolean needRelevancy) {
        Logger.debug("BaseHub", "fireHidCommand", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("fire HID Command");
                resetStepError();
                doFireHIDCommand(value, needRelevancy);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void fireHoldCommand(ICommand cmd) {
        Logger.debug("BaseHub", "fireHoldCommand", "in");
        fireCommand(cmd, CommandState.Hold);
    }

    @Override
    public void fireReleaseCommand(ICommand cmd) {
        Logger.debug("BaseHub", "fireReleaseCommand", "in");
        fireCommand(cmd, CommandState.Release);
    }

    @Override
    public void fireSequence(final String seqID) {
        Logger.debug("BaseHub", "fireSequence", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("fire sequence");
                resetStepError();
                doFireSequence(seqID);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    public JsonObject getCompatabilityJson() {
        return compatabilityJson;
    }

    /**
     * The app strategy looks up a cached config for the given version; null means none is stored.
     */
    public JsonObject getConfigFileFromClient(int newConfigVersion) {
        Logger.debug("BaseHub", "getConfigFileFromClient", "in", null);

        return SDKManager.getAppStrategy().retrieveConfig(this, newConfigVersion);
    }

    @Override
    public IConfigManager getConfigManager() {
        return cfgMgr;
    }

    @Override
    public int getConnectionType() {
        return mConnection.getConnectionType();
    }

    @Override
    public String getContentInfo(String pKey) {
        if (contentInfo == null || !contentInfo.has(pKey)) return null;
        try {
            return contentInfo.getString(pKey);
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("Error retriving JSON object '").append(pKey).append("'. "), "BaseHub", "getContentInfo", e);
        }
        return null;
    }

    @Override
    public IHarmonyActivity getCurrentActivity() {
        return mHubState.getCurrentActivity();
    }

    @Override
    public Object getCustomObject() {
        return customObj;
    }

    @Override
    public void getDeviceList() {
        Logger.debug("BaseHub", "getDeviceList", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Get Device List");
                resetStepError();
                doGetDeviceList();
                Thread.currentThread().setName(currentThreadName);
            }
        });

    }

    /**
     * synchronized covers only the queueing. The worker runs discovery, then stores the hub in the
     * database (updating by remote ID when present, else by UID, or inserting a new UID), then
     * loads a hub secret from preferences. Any exception is logged and ends the worker.
     */
    public synchronized void getDiscoveryInfo() {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String currentThreadName = Thread.currentThread().getName();
                    Thread.currentThread().setName("getDiscoveryInfo");
                    resetStepError();
                    doGetDiscoveryInfo();
                    boolean ifUuidExist = DBManager.doesUuidExist(hubInfo.getUID());
                    if (ifUuidExist){
                        if (!TextUtils.isEmpty(hubInfo.getRemoteId())){
                            DBManager.updateHubInfo(hubInfo.getRemoteId(), hubInfo);
                        } else{
                            DBManager.update3xHubInfo(hubInfo.getUID(), hubInfo);
                        }
                    } else{
                        DBManager.insertHubInfo(hubInfo);
                    }

                    // Load the hub secret from the shared preferences
                    String obj = HarmonyPrefManager.getInstance(SDKManager.getContext()).getString(hubInfo.getUID(), "");
                    // The preference is a JSON string keyed by UID; a secret is applied only when
                    // its nested hubs object has an entry for this remote ID with a hubSecret.
                    if (!TextUtils.isEmpty(obj)){
                        JsonObject hubPrefs = new JsonObject(obj);
                        if (hubPrefs.has("logitech_hubs") && hubInfo.getRemoteId() != null){
                            JsonObject logi_hubs = hubPrefs.getJsonObject("logitech_hubs");

                            if (logi_hubs.has(hubInfo.getRemoteId())){
                                JsonObject hub = logi_hubs.getJsonObject(hubInfo.getRemoteId());
                                if (hub.has("hubSecret")) {
                                    String hubSecret = hub.getString("hubSecret");
                                    hubInfo.setHubSecret(hubSecret);
                                }
                            }
                        }
                    }
                    Thread.currentThread().setName(currentThreadName);
                } catch (Exception e) {
                    Logger.debug("BaseHub", "getDiscoveryInfo", "exception " +
                            ""+e.getMessage(), null);
                }

            }
        });

    }

    @Override
    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorMsg() {
        return mErrorMsg;
    }

    /*
    Pull Hub favorite data.
     */
    @Override
    public void getHubFavorites(final String uri) {
        Logger.debug("BaseHub", "getHubFavorites", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Get Hub Favorites");
                resetStepError();
                doGetHubFavorites(uri);
                Thread.currentThread().setName(currentThreadName);
            }
        });

    }

    @Override
    public HubInfo getHubInfo() {
        return hubInfo;
    }

    /**
     * Runs only with hub info and an active connection, and only when
     * Utils.compareVersions("4.12.0", firmware) does not return -1; otherwise, and with no account
     * ID, it returns null.
     */
    public JsonObject getHubInstallerDetails() {
        if (hubInfo != null && !mConnection.isConnectionNull() && Utils.compareVersions("4.12.0", hubInfo.getFWVersion()) != -1) {
            String accountId = hubInfo.getAccountId();
            if (TextUtils.isEmpty(accountId)) {
                return null;
            }
            Request req = new Request(REQUEST_GET_RESOURCE, -100);
            req.setData("uri", String.format(REQUEST_GET_INSTALLER_INFO, hubInfo.getAccountId()));
            HarmonyMessage msg = request(req, null);
            Logger.debug(LOG_TAG, "fetchHubInstallerInfo", "result", null);
            if (msg.isSuccess) {
                return msg.data;
            } else {
                setStepError(msg.statusCode, msg.errMsg);
                return null;
            }
        }
        return null;
    }

    @Override
    public String getHubSessionID() {
        return mHubSessionID;
    }

    @Override
    public JsonObject getHubSysInfo() {
        if (mConnection.isConnectionNull()) {
            return null;
        }
        Request req = new Request(REQUEST_GET_SYSINFO, -100);
        HarmonyMessage msg = request(req, null);
        if (msg.isSuccess) {
            return msg.data;
        } else {
            setStepError(msg.statusCode, msg.errMsg);
            return null;
        }
    }

    @Override
    public HubType getHubType() {
        if (hubInfo != null) {
            return hubInfo.getHubType();
        }
        return null;
    }

    @Override
    public String getHubUID() {
        return hubInfo.getUID();
    }

    @Override
    public HashMap<String, Object> getIPDeviceFavorites() {
        return iPDevFavs;
    }


    @Override
    public String getIPIRConversionDate() {
        return mIPIRConversionDate;
    }

    @Override
    public int getIpCmdsFailedDevices(String deviceId) {
        if (ipCmdsFailedDevices == null) {
            ipCmdsFailedDevices = new HashMap<>();
        } else if (ipCmdsFailedDevices.containsKey(deviceId)) {
            return ipCmdsFailedDevices.get(deviceId);
        }
        return IP_COMMAND_ERROR_MIN;
    }

    @Override
    public int getLaunchSetUp() {
        return launchSetUp;
    }

    @Override
    public void getMetaData(final String deviceId) {
        Logger.debug("BaseHub", "getAllMetaData", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("getSonosMetaData");
                resetStepError();
                doGetMetaData(deviceId);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public String getMinFWVersion() {
        return minFWVersion;
    }

    @Override
    public void getNewFirmwareVersion(final IRequestCallback reqObserver) {
        Logger.debug("BaseHub", "getNewFirmwareVersion", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("getNewFirmwareVersion");
                resetStepError();
                firmwareLoader.getFirmwareInfo(reqObserver);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public PairedDevice getPairedDevice() {
        if (hubInfo == null) {
            return null;
        }
        ArrayList<PairedDevice> devs = hubInfo.getPairedDevices();

        if (devs == null) {
            return null;
        } else if (devs.size() == 1) {
            return devs.get(0);
        } else if (devs.contains(PairedDevice.JRF)) {
            return PairedDevice.JRF;
        } else if (devs.contains(PairedDevice.GlenLivet)) {
            return PairedDevice.GlenLivet;
        } else if (devs.contains(PairedDevice.SpriteHomeWhite)) {
            return PairedDevice.SpriteHomeWhite;
        } else if (devs.contains(PairedDevice.SpriteHomeBlack)) {
            return PairedDevice.SpriteHomeBlack;
        } else if (devs.contains(PairedDevice.SpritePlus)) {
            return PairedDevice.SpritePlus;
        }

        return PairedDevice.None;
    }

    @Override
    public RequestConfig getRequestConfig() {
        return mConnection.getRequestConfig();
    }

    @Override
    public void getSleepTimer(final IRequestCallback reqObserver) {
        Logger.debug("BaseHub", "getSleepTimer", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("get sleep timer");
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                doGetSleepTimer(internalRequestObserver);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public HashMap<String, Object> getStreamFirmwareVersion() {
        HashMap<String, Object> ret = null;
        String unitId = null;
        try {
            unitId = this.getHubSysInfo() != null ? this.getHubSysInfo().getString("unit_id") : null;
            if (unitId == null) {
                return ret;
            }
            ret = SDKManager.getAppStrategy().getStreamFirmware(this, unitId);
        } catch (JsonException je) {
        }
        return ret;
    }

    @Override
    public long getTimestamp() {
        if (connectionTimestamp == -1L) {
            connectionTimestamp = System.currentTimeMillis();
        }
        return (System.currentTimeMillis() - connectionTimestamp);
    }

    @Override
    public void getWiFi(final IRequestCallback reqObserver) {
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Get Wifi");
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                doGetWiFi(internalRequestObserver);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void getWifiStatus(final IRequestCallback reqObserver) {

        Request req = new Request(REQUEST_GET_WIFI_STATUS, -100);
        HarmonyMessage msg = request(req, null);
        if (msg.isSuccess) {
            reqObserver.onComplete(5, msg);
        } else {
            reqObserver.onError(5, msg);
        }

    }

    @Override
    public boolean hasStepError() {
        return mErrorCode != null;
    }

    @Override
    public boolean hasTokenExpired() {
        return Calendar.getInstance().after(hubInfo.getTokenExpiryDate());
    }

    @Override
    public boolean isConnected() {
        if (mConnection != null)
            return mConnection.isConnected();
        return false;
    }

    @Override
    public boolean isOOHMode() {
        return mConnection != null && !mConnection.isConnectionNull() && mConnection.isOOHMode();
    }

    @Override
    public boolean isToShowFWUpdateDialog() {
        return toShowFWUpdateDialog;
    }

    @Override
    public boolean needTokenRefresh() {
        return Calendar.getInstance().after(hubInfo.getTokenRefreshDate());
    }

    @Override
    public void onAuthenticationFailed(RequestInfo requestInfo, HarmonyMessage msg) {
        EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage());
    }

    @Override
    public void onAuthorizationFailed(RequestInfo requestInfo, HarmonyMessage msg) {
        EventManager.publishEvent(SDKManager.EventType.AuthorizationFailed, EventOperation.Error, new AsyncEventMessage());
    }

    @Override
    public void onConnectionClosed(long reasonCode, Exception exception) {
        Logger.debug("BaseHub", "onConnectionClosed", "reason=" + reasonCode + " exception: " + exception, null);
        connectionTimestamp = -1;
        if (exception != null) {
            String errorCode = "";
            if (TransportException.class.isInstance(exception)) {
                TransportException e = (TransportException) exception;
                errorCode = e.getErrorCode();
                setStepError(errorCode, e.getMessage());
            } else if (PingFailedException.class.isInstance(exception)) {
                PingFailedException e = (PingFailedException) exception;
                errorCode = e.getErrorCode();
                setStepError(errorCode, e.getMessage());
            } else {
                setStepError("E0111", exception.getMessage());
            }

            if (firmwareLoader.isFirmwareLoading()) {
                Logger.debug("BaseHub", "onConnectionClosed", "Suppressing the connection error to App side as either connection or fw download is in progress", null);
            } else {
                if (PingFailedException.class.isInstance(exception) || SocketException.class.isInstance(exception)) {
                    SDKManager.getAppStrategy().onConnectionLost(this, mErrorCode);
                } else {
                    Logger.debug("BaseHub", "onConnectionClosed", "Error message: " + exception.getMessage(), null);
                    EventManager.publishEvent(SDKManager.EventType.ConnectionLost, EventOperation.Error, new AsyncEventMessage(null, mErrorCode, mErrorMsg));
                }
            }
            Logger.debug("BaseHub", "onConnectionClosed", "After setting step error", null);
        }
    }

    @Override
    public void onContentVersionChanged(int version) {
        if (isFavSyncTriggered) {
            isFavSyncTriggered = false;
            if (iPDevFavs != null)
                iPDevFavs.clear();

            SDKManager.getAppStrategy().setContentVersion(this, version);

            //Callback to the request observers to notify about this.
            FavoriteManager.getInstance().onSyncChannelContentVersionChanged();
        }
    }

    @Override
    public void onEventReceived(final String eventName, final JsonObject json) {
        Logger.debug("BaseHub", "onEventReceived", "eventName=" + eventName + "; event", null);
        if (disableEventHandling) {
            Logger.debug("BaseHub", "onEventReceived", "Ignoring event as we are in critical state", null);
            return;
        }
        if (!isFullConnection) {
            Logger.debug("BaseHub", "onEventReceived", "Ignoring event as the hub is connected in partial connect mode", null);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Event Processing");
                doEventProcessing(eventName, json);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void onJsonFailed(RequestInfo requestInfo, HarmonyMessage msg) {
        EventManager.publishEvent(SDKManager.EventType.JsonFailed, EventOperation.Error, new AsyncEventMessage());
    }

    @Override
    public void onPolicyFailed(RequestInfo requestInfo, HarmonyMessage msg) {
        EventManager.publishEvent(SDKManager.EventType.PolicyFailed, EventOperation.Error, new AsyncEventMessage());
    }

    @Override
    public void onReceiveChallenge(RequestInfo requestInfo, HarmonyMessage msg) {
        handleChallenge(requestInfo, requestInfo.request, msg, false);
    }

    @Override
    public synchronized void onReconnectionSuccessful() {
        Logger.debug("BaseHub", "onReconnectionSuccessful", "In", null);
        connectionTimestamp = System.currentTimeMillis();
        resetStepError();

         // if firmware update in progress, no need to reloop the listeners
        if (firmwareLoader.isFirmwareLoading() == false) {
            SDKManager.getAppStrategy().onReconnectionSuccessful(this);
        } else {
            Logger.debug("BaseHub", "onReconnectionSuccessful", "ignoring the reconnection success message as there is firmware upgrade in progress.", null);
        }
    }

    @Override
    public void onStateVersionChanged(int version) {
        SDKManager.getAppStrategy().setStateVersion(this, version);
    }

    @Override
    public void onTokenExpired(RequestInfo requestInfo, HarmonyMessage msg) {

        if ("Policy lookup failed on server".equals(msg.errMsg)) {
            HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
            eventInfo.put("error_message", msg.errMsg);
            EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
        } else if ("Unauthorized Token parameter required".equals(msg.errMsg)) {
            if (this.hubInfo.getAuthToken() != null) {
                requestInfo.request.setAuthToken(this.hubInfo.getAuthToken());
                mConnection.sendRequest(requestInfo.requestObserver, requestInfo.request, requestInfo.requestConfig);
            } else {
                HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                eventInfo.put("error_message", msg.errMsg);
                EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
            }
        } else {
            EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Progress, new AsyncEventMessage());
            fetchToken(true);
        }
    }

    @Override
    public synchronized void onlyConnect(final IRequestCallback connObserver, final int connectionType) {
        if (mConnection == null) {
            connObserver.onComplete(1, new HarmonyMessage());
            return;
        }
        Logger.debug("BaseHub", "onlyConnect", "transportType=" + connectionType, null);
        mHubState.resetSleepTimer();
        
        if (firmwareLoader.isFirmwareLoading()) {
            connObserver.onComplete(1, new HarmonyMessage());
            return;
        }
        
        Logger.debug("BaseHub", "onlyConnect", 
        		"exeService.getCorePoolSize()= " + exeService.getCorePoolSize() +
        		" exeService.getActiveCount() :" + exeService.getActiveCount() + 
        		" exeService.getPoolSize()  : " + exeService.getPoolSize() +
		                "   exeService.getMaximumPoolSize() : " + exeService.getMaximumPoolSize() +
		                "exeService.isShutdown() : " + exeService.isShutdown() +
		                " exeService.isTerminated() : " + exeService.isTerminated() + 
		                " exeService.isTerminating() : " + exeService.isTerminating(), null);
        
        if (mConnection != null) {
        	Logger.debug("BaseHub", "onlyConnect", "mConnection.isConnected() : " + mConnection.isConnected(), null);
        }

        
        execute(new Runnable() {
            @Override
            public void run() {
            	Logger.debug("BaseHub", "onlyConnect", "started connecting inside run: " + connectionType, null);
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Connecting over " + connectionType);
                if (mConnection.isConnected()) {
                    Logger.debug("BaseHub", "onlyConnect", "Already connected. If you need to switch transport, please do an explicit disconnect and reconnect.", null);
                    mConnection.setConnectionTypeAndPort();
                    connObserver.onComplete(1, new HarmonyMessage());
                    return;
                }
                int retryCount = (connectionType == 100) ? 3 : (connectionType == 101) ? 2 : 1;

                if (connectInternal(connectionType, retryCount)) {
                    resetStepError();
                    isFullConnection = true;
                    Logger.debug("BaseHub.onlyConnect", "run", "connection successful", null);
                    mConnection.setConnectionTypeAndPort();
                    connObserver.onComplete(1, new HarmonyMessage());
                } else {
                    Logger.debug("BaseHub.onlyConnect", "run", "Error in connection", null);
                    connObserver.onError(1, new HarmonyMessage());
                }
                Logger.debug("BaseHub.onlyConnect", "run", "Exiting connect", null);
                Thread.currentThread().setName(currentThreadName);
            }
        });
        Logger.debug("BaseHub", "onlyConnect", "Added thread to excecutor service.", null);

    }    


    /**
     * Without a "content" key the content becomes an empty object, so every getContentInfo lookup
     * returns null.
     */
    public void parseContent(JsonObject jContent) {
        if (jContent.has("content")) {
            try {
                contentInfo = jContent.getJsonObject("content");
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("Error parsing Content JSON. "), "BaseHub", "parsingContent", e);
            }
        } else {
            contentInfo = new JsonObject();
        }
    }

    /**
     * Locked on this so parsing does not overlap other synchronized hub methods; any exception
     * sets E5007.
     */
    public void parseUserConfig(JsonObject jConfig) {
        Logger.debug("BaseHub", "parseUserConfig", "in", null);
        synchronized (this) {
            try {
                parseContent(jConfig);
            } catch (Exception e) {
                Logger.error("BaseHub", "doUserConfigParse", "User Config Parse Error" + e.getLocalizedMessage(), e);
                setStepError("E5007", e.getMessage());
            }
        }
    }

    @Override
    public void partialConnect(final IRequestCallback connObserver, final int transportType) {
        Logger.debug("BaseHub", "partialConnect", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Partially Connecting to hub ");
                resetStepError();
                IRequestCallback internalRequestObserver = new CallbackEventBridge(connObserver);
                doPartialConnect(internalRequestObserver, transportType);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public HarmonyMessage request(Request request, RequestConfig config) {
        if (hubInfo.getMajorFWVersion() != 0 && hubInfo.getMajorFWVersion() >= 4) {
            String remoteid = hubInfo.getRemoteId();
            if (!Session.isInstaller() && !TextUtils.isEmpty(hubInfo.getAuthToken()) && hasTokenExpired()) {
                Logger.debug("BaseHub", "HarmonyMessage request", "setAuthToken null", null);
                hubInfo.setAuthToken(null);
                boolean alreadyPairedUser = DBManager.isAlreadyPaired(remoteid);
                if (alreadyPairedUser)
                    DBManager.updateHubInfo(remoteid, hubInfo);
                else
                    DBManager.insertHubInfo(hubInfo);
                HarmonyPrefManager.getInstance(SDKManager.getContext()).putString("pref:HubJSON", this.toJSON().toString());
            }
            if (hubInfo.getAuthToken() != null) {
                request.setAuthToken(hubInfo.getAuthToken());
            }
        }
        HarmonyMessage msg = mConnection.request(request, config);
        
        if (!msg.isSuccess) {
            String errorCode = msg.statusCode;
            Logger.debug("BaseHub", "request", "response code", null);
            // 401.1 means the token failed: a policy lookup message publishes an error, a
            // token-required message is resent once on this thread if a token exists, and anything
            // else publishes progress and starts an asynchronous token refresh.
            if ("401.1".equals(errorCode)) {
                if ("Policy lookup failed on server".equals(msg.errMsg)) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                    eventInfo.put("error_message", msg.errMsg);
                    EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
                } else if ("Unauthorized Token parameter required".equals(msg.errMsg)) {
                    if (this.hubInfo.getAuthToken() != null) {
                        request.setAuthToken(this.hubInfo.getAuthToken());
                        return mConnection.request(request, config);
                    } else {
                        HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                        eventInfo.put("error_message", msg.errMsg);
                        EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
                    }
                } else {
                    EventManager.publishEvent(SDKManager.EventType.AccessTokenFailed, EventOperation.Progress, new AsyncEventMessage());
                    fetchToken(true);
                }
            } else if ("401.2".equals(errorCode)) {
                postHubLogs(request, msg);
                EventManager.publishEvent(SDKManager.EventType.AuthorizationFailed, EventOperation.Error, new AsyncEventMessage());
            } // Respond to challenge
            else if ("401.3".equals(errorCode)) {
                // Answers the challenge and inspects the answer: null or 401.4 publish
                // ChallengeFailed, 200.1 is decoded into the real reply and returned, E0102 is
                // reported as a timeout, and any other status also triggers a hub log.
                msg = handleChallenge(null, request, msg, true);
                if (msg == null) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                    eventInfo.put("challenge_failed", "Unexpected Error - Request Timed Out");
                    EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));

                    Logger.error(LOG_TAG, "request", "Response is NULL after challenge", new RuntimeException("Response is NULL after challenge"));
                } else if ("401.4".equals(msg.statusCode)) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                    eventInfo.put("challenge_failed", msg.errMsg);
                    postHubLogs(request, msg);
                    EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));

                } // Response after challenge
                else if ("200.1".equals(msg.statusCode)) {
                    try {
                        msg = mConnection.getResponseAfterChallenge(msg);
                        return msg;
                    } catch (JsonException e) {
                        EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage());
                        Logger.error(LOG_TAG, "request", e.getMessage(), e);
                    }
                } // Other status codes
                else {
                    if ("E0102".equals(msg.statusCode)) {
                        HashMap<String, Object> eventInfo = new HashMap<String, Object>(1);
                        eventInfo.put("challenge_failed", "Unexpected Error - Request Timed Out");
                        EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage(eventInfo));
                        Logger.error(LOG_TAG, "request", "Request timed out", new RuntimeException("Request timed out"));
                    } else {
                        postHubLogs(request, msg);
                        EventManager.publishEvent(SDKManager.EventType.ChallengeFailed, EventOperation.Error, new AsyncEventMessage());

                        Logger.error(LOG_TAG, "request", "Response status code unexpected Status code: " + msg.statusCode, new RuntimeException("Response status code unexpected. Status code: " + msg.statusCode));
                    }
                }
            }
            else if ("401.6".equals(errorCode))
            {
                postHubLogs(request, msg);
                EventManager.publishEvent(SDKManager.EventType.JsonFailed, EventOperation.Error, new AsyncEventMessage());
            }
            else if ("401.5".equals(errorCode))
            {
                postHubLogs(request, msg);
                EventManager.publishEvent(SDKManager.EventType.PolicyFailed, EventOperation.Error, new AsyncEventMessage());
            }

            else if ("505".equals(errorCode)) {
                // A 505 triggers a hub log unless the message says the Bluetooth device was not
                // reachable; other codes trigger one only when AppUtils.isLoggingRequired agrees.
                if (!"Bluetooth device not reachable".equals(msg.errMsg)) {
                    postHubLogs(request, msg);
                }
            } else if (AppUtils.isLoggingRequired(errorCode)) {
                postHubLogs(request, msg);
            }
        }
        return msg;
    }

    /**
     * Removes the device's count only when it is above 0; a missing map is left null.
     */
    @Override
    public void resetFailedCmdsCounter(String deviceId) {
        if (ipCmdsFailedDevices != null) {
            int count = getIpCmdsFailedDevices(deviceId);
            if (count > IP_COMMAND_ERROR_MIN) {
                ipCmdsFailedDevices.remove(deviceId);
            }
        }
    }


    @Override
    public void resetStepError() {
        mErrorCode = null;
        mErrorMsg = null;
    }

    @Override
    public void restartThreadPool() {
        exeService.shutdown();
        exeService = new ThreadPoolExecutor(1, 75, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(75, true));
    }

    @Override
    public void sendBTPinRequest(final String deviceId, final String pinValue) {
        Logger.debug("BaseHub", "sendBTPinRequest", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Send BT Pin Request " + deviceId);
                resetStepError();
                doSendBTPinRequest(deviceId, pinValue);
                Thread.currentThread().setName(currentThreadName);
            }
        });

    }

    @Override
    public boolean sendFixItCommand(final FixIt fixit, final FixItType type) {
        Logger.debug("BaseHub", "sendFixItCommand", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Doing fixit " + fixit.getDeviceID() + ":" + String.valueOf(type));
                resetStepError();
                doFixIt(fixit, type);
                Thread.currentThread().setName(currentThreadName);
            }
        });
        return false;
    }

    @Override
    public boolean sendLogInfo() {
        Logger.debug("BaseHub", "sendLogInfo", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Send Log Info ");
                resetStepError();
                doLogInfo();
                Thread.currentThread().setName(currentThreadName);
            }
        });
        return true;
    }

    public void setCanUpdateOta(boolean canUpdateOta) {
        this.canUpdateOta = canUpdateOta;
    }

    /**
     * Installing a handler also marks the connection as full, so events are accepted from then on.
     */
    public void setConnection(ConnectionHandler connectionHandler) {
        Log.d(getClass().getSimpleName(), "setConnection new connectionHandler");
        isFullConnection = true;
        mConnection = connectionHandler;
    }

    @Override
    public void setCustomObject(Object cust) {
        customObj = cust;
    }

    @Override
    public void setDeviceAsHidType(final String deviceID) {
        Logger.debug("BaseHub", "setDeviceAsHidType", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Set Device As HID Type");
                resetStepError();
                doSetDeviceAsHIDType(deviceID);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void setDeviceList(final JsonObject data) {
        Logger.debug("BaseHub", "getDeviceList", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Set Device List");
                resetStepError();
                doSetDeviceList(data);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void setHubInfo(HubInfo info) {
        hubInfo = info;
    }

    @Override
    public void setHubSessionID(String sessionID) {
        mHubSessionID = sessionID;
    }

    @Override
    public HashMap<String, Object> setHubToSpecialStream(final boolean streamToSpecial) {
        HashMap<String, Object> ret = null;
        try {
            String unitId = null;
            JsonObject sysObj = this.getHubSysInfo();
            if (sysObj != null) {
                unitId = sysObj.getString("unit_id");
            }
            if (unitId == null) {
                return ret;
            }
            ret = SDKManager.getAppStrategy().setToSpecialStream(this, unitId, streamToSpecial);
        } catch (JsonException je) {
        }
        return ret;
    }

    @Override
    public void setIPIRConversionDate(String mConversionDate) {
        mIPIRConversionDate = mConversionDate;
    }

    public void setLaunchSetUp(int launchSetUp) {
        this.launchSetUp = launchSetUp;
    }

    public void setMinFWVersion(String minFWVersion) {
        this.minFWVersion = minFWVersion;
    }

    @Override
    public void setSleepTimer(final IRequestCallback reqObserver, final long intervalValue) {
        Logger.debug("BaseHub", "setSleepTimer", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("set sleep timer");
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                doSetSleepTimer(internalRequestObserver, intervalValue);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void setState(final Long requestId, final String haState) {
        Logger.debug("BaseHub", "setState", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("set state");
                resetStepError();
                doSetState(requestId, haState);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void setStepError(String errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public void setToShowFWUpdateDialog(boolean mToShowFWUpdateDialog) {
        toShowFWUpdateDialog = mToShowFWUpdateDialog;
    }

    @Override
    public boolean shouldShowIPToIRScreen(String deviceId) {
        if (getIpCmdsFailedDevices(deviceId) < IP_COMMAND_ERROR_MAX) {
            return false;
        }
        return true;
    }

    @Override
    public void startActivity(final IRequestCallback reqObserver, final IHarmonyActivity activity) {
        if (activity == null) {
            return;
        }
        Logger.debug("BaseHub", "startActivity", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Starting Activity " + activity.getName());
                HashMap<String, Object> info = new HashMap<>(2);
                info.put("key:activityID", activity.getId());
                info.put("key:activityName", activity.getName());
                info.put("key:activityStart", true);
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver, info);
                if (Utils.isOlderFirmware(getHubInfo().getFWVersion())) {
                    doStartActivity(internalRequestObserver, activity.getId());
                } else {
                    doRunActivityRule(internalRequestObserver, activity.getId(), "start");
                }
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startBTPairing(final String deviceId) {
        Logger.debug("BaseHub", "startBTPairing", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Pairing BT device " + deviceId);
                resetStepError();
                doStartBTPairing(deviceId);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startBTUnpairing(final String deviceId) {
        Logger.debug("BaseHub", "startBTUnpairing", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Unpairing BT device " + deviceId);
                resetStepError();
                doStartBTUnpairing(deviceId);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startFavorite(final IRequestCallback reqObserver, final IFavorite fav) {
        Logger.debug("BaseHub", "startFavorite", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Starting Favorite channel " + fav.getName() + ":" + fav.getChannelNo());
                HashMap<String, Object> info = new HashMap<>(1);
                info.put("key:activityID", fav.getActivityID());
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver, info);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                doStartFavorite(internalRequestObserver, fav);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startFavoriteInDeviceMode(final String fav, final String deviceID) {
        Logger.debug("BaseHub", "startFavoriteInDeviceMode", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Starting device mode Favorite channel " + fav);
                resetStepError();
                doStartFavoriteInDeviceMode(fav, deviceID);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startIPPairing(final String deviceId, final Object pinValue, final String renewPin) {
        Logger.debug("BaseHub", "startIPPairing", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Pairing IP device " + deviceId);
                resetStepError();
                doStartIPPairing(deviceId, pinValue, renewPin);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void startScene(final String mSceneID) {
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Starting Activity " + mSceneID);
                HashMap<String, Object> info = new HashMap<>(2);
                info.put("key:activityID", mSceneID);
                info.put("key:activityStart", true);
                if (mConnection.isConnectionNull()) {
                    return;
                }
                if (!Utils.isOlderFirmware(getHubInfo().getFWVersion()))
                    doRunActivityRule(null, mSceneID, "start");
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void stopCurrentActivity(final IRequestCallback reqObserver, final IHarmonyActivity activity) {
        Logger.debug("BaseHub", "stopCurrentActivity", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Stopping current Activity ");
                HashMap<String, Object> info = new HashMap<>(2);
                info.put("key:activityStart", false);
                if (activity != null) {
                    info.put("key:activityID", activity.getId());
                    info.put("key:activityName", activity.getName());
                }
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver, info);
                if (getHubInfo() != null && !Utils.isOlderFirmware(getHubInfo().getFWVersion())) {
                    if (activity != null)
                        doRunActivityRule(internalRequestObserver, activity.getId(), "end");
                } else {
                    doStartActivity(internalRequestObserver, "-1");
                }
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void syncIPDeviceChannels(final String deviceId) {
        Logger.debug("BaseHub", "syncIPDeviceChannels", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Sync IP device Channels");
                resetStepError();
                doSyncIPDeviceChannels(deviceId);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    /**
     * Runs doSonosSync on the pool; the caller gets the raw reply with tag 0.
     */
    public void syncSonosGroupData(final JsonObject data, final IRequestCallback caller) {
        Logger.debug("BaseHub", "syncSonosGroupData", "in");
        if (hubInfo != null) {
            Logger.debug("BaseHub", "syncSonosGroupData", "host address: ", null);
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("syncSonosGroupData");
                resetStepError();
                doSonosSync(data, caller);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    /**
     * Queues the update; doStateDigestUpdate still skips it during a connect, in partial mode or
     * during a firmware load.
     */
    public void syncStateDigest(final JsonObject data) {
        Logger.debug("BaseHub", "syncStateDigest", "in", null);
        if (hubInfo != null) {
            Logger.debug("BaseHub", "syncStateDigest", "host address: ", null);
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("syncStateDigest");
                resetStepError();
                doStateDigestUpdate(data);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    @Override
    public void syncWithBackend(final IRequestCallback reqObserver) {
        Logger.debug("BaseHub", "syncWithBackend", "in", null);
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("Manual Sync");
                resetStepError();
                IRequestCallback internalRequestObserver = new CallbackEventBridge(reqObserver);
                syncWithHub(true, internalRequestObserver);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    /**
     * Reports progress with tag 2, gets firmware info and hands it to the firmware loader, then
     * reports tag 2 completion or error. A failure with E0102 is recorded as E0005, and other
     * failures keep their own code.
     */
    public void syncWithHub(boolean force, IRequestCallback reqObserver) {

        JsonObject jObj = new JsonObject();
        try {
            jObj.put("ConnectStep", "FW:CheckForFirmware");
        } catch (JsonException e) {
            EnumNames.logErrorWithCause(e, new StringBuilder("FW Update Progress JSON error."), "BaseHub", "monitorFirmwareUpgrade", e);
        }
        reqObserver.onProgress(2, new HarmonyMessage(jObj, "100", (String)null));

        //Get firmware details related to the hub.
            HarmonyMessage msg = firmwareLoader.getFirmwareInfo(reqObserver);
            Logger.debug("BaseHub", "doSyncWithHub", "firmware?check.result=", null);
            try {
                if (!msg.isSuccess) {
                    setStepError(msg.statusCode.equalsIgnoreCase("E0102") ? "E0005" : msg.statusCode, msg.errMsg);
                } else {
                    JsonObject firmwareInfo = msg.data;
                    // A reply without "status" throws JsonException and is recorded as E5000.
                    int status_code = firmwareInfo.getInt("status");
                    boolean canUpdateOta = false;
                    try {
                        canUpdateOta = firmwareInfo.getBoolean("canUpdateOta");
                    } catch (Exception e) {
                        canUpdateOta = false;
                    }
                    // Status 1 with a paired device that can update firmware but no over-the-air
                    // support ends here with E0018, without setting the step error.
                    if (status_code == 1 && IHub.PairedDevice.canPairedDeviceUpdateFW(hubInfo.getPairedDevices()) && !canUpdateOta) {
                        reqObserver.onError(2, new HarmonyMessage("E0018", "Harmony Ultimate firmware upgrade should be done thought setup.example"));
                        return;
                    }
                    // A missing newVersion reads as "0", giving major 0 and no match.
                    String newVersion = firmwareInfo.optString("newVersion", "0");
                    String stage = firmwareInfo.optString("stage", null);
                    boolean isValid = false;
                    // Any stage value at all marks the reply as special, whatever its content.
                    boolean isSpecialGP = stage == null ? false : true;
                    // The major and minor parts are read from the dot-separated version: "4.5.1"
                    // gives major 4 and minor 5, and 4.5 or higher counts as valid.
                    String[] versionParts = newVersion.split("\\.");
                    int major = versionParts.length > 0 ? leadingNumber(versionParts[0]) : -1;
                    int minor = 0;

                    if (versionParts.length >= 2) {
                        minor = leadingNumber(versionParts[1]);
                    }
                    if (major > 4 || (major == 4 && minor >= 5)) {
                        isValid = true;

                    }

                    if (isSpecialGP || isValid) {
                        // The replacement loader stays in place for all later firmware calls on
                        // this hub.
                        firmwareLoader = new PackageFirmwareLoader(this);
                    }
                    firmwareLoader.checkFirmwareUpdate(firmwareInfo, force, reqObserver);
                    // If the connection went away during the check, the method returns without
                    // completing the observer.
                    if (mConnection.isConnectionNull()) {
                        return;
                    }
                }
            } catch (JsonException e) {
                setStepError("E5000", e.getMessage());
                EnumNames.logErrorWithCause(e, new StringBuilder("Error processing Response"), "BaseHub", "doGetStateDigest", e);
            }
        if (hasStepError()) {
            reqObserver.onError(2, new HarmonyMessage(mErrorCode, mErrorMsg));
            return;
        }
        // Only a sync without step error reaches here: the app strategy is told, the daily digest
        // records the sync, and the observer gets tag 2 completion.
        SDKManager.getAppStrategy().onBackendSync(this);
        ((Session) Session.getAppContext()).getmDailyDigest().setSync(1);
        ((Session) Session.getAppContext()).dailyDigestCommit();
        reqObserver.onComplete(2, new HarmonyMessage());
    }

    /**
     * Reads at most 9 leading digits, so the value stays below 1000000000 and parseInt cannot
     * overflow; "5b" gives 5, while "b5" and "" give -1.
     */
    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(part.substring(0, end));
    }

    @Override
    public JsonObject toJSON() {
        if (hubInfo == null) {
            return null;
        }
        try {
            JsonObject jObj = hubInfo.toJSON();
            if (mHubState.getCurrentActivity() != null) {
                jObj.put("CurrentActivityID", mHubState.getCurrentActivity().getId());
            }
            return jObj;
        } catch (JsonException e) {
            Logger.error("BaseHub", "toJSON", e.getMessage(), e);
            return new JsonObject();
        }
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    @Override
    public void triggerHubLog() {
        if (mConnection.isConnected() && !mConnection.isConnectionNull()) {
            if (firmwareLoader != null && firmwareLoader.isFirmwareLoading()) {
                return;
            }
            Request req = new Request(REQUEST_SEND_LOG_INFO, -100);
            RequestConfig config = mConnection.getRequestConfig();
            config.expectNoResult = true;
            mConnection.sendRequest(null, req, config);
        }
    }

    /**
     * Same as doSyncIPDeviceChannels but run on the caller's thread, returning the reply; a
     * failure does not tell the favorite manager.
     */
    public HarmonyMessage triggerSyncChannel(String deviceId) {
        Request req = new Request(REQUEST_IP_DEVICE_SYNCCHANNEL, -100);
        req.setData("deviceId", deviceId);
        isFavSyncTriggered = true;
        HarmonyMessage msg = request(req, null);
        Logger.debug("BaseHub", "triggerSyncChannel", "result=", null);

        if (!msg.isSuccess) {
            isFavSyncTriggered = false;
            setStepError(msg.statusCode, msg.errMsg);
        }
        return msg;
    }

    /**
     * The connect flag is passed on to the hub info. Reply data the hub info rejects sets the step
     * error from the reply, while a reply with no data changes nothing, even when it failed.
     */
    public void updateDeviceInfo(boolean connect) {
        Logger.debug("BaseHub", "updateDeviceInfo", "in", null);
        if (mConnection.isConnectionNull()) {
            return;
        }

        Request req = new Request(REQUEST_GET_DEVICE_INFO, -100);
        HarmonyMessage msg = request(req, null);

        Logger.debug("BaseHub", "updateDeviceInfo", "result=", null);
        if (msg.data != null) {
            boolean isUpdate = hubInfo.updateDeviceInfo(msg.data, connect);
            if (!isUpdate) {
                setStepError(msg.statusCode, msg.errMsg);
            }
        }
    }

    @Override
    public void updateDeviceState(final String deviceId) {
        Logger.debug("BaseHub", "updateDeviceState", "in");
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("update device state");
                resetStepError();
                doUpdateDeviceState(deviceId);
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    /**
     * Uses the cached capability list when it parses, else fetches it. Each entry with Id 66 and
     * status "enabled" (any case) turns on the hub's OOH flag and saves the hub to the database
     * the same way getDiscoveryInfo does. A malformed entry ends the loop quietly.
     */
    public void updateHubCapabilityInfo() {
        JsonObject jsonObject = fetchHubCapabilities(false);

        if (jsonObject == null) {
            return;
        }

        try {
            JsonObject mResource = jsonObject.getJsonObject("resource");
            JsonArray jsonArray = mResource.getJsonArray("Capabilities");
            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObject capability = jsonArray.getJsonObject(i);
                int id = capability.getInt("Id");
                String status = capability.getString("Status");

                if (id == 66 && status.equalsIgnoreCase("enabled")) {
                    hubInfo.setIsOohEnabled(true);
                    boolean ifUuidExist = DBManager.doesUuidExist(hubInfo.getUID());
                    if (ifUuidExist) {
                        if (!TextUtils.isEmpty(hubInfo.getRemoteId())) {
                            DBManager.updateHubInfo(hubInfo.getRemoteId(), hubInfo);
                        } else {
                            DBManager.update3xHubInfo(hubInfo.getUID(), hubInfo);
                        }
                    } else {
                        DBManager.insertHubInfo(hubInfo);
                    }
                }
            }
        } catch (JsonException e) {
            //Do nothing.
        }
    }

    @Override
    public void verifySmartState() {
        Logger.debug("BaseHub", "verifySmartState", "in", null);
        if (hubInfo != null) {
            Logger.debug("BaseHub", "verifySmartState", "host address: ", null);
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String currentThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("verifySmartState");
                resetStepError();
                doVerifySmartState();
                Thread.currentThread().setName(currentThreadName);
            }
        });
    }

    /*
     * Handles callback for Hub interface.
     */
    public class CallbackEventBridge implements IRequestCallback {

        /**
         * The caller's observer; it may be null, in which case only events are published.
         */
        IRequestCallback callback;
        /**
         * Extra event info merged into every event this bridge publishes; null when none was
         * given.
         */
        Map<String, Object> info = null;

        public CallbackEventBridge(IRequestCallback callback) {
            this.callback = callback;
        }

        public CallbackEventBridge(IRequestCallback callback,
                                   Map<String, Object> info) {
            this.callback = callback;
            this.info = info;
        }

        /**
         * Maps request tags to events: 1 Connect, 2 BackendSync, 3 ActivityStart, 4 ActivityStop,
         * 5 SleepTimer, 7 BTGetPairedDevices; any other tag, such as -100, 0 or 6, gives
         * InternalDelegate.
         */
        private SDKManager.EventType getEventType(int reqType) {
            switch (reqType) {
                case 1:
                    return SDKManager.EventType.Connect;

                case 3:
                    return SDKManager.EventType.ActivityStart;

                case 4:
                    return SDKManager.EventType.ActivityStop;

                case 5:
                    return SDKManager.EventType.SleepTimer;

                case 7:
                    return SDKManager.EventType.BTGetPairedDevices;

                case 2:
                    return SDKManager.EventType.BackendSync;

                default:
                    return SDKManager.EventType.InternalDelegate;
            }
        }

        @Override
        public void onAdditionalInfoRequired(int reqid, HarmonyMessage inputDataObject) {
            if (callback != null) {
                callback.onAdditionalInfoRequired(reqid, inputDataObject);
            } else {
                Logger.debug("BaseHub2.RequestHelper", "onAdditionalInfoRequired", "WARNING:null callback handler when the request raises additional info required");
            }
        }

        @Override
        public void onComplete(int reqid, HarmonyMessage msg) {
            // The event carries the reply, and the caller's info entries are added on top,
            // replacing entries with the same key.
            AsyncEventMessage eventMsg = msg.toAsyncEventMessage();
            if (info != null) {
                eventMsg.getInfo().putAll(info);
            }
            SDKManager.EventType eventCode;
            switch (reqid) {
                case 3:
                    // Tags 3 and 4 need the info map built by startActivity, startFavorite or
                    // stopCurrentActivity. The caller's observer is handed to the state processor
                    // instead of being called here.
                    mHubState.setCurrentActivity((String) info.get("key:activityID"), true, callback, msg);
                    eventCode = SDKManager.EventType.ActivityStart;
                    break;

                case 4:
                    // Without an activity ID in the info the stop is recorded against "-1".
                    String activityId = info.containsKey("key:activityID") ? (String) info.get("key:activityID") : "-1";
                    mHubState.setCurrentActivity(activityId, false, callback, msg);
                    eventCode = SDKManager.EventType.ActivityStop;
                    break;
                // Other tags call the observer here before the event is published.
                default:
                    if (callback != null)
                        callback.onComplete(reqid, msg);
                    eventCode = getEventType(reqid);
                    break;
            }
            EventManager.publishEvent(eventCode, EventOperation.Complete, eventMsg);
        }

        @Override
        public void onError(int reqid, HarmonyMessage msg) {
            Logger.debug("BaseHub.CallbackEventBridge", "onError", "error=", null);

            if (callback != null)
                callback.onError(reqid, msg);

            AsyncEventMessage eventMsg = msg.toAsyncEventMessage();

            if (info != null) {
                eventMsg.getInfo().putAll(info);
            }

            SDKManager.EventType eventCode;
            EventOperation eventOperation = EventOperation.Error;

            switch (reqid) {
                case 3:
                    final HashMap<String, Object> btInfo = new HashMap<>();
                    if (msg.data != null)
                        btInfo.put("key:BTResponseString", msg.data.toString());
                    if (msg.statusCode.equals("401")) {
                        eventCode = SDKManager.EventType.DeviceBTPairing;
                        eventOperation = EventOperation.Error;
                        eventMsg = new AsyncEventMessage(btInfo);
                        break;
                    } else if (msg.statusCode.equals("505")) {
                        eventCode = SDKManager.EventType.DeviceBTUnpairing;
                        eventMsg = new AsyncEventMessage(btInfo);
                        break;
                    }
                default:
                    eventCode = getEventType(reqid);
                    break;
            }
            EventManager.publishEvent(eventCode, eventOperation, eventMsg);
        }

        @Override
        public void onProgress(int reqid, HarmonyMessage inputDataObject) {
            if (callback != null)
                callback.onProgress(reqid, inputDataObject);
        }

    }

}
