/*
 * Wraps one incoming JSON request and exposes three values for the request handler and controller:
 * its "id", its "data" object, and the "what" field nested inside that data.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import json.JsonException;
import json.JsonObject;

class SdkRequest
{

	private String requestId;

	private JsonObject reqData;

	private String reqWhat;

	public SdkRequest(JsonObject request)
	{
		if (request != null)
		{
			try
			{
				// Data is read first, so a request without "data" also leaves the id null, and the
				// handler then stores it under a null key.
				reqData = request.getJsonObject("data");
				requestId = request.getString("id");
				reqWhat = reqData.getString("what");
			} catch (JsonException e)
			{
				// A malformed request leaves the remaining fields unset.
			}
		}
	}

	public JsonObject getReqData()
	{
		return reqData;
	}

	public String getReqWhat()
	{
		return reqWhat;
	}

	public String getRequestId()
	{
		return requestId;
	}

	@Override
	public String toString()
	{
		return "SdkRequest{" + "requestId='" + requestId + '\'' + ", reqData=" + reqData.toString() + ", reqWhat='"
				+ reqWhat + '\'' + '}';
	}

}
