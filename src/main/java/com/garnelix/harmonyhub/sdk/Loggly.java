package com.garnelix.harmonyhub.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * Builds Loggly JSON events and posts them on a separate thread. It can be
 * invoked from any thread.
 */


public class Loggly extends Thread {
	
	// Event levels
	public static final String EVENT_LEVEL_DEBUG = "debug";
	public static final String EVENT_LEVEL_INFO = "information";
	public static final String EVENT_LEVEL_WARNING = "warning";
	public static final String EVENT_LEVEL_ERROR = "error";
	
	// Logging source
    public static final String LOGGING_SOURCE = "stella-android";

	private static final String LOGGLY_URL = "https://logs-01.loggly.com/inputs/<LOGGLY_TOKEN>/tag/stella-android";
    
	private static JsonObject mJsonConst = null;
	private static JsonObject mJsonObj = null;
	private static JsonObject mHubLog = null;
	
	private String mLogglyAddress;
	private String discoveryServerURI;
	private JsonObject mEvent;

	private static ArrayList<JsonObject> mBacklogPost = new ArrayList<JsonObject>();

	private final static String TAG = Loggly.class.getName();


	/**
	 * Main API used by clients to post events
	 *
	 * @param context : Android context
	 * @param code : event code
	 * @param msg: event message
	 * @param extraInfo: any extra info
	 * @param eventLevel: should be debug|error|information|warning level
	 */
	public synchronized static void post(final Context context,
			final String code, final String msg, final String extraInfo, final String eventLevel) {
		post(context, code, msg, extraInfo, eventLevel, null, true,true);
	}

	public synchronized static void post(final Context context,
			final String code, final String msg, final String extraInfo,
			final String eventLevel, final JsonObject info) {
		post(context, code, msg, extraInfo, eventLevel, info, true,true);
	}

	public synchronized static void post(final Context context, 
			final String code, final String msg, final String extraInfo, final String eventLevel,
			final JsonObject info, final boolean isLog) {
		post(context, code, msg, extraInfo, eventLevel, info, isLog, true);
	}
	

	/**
	 * Main API used by clients to post events
	 *
	 * @param context : Android context
	 * @param code : event code
	 * @param msg: event message
	 * @param extraInfo: any extra info
	 * @param eventLevel: should be debug|error|information|warning level
	 * @param info : pass in any information you may have
	 * @param isLog: Should the application send log also to loggly
	 * @param isRecentLog: Should log history be the recent log only(true), else all existing log
	 */
	public synchronized static void post(final Context context, 
			final String code, final String msg, final String extraInfo, final String eventLevel,
			final JsonObject info, final boolean isLog, final boolean isRecentLog) {
		// Events missing a code, message or extraInfo are dropped silently; null extraInfo or msg
		// would otherwise throw later when quotes are replaced.
		if ((code != null) && (extraInfo != null) && (msg != null)){
			//check for metrics code and pass to metric service			
			if (isMetricLogging(context, code, msg, extraInfo, eventLevel)){
				return;
			}
			// The event is handed to its own thread, so a second post cannot replace it before
			// the first thread runs.
			Loggly logger = new Loggly();
			logger.mEvent = postDirectlyToLoggly(context, code, msg, extraInfo,
					eventLevel, info, isLog, isRecentLog);
			// Each event starts its own thread; posting happens off the caller's thread, but the
			// JSON is built on the caller's thread first.
			logger.start();
		}
	}

	
	/**
	 * Main API used by clients to fetch HUB logs
	 *
	 * @param hub : Interface of SDK
	 */
	
	public static void loadHubLogs(IHub hub) {
		fetchHubLog(hub);
	}

