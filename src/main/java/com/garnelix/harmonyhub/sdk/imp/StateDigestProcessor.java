/*
 * Turns the state digests the hub reports into local activity and config state and into
 * EventManager events. processStateDigest reads sync status, activity status, several version
 * counters, the sleep timer id and the running activity and zone lists, then compares them with
 * what the previous digest left in the fields. From those comparisons it publishes BackendSync,
 * Activity*, ActivitySetupState and StateVersion events. A changed config version on a settled or
 * failed sync leads to doShallowSync, which fetches, parses and stores the new config and
 * reapplies started flags. runningActivityList and the started flag on each HarmonyActivity are
 * kept in step, and currentActivity is always recomputed from that list by inferCurrentActivity.
 */
package com.garnelix.harmonyhub.sdk.imp;

import android.text.TextUtils;

import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.hub.IHubStateProcessor;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.model.RunningZoneList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * This class is currently responsible for processing information regarding the
 * state of the hub from the hub. This includes mainly the current activity, the
 * background sync status and version of config.
 * <p/>
 * This class is also responsible for publishing the activity and background sync related
 * events to the registered listeners of {@link EventManager}
 */
public class StateDigestProcessor implements IHubStateProcessor {

    private static final String TAG = StateDigestProcessor.class.getSimpleName();
    /**
     * Key under which the digest carries the general state counter that doStateChanges compares
     * against mStateVersion.
     */
    private static final String STATE_VERSION = "stateVersion";

    // ///current activity related variables
    protected int prevSyncState = -1;

    /**
     * Holds the activityStatus of the previous digest, or 0 or 2 when written by
     * setCurrentActivity and setRunningActivityList; like prevSyncState above, -1 means nothing
     * has been recorded yet.
     */
    protected int prevActivityState = -1;
    /**
     * Starts at -1 so the first digest with sync status 0 reports a different version and triggers
     * doShallowSync.
     */
    protected int mConfigVersion = -1;
    /**
     * Compared with each digest's contentVersion; a difference calls hub.onContentVersionChanged
     * before this value is updated.
     */
    protected int mContentVersion = -1;
    /**
     * Updated only inside doStateChanges, after the hub has been told about the new value.
     */
    protected int mStateVersion = -1;
    /**
     * Last zone list that parsed successfully; a failed parse leaves the previous one in place.
     */
    private RunningZoneList runningZoneList = null;

    /**
     * Ids currently tracked as running. An id is added only together with setting that activity's
     * started flag, so HC activities without an end rule are never listed. The 5 is only an
     * initial capacity.
     */
    protected ArrayList<String> runningActivityList = new ArrayList<String>(5);
    /**
     * Derived value: the first non-HC activity in runningActivityList, as chosen by
     * inferCurrentActivity, or null when there is none.
     */
    protected IHarmonyActivity currentActivity = null;

    /**
     * Defaults to 0, so the first digest, whose id is -1 when the key is missing, already differs
     * and causes a sleep timer fetch.
     */
    protected int mSleepTimerId;

    private IHub hub;

    /**
     * All hub access, config lookups and requests go through this hub for the processor's whole
     * life.
     */
    public StateDigestProcessor(IHub hub) {
        this.hub = hub;
    }

