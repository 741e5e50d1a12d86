package com.garnelix.harmonyhub.sdk;

import android.content.Context;

import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.hub.CrackerJack;
import com.garnelix.harmonyhub.sdk.core.hub.Creemore;
import com.garnelix.harmonyhub.sdk.core.hub.Pimento;
import com.garnelix.harmonyhub.sdk.imp.EventManager;

import json.JsonObject;

/**
 * Static entry point for initializing the SDK on the UI application thread.
 * - This class can be used for registering the asynchronous request observers.
 * - Customers can implement these listeners/observers and inject into the SDK.
 */
public class SDKManager {

    private static Context context = null;
    private static IFactory factory = null;

    public static int deviceOSVersion;
    public static String deviceAppVersion;
    public static String appName = null;
    private static IAppStrategy appStrategy = null;

    /**
     * An empty string yields null rather than an exception; a non-empty string with an unsupported
     * type throws IllegalArgumentException with code E5001. A null string throws on length().
     */
    public static IHub deserializeHub(IHub.HubType type, String serializeHub) {
        BaseHub hub = null;

        // The hub type is only checked when there is data, so an unsupported type with an empty
        // string still returns null.
        if(serializeHub.length() > 0) {
            JsonObject jsonObject = new JsonObject(serializeHub);
            if(IHub.HubType.HARMONY_HUB == type) {
                // Each hub class parses the same JSON object; the type argument alone decides
                // which class is built.
                hub = new Pimento(jsonObject);
            } else if(IHub.HubType.HARMONY_HOME_HUB == type) {
                hub = new Creemore(jsonObject);
            } else if(IHub.HubType.CRACKERJACK == type) {
                hub = new CrackerJack(jsonObject);
            } else {
                Logger.debug("SDKManager", "deserializeHub", "Unsupported hub type - " + type, null);
                throw new IllegalArgumentException("E5001");
            }
        }

        return hub;
    }

    /**
     * @return The strategy passed at initialization
     * 
     * @see IAppStrategy
     */
    public static IAppStrategy getAppStrategy() {
        return appStrategy;
    }

    /**
     * @return The {@link android.content.Context} of the application passed at initialization
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @return The instance of the Factory; either custom or if not specified the default one.
     *          Customers can override the default factory
     *
     * @see IFactory
     */
    public static IFactory getFactory() {
        // A custom factory set through setFactory always wins; passing null to setFactory falls
        // back to the shared default.
        if(null != factory) {
            return factory;
        }

        return SDKFactory.getInstance();
    }

    /**
     * To be called on the Main UI thread of the application
     *
     * @param cxt                   - Application context
     * @param deviceOSVersion       - OS Version of the device
     * @param deviceAppVersion      - Application version
     * @param appName               - Name of the app for which the SDK is used
     * @param strategy              - Strategy of the app
     */
    public static void initializeInUIThread(Context cxt, int deviceOSVersion, String deviceAppVersion, String appName, IAppStrategy strategy) {
        // The context is stored before the event manager is set up, because its main looper is
        // read from it right after.
        context = cxt;

        SDKManager.deviceOSVersion = deviceOSVersion;
        SDKManager.deviceAppVersion = deviceAppVersion;
        SDKManager.appName = appName;
        SDKManager.appStrategy = strategy;

        // Event delivery is bound to the main looper, which is why this must be called once on the
        // UI thread before any observers fire.
        EventManager.initializeInUIThread(context.getMainLooper());
    }

    /**
     * Register a {@link IAsyncRequestObserver} for any async notifications
     *
     * @param eventType The {@link com.garnelix.harmonyhub.sdk.SDKManager.EventType} being subscribed for
     *
     * @param asyncRequestObserver The call back object
     *
     * @param weakRef If the Observer has to be a weak reference
     *
     * @return the result of the registration
     *
     * @see #unRegisterAsyncObserver(EventType, IAsyncRequestObserver)
     */
    public static boolean registerAsyncObserver(final EventType eventType, final IAsyncRequestObserver asyncRequestObserver, final boolean weakRef) {
        // Pass weakRef true when the observer's owner may be collected without unregistering;
        // otherwise unregister explicitly.
        return EventManager.registerAsyncObserver(eventType, asyncRequestObserver, weakRef);
    }

