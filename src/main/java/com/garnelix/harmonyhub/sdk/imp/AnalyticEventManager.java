/*
 * Builds analytic and metric events as JSON objects, batches them in static arrays and sends each
 * batch to a logging service on a background task. The post methods gather extras such as the
 * current activity id. createJSONEvent then looks up the event's category in eventDetails and adds
 * hub, environment, version, time and an account id, which goes through Utils.encryptToken when
 * the session has no data consent. postEvents puts complete events into the events batch and puts
 * those lacking an account id, environment or version into deferredEvents. flushEvents later fills
 * in deferred events from the active hub and hands the batch to EventPostTask, which puts it back
 * in the batch if the post fails.
 */
package com.garnelix.harmonyhub.sdk.imp;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import app.authorization.EnumNames;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class AnalyticEventManager {
    private static final String ACCOUNT_ID = "accountId";
    public static final String ACTIVITY_ID = "activityId";
    /**
     * Batch limit: postEvents flushes once events holds more than 25 entries, that is, when the
     * 26th is added.
     */
    private static final int MAX_CACHED_EVENTS = 25;

    /**
     * Fallback "environment" value, used by createJSONEvent when the active hub gives no discovery
     * server URI.
     */
    public static String mDiscoverURI;
    /**
     * Fallback account id, used by createJSONEvent when there is no active hub or it reports no
     * account id.
     */
    public static String mAccountID;
    /**
     * Fallback email passed to Utils.encryptToken when the hub's HubInfo has no email.
     */
    public static String mEmail;

    /**
     * Events ready to send. Its monitor guards batch handling in flushEvents, postEvents and
     * EventPostTask, and flushEvents replaces it with a fresh array each time it hands off a
     * batch.
     */
    private static JsonArray events = new JsonArray();
    /**
     * Events held back because they lack a nonzero account id, an environment or a component
     * version. flushEvents completes and moves them once the active hub reports all three.
     */
    private static JsonArray deferredEvents = new JsonArray();

    /**
     * Cached logging endpoint. EventPostTask resolves it from discoveryServerURI and looks it up
     * again whenever that URI changes.
     */
    private static String eventLoggingURL;
    /**
     * Discovery URI that the cached eventLoggingURL was resolved for. It is separate from the
     * local variable of the same name in createJSONEvent.
     */
    private static String discoveryServerURI;

    private static final String SOFTWARE_NAME = "androidControlApp";

    /**
     * Maps each event name to its category and session flags. createJSONEvent throws
     * IllegalArgumentException for any name missing here, so every event that is posted needs an
     * entry in the static block.
     */
    private static final HashMap<String, EventDetail> eventDetails = new HashMap<>();

    /**
     * Random id added as "id" to session events. It stays null, and no id is added, until
     * createApplicationSessionId runs.
     */
    private static UUID applicationSession = null;

    static {
        // Arguments are category, isSession, isStart. ACTIVITY_START is a session start and
        // ACTIVITY_END a session end, while ACTIVITY_CONFIRM and ACTIVITY_FIX are the only entries
        // that are not session events.
        eventDetails.put(Events.ACTIVITY_CONFIRM, new EventDetail(Categories.ACTIVITY, false, false));
        eventDetails.put(Events.ACTIVITY_FIX, new EventDetail(Categories.ACTIVITY, false, false));
        eventDetails.put(Events.ACTIVITY_START, new EventDetail(Categories.ACTIVITY, true, true));
        eventDetails.put(Events.ACTIVITY_END, new EventDetail(Categories.ACTIVITY, true, false));
        eventDetails.put(Events.SYNC_START, new EventDetail(Categories.SYNC, true, true));
        eventDetails.put(Events.SYNC_END, new EventDetail(Categories.SYNC, true, false));
        eventDetails.put(Events.USER_ACCOUNT_CREATED, new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.COPY_SETTINGS,
                new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.DEVICES_ADDED_321,
                new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.HUB_PROVISION,
                new EventDetail(Categories.USAGE, true, false));
        eventDetails.put(Events.HUB_UPGRADE,
                new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.START_321_SETUP, new EventDetail(Categories.SETUP, true, true));
        eventDetails.put(Events.END_321_SETUP, new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.HELP_FIX, new EventDetail(Categories.HELP, true, false));
        eventDetails.put(Events.HELP_START, new EventDetail(Categories.HELP, true, true));
        eventDetails.put(Events.HELP_END, new EventDetail(Categories.HELP, true, false));
        eventDetails.put(Events.ZONE_ADDED, new EventDetail(Categories.ACTIVITY, true, false));
        eventDetails.put(Events.ZONE_DELETED, new EventDetail(Categories.ACTIVITY, true, false));
        eventDetails.put(Events.ZONE_INPUT_DIFFERENT, new EventDetail(Categories.ACTIVITY, true, false));
        eventDetails.put(Events.CONFIGURED_WITH_ZONE, new EventDetail(Categories.ACTIVITY, true, false));
        eventDetails.put(Events.SONOS_ADDED_ACTIVITY, new EventDetail(Categories.SONOSAPI, true, false));
        eventDetails.put(Events.SONOS_DELETED_ACTIVITY, new EventDetail(Categories.SONOSAPI, true, false));
        eventDetails.put(Events.SONOS_DEVICE_MODE, new EventDetail(Categories.SONOSAPI, true, false));
        eventDetails.put(Events.SONOS_ADDED_DEVICE, new EventDetail(Categories.SONOSAPI, true, false));
        eventDetails.put(Events.SONOS_DELETED_DEVICE, new EventDetail(Categories.SONOSAPI, true, false));
        eventDetails.put(Events.IRIP_CONVERSION_SKIPPED, new EventDetail(Categories.DEVICE, true, false));
        eventDetails.put(Events.IRIP_CONVERSION_ENABLED, new EventDetail(Categories.DEVICE, true, false));
        eventDetails.put(Events.HEOS_ADDED_ACTIVITY, new EventDetail(Categories.HEOSAPI, true, false));
        eventDetails.put(Events.HEOS_DELETED_ACTIVITY, new EventDetail(Categories.HEOSAPI, true, false));
        eventDetails.put(Events.HEOS_FAVORITE_REFRESH, new EventDetail(Categories.HEOSAPI, true, false));
        eventDetails.put(Events.HEOS_ADDED_DEVICE, new EventDetail(Categories.HEOSAPI, true, false));
        eventDetails.put(Events.HEOS_DELETED_DEVICE, new EventDetail(Categories.HEOSAPI, true, false));
        eventDetails.put(Events.HUB_CONNECTIVITY, new EventDetail(Categories.USAGE, true, false));
        eventDetails.put(Events.APP_OPEN, new EventDetail(Categories.USAGE, true, false));
        eventDetails.put(Events.APP_LOGIN, new EventDetail(Categories.USAGE, true, false));
        eventDetails.put(Events.SETUP_OVER_OOH, new EventDetail(Categories.SETUP, true, false));
        eventDetails.put(Events.DAILY_DIGEST, new EventDetail(Categories.USAGE, true, false));
    }

    /**
     * Posts with no extra data. The two-argument form still adds the current activity id.
     */
    public static void postActivityAnalyticEvent(String event) {
        postActivityAnalyticEvent(event, null);
    }

    /**
     * Posts the event with no extra data and no activity id.
     */
    public static void postAnalyticEvent(String event) {
        postAnalyticEvent(event, null);
    }

    /**
     * Creates a map when data is null, so callers may pass null. A caller's own map is changed in
     * place when activityId is added.
     */
    public static void postActivityAnalyticEvent(String event, HashMap<String, String> data) {
        if (null == data) {
            data = new HashMap<>();
        }
        Session session = (Session) SDKManager.getContext();
        IEntity currectActivity = null;
        // There is no active hub before one is chosen; the event is then posted without
        // activityId.
        if (session.getActiveHub() != null) {
            currectActivity = session.getActiveHub().getCurrentActivity();
        }
        if (null != currectActivity) {
            data.put(ACTIVITY_ID, currectActivity.getId());
        }
        postAnalyticEvent(event, data);
    }

    /**
     * Post a analytic event
     *
     * @param event the name of the event to post
     * @param data  data to post with the event
     */
    public static void postAnalyticEvent(String event, HashMap<String, String> data) {
        // createJSONEvent throws IllegalArgumentException for names missing from eventDetails and
        // returns null after a JsonException; the null check covers the second case.
        JsonObject e = createJSONEvent(event, data, null, null, "analytic");
        boolean hasDataConsent = ((Session) (SDKManager.getContext())).getDataConsent();
        // Analytic events are queued only when the session has data consent; without consent they
        // are dropped here.
        if (null != e && e.optString("type").equals("analytic") && hasDataConsent)
            postEvents(e);
    }

    //Create ApplicationSession id
    public static void createApplicationSessionId() {
        // Each call starts a new id, so session events posted after it carry a different "id"
        // value.
        applicationSession = UUID.randomUUID();
    }

    /**
     * Builds one event object. Callers here pass type "analytic" or "metric", and only
     * postMetricEvent supplies eventData and log.
     */
    private static JsonObject createJSONEvent(String event, HashMap<String, String> data, JsonObject eventData,
                                              JsonObject log, String type) {
        String category = null;
        EventDetail detail = eventDetails.get(event);
        if (detail == null) {
            throw new IllegalArgumentException(EnumNames.concatStrings("Details must be specified for analytic event: ", event));
        }
        boolean isStart = false;
        // category is set only for session events, and it alone decides whether the session id is
        // added; the "category" field itself is always taken from detail.category. Example:
        // HELP_FIX (help, true, false) gets an "id", while ACTIVITY_FIX (activity, false, false)
        // never does.
        if (detail.isSession) {
            category = detail.category;
            isStart = detail.isStart;
        }

        String accountId = null;
        String email = null;
        Session session = ((Session) SDKManager.getContext());
        IHub activeHub = session.getActiveHub();
        Uri discoveryServerURI = null;

        // With an active hub, the account id, email and discovery URI come from its HubInfo.
        // Without one they all stay null, and the static fallbacks are used further down.
        if (activeHub != null) {
            HubInfo hubInfo = activeHub.getHubInfo();
            accountId = hubInfo.getAccountId();
            email = hubInfo.getEmail();
            if (hubInfo.getDiscoveryServerUri() != null) {
                discoveryServerURI = Uri.parse(hubInfo.getDiscoveryServerUri());
            }
        }

        // Gives a UTC timestamp with millisecond precision and no zone suffix. Creating the
        // formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // across threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String formattedDate = dateFormat.format(date);

        String appVersion = "";
        // If the package lookup fails, componentVersion stays an empty string; postEvents treats
        // that as missing and defers the event.
        try {
            Context context = session.getApplicationContext();
            appVersion = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        String id = null;
        if (category != null && !category.isEmpty() && applicationSession != null) {
            id = applicationSession.toString();
        }

        try {
            JsonObject returnVal = new JsonObject();
            // The caller's data map is the base of the object, so any of its keys that match the
            // fixed fields put below are overwritten.
            if (data != null)
                returnVal = new JsonObject(data);
            if(id!=null) returnVal.put("id", id);
            if (eventData != null) returnVal.put("data", eventData);
            returnVal.put("component", SOFTWARE_NAME);
            returnVal.put("type", type);
            returnVal.put("name", event);
            returnVal.put("category", detail.category);
            // hubSessionId and isOOHEnabled are present only when a hub is active.
            if (activeHub != null)
            {
                returnVal.put("hubSessionId",activeHub.getHubSessionID());
                returnVal.putBoolean("isOOHEnabled", activeHub.getHubInfo().getOohEnabled());
            }
            // environment prefers the host of the hub's discovery URI and falls back to the raw
            // mDiscoverURI. With neither, the field is absent and postEvents defers the event.
            if (discoveryServerURI != null)
                returnVal.put("environment",discoveryServerURI.getHost());
            else if(TextUtils.isEmpty(mDiscoverURI) == false)
                returnVal.put("environment",mDiscoverURI);

            returnVal.put("componentVersion", appVersion);
            returnVal.put("time", formattedDate);
            returnVal.put("buildNumber", session.getAppBuild());
            // For metric events a null log is replaced by an empty object before it is put.
            if (type.equalsIgnoreCase("metric") && log == null)
                log = new JsonObject();
            returnVal.put("log", log);
            returnVal.put("phone", session.getDeviceType());
            returnVal.put("phoneOSVersion", session.getOSBuild());
            // With data consent the hub's account id is sent as it is. Without consent it goes
            // through Utils.encryptToken with the hub email or, failing that, mEmail. With no
            // email at all, the object is returned without accountId.
            if (accountId != null) {
                if (session.getDataConsent())
                    accountId = accountId;
                else if (!TextUtils.isEmpty(email))
                    accountId = Utils.encryptToken(email, accountId);
                else if (!TextUtils.isEmpty(mEmail))
                    accountId = Utils.encryptToken(mEmail, accountId);
                else
                    return returnVal;
            } else if (mAccountID != null) {
                // Falls back to the static mAccountID when no hub supplies one; if no email is
                // found without consent, the event returns without any account id.
                if (!session.getDataConsent()) {
                    if (!TextUtils.isEmpty(email))
                        accountId = Utils.encryptToken(email, mAccountID);
                    else if (!TextUtils.isEmpty(mEmail))
                        accountId = Utils.encryptToken(mEmail, mAccountID);
                    else
                        return returnVal;
                } else
                    accountId = mAccountID;
            } else
                return returnVal;

            returnVal.put(ACCOUNT_ID, accountId);
            return returnVal;
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves deferred events into the batch when it can, then hands the whole batch to one
     * EventPostTask. It is called by postEvents on overflow and by postMetricEvent after each
     * metric.
     */
    public static void flushEvents() {
        synchronized (events) {
            if (deferredEvents.length() > 0) {
                IHub activeHub = ((Session) SDKManager.getContext()).getActiveHub();
                String hubSwVersion = null;
                String accountId = null;
                String discoveryServerHost = null;

                // Post any deferred events
                if (activeHub != null) {
                    HubInfo hubInfo = activeHub.getHubInfo();
                    if (hubInfo != null) {
                        accountId = hubInfo.getAccountId();
                        hubSwVersion = hubInfo.getFWVersion();
                        Uri discoveryServerUri = null;
                        if (hubInfo.getDiscoveryServerUri() != null)
                            discoveryServerUri = Uri.parse(hubInfo.getDiscoveryServerUri());
                        if (discoveryServerUri != null)
                            discoveryServerHost = discoveryServerUri.getHost();
                    }
                }

                // Deferred events are released only when the hub reports all three of account id,
                // firmware version and discovery host; otherwise they wait for a later flush.
                if (accountId != null && hubSwVersion != null && discoveryServerHost != null) {
                    try {
                        for (int i = 0; i < deferredEvents.length(); i++) {
                            JsonObject event = deferredEvents.getJsonObject(i);
                            event.put(ACCOUNT_ID, accountId);
                            event.put("environment", discoveryServerHost);
                            // For released events, componentVersion is overwritten with the hub
                            // firmware version in place of the app version set by createJSONEvent.
                            event.put("componentVersion", hubSwVersion);

                            events.put(event);
                        }
                        // The list is replaced only after the loop finishes without a
                        // JsonException.
                        deferredEvents = new JsonArray();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }

            }

            if (events.length() > 0) {
                // A new array is swapped in before execute, so new events collect there while the
                // task has the old batch to itself.
                JsonArray bundle = events;
                events = new JsonArray();
                new EventPostTask().execute(bundle);
            }
        }
    }

    /**
     * Null device, role, fixedValue or originalValue are left out of the data. fixType is always
     * put, even when it is null.
     */
    public static void postActivityFixAnalyticEvent(String fixType,
                                                    String device,
                                                    String role,
                                                    String originalValue,
                                                    String fixedValue) {
        HashMap<String, String> data = new HashMap<>();
        data.put("fixType", fixType);
        if (null != device) {
            data.put("device", device);
        }
        if (null != role) {
            data.put("role", role);
        }
        if (null != fixedValue) {
            data.put("fixedValue", fixedValue);
        }
        if (null != originalValue) {
            data.put("originalValue", originalValue);
        }

        postActivityAnalyticEvent(Events.ACTIVITY_FIX, data);
    }

    /**
     * Reports a user-triggered ACTIVITY_START or ACTIVITY_END for activity, with success recorded
     * as true and, when known, the id of the activity already current on the hub. Returns without
     * posting when activity is null or no hub is active.
     */
    public static void postActivitySessionAnalyticEvent(IHarmonyActivity activity, Boolean isStart) {
        if (null == activity)
            return;
        Session session = (Session) SDKManager.getContext();
        if (session.getActiveHub() == null)
            return;
        IEntity currentActivity = session.getActiveHub().getCurrentActivity();
        HashMap<String, String> data = new HashMap<>();
        data.put(ACTIVITY_ID, activity.getId());
        data.put("trigger", "user");
        data.put("success", String.valueOf(true));
        if (null != currentActivity && null != currentActivity.getId()) {
            data.put("currentActivity", currentActivity.getId());
        }
        postAnalyticEvent((isStart) ? Events.ACTIVITY_START : Events.ACTIVITY_END, data);
    }

    /**
     * hasAccountId is true only when getInt reads a nonzero value from accountId. Any exception
     * from getInt, such as for a missing key, leaves it false, so the event is deferred.
     */
    private static void postEvents(JsonObject e) {
        boolean hasAccountId = false;

        try {
            if (e.getInt(ACCOUNT_ID) != 0)
                hasAccountId = true;
        } catch (Exception e1) {
        }

        // Example: an event created before a hub is chosen, with no mDiscoverURI set, has no
        // environment and goes to deferredEvents until flushEvents can fill it in.
        if (!hasAccountId
                || e.optString("environment").isEmpty()
                || e.optString("componentVersion").isEmpty())
            deferredEvents.put(e);
        else {
            synchronized (events) {
                events.put(e);
                // Adding the 26th entry triggers a flush. flushEvents locks the same array's
                // monitor, which the thread already holds; Java monitors are reentrant.
                if (events.length() > MAX_CACHED_EVENTS) {
                    flushEvents();
                }
            }
        }
    }

    /**
     * featureValue and originalValue are sent under the keys commandType and commandName. All four
     * arguments are put even when null, and activityId is added only when an active hub has a
     * current activity.
     */
    public static void postHelpFixAnalyticEvent(String device,
                                                String featureType,
                                                String featureValue,
                                                String originalValue) {
        IHub activeHub = ((Session) SDKManager.getContext()).getActiveHub();
        IEntity currentActivity = null;
        if (activeHub != null) {
            currentActivity = activeHub.getCurrentActivity();
        }
        HashMap<String, String> data = new HashMap<>();
        if (null != currentActivity) {
            data.put(ACTIVITY_ID, currentActivity.getId());
        }

        data.put("device", device);
        data.put("featureType", featureType);
        data.put("commandType", featureValue);
        data.put("commandName", originalValue);

        postAnalyticEvent(Events.HELP_FIX, data);
    }

    /**
     * Metric events skip the consent check and the deferral test in postEvents: each one goes
     * straight into the batch, which is then flushed at once. msgType must be a key of
     * eventDetails.
     */
    public static void postMetricEvent(JsonObject log, HashMap data, JsonObject eventData, String msgType) {
        JsonObject e = createJSONEvent(msgType, data, eventData, log, "metric");
        events.put(e);
        flushEvents();
    }

    /**
     * success is sent as the string "true" or "false".
     */
    public static void postSyncEndAnalyticEvent(boolean success) {
        HashMap<String, String> data = new HashMap<>();
        data.put("success", String.valueOf(success));
        postAnalyticEvent(Events.SYNC_END, data);
    }

    /**
     * Values for the "category" field, assigned to each event in eventDetails.
     */
    public static final class Categories {
        public static final String ACTIVITY = "activity";
        public static final String CONFIG = "config";
        public static final String CONNECTIVITY = "Connectivity";
        public static final String DEVICE = "device";
        public static final String HELP = "help";
        public static final String SETUP = "setup";
        public static final String SYNC = "sync";
        public static final String USAGE = "usage";
        public static final String SONOSAPI = "sonos api";
        public static final String HEOSAPI = "heos api";
    }

    /**
     * Event names, sent in the "name" field and used as the keys of eventDetails.
     */
    public static final class Events {
        public static final String ACTIVITY_CONFIRM = "activity confirm";
        public static final String ACTIVITY_END = "activity end";
        public static final String ACTIVITY_FIX = "activity fix";
        public static final String ACTIVITY_START = "activity start";
        public static final String END_321_SETUP = "end 321 setup";
        public static final String START_321_SETUP = "start 321 setup";
        public static final String DEVICES_ADDED_321 = "321 devices added";
        public static final String USER_ACCOUNT_CREATED = "user account created";
        public static final String COPY_SETTINGS = "copy settings";
        public static final String HELP_END = "help end";
        public static final String HELP_FIX = "help fix";
        public static final String HELP_START = "help start";
        public static final String HUB_PROVISION = "hub provision";
        public static final String HUB_UPGRADE = "hub upgrade";
        public static final String SYNC_END = "sync end";
        public static final String SYNC_START = "sync start";
        public static final String ZONE_ADDED = "zone added";
        public static final String ZONE_DELETED = "zone deleted";
        public static final String ZONE_INPUT_DIFFERENT = "zone input different";
        public static final String CONFIGURED_WITH_ZONE = "configured with zone";
        public static final String SONOS_ADDED_ACTIVITY = "sonos added - activity mode";
        public static final String SONOS_DELETED_ACTIVITY = "sonos deleted - activity mode";
        public static final String SONOS_DEVICE_MODE = "device mode access";
        public static final String SONOS_ADDED_DEVICE = "sonos added - device mode";
        public static final String SONOS_DELETED_DEVICE = "sonos deleted - device mode";
        public static final String IRIP_CONVERSION_SKIPPED = "IR-IP Map Skip";
        public static final String IRIP_CONVERSION_ENABLED = "IR-IP Map Enable";
        public static final String HEOS_ADDED_ACTIVITY = "heos added - activity mode";
        public static final String HEOS_DELETED_ACTIVITY = "heos deleted - activity mode";
        public static final String HEOS_FAVORITE_REFRESH = "favorite refresh";
        public static final String HEOS_ADDED_DEVICE = "heos added - device mode";
        public static final String HEOS_DELETED_DEVICE = "heos deleted - device mode";
        public static final String HUB_CONNECTIVITY = "Hub Connection";
        public static final String APP_OPEN = "open";
        public static final String APP_LOGIN = "login";
        public static final String SETUP_OVER_OOH = "SetupOverOOH";
        public static final String DAILY_DIGEST = "dailydigest";
        public static final String OOH_MS_SETUP_LAUNCH_ACTION = "setupLaunched";
        public static final String OOH_MS_PRELOAD_ACTION = "preloading";

    }

    public static final class FeatureType {
        public static final String INPUT = "input";
        public static final String POWER = "power";
    }

    public static final class FixType {
        public static final String ADD_DEVICE = "add device";
        public static final String INPUT = "input";
        public static final String POWER_ON_DELAY = "power on delay";
        public static final String REMOVE_DEVICE = "remove device";
        public static final String ROLE = "role";
    }

    /**
     * Sends one batch to the logging service off the main thread. The constructor is private, so
     * only this class creates the task, which it does in flushEvents.
     */
    public static class EventPostTask extends AsyncTask<JsonArray, Integer, Long> {
        private EventPostTask() {
        }

        @Override
        public Long doInBackground(JsonArray... es) {
            Session session = (Session) SDKManager.getContext();

            String discoveryServerUri = null;

            // Takes the discovery URI from the active hub's HubInfo, or the session default when
            // there is none, to locate the logging endpoint.
            if (session.getActiveHub() != null && session.getActiveHub().getHubInfo() != null)
                discoveryServerUri = session.getActiveHub().getHubInfo().getDiscoveryServerUri();
            else
                discoveryServerUri = session.getDefaultDiscoveryURL();

            // The logging URL is looked up again when nothing is cached or when the current URI
            // differs, ignoring case, from the cached one. A null current URI keeps a filled
            // cache.
            if (TextUtils.isEmpty(discoveryServerURI)
                    || TextUtils.isEmpty(eventLoggingURL)
                    || (discoveryServerUri != null && discoveryServerUri.equalsIgnoreCase(discoveryServerURI) == false)) {
                discoveryServerURI = discoveryServerUri;
                eventLoggingURL = session.getDiscoveryItem(
                        discoveryServerUri,
                        "LoggingService/SubmitUsageData");
            }

            // If the post fails, every event in the batch goes back into events, so the next flush
            // sends it again. The task's result is always null.
            if (!BackendServiceManager.postToLoggingService("analytic", es[0], eventLoggingURL)) {
                synchronized (events) {
                    try {
                        for (int i = 0; i < es[0].length(); i++) {
                            JsonObject jsonObject = es[0].getJsonObject(i);
                            events.put(jsonObject);
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * The constructor takes category, isSession, isStart, which is not the order the fields are
     * declared in.
     */
    public static final class EventDetail {
        private String category;
        private boolean isStart;
        private boolean isSession;

        public EventDetail(String category, boolean isSession, boolean isStart) {
            this.category = category;
            this.isStart = isStart;
            this.isSession = isSession;
        }

        public String getCategory() {
            return category;
        }

        public boolean isSession() {
            return isSession;
        }

        public boolean isStart() {
            return isStart;
        }
    }

}