    /**
     * Called when backend sync returns a new configuration version so that the
     * latest configuration is loaded into memory
     *
     * @param configVersion the new configuration version
     * @return False if the user configuration could not be fetched or parsed
     */
    public boolean doShallowSync(int configVersion) {
        Logger.debug(TAG, "doShallowSync", "in");
        // A closed connection or missing config manager returns false before any BackendSync event
        // is published.
        IConfigManager configManager = hub.getConfigManager();
        if (!hub.isConnected() || configManager == null) {
            Logger.debug(TAG, "doShallowSync", "Connection is closed!!! Do nothing");
            return false;
        }
        boolean result = false;
        // Progress is published before the fetches so listeners see the sync begin even if it
        // later fails.
        EventManager.publishEvent(SDKManager.EventType.BackendSync,
                EventManager.EventOperation.Progress, new AsyncEventMessage());
        // Each fetch is checked through hub.hasStepError rather than its return value; a user
        // config failure ends the sync with an Error event and false.
        JsonObject userConfig = hub.fetchUserConfig(null);
        if (hub.hasStepError()) {
            EventManager.publishEvent(SDKManager.EventType.BackendSync,
                    EventManager.EventOperation.Error, new AsyncEventMessage());
            return result;
        }
        // An automation config failure returns true, so the caller sets no step error.
        // mConfigVersion has not been updated yet, so a later digest that still reports the new
        // version runs doShallowSync again.
        JsonObject haConfig = hub.fetchAutomationConfig(null);
        if (hub.hasStepError()) {
            result = true;
            // We would ideally want to just publish a failed sync
            Loggly.post(SDKManager.getContext(), "E5011" ,
                    " ShallowSync fail ",
                    "fetchAutomationConfig failed due to timeout", "error");
            //Success or failure of fetching HA config is not critical
            EventManager.publishEvent(SDKManager.EventType.BackendSync,
                    EventManager.EventOperation.Error, new AsyncEventMessage());
            return result;
        }

        // The version is recorded before parsing, so a JsonException below still leaves
        // mConfigVersion at the new value while returning false.
        mConfigVersion = configVersion;

        // Both fetched configs are wrapped in one document with a formatVersion entry; this
        // document is what parseConfig reads and what is stored.
        JsonObject config = new JsonObject();
        try {
            config.put(1, "formatVersion");
            config.put("userConfig", userConfig);
            config.put("haConfig", haConfig);

            // The config is persisted only when parsing succeeds, but the steps after it run
            // either way.
            if (configManager.parseConfig(config)) {
                SDKManager.getAppStrategy().storeConfig(hub, config.toString(),
                        configVersion);
            }

            // Re-points currentActivity at the object from the freshly parsed config so later
            // calls see updated data; if the id no longer exists the old object is kept.
            if (currentActivity != null &&
                    configManager.getActivityFromId(currentActivity.getId()) != null) {
                currentActivity = configManager.getActivityFromId(currentActivity
                        .getId());
            }

            // Reapplies the started flag to the newly parsed activity objects for every tracked
            // id; ids missing from the new config are skipped but stay in runningActivityList.
            for (String activityId : runningActivityList) {
                HarmonyActivity iHarmonyActivity = (HarmonyActivity) configManager
                        .getActivityFromId(activityId);
                if (iHarmonyActivity != null) {
                    iHarmonyActivity.setActivityStarted(true);
                }
            }

            // Automation state is requested only when the config contains HC devices, and it
            // completes before capabilities are refreshed.
            if (configManager.hasHCDevices()) {
                getAutomationState();
            }

            //Hub Capabilities must be refreshed.
            hub.fetchHubCapabilities(true);
            result = true;
            SDKManager.getAppStrategy().onConfigParsed(hub);
        } catch (JsonException e) {
            Loggly.post(SDKManager.getContext(), "E5011" ,
                    " ShallowSync fail ", "configParseError", "error");
            e.printStackTrace();
            return false;
        }
        // Complete is published only when every step above succeeded; each failure path has
        // already returned.
        EventManager.publishEvent(SDKManager.EventType.BackendSync,
                EventManager.EventOperation.Complete, new AsyncEventMessage());
        return result;
    }

    @Override
    public void getAutomationState() {
        Logger.debug(TAG, "getAutomationState", "in");
        if (!hub.isConnected()) {
            Logger.debug(TAG, "getAutomationState",
                    "Connection is closed!!! Do nothing");
            return;
        }
        // Without query data the request asks for the state of every device.
        Request restRequest = new Request("harmony.automation?getState",
                -100);
        // On firmware major version 4 and above, with no auth token and at least one critical
        // device, the request is narrowed to the non-critical, non-group HC device ids with
        // forceUpdate set. Example: devices A (critical), B (group), C give deviceIds [C].
        if (hub.getHubInfo().getMajorFWVersion() > 3 &&
                TextUtils.isEmpty(hub.getHubInfo().getAuthToken()) && hub
                .getConfigManager().hasCriticalDevices()) {
            // Without an auth token, send the deviceIds which are non-critical
            JsonObject queryParams = new JsonObject();
            JsonArray deviceIdList = new JsonArray();
            try {
                for (String deviceId : hub.getConfigManager().getHCDeviceIds()) {
                    IHCDevice iDevice = hub.getConfigManager().getHCDeviceFromId(deviceId);
                    if (!iDevice.isCriticalDevice() && !iDevice.isGroup()) {
                        deviceIdList.put(deviceId);
                    }
                }
                queryParams.put("deviceIds", deviceIdList);
                queryParams.put("forceUpdate", true);
            } catch (JsonException jsonException) {
                // On a JSON error nothing is requested and the automation state stays as it was.
                Logger.error("BaseHub", "doUpdateDeviceState",
                        "Update device state failed. " + jsonException.getMessage(), jsonException);
                return;
            }
            restRequest.setFullJSONData(queryParams);
        }
        // The request is synchronous; the response data reaches the config manager only on
        // success, and a failure is dropped without an event.
        HarmonyMessage result = hub.request(restRequest, null);
        Logger.debug(TAG, "getAutomationState", "result=", null);
        if (result.isSuccess) {
            hub.getConfigManager().parseAutomationState(result.data);
        }
    }

