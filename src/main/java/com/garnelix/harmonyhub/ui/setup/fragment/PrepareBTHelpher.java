/*
 * Drives the Bluetooth stage of hub setup as a chain of async requests: pair, read the hub UID,
 * list Wi-Fi networks, then get a nonce. At each step this object registers as observer for one
 * event type and sends the request. When the event completes, it unregisters, saves any result
 * into the shared Session and starts the next request. Pairing success goes to onProgress, the
 * nonce goes to onSuccess, and any failure goes to onError with the step constant of the failed
 * request. stopBTRegistering removes all five registrations, so no further events reach this
 * helper.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Handler;
import android.text.TextUtils;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

public class PrepareBTHelpher implements IAsyncRequestObserver {

    private PrepareBTCallback callback;
    /**
     * Ordered step constants. The value passed to startBTPairingWithStepCount picks where the
     * chain starts, and the same constants tag the results.
     */
    public static final int PREPARE_STEP_START = 0;
    public static final int PREPARE_STEP_PAIR_STATE = 1;
    public static final int PREPARE_STEP_PAIRING_STATE = 2;
    public static final int PREPARE_STEP_HUB_ID = 3;
    public static final int PREPARE_STEP_GET_WIFI = 4;
    public static final int PREPARE_STEP_GET_NONCE = 5;
    /**
     * Progress message sent once pairing succeeds, while the hub UID request is under way.
     */
    public static final String SHOW_SCAN_WIFI = "showscanwifi";
    private int currentStep;
    private String macAddress;
    private Session mSession;

    public interface PrepareBTCallback {
        void onSuccess(int step, String result);

        void onError(int step, String error);

        void onProgress(String message);
    }

    public PrepareBTHelpher(Session session) {
        mSession = session;
    }

    /**
     * Start the BT pairing flow
     */
    public void startBTPairingWithStepCount(final int step, PrepareBTCallback pCallback) {
        callback = pCallback;
        // Perform Bluetooth Pairing
        initPair();
        switch (step) {
            case PREPARE_STEP_START:
            case PREPARE_STEP_PAIR_STATE:
            case PREPARE_STEP_PAIRING_STATE:
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTPairState, this, true);
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTPairingState, this, true);
                break;

            case PREPARE_STEP_HUB_ID:
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetHubUID, this, true);
                HubSetupManager.getHubUID();
                break;

            case PREPARE_STEP_GET_WIFI:
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);
                HubSetupManager.getWiFiNetworks(true);
                break;

            case PREPARE_STEP_GET_NONCE:
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetNonce, this, true);
                HubSetupManager.getBTNonce();
                break;
        }
        currentStep = step;


    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    private void initPair() {
        BluetoothManager.setPairHandler(new Handler());
        BluetoothManager.pair(mSession.getDeviceMacAddress());
    }

    @Override
    public void onProgress(SDKManager.EventType event, AsyncEventMessage pMessage) {

    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage pMessage) {
        switch (event) {
            case BTPairState:
                // A particular error code on the pair state is reported through onSuccess for
                // PREPARE_STEP_PAIR_STATE and does not move the chain on.
                if (!TextUtils.isEmpty(pMessage.getErrCode()) && pMessage.getErrCode().equalsIgnoreCase("discoveryharmonyexpress")) {
                    callback.onSuccess(PREPARE_STEP_PAIR_STATE, "discoveryharmonyexpress");
                } else {
                    // Saves the paired device's MAC address and clears any earlier nonce;
                    // BTGetNonce later stores a new one.
                    macAddress = pMessage.getString("key:BTPairDevice", null);
                    mSession.setDeviceMacAddress(macAddress);
                    mSession.setNonce(null);
                    Logger.debug("PrepareBTHelpher", "requestNonceForMS", "nonce null");
                    SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairState, this);
                    SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetHubUID, this, true);
                    HubSetupManager.getHubUID();
                    callback.onProgress(SHOW_SCAN_WIFI);
                }
                break;

            // Pairing-state completions only end that subscription; the chain moves on from
            // BTPairState.
            case BTPairingState:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairingState, this);
                break;

            case BTGetHubUID:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubUID, this);
                // The hub UID is null when the result key is absent.
                String resp = pMessage.getString("key:btReqResult", null);
                mSession.setSetupHubUID(resp);
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);
                HubSetupManager.getWiFiNetworks(true);
                break;

            case BTGetWiFiNetwork:
                // The network list in the message is not read here; completion only moves the
                // chain on to the nonce request.
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetNonce, this, true);
                HubSetupManager.getBTNonce();
                break;

            case BTGetNonce:
                // The nonce is an empty string when missing, and the same value goes to onSuccess.
                resp = pMessage.getString("key:btReqResult", "");
                mSession.setNonce(resp);
                Logger.debug("PrepareBTHelpher", "onComplete", "BTGetNonce");
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetNonce, this);
                resp = pMessage.getString("key:btReqResult", "");
                callback.onSuccess(PREPARE_STEP_GET_NONCE, resp);
                break;
        }

    }

    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage pMessage) {
        // Each failure reports its own step. Hub UID and Wi-Fi failures pass an empty string
        // instead of the error code. The callback runs before unregistering.
        switch (event) {
            case BTPairState:
                callback.onError(PREPARE_STEP_PAIR_STATE, pMessage.getErrCode());
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairState, this);
                break;

            case BTPairingState:
                callback.onError(PREPARE_STEP_PAIRING_STATE, pMessage.getErrCode());
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairingState, this);
                break;

            case BTGetHubUID:
                callback.onError(PREPARE_STEP_HUB_ID, "");
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubUID, this);
                break;

            case BTGetWiFiNetwork:
                callback.onError(PREPARE_STEP_GET_WIFI, "");
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
                break;

            case BTGetNonce:
                callback.onError(PREPARE_STEP_GET_NONCE, pMessage.getErrCode());
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetNonce, this);
                break;
        }

    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType event, AsyncEventMessage pMessage) {

    }

    public void stopBTRegistering() {
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairState, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairingState, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubUID, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetNonce, this);
    }

}
