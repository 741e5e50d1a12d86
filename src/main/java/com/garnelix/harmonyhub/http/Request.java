/*
 * Holds the data for one HTTP request: the URL, an integer method for Volley, a string method for
 * HTTPClient, headers, form params, a JSON body and a request type. The constructor rejects a
 * blank URL and any request type outside 0 to 3. Everything else is set later through the setters.
 */
package com.garnelix.harmonyhub.http;

import java.util.HashMap;

import json.JsonObject;

public final class Request {
  /**
   * These values line up with Volley's Request.Method constants, so getMethod can go straight into
   * StringRequest as NetworkConnector does.
   */
  public interface Method {
    int GET = 0;
    int POST = 1;
    int PUT = 2;
    int DELETE = 3;
  }

  /**
   * HTTPClient needs one of these strings set through setRequestMethod, because mRequestMethod
   * starts as null.
   */
  public static final String REQUEST_GET = "GET";
  public static final String REQUEST_POST = "POST";

  public static final int REQUEST_DEFAULT = 0;
  public static final int REQUEST_JSON = 1;
  public static final int REQUEST_IMAGE = 2;
  public static final int REQUEST_BINARY = 3;

  private String mRequestMethod;
  private int mMethod;
  private final String mUrl;
  /**
   * Never null. getHeaders and addHeader return this live map, so changes made through either show
   * up in the request, and a repeated key replaces the earlier value.
   */
  private HashMap<String, String> mHeaders = new HashMap<String, String>();
  private JsonObject mJsonData = null;
  private HashMap<String, String> mParams;
  private int mRequestType;
  private RequestBody mRequestBody;

  public Request(String pUrl, int pMethod, int pRequestType) {
    // A whitespace-only URL is rejected as well, even though the message mentions only null.
    if ((null == pUrl) || (0 == pUrl.trim().length())) {
      throw new IllegalArgumentException("url should not be null");
    }
    mUrl = pUrl;
    mMethod = pMethod;
    // Checked after the URL, so a blank URL together with a bad type reports the URL problem. A
    // type of 4 or -1 throws here.
    if ((pRequestType < REQUEST_DEFAULT) || (pRequestType > REQUEST_BINARY)) {
      throw new IllegalArgumentException("Request type not valid");
    }
    mRequestType = pRequestType;
  }


  public HashMap<String, String> addHeader(String pKey, String pValue) {
    mHeaders.put(pKey, pValue);
    return mHeaders;
  }

  public HashMap<String, String> addUserAgentHeader() {
    // Replaces any User-Agent header added earlier.
    mHeaders.put("User-Agent", RequestBody.PROTOTYPE_HEADER_AGENT);
    return mHeaders;
  }

  public HashMap<String, String> getHeaders() {
    return mHeaders;
  }

  public int getMethod() {
    return mMethod;
  }

  public HashMap<String, String> getParams() {
    return mParams;
  }

  public JsonObject getRequestData() {
    return mJsonData;
  }

  public String getRequestMethod() {
    return mRequestMethod;
  }

  public int getRequestType() {
    return mRequestType;
  }

  public String getUrl() {
    return mUrl;
  }

  public void setParams(HashMap<String, String> pParams) {
    mParams = pParams;
  }

  public void setRequestBody(RequestBody pRequestBody) {
    // A null argument is ignored, so the earlier body is kept.
    if (null != pRequestBody) {

      mRequestBody = pRequestBody;
    }
  }

  public void setRequestData(JsonObject pJsonData) {
    // HTTPClient writes this body only when it is non-null.
    mJsonData = pJsonData;
  }

  public void setRequestMethod(String pRequestMethod) {
    mRequestMethod = pRequestMethod;
  }
}