    @Override
    public int getConfigVersion() {
        // Reflects the last version loaded by doShallowSync or set through setConfigVersion, and
        // -1 before either.
        return mConfigVersion;
    }

    @Override
    public int getContentVersion() {
        return mContentVersion;
    }

    @Override
    public IHarmonyActivity getCurrentActivity() {
        // May be null even while HC activities are running, because only non-HC activities become
        // current.
        return currentActivity;
    }

    @Override
    public int getSleepTimerId() {
        return mSleepTimerId;
    }

    @Override
    public int getStateVersion() {
        return mStateVersion;
    }

    @Override
    public void initalizeActivityState() {
        // Ensure that the activityStarted state matches the list of running activities.
        for (IEntity iHarmonyActivity : hub.getConfigManager().getActivities()) {
            ((HarmonyActivity) iHarmonyActivity).setActivityStarted(runningActivityList.contains(iHarmonyActivity
                    .getId()));
        }
    }

    /**
     * Processes the state digest received from the hub to figure out the
     * kind of events to be generated
     */
    @Override
    public synchronized void processStateDigest(JsonObject response) {
        Logger.debug(TAG, "processStateDigest", "in");
        // An early return here stores nothing, so the prev* state still describes the last digest
        // that was processed.
        if (!hub.isConnected()) {
            Logger.debug(TAG, "processStateDigest",
                    "Connection is closed!!! Do nothing");
            return;
        }

        IConfigManager configManager = hub.getConfigManager();
        if (configManager == null) {
            return;
        }

        String activityId;
        // These -1 defaults match no case in the switches below, so a missing status falls to the
        // default branch; a missing syncStatus still gets stored in prevSyncState as -1.
        int activityStatus = -1;
        int syncStatus = -1;
        // A missing stateVersion yields -1, which differs from any stored version other than -1.
        // Example: mStateVersion 7 and no key makes doStateChanges fire events and store -1.
        int newStateVersion = -1;
        String runningActivityList;

        HubInfo hubInfo = hub.getHubInfo();
        // based on the activity id, status and sync status, generate
        // the appropriate events.
        activityId = response.optString("activityId", "-1");
        try {
            activityStatus = response.getInt("activityStatus");
        } catch (Exception e) {
            // ignore
        }
        try {
            syncStatus = response.getInt("syncStatus");
        } catch (Exception e) {
            // ignore
        }
        try {
            newStateVersion = response.getInt(STATE_VERSION);
        } catch (Exception e) {
            // ignore
        }

        // Defaults to 0, not -1. With mConfigVersion at -1 and sync status 0, a digest without
        // configVersion still triggers doShallowSync(0).
        int newConfigVersion = 0;
        try {
            newConfigVersion = response.getInt("configVersion");
        } catch (Exception e) {
            // ignore
        }

        // A missing contentVersion reads as 0, so a stored non-zero content version is reported as
        // changed to 0.
        int contentVersion = 0;
        try {
            contentVersion = response.getInt("contentVersion");
        } catch (Exception e) {
            // ignore
        }

        int sleepTimerId = -1;
        try {
            sleepTimerId = response.getInt("sleepTimerId");
        } catch (Exception e) {
            // ignore
        }

        // Get the list of running activities
        runningActivityList = response.optString("runningActivityList", "");

        // Falls back to the stored firmware version, so a missing key never triggers setFWVersion.
        String fwVersion = response.optString("hubSwVersion", hubInfo.getFWVersion());
        // get runningzone list
        String runningZoneList = response.optString("runningZoneList", "");

        // Cleared on every digest and set again only when the key is present and non-empty, so a
        // digest without it removes any earlier date.
        hub.setIPIRConversionDate(null);
        if (response.has("IPIRConversionDate")) {
            String ipirConversionDate = response.getString("IPIRConversionDate");
            if (!TextUtils.isEmpty(ipirConversionDate)) {
                hub.setIPIRConversionDate(ipirConversionDate);
            }
        }

        // The firmware info is updated before the sync handling below, which reads the major
        // version from hub info.
        if (!fwVersion.equalsIgnoreCase(hubInfo.getFWVersion())) {
            setFWVersion(fwVersion);
        }

        // Sync statuses 1 and 4 are treated alike as syncing, 0 as settled, and 2 and 3 alike as
        // failed; each case compares against prevSyncState to decide whether a transition
        // happened.
        switch (syncStatus) {
            case 1:
            case 4: {
                EventManager.publishEvent(SDKManager.EventType.BackendSync,
                        EventManager.EventOperation.Progress,
                        new AsyncEventMessage());
                break;
            }

            case 0: {
                Logger.debug(TAG, "processStateDigest", "mConfigVersion=" + mConfigVersion);

                // A changed config version is loaded; a failed load sets a step error, which stops
                // processing at the hasStepError check after this switch.
                if (newConfigVersion != mConfigVersion) {
                    // sync config data
                    if (!doShallowSync(newConfigVersion)) {
                        hub.setStepError("E5011" , "config fetch fail");
                    }
                    // The capability refresh runs for major firmware 4 and above when the hub info
                    // does not report ooh enabled; the hub must be a BaseHub for this cast.
                    if (!(hub.getHubInfo().getMajorFWVersion() < 4) &&
                            !hub.getHubInfo().getOohEnabled()) {
                        ((BaseHub) hub).updateHubCapabilityInfo();
                    }
                    Logger.debug(TAG, "processStateDigest", "New mConfigVersion=" + mConfigVersion);

                    // prevSyncState is -1 on the first digest or after one without syncStatus, so
                    // the setup resources are reloaded only when a config change arrives after a
                    // previously reported sync state.
                    if (prevSyncState != -1) {
                        // If we were already running and got a different config,
                        // notify through the session object.
                        Session session = (Session) Session.getAppContext();
                        session.reLoadSetupResources(mConfigVersion);
                    }
                } else if (prevSyncState == 1 || prevSyncState == 4) {
                    EventManager.publishEvent(SDKManager.EventType.BackendSync,
                            EventManager.EventOperation.Complete,
                            new AsyncEventMessage());
                }
                break;
            }

            case 2:
            case 3: {
                if (prevSyncState == 1 || prevSyncState == 4) { // the previous cycle was syncing; report the sync as failed
                    EventManager.publishEvent(SDKManager.EventType.BackendSync,
                            EventManager.EventOperation.Error,
                            new AsyncEventMessage());

                } else if (prevSyncState == -1 && newConfigVersion != mConfigVersion) {
                    // Only on the first digest, or after one without syncStatus, does a failed
                    // sync still load a different config version that the hub reports.
                    Logger.debug(TAG, "processStateDigest", "There seems to be sync error in the hub. But we do have another configuration");
                    if (!doShallowSync(newConfigVersion)) {
                        hub.setStepError("E5011" , "config fetch fail");
                    }
                    Logger.debug(TAG, "processStateDigest", "New mConfigVersion=" + mConfigVersion);
                }
                break;
            }

            default:
                break;
        }
        // Stored before the step error check, so even a digest whose processing stops here updates
        // the sync history.
        prevSyncState = syncStatus;

        // A step error skips content, activity, sleep timer, setup, zone and state version
        // handling, and prevActivityState keeps its old value.
        if (hub.hasStepError()) {
            return;
        }

        if (contentVersion != mContentVersion) {
            hub.onContentVersionChanged(contentVersion);
            mContentVersion = contentVersion;
        }

        // This change list is shared by cases 2 and 3, and addChangedActivity keeps it free of -1
        // and of duplicates.
        ArrayList<String> changeList = new ArrayList<String>();
        Boolean activityStart;
        HashMap<String, Object> activityInfo = new HashMap<String, Object>();
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        IEntity lastSetCurrentActivity;
        // Status 1 publishes ActivityStart progress and 3 publishes ActivityStop progress. Status
        // 2 applies the id as started and 0 applies it as stopped, each through the tracking
        // methods below.
        switch (activityStatus) {

            case 0: {
                // The previous current activity is remembered because the update below can clear
                // currentActivity before the stop event is built.
                lastSetCurrentActivity = currentActivity;
                // Older firmware reports one current activity, so "-1" means stop and any other id
                // means start; newer firmware sends the full running list, which
                // setRunningActivityList reconciles.
                if (Utils.isOlderFirmware(fwVersion)) {
                    setCurrentActivity(activityId, !activityId.equalsIgnoreCase("-1"), null, null);
                } else {
                    setRunningActivityList(activityId, false, runningActivityList);
                }
                // The current activity might be HC-Only or HE Off.
                if (currentActivity == null) {
                    if (lastSetCurrentActivity != null) {
                        eventData.put("key:activityID", lastSetCurrentActivity.getId());
                        eventData.put("key:activityName", lastSetCurrentActivity.getName());
                    }
                    EventManager.publishEvent(SDKManager.EventType.ActivityStop,
                            EventManager.EventOperation.Complete,
                            new AsyncEventMessage(eventData));
                }
                break;
            }

            // Only progress is reported here; no tracked state changes until a later status 0 or 2
            // arrives.
            case 1: {
                IEntity entity = configManager.getActivityFromId(activityId);
                activityStart = true;
                activityInfo.put("key:activityStart", activityStart);
                activityInfo.put("key:activityID", activityId);
                if (entity != null) {
                    activityInfo.put("key:activityName", entity.getName());
                }
                EventManager.publishEvent(SDKManager.EventType.ActivityState,
                        EventManager.EventOperation.Progress,
                        new AsyncEventMessage(activityInfo));
                EventManager.publishEvent(SDKManager.EventType.ActivityStart,
                        EventManager.EventOperation.Progress,
                        new AsyncEventMessage(activityInfo));

                break;
            }

            // Status 2 after a start in progress (prevActivityState 1) with id -1 reports a failed
            // start; after a stop in progress (3) with a real id it reports a failed stop. In both
            // cases the id is then applied as a start.
            case 2: {
                if (currentActivity != null) {
                    Logger.debug(TAG, "processStateDigest", "currentActivity state change ", null);
                } else {
                    Logger.debug(TAG, "processStateDigest", "activityId : ", null);
                    if ((prevActivityState == 1) && activityId.equalsIgnoreCase("-1")) {
                        activityStart = true;
                        activityInfo.put("key:activityStart", activityStart);
                        activityInfo.put("key:activityChangeList", changeList);
                        EventManager.publishEvent(SDKManager.EventType.ActivityState,
                                EventManager.EventOperation.Error,
                                new AsyncEventMessage(activityInfo));
                        EventManager.publishEvent(SDKManager.EventType.ActivityStart,
                                EventManager.EventOperation.Error,
                                new AsyncEventMessage());
                    }
                    if ((prevActivityState == 3) && !activityId.equalsIgnoreCase("-1")) {
                        addChangedActivity(changeList, activityId);
                        activityStart = false;
                        activityInfo.put("key:activityStart", activityStart);
                        activityInfo.put("key:activityChangeList", changeList);
                        EventManager.publishEvent(SDKManager.EventType.ActivityState,
                                EventManager.EventOperation.Error,
                                new AsyncEventMessage(activityInfo));
                        EventManager.publishEvent(SDKManager.EventType.ActivityStop,
                                EventManager.EventOperation.Error,
                                new AsyncEventMessage());
                    }
                }
                // On older firmware an id of -1 becomes a stop request here, even though the
                // status is 2.
                if (Utils.isOlderFirmware(fwVersion)) {
                    setCurrentActivity(activityId, !activityId.equalsIgnoreCase("-1"), null, null);
                } else {
                    setRunningActivityList(activityId, true, runningActivityList);
                }
                break;
            }

            case 3: {
                // activityInfo describes the current activity for ActivityStop, while eventData
                // lists the id being stopped for ActivityState; with id -1 nothing is published.
                Boolean isStart = false;
                activityInfo.put("key:activityStart", isStart);
                if (currentActivity != null) {
                    activityInfo.put("key:activityID", currentActivity.getId());
                    activityInfo.put("key:activityName", currentActivity.getName());
                }
                if (!activityId.equals("-1")) {
                    addChangedActivity(changeList, activityId);
                    eventData.put("key:activityChangeList", changeList);
                    eventData.put("key:activityStart", isStart);
                    EventManager.publishEvent(SDKManager.EventType.ActivityState,
                            EventManager.EventOperation.Progress,
                            new AsyncEventMessage(eventData));
                    EventManager.publishEvent(SDKManager.EventType.ActivityStop,
                            EventManager.EventOperation.Progress,
                            new AsyncEventMessage(activityInfo));
                }
                break;
            }

            default:
                break;
        }

        // Overwrites the 0 or 2 that setCurrentActivity or setRunningActivityList may have just
        // set. Example: status 2 on newer firmware passes through setRunningActivityList, which
        // sets 0, and then ends as 2 here.
        prevActivityState = activityStatus;
        Logger.debug(TAG, "processStateDigest", "prevActivityState : ", null);
        // Any change, including to -1 when the key is missing, stores the id and asks the hub to
        // fetch the sleep timer.
        if (mSleepTimerId != sleepTimerId) {
            mSleepTimerId = sleepTimerId;
            hub.getSleepTimer(null);
        }

        if (response.has("activitySetupState")) {
            // Only a true value publishes, and only while a current activity with a real id
            // exists; false is ignored.
            boolean activitySetupState = response.getBoolean("activitySetupState");
            Logger.debug(TAG, "processStateDigest", "activitySetupState=", null);
            if (activitySetupState) //only if setup is completed send the event, and ignore as soon as we get false
            {
                if (currentActivity != null && !currentActivity.getId().equalsIgnoreCase("-1")) {
                    HashMap<String, Object> setupStateChangeList = new HashMap<String, Object>();
                    setupStateChangeList.put("key:activitySetupState", activitySetupState);
                    setupStateChangeList.put("key:activityID", currentActivity.getId());
                    EventManager.publishEvent(SDKManager.EventType.ActivitySetupState,
                            EventManager.EventOperation.Complete,
                            new AsyncEventMessage(setupStateChangeList));

                }
            }
        }
        // An empty zone string leaves the previously parsed zone list in place.
        parseRunningZoneList(runningZoneList, configManager);

        // Runs last so StateVersion events follow every other event produced by this digest.
        doStateChanges(newStateVersion);
    }

