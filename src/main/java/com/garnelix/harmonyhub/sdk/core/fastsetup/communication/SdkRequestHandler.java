/*
 * Wraps each raw JSON request as an SdkRequest, records it in an insertion-ordered map keyed by
 * request id, and hands it to the controller. A later sendResponse call writes the reply into the
 * web view's JavaScript bridge and drops the record for that id.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import java.util.LinkedHashMap;

import json.JsonObject;

class SdkRequestHandler
{

	private static final String TAG = "SdkRequestHandler";

	private final SdkRequestController controller;

	private final LinkedHashMap<String, SdkRequest> requests;

	public SdkRequestHandler(SdkRequestController contr)
	{
		controller = contr;
		requests = new LinkedHashMap<String, SdkRequest>(5);
	}

	public void handleRequest(JsonObject request)
	{
		SdkRequest req = new SdkRequest(request);
		// The entry is stored before the controller runs. If the controller answers before
		// returning, the remove in sendResponse still finds it. A repeated id replaces the earlier
		// entry.
		requests.put(req.getRequestId(), req);
		controller.handleSdkRequest(req);
	}

	public void sendResponse(String reqID, JsonObject ReqData, JsonObject resData,
			JavaScriptInterface webViewJSInterface)
	{
		// Both objects are serialized into one callback call, and a null object becomes the
		// JavaScript literal null.
		webViewJSInterface.loadUrl("javascript:HsdkBridge.callback(" + (ReqData != null ? ReqData.toString() : "null")
				+ "," + (resData != null ? resData.toString() : "null") + ");");

		requests.remove(reqID);
	}

}
