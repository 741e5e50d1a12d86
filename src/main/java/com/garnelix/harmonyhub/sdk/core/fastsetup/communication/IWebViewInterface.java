/*
 * Takes raw response data as a string and declares the constant SDK_PREFIX.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

public interface IWebViewInterface {

    String SDK_PREFIX = "hsdk";

    void onResponseReceived(String data);
}
