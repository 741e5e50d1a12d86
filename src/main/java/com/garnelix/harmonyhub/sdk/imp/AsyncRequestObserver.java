/*
 * Gives every IAsyncRequestObserver callback an empty body, so a subclass overrides only the
 * events it cares about; any callback it leaves alone is ignored.
 */
package com.garnelix.harmonyhub.sdk.imp;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.SDKManager;

public abstract class AsyncRequestObserver implements IAsyncRequestObserver {

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType type, AsyncEventMessage message) {

    }

    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage message) {

    }

    @Override
    public void onError(SDKManager.EventType type, AsyncEventMessage message) {

    }

    @Override
    public void onProgress(SDKManager.EventType type, AsyncEventMessage message) {

    }

}
