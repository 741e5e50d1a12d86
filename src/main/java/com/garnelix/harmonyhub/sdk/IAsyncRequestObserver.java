/*
 * Callback contract for asynchronous requests: each of its four methods receives an SDKManager
 * event type and an AsyncEventMessage.
 */
package com.garnelix.harmonyhub.sdk;

public interface IAsyncRequestObserver {

	void onComplete(SDKManager.EventType eventType, AsyncEventMessage eventMessage);

	void onProgress(SDKManager.EventType eventType, AsyncEventMessage eventMessage);

	void onError(SDKManager.EventType eventType, AsyncEventMessage eventMessage);

	void onAdditionalInfoRequired(SDKManager.EventType eventType, AsyncEventMessage eventMessage);
}
