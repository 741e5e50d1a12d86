/*
 * Drives Bluetooth pairing with the hub, then requests the nonce and reports the outcome to a
 * PrepareNonceCallback. initPair starts pairing with the session's device MAC address and
 * registers this object for pair and pairing events. When the pair state completes, it drops that
 * event, registers for the nonce event and calls HubSetupManager.getBTNonce.
 * startBTPairingWithStepCount skips pairing and goes straight to the nonce request. A success
 * hands the nonce string to onSuccess. A failure goes to onError with reason 1 for pairing events
 * or 5 for the nonce request.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.os.Handler;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.ui.bluetooth.BlueToothNonceActivity;

/**
 * Helper which performs BT pairing with the hub and retrieves the nonce.
 */
public class NonceHelper implements IAsyncRequestObserver {

    /**
     * startBTPairingWithStepCount accepts step numbers 0 to 3; any other value starts nothing.
     */
    public static final int PREPARE_STEP_START = 0;
    public static final int PREPARE_STEP_PAIR_STATE = 1;
    public static final int PREPARE_STEP_PAIRING_STATE = 2;
    public static final int PREPARE_STEP_GET_NONCE = 3;

    private static String TAG = BlueToothNonceActivity.class.getSimpleName();

    private Session mSession;
    private PrepareNonceCallback callback;

    public NonceHelper(PrepareNonceCallback callback, Session mSession) {
        this.callback = callback;
        this.mSession = mSession;
    }

    public void clearBT() {
        BluetoothManager.cleanBluetoothAsync();
    }

    public void initPair() {
        // new Handler() binds to the calling thread's Looper, so initPair must be called from a
        // thread that has one, such as the main thread.
        BluetoothManager.setPairHandler(new Handler());
        BluetoothManager.pair(mSession.getDeviceMacAddress());
        SDKManager.registerAsyncObserver(EventType.BTPairState, this, true);
        SDKManager.registerAsyncObserver(EventType.BTPairingState, this, true);
    }

    @Override
    public void onAdditionalInfoRequired(EventType eventType, AsyncEventMessage data) {
    }

    @Override
    public void onComplete(EventType eventType, AsyncEventMessage data) {
        switch (eventType) {
            case BTPairState:
                SDKManager.unRegisterAsyncObserver(EventType.BTPairState, this);
                // The nonce observer is registered before getBTNonce is called, so this object is
                // already listening when that request completes.
                SDKManager.registerAsyncObserver(EventType.BTGetNonce, this, true);

                // start retrieving Nonce
                HubSetupManager.getBTNonce();

                break;
            // Completion of the pairing state only ends that subscription; the nonce request is
            // started from the pair-state event.
            case BTPairingState:
                SDKManager.unRegisterAsyncObserver(EventType.BTPairingState, this);
                break;
            // If the result is missing, onSuccess receives an empty string rather than null.
            case BTGetNonce:
                SDKManager.unRegisterAsyncObserver(EventType.BTGetNonce, this);
                // pass the nonce string from data to the callback
                callback.onSuccess(data.getString("key:btReqResult", ""));
                Logger.debug(TAG, "onComplete", "BTGetNonce");
                break;

        }

    }

    @Override
    public void onError(EventType eventType, AsyncEventMessage data) {
        switch (eventType) {
            case BTPairState:
                // Both pairing events report reason 1 and the nonce request reports 5, so the
                // callback tells them apart only by that number and the SDK's message.
                callback.onError(1, data.getErrMsg());
                SDKManager.unRegisterAsyncObserver(EventType.BTPairState, this);
                break;
            case BTPairingState:
                callback.onError(1, data.getErrMsg());
                SDKManager.unRegisterAsyncObserver(EventType.BTPairingState, this);
                break;
            case BTGetNonce:
                callback.onError(5, data.getErrMsg());
                SDKManager.unRegisterAsyncObserver(EventType.BTGetNonce, this);
                Logger.debug(TAG, "onError", "BTGetNonce");
                break;
        }

    }

    /**
     * This method and onAdditionalInfoRequired do nothing, so this class never calls the
     * callback's onProgress.
     */
    @Override
    public void onProgress(EventType eventType, AsyncEventMessage data) {

    }

    /**
     * For example, a step of 2 registers for the nonce event and calls getBTNonce, while 4 or -1
     * does nothing.
     */
    public void startBTPairingWithStepCount(int stepNum) {
        // every known step goes straight to retrieving the nonce
        if (stepNum == PREPARE_STEP_START || stepNum == PREPARE_STEP_PAIR_STATE
                || stepNum == PREPARE_STEP_PAIRING_STATE || stepNum == PREPARE_STEP_GET_NONCE) {
            SDKManager.registerAsyncObserver(EventType.BTGetNonce, this, true);
            // get nonce step
            HubSetupManager.getBTNonce();
        }
    }

    /**
     * Implementers receive either the nonce string or an error reason with the SDK's message.
     */
    public interface PrepareNonceCallback {
        public void onSuccess(String nonce);

        public void onProgress(String description);

        public void onError(int reason, String error);
    }
}