    @Override
    public void resetActivity() {
        // Only the current pointer is cleared; runningActivityList and started flags remain, so
        // the next inferCurrentActivity can set it again.
        this.currentActivity = null;

    }

    @Override
    public void resetSleepTimer() {
        // After this, the next digest with any other sleep timer id, including -1 for a missing
        // key, triggers a fetch.
        this.mSleepTimerId = 0;
    }

    @Override
    public void setConfigVersion(int version) {
        // Setting this to the version the hub reports stops the next settled digest from running
        // doShallowSync.
        mConfigVersion = version;

    }

    @Override
    public void setContentVersion(int contentVersion) {
        mContentVersion = contentVersion;

    }

    @Override
    public synchronized void setCurrentActivity(String activityId, boolean isStartActivity, IRequestCallback requestCallback, HarmonyMessage harmonyMessage) {
        // Only a change leads to the ActivityState Complete event; the request callback runs
        // either way.
        boolean changed = false;

        Logger.debug("StateDigestProcessor", "setCurrentActivity", "", null);
        // If the activity is turned off and the FW is not older, we cannot
        // tell which activity stopped, so we give up there.
        if (activityId.equalsIgnoreCase("-1")
                && !isStartActivity
                && !Utils.isOlderFirmware(hub.getHubInfo().getFWVersion())) {
            Logger.debug("StateDigestProcessor", "setCurrentActivity",
                    "Don't know which activity got stopped. It could be HE, Hybrid or HC Only activity and we can't identify it from this");
            return;
        }

        ArrayList<String> changeList = new ArrayList<String>();
        if (isStartActivity) {
            // Starting an id that is already tracked changes nothing, but the current activity is
            // still recomputed and the callback still runs.
            if (!runningActivityList.contains(activityId)) {
                IHarmonyActivity iHarmonyActivity = hub.getConfigManager()
                        .getActivityFromId(activityId);
                // An unknown id returns here, before the callback, so requestCallback is not
                // completed for it.
                if (iHarmonyActivity == null) {
                    return;
                }
                changed = true;
                // As we are aware that activity is started here, we are marking it as started before actual Event is triggered.
                if (!iHarmonyActivity.isActivityStarted()) {
                    if (!(iHarmonyActivity.isHCActivity() && !iHarmonyActivity.isEndRuleDefined())) {
                        ((HarmonyActivity) iHarmonyActivity).setActivityStarted(true);
                        runningActivityList.add(activityId);
                    }
                    changeList.add(activityId);
                }
                // Starting a non-HC activity displaces a different current activity, which is
                // unflagged, untracked and listed as changed, and prevActivityState becomes 2;
                // otherwise it becomes 0.
                if (!iHarmonyActivity.isHCActivity() && currentActivity != null
                        && !iHarmonyActivity.getId().equalsIgnoreCase(currentActivity.getId())) {
                    ((HarmonyActivity) currentActivity).setActivityStarted(false);
                    changeList.add(currentActivity.getId());
                    prevActivityState = 2;
                    runningActivityList.remove(currentActivity.getId());
                } else { // normal activity start
                    prevActivityState = 0;
                }
            }
        } else {
            IHarmonyActivity iHarmonyActivity = null;
            // the activity might have been passed as an -1
            if (activityId.equalsIgnoreCase("-1")
                    && currentActivity != null) {
                // A stop with "-1" is resolved to the current activity, if there is one.
                activityId = currentActivity.getId();
                iHarmonyActivity = currentActivity;
            } else if (!activityId.equalsIgnoreCase("-1")) {
                // look the activity up in the configuration.
                iHarmonyActivity = hub.getConfigManager().getActivityFromId(activityId);
            }

            // The id is untracked even when its activity cannot be found, but only a found
            // activity counts as a change.
            runningActivityList.remove(activityId);
            if (iHarmonyActivity != null) {
                prevActivityState = 2;
                ((HarmonyActivity) iHarmonyActivity).setActivityStarted(false);
                changeList.add(activityId);
                changed = true;
                if (!iHarmonyActivity.isHCActivity()) {
                    currentActivity = null;
                }
            }
        }
        // Recomputes currentActivity from the tracked list, which overrides the assignments above.
        // Example: stopping the only tracked activity leaves the list empty and currentActivity
        // null.
        inferCurrentActivity(hub.getConfigManager());
        Logger.debug("StateDigestProcessor", "setCurrentActivity", "changeList=");

        // The callback runs before the ActivityState event is published.
        if (requestCallback != null) {
            requestCallback.onComplete(
                    isStartActivity ? 3 : 4,
                    harmonyMessage);
        }

        if (changed) {
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("key:activityChangeList", changeList);
            EventManager.publishEvent(SDKManager.EventType.ActivityState,
                    EventManager.EventOperation.Complete,
                    new AsyncEventMessage(eventData));
        }
    }