    /**
     * This can be used to plug in the customer implementation of the factory instead of the default
     * one provided by the {@link com.garnelix.harmonyhub.sdk.core.SDKFactory}
     *
     * @param customFactory the factory to use
     *
     * @see IFactory
     */
    public static void setFactory(final IFactory customFactory) {
        // Takes effect for later getFactory calls only; objects already built by the previous
        // factory are not rebuilt.
        factory = customFactory;
    }

    /**
     * Remove the registered observers
     *
     * @param eventType The {@link com.garnelix.harmonyhub.sdk.SDKManager.EventType} being subscribed for
     *
     * @param asyncRequestObserver the observer to remove
     *
     * @return the result of the removal
     *
     * @see #registerAsyncObserver(EventType, IAsyncRequestObserver, boolean)
     */
    public static boolean unRegisterAsyncObserver(final EventType eventType, final IAsyncRequestObserver asyncRequestObserver) {
        return EventManager.unRegisterAsyncObserver(eventType, asyncRequestObserver);
    }

    /**
     * Following enum defines different asynchronous events. This is used for
     * registering the asynchronous listeners
     */
    public enum EventType {
        /**
         * toString returns this label instead of the constant name, so code comparing against
         * toString must use the label text.
         */
        Connect("Event:Connect"),
        ActivityState("Event:Activity State"),
        ActivityStart("Event:Activity Start"),
        ActivityStop("Event:Activity Stop"),
        BackendSync("Event:Backend Syncronization"),
        Disconnect("Event:Disconnect"),
        InternalDelegate("Event:InternalDelegate"),
        ConnectionLost("Event:Connection Lost"),
        DeviceBTPairing("Event:DeviceBTPairing"),
        DeviceBTUnpairing("Event:DeviceBTUnpairing"),
        /**
         * This label has no "Event:" prefix, unlike the others.
         */
        DeviceBTPinRequest("DeviceBTPinRequest"),
        SequenceFinished("Event:Sequence Finished"),
        RFPairingFailed("Event:RFPairingFailed"),
        IPFavorites("Event:IPFavorites"),
        GetMetaData("Event:SonosMeta"),
        SleepTimer("Event:SleepTimer"),
        StateVersion("Event:stateVersionChange"),
        BTGetPairedDevices("Event:BTGetPairedDevices"),
        BTDeviceState ("Event:BTDeviceState"),
        BTPairState ("Event:BTPairState"),
        BTPairingState ("Event:BTPairingState"),
        BTGetWiFiNetwork("Event:BTGetWiFiNtw"),
        BTSetWiFiNetwork("Event:BTSetWiFiNtw"),
        BTGetHubIP("Event:BTGetHubIP"),
        BTGetRFController("Event:BTRFController"),
        BTGetHubUID("Event:BTGetHubUID"),
        BTIsHubProvisioned("Event:BTIsHubProvisioned"),
        BTGetWiFiStatus("Event:BTGetWiFiStatus"),
        BTGetHubLog("Event:BTGetHubLog"),
        BTSendHubLog("Event:BTSendHubLog"),
        BTGetStateDigest("Event:BTGetStateDigest"),
        BTGetFwStatus ("Event:BTGetFirmwareStatus"),
        BTSetProvision("Event:BTSetProvision"),
        BTGetNonce("Event:BTGetNonce"),
        CheckFWStatus("Event:CheckFWStatus"),
        IPConnect("Event:IPConnect"),
        IPConnectHarmonyLink("Event:IPConnectHarmonyLink"),
        IPScann("Event:IPScann"),
        AccessTokenFailed("Event:AccessTokenFailed"),
        ChallengeFailed("Event:ChallengeFailed"),
        PolicyFailed("Event:PolicyFailed"),
        JsonFailed("Event:JsonFailed"),
        /**
         * The label here differs from the constant name; lookups by label must use
         * "Event:OperationFailed".
         */
        AuthorizationFailed("Event:OperationFailed"),
        ActivitySetupState("Event:ActivitySetupState"),
        GetDeviceList("Event:GetDeviceList"),
        SetDeviceList("Event:SetDeviceList"),
        CommandFired("Event:CommandFired"),
        DeviceIPPairing("Event:DeviceIPPairing");

        @Override public String toString() {
            return mName;
        }

        EventType(final String name) { this.mName = name; }
        private String mName;
    }
}
