/*
 * Loads the setup page into the JavaScript interface, tracks whether the JavaScript SDK loaded and
 * initialized, and reports onStarted, onSuccess or onError to its callback. The page announces its
 * load through the "loaded" notification, which the constructor registers this object for; a
 * failed load is reloaded once. Responses to a home.initialize request arrive through
 * onResponseReceived, and a failure there resends home.initialize once. Both retry paths share one
 * counter and one int status, which loadSetup uses to ignore repeat loads.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Logger;

import javax.net.ssl.HttpsURLConnection;

import json.JsonObject;

//Android side Web Resouces are being loaded and managed
class JSdkLoader implements INotificationCallback, IJavaScriptCallback {

    private static final String TAG = "JSdkLoader";
    /**
     * One retry in total: the counter is shared by load and init failures and reset only when a
     * different URL is loaded, so a load retry already spent leaves none for init.
     */
    private static final int MAX_SDK_RETRY = 1;

    private static final int SDK_LOAD_READY = -1;
    private static final int SDK_LOAD_STARTED = 0;
    private static final int SDK_LOAD_FAILED = 1;
    private static final int SDK_LOAD_RETRY = 2;
    private static final int SDK_LOAD_COMPLETED = 3;
    private static final int SDK_INIT_STARTED = 4;
    private static final int SDK_INIT_RETRY = 5;
    private static final int SDK_INIT_FAILED = 6;
    private static final int SDK_INIT_COMPLETED = 7;
    private final String NOTIFICATION_LOADED = "loaded";
    private final Session session;
    private final JSdkLoaderCallback callback;
    private final ClientRequestHandler clientRequestHandler;
    private final JavaScriptInterface javaScriptInterface;

    private int sdkRetryCount = 0;
    private int sdkStatus = SDK_LOAD_READY;
    private String prevSetUpUrl;

    public JSdkLoader(Session session, JavaScriptInterface jsi, JSdkLoaderCallback callback) {
        this.session = session;
        this.javaScriptInterface = jsi;
        this.callback = callback;
        clientRequestHandler = jsi.getClientReqHandler();
        jsi.registerNotification(NOTIFICATION_LOADED, this);
    }

    /**
     * Example: the first failure makes the count 1, sets RETRY and reloads the same URL; a second
     * failure makes it 2, sets FAILED and reports onError.
     */
    private void onSDKLoadError() {
        sdkRetryCount++;
        if (sdkRetryCount <= MAX_SDK_RETRY) {
            setSdkStatus(SDK_LOAD_RETRY);
            loadSetup(prevSetUpUrl);
        } else {
            setSdkStatus(SDK_LOAD_FAILED);
            callback.onError();
            Logger.debug(TAG, "onSDKLoadError", "Reached Max retry count");
        }
    }

    private void onSDKLoaded() {
        Log.i(TAG, "javascript sdk loaded");
        sdkStatus = SDK_LOAD_COMPLETED;
        callback.onSuccess();
    }

    private void sdkLoadedWithConfig(JsonObject data) {
        setSdkStatus(SDK_INIT_COMPLETED);
        callback.onSuccess();

    }

    private void setSdkStatus(int status) {
        this.sdkStatus = status;
    }

    public void loadSetup(String fileName) {
        // A new file name, compared ignoring case, starts over: the cache is cleared, the retry
        // count zeroed and the status set back to ready.
        if (fileName != null && !fileName.equalsIgnoreCase(prevSetUpUrl)) {
            javaScriptInterface.resetCache();
            sdkRetryCount = 0;
            sdkStatus = SDK_LOAD_READY;
        }
        // Loads only from READY, RETRY or FAILED, so a repeat call for the same URL while it is
        // loading or after it finished is ignored.
        if (!(sdkStatus == SDK_LOAD_READY || sdkStatus == SDK_LOAD_RETRY
                || sdkStatus == SDK_LOAD_FAILED)) {
            return;
        }

        javaScriptInterface.loadUrl(fileName);
        callback.onStarted();
        sdkStatus = SDK_LOAD_STARTED;
        prevSetUpUrl = fileName;
    }

    @Override
    public void onNotificationReceived(String notificationType, Notification notification) {
        Logger.debug(TAG, "onNotificationReceived ", "notificationType: " + notificationType);

        // A 200 without a payload means the page loaded; a 200 with a payload means it loaded with
        // configuration, which is recorded as initialized.
        if (notification.getStatus() == HttpsURLConnection.HTTP_OK) {
            JsonObject json = (JsonObject) notification.getResponse();
            if (json == null) {
                onSDKLoaded();
            } else {
                sdkLoadedWithConfig(json);
            }
        } else {
            onSDKLoadError();
        }
    }

    @Override
    public void onResponseReceived(int statusCode, JavaScriptResponse response) {
        if (statusCode == HttpsURLConnection.HTTP_OK) {
            Log.i(TAG, "successfully initialized javascript status code: " + statusCode);
            setSdkStatus(SDK_INIT_COMPLETED);
            callback.onSuccess();
        } else {
            // The same counter decides here: within one retry, home.initialize is sent again with
            // this object as its callback.
            sdkRetryCount++;
            if (sdkRetryCount <= MAX_SDK_RETRY) {
                setSdkStatus(SDK_INIT_RETRY);
                RequestBuilder requestBuilder = new RequestBuilder()
                        .method("home.initialize")
                        .callback(this);
                clientRequestHandler.sendRequest(requestBuilder, javaScriptInterface);
            } else {
                setSdkStatus(SDK_INIT_FAILED);
                callback.onError();
            }
        }
    }

    public interface JSdkLoaderCallback {

        void onStarted();

        void onSuccess();

        void onError();
    }
}