	/**
	 * Setup some data that shouldn't change. This helps to reduce redundant
	 * setup of data for logging.
	 * 
	 * @param context
	 * @param loadAccountInfo whether the account e-mail and id are included
	 * @return the shared constant values
	 */
	public static JsonObject getConstValues(Context context, boolean loadAccountInfo) {
		Session appInstance = (Session) context.getApplicationContext();
		if (appInstance != null) {
			try {
				// Built once and cached for the process. Later calls never refresh version, locale
				// or account fields, and the loadAccountInfo flag only matters on the first build
				// or when "id" is still missing.
				if (mJsonConst == null) {
					// TODO: this should go on the enum class??
					String appMode = appInstance.isReleaseMode() ?  "prod": "dev";
					mJsonConst = new JsonObject();
					mJsonConst.put("source", LOGGING_SOURCE);
					mJsonConst.put("appType", "Hub");
					mJsonConst.put("appVersion", appInstance.getAppVersion());
					mJsonConst.put("appBuild", appInstance.getAppBuild());
					mJsonConst.put("appMode", appMode);
					mJsonConst.put("mobileOSVersion", appInstance.getOSBuild());

					mJsonConst.put("mobileOSSDKVersion", appInstance.getOSVersion());
					mJsonConst.put("mobileLocale", appInstance.getLocale());
					mJsonConst.put("mobileDevice", appInstance.getDeviceType());
					mJsonConst.put("type", "datalog");
                    JsonObject idJson = new JsonObject();

                    // Without an active hub no "id" is stored, which lets the branch below add it
                    // on a later call once a hub exists.
                    if (appInstance.getActiveHub() != null && appInstance.getActiveHub().getHubInfo() != null) {
                        HubInfo hubInfo = appInstance.getActiveHub().getHubInfo();
                        if (loadAccountInfo) {
                            idJson.put("email",
                                       Utils.encryptAccountName(hubInfo.getEmail()));
                            idJson.put("accountId", hubInfo.getAccountId());
                        }
                        idJson.put("discoveryServerUri",
                                   hubInfo.getDiscoveryServerUri());
                        mJsonConst.put("id", idJson);
                    }

				} else if (!mJsonConst.has("id") && (appInstance.getActiveHub() != null)) {
                    JsonObject idJson = new JsonObject();
                    HubInfo hubInfo = appInstance.getActiveHub().getHubInfo();
                    if (loadAccountInfo && hubInfo != null) {
                        idJson.put("email",
                        		Utils.encryptAccountName(hubInfo.getEmail()));
                        idJson.put("accountId", hubInfo.getAccountId());
                    }
                    idJson.put("discoveryServerUri", "Unknown");
                    mJsonConst.put("id", idJson);
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}

		}
		return mJsonConst;
	}

	/**
	 *  event logging metrics is separate.
	 * @param context
	 * @param code
	 * @param msg
	 * @param extraInfo
	 * @param eventLevel
	 */
	private static boolean isMetricLogging(final Context context,
			final String code, final String msg, final String extraInfo,
			final String eventLevel) {
		
		// Only code E0111 is routed to the metrics service; every other code goes to the logging
		// service.
		if ("E0111".equals(code)){
			HashMap<String,String> eventParams = new HashMap<String,String>();
			eventParams.put("success", String.valueOf(false));
			
			Session session = (Session)SDKManager.getContext();
			IHub hub = session.getActiveHub();
			if (hub != null && (hub.getHubInfo() != null)){
				String isCloud =  "false";
				
				// Connection types 100 and 101 count as local; any other value marks the
				// connection as cloud.
				if (hub.getHubInfo().getConnectionType() != 101 &&
				    hub.getHubInfo().getConnectionType() != 100) {
				    isCloud = "true";
				}
				if (!TextUtils.isEmpty(hub.getHubInfo().getHubType().getID())){
					eventParams.put("skinId", hub.getHubInfo().getHubType().getID());
				}
				//TODO - need country code to be sent from the session
				eventParams.put("country", null);
				
				if (hub.getHubInfo().getRemoteId() != null){
					// Encrypt the remote id unless the user gave data consent.
					String remoteId = hub.getHubInfo().getRemoteId();
					boolean hasDataConsent = session.getDataConsent();
					if (!hasDataConsent && !TextUtils.isEmpty(hub.getHubInfo().getEmail())){
						// Without data consent the remote id is sent encrypted with the account
						// e-mail; with no e-mail it is sent as is.
						remoteId = Utils.encryptToken(hub.getHubInfo().getEmail(), hub.getHubInfo().getRemoteId());
					}				
					eventParams.put("remoteId", remoteId);
					eventParams.put("connectionTime", String.valueOf(Utils.getTimeDifference(hub.getHubInfo().getHubConnectingStartTime())));
				}
				eventParams.put("isCloud", isCloud);
				eventParams.put("isNewIP", String.valueOf(hub.getHubInfo().isNewIp()));
			}
			postMetric(context, code, msg, extraInfo, eventLevel, eventParams, "Hub Connection");
			// Returning true makes post skip the Loggly thread, so this event goes only to the
			// metrics path.
			return true;
		}
		return false;
	}

	
    private static void fetchHubLog(IHub hub) {
        // Writes a static field shared with event building; 150 is passed straight through to the
        // hub.
        mHubLog = hub.fetchHubLogs(150);
    }
    

    
    /**
     * Builds the Loggly event JSON from the constant values and the given event data.
     * TODO: This code should not run on UI Thread
     */
    private static JsonObject postDirectlyToLoggly(final Context context,
			final String code, String msg, String extraInfo,
			final String eventLevel, final JsonObject info,
			final boolean isLog, final boolean isRecentOnly) {

			JsonObject json = null;
			Session session = (Session) context.getApplicationContext();

			IHub hub = session.getActiveHub();
			// The hub log is refreshed in the background, so the event built below carries the log
			// from an earlier fetch, or none on the first event.
			if (hub != null && hub.isConnected() && hub.getHubInfo() != null) { 
				// Hub logs are fetched on a separate thread
				new Thread(new Runnable() {
					public void run() {
						fetchHubLog(hub); 
					}}).start();
				
			}

			if (extraInfo.contains("\"")) {
				// Double quotes are replaced with the literal "&quote;" before the text goes into
				// JSON.
				extraInfo = extraInfo.replaceAll("\"", "&quote;");
			}
			if (msg.contains("\"")) {
			    msg = msg.replaceAll("\"", "&quote;");
			}
			try {
				// Parses a copy of the shared constants, so per-event fields never leak into the
				// cached object.
				json = new JsonObject(getConstValues(context, true).toString());
				try {
					// Any code Float can parse, e.g. "404" or "1.5", becomes "UC404" or "UC1.5";
					// codes like "E0111" stay unchanged.
					Float.parseFloat(code);
                                        // Numeric codes are tagged with a UC prefix
                                        json.put("code", "UC" + code);
				} catch (NumberFormatException e) {
                                        // Other codes are kept as they are
                                        json.put("code", code);
				}
				
                json.put("msg", msg);
				json.put("event_level", eventLevel);
				json.put("extraInfo", extraInfo);
				json.put("appState", session.getDetailsForLoggly());
				if (mHubLog != null) {
				    json.put("hubLog", mHubLog);
				}
				
				if (info != null) {
					json.put("info", info);
				}
				
				if (isLog) {
					json.put("log", (isRecentOnly ? Logger.getRecentLogHistory() : Logger.getAllLogHistory()));
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}

		// Null if the constants copy failed to parse; fields that failed to be added are left out.
		return json;
	}
    

	private void postJSONToLoggly() {
		JsonArray arrayEvents = new JsonArray();
		arrayEvents.put(mJsonObj);
		String discoveryUri = null;
		
		Session appInstance = (Session) SDKManager.getContext();
		if ((appInstance.getActiveHub() != null) && (appInstance.getActiveHub().getHubInfo() != null)){
			discoveryUri = appInstance.getActiveHub().getHubInfo().getDiscoveryServerUri();
		} else {
			discoveryUri = appInstance.getDefaultDiscoveryURL();
		}

		// The endpoint is looked up again only when it is missing or the discovery URI has
		// changed; the comparison ignores case.
		if (TextUtils.isEmpty(this.discoveryServerURI) || TextUtils.isEmpty(mLogglyAddress) || 
		     ((discoveryUri != null) && !discoveryUri.equalsIgnoreCase(this.discoveryServerURI))){
            this.discoveryServerURI = discoveryUri;
			mLogglyAddress = appInstance.getDiscoveryItem(
					discoveryUri, "LoggingService/submitLogEvents")
					+ "?source=" + LOGGING_SOURCE;
			
		}

		// Only the result is logged; a failed post is not retried or put back in the backlog.
		boolean result = BackendServiceManager.postToLoggingService("datalog", arrayEvents, mLogglyAddress);
		Logger.debug(TAG, "postJSONToLoggly", (result ? "Success" : "Failure"));
	}
	
	/**
	 * Separate workflow for metrics and posting to events metrics service.
	 */
	public synchronized static void postMetric(final Context context,
				final String code, final String msg, final String extraInfo,
				final String eventLevel, final HashMap eventParams,
				final String metricName){
		JsonObject json = postDirectlyToLoggly(context, code,msg,extraInfo,eventLevel, null, true, true);
		AnalyticEventManager.postMetricEvent(json, eventParams, null, metricName);

	}


	@Override
	public void run() {

		// Locks on the backlog list, so only one thread posts or adds to the backlog at a time.
		synchronized (mBacklogPost) {
			mJsonObj = mEvent;

			// Without a network the current event is kept in the backlog and sent after the next
			// successful post.
			if (mJsonObj != null && SDKManager.getContext() != null && ((Session) SDKManager.getContext()).isNetworkAvailable()) {
				postJSONToLoggly();
				int size = mBacklogPost.size();

				if (size > 0) {
					Logger.debug(
							"Loggly", "run", "has Backlog post (" + size + ")");
					for (int i = 0; i < size; i++) {
						// The backlog is sent by reusing the shared mJsonObj field, which replaces
						// the last event posted.
						mJsonObj = mBacklogPost.get(i);
						postJSONToLoggly();
					}
					mBacklogPost.clear();
				}
			} else {
				Logger.debug(
						"Loggly", "run", "No Wi-Fi and hence adding to Backlog");
				// The backlog has no size limit, and a null event can be added to it.
				mBacklogPost.add(mJsonObj);
			}
		}
	}
}