    @Override
    public void setFWVersion(String fwVersion) {
        hub.getHubInfo().updateFWInfo(fwVersion);
    }

    @Override
    public void setStateVersion(int stateVersion) {
        mStateVersion = stateVersion;
    }

    /**
     * Provides a consistent mechanism to update runningActivityList. This method will handle
     * synchronization.
     * @param activityId         Id of the activity that was started/stopped
     * @param isStartActivity    indicates whether the activity was started or stopped
     * @param runningActivityList comma separated ids of the running activities reported by the hub
     */
    private synchronized void setRunningActivityList(String activityId, boolean isStartActivity, String runningActivityList) {
        Logger.debug("StateDigestProcessor", "setRunningActivityList", "isStartActivity=" + isStartActivity);
        ArrayList<String> runningActivities;
        // The hub's list is split on commas with no trimming of single entries; a blank list gives
        // an empty list.
        runningActivityList = runningActivityList.trim();
        if (runningActivityList.length() == 0) {
            runningActivities = new ArrayList<String>();
        } else {
            runningActivities = new ArrayList<String>(Arrays.asList(runningActivityList.split(",")));
        }
        IConfigManager configManager = hub.getConfigManager();
        // A non-HC start drops at most one other non-HC activity, the first in list order.
        // Example: list "10,20,30" where 20 is HC, starting 30 gives [20, 30].
        if (isStartActivity) {
            if (configManager.getActivityFromId(activityId) != null &&
                    !configManager.getActivityFromId(activityId).isHCActivity()) {
                if (runningActivities.size() > 0) {
                    // Removing the first other HE activity.
                    Iterator<String> runningActivityIterator = runningActivities.iterator();
                    while (runningActivityIterator.hasNext()) {
                        String tempActivityId = runningActivityIterator.next();
                        if (!activityId.equalsIgnoreCase(tempActivityId)) {
                            if (configManager.getActivityFromId(tempActivityId) != null && !configManager.getActivityFromId(tempActivityId).isHCActivity()) {
                                runningActivityIterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            if (!runningActivities.contains(activityId)) {
                runningActivities.add(activityId);
            }
        } else {
            // A real id is removed directly, while "-1" removes the first non-HC activity in the
            // list, if any.
            if (!activityId.equalsIgnoreCase("-1")) {
                // Removing the activty from the activty list if it is a valid activity id.
                runningActivities.remove(activityId);
            }
            if (activityId.equalsIgnoreCase("-1") && runningActivities.size() > 0) {
                // Removing the first HE activity if activity id is -1.
                Iterator<String> runningActivityIterator = runningActivities.iterator();
                while (runningActivityIterator.hasNext()) {
                    String tempActivityId = runningActivityIterator.next();
                    if (configManager.getActivityFromId(tempActivityId) != null && !configManager.getActivityFromId(tempActivityId).isHCActivity()) {
                        runningActivityIterator.remove();
                        break;
                    }
                }
            }
        }

        // The new list is diffed against the tracked one. Example: tracked [10, 20] and new [20,
        // 30] give removals [10] and additions [30].
        ArrayList<String> removeStartingActivityList = AppUtils.cloneArrayList(this.runningActivityList);
        removeStartingActivityList.removeAll(runningActivities);

        ArrayList<String> addStartingActivityList = AppUtils.cloneArrayList(runningActivities);
        addStartingActivityList.removeAll(this.runningActivityList);
        // fetch the list of activities that are going to be stopped and uncheck them
        Iterator<String> removeIterator = removeStartingActivityList.iterator();
        // A removal whose activity is not started is dropped from the change list. An unknown id
        // stays in the change list and also stays tracked.
        while (removeIterator.hasNext()) {
            HarmonyActivity iHarmonyActivity = (HarmonyActivity) configManager.getActivityFromId(removeIterator.next());
            if (iHarmonyActivity != null) {
                if (iHarmonyActivity.isActivityStarted()) {
                    iHarmonyActivity.setActivityStarted(false);
                    this.runningActivityList.remove(iHarmonyActivity.getId());
                } else {
                    removeIterator.remove();
                }
            }
        }
        // fetch the list of activities that are going to be started and check them
        Iterator<String> addIterator = addStartingActivityList.iterator();
        // Additions that are unknown or already started are dropped from the change list; an HC
        // activity without an end rule stays in it but is not flagged or tracked.
        while (addIterator.hasNext()) {
            HarmonyActivity iHarmonyActivity = (HarmonyActivity) configManager.getActivityFromId(addIterator.next());
            // HC activities without an end rule are not tracked as running.
            if (iHarmonyActivity != null) {
                if (!iHarmonyActivity.isActivityStarted()) {
                    if (!(iHarmonyActivity.isHCActivity() && !iHarmonyActivity.isEndRuleDefined())) {
                        iHarmonyActivity.setActivityStarted(true);
                        this.runningActivityList.add(iHarmonyActivity.getId());
                    }
                } else {
                    addIterator.remove();
                }
            } else {
                addIterator.remove();
            }
        }

        // The change list combines additions and removals for one event, and prevActivityState is
        // reset to 0, which processStateDigest overwrites afterwards.
        inferCurrentActivity(configManager);
        addStartingActivityList.addAll(removeStartingActivityList);
        prevActivityState = 0;
        Logger.debug("StateDigestProcessor", "setRunningActivityList", "changeList=", null);
        // The event is published only when at least one activity actually changed.
        if (!addStartingActivityList.isEmpty()) {
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put("key:activityChangeList", addStartingActivityList);
            EventManager.publishEvent(SDKManager.EventType.ActivityState,
                    EventManager.EventOperation.Complete,
                    new AsyncEventMessage(eventData));
        }
    }

    /**
     * The new value is stored only after hub.onStateVersionChanged returns, so getStateVersion
     * still gives the old value during that callback.
     */
    private void doStateChanges(int newStateVersion) {
        // if there is a general state change, notify.
        if (newStateVersion != mStateVersion) {
            Logger.debug(TAG, "processStateDigest", "New stateVersion=" + newStateVersion);
            EventManager.publishEvent(SDKManager.EventType.StateVersion, EventManager.EventOperation.Progress, new
                    AsyncEventMessage());
            hub.onStateVersionChanged(newStateVersion);

            mStateVersion = newStateVersion;
            EventManager.publishEvent(SDKManager.EventType.StateVersion, EventManager.EventOperation.Complete, new
                    AsyncEventMessage());
        }
    }


    /**
     * Infers current activity from the list of running activities. Iterate through the list of
     * active running activities and pick the first one that is not part of the HC group.
     *
     * @param configManager Instance of config manager for the active hub
     */
    private synchronized void inferCurrentActivity(IConfigManager configManager) {
        boolean activityFound = false;
        // With nothing tracked there can be no current activity.
        if (runningActivityList.size() == 0) {
            currentActivity = null;
            return;
        }
        Iterator<String> iterator = runningActivityList.iterator();
        // Ids unknown to the config are skipped. Example: tracked [20 (HC), 30] selects 30;
        // tracked [20 (HC)] alone gives null.
        while (iterator.hasNext()) {
            IHarmonyActivity activity = configManager.getActivityFromId(iterator.next());
            if (activity != null && !activity.isHCActivity()) {
                this.currentActivity = activity;
                activityFound = true;
                break;
            }
        }
        if (!activityFound) {
            this.currentActivity = null;
        }
    }

    /**
     * Returns whether the id was added; callers ignore the result and rely only on "-1" and
     * duplicates being skipped.
     */
    private boolean addChangedActivity(ArrayList<String> changedActivity, String id) {
        if (id.equals("-1")) {
            return false;
        }
        if (changedActivity.contains(id)) {
            return false;
        }
        changedActivity.add(id);

        return true;
    }

    /**
     * Helper method to process running zone list JSON message and set into
     * ConfigManager
     *
     * @param jsonString    running zone list JSON
     * @param configManager config manager to update
     */
    private void parseRunningZoneList(String jsonString,
                                      IConfigManager configManager) {
        // Null or blank input is skipped; on a JsonException neither the field nor the config
        // manager is updated.
        if (jsonString != null && jsonString.trim().length() != 0) {
            try {
                runningZoneList = RunningZoneList.getRunningZoneList(jsonString);
                ((ConfigManager) configManager).updateRunningZoneList(runningZoneList);
            } catch (JsonException e) {
                Logger.debug(TAG, "parseRunningZoneList error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
