/*
 * Builds one hub request, a command type plus parameters, and renders it either as a JSON envelope
 * (getJsonRequest, getDataAsJSON) or as a colon-separated name=value string
 * (getDataAsNameValuePair). Parameters come either from a list of typed entries added by the
 * setData overloads or from one whole payload given to setFullJSONData or setSpecialData. The
 * hasFullData flag decides which of the two every reader uses, and neither setter of a whole
 * payload clears the entry list. Request IDs join the model name, a random number fixed once per
 * class load and a counter shared by all instances, and are made on first read.
 */
package com.garnelix.harmonyhub.sdk;

import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import json.JsonException;
import json.JsonObject;

public class Request {

    /**
     * The tag lets getDataAsNameValuePair escape String values and notice JSON values that force
     * CDATA wrapping.
     */
    public enum dType {
        String, Int, Long, Bool, JSON;
    }

    public static class RequestData {
        String name;
        Object value;
        dType type;

        public RequestData(String name, Object val, dType type) {
            this.name = name;
            this.value = val;
            this.type = type;
        }
    }

    /**
     * Counter shared by all instances; each generated ID takes the next value, so the first ID in
     * a process ends in 1.
     */
    private static long mId = 0;
    /**
     * Picked once in the range 0 to 999 and shared by every request, so IDs from separate runs
     * with equal counters can still differ.
     */
    private static int mRndInt = (new Random()).nextInt(1000);

    private ArrayList<RequestData> data;
    private String fullData;
    private JsonObject mJsonFullData;
    private boolean hasFullData;
    private boolean avoidCDATAWrapping;
    private String requestID;
    private String requestType;
    private String mHubId;
    private int connectionType;
    private int event;
    private String mAuthToken;
    private int mTimeout;

    /**
     * Starts in entry-list mode with connection type 200, so getJsonRequest leaves out hubId until
     * setConnectionType(201) is called.
     */
    public Request(String type, int event) {
        hasFullData = false;
        avoidCDATAWrapping = false;
        connectionType = 200;

        data = new ArrayList<RequestData>();
        requestType = type;
        this.event = event;
    }

    /**
     * Walks the keys in iteration order and recurses into nested objects, so every match reached
     * is replaced; once the key is found at one level, the siblings after it at that level are
     * skipped. Values inside arrays are never searched, because only JsonObject values are
     * followed.
     */
    private void replaceValue(JsonObject json, String key, String val) {
        Iterator<?> it = json.keys();

        while (it.hasNext()) {
            Object keyObj = it.next();
            String keyStr = keyObj.toString();
            try {
                if (keyStr.equals(key)) {
                    // Replace the current key's value
                    json.put(key, val);
                    break;
                } else {
                    // Search it through
                    if (JsonObject.class.isInstance(json.get(keyStr))) {
                        // Search recursevly
                        replaceValue(json.getJsonObject(keyStr), key, val);
                    }
                }
            } catch (Exception e) {
                // Do nothing but it might be an array output
            }
        }
    }

    public void clearData() {
        this.data.clear();
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * In full-data mode the stored text is parsed again; otherwise a new object is built from the
     * entries. A parse error is logged and null is returned.
     */
    public JsonObject getDataAsJSON() {
        JsonObject json = null;

        try {
            if (this.hasFullData) {
                json = new JsonObject(this.fullData);
            } else {
                json = new JsonObject();
                for (RequestData data : this.data) {
                    String keyData = data.name;

                    json.put(keyData, data.value);
                }
            }
        } catch (JsonException e) {
            Logger.logErrorWithCause("Request", "getDataAsJSON", "Error Creating Data as JSON. ", e);
        }

        return json;
    }

    /**
     * Example: a String entry a="x:y" and an Int entry b=3 give "a=x::y:b=3". Colons inside String
     * values are doubled so that a single colon stays the separator; values of other types are
     * appended without escaping.
     */
    public String getDataAsNameValuePair() {
        if (this.hasFullData) {
            if (this.avoidCDATAWrapping) {
                return this.fullData;
            } else {
                // Data from setFullJSONData is wrapped in CDATA; data from setSpecialData is
                // returned raw.
                return "<![CDATA[" + this.fullData + "]]>";
            }
        } else {
            // The capacity is only a guess of 50 characters per entry; the builder grows if
            // needed.
            StringBuilder builder = new StringBuilder(this.data.size() * 50);
            boolean hasJSON = false;
            for (RequestData d : this.data) {
                if (d.type == dType.String) {
                    builder.append(d.name).append("=").append(d.value.toString().replace(":", "::"))
                            .append(":");
                } else {
                    builder.append(d.name).append("=").append(d.value).append(":");
                    if (d.type == dType.JSON) {
                        hasJSON = true;
                    }
                }
            }

            // Remove last :
            int len = builder.length();
            // With no entries the result is the empty string, and no separator has to be removed.
            if (len > 0) {
                builder.deleteCharAt(len - 1);
            }

            // A single JSON entry wraps the whole string in CDATA, not only that value.
            if (hasJSON) {
                builder.insert(0, "<![CDATA[").append("]]>");
            }

            return builder.toString();
        }
    }

    public int getEvent() {
        return event;
    }

    public String getHubId() {
        return mHubId;
    }

    /**
     * Produces {"hubId"?, "timeout"?, "hbus": {"id", "cmd", "token"?, "params"}}. Calling it fixes
     * the request ID if none has been set yet.
     */
    public String getJsonRequest() {
        // The Request hbus data
        JsonObject jsonObj = new JsonObject();
        if (201 == this.connectionType) {
            jsonObj.put("hubId", mHubId);
        }
        if (mTimeout > 0) {
            // The timeout is sent at the top level under "timeout".
            jsonObj.put("timeout", mTimeout);
        }
        JsonObject jobjHbus = new JsonObject();
        jobjHbus.put("id", getRequestID());
        jobjHbus.put("cmd", requestType);
        if (!TextUtils.isEmpty(mAuthToken)) {
            jobjHbus.put("token", mAuthToken);
        }
        // The object held from setFullJSONData goes into params. A raw setSpecialData string goes
        // into params only if it parses to a non-empty object; otherwise it is sent as a top-level
        // "binary" field and hbus gets no params.
        if (hasFullData) {
            JsonObject jData = mJsonFullData;
            if (jData == null) {
                if (fullData != null) {
                    if (!isJSONValid(fullData)) {
                        jsonObj.put("binary", fullData);
                    } else {
                        jData = new JsonObject(fullData);
                        jobjHbus.put("params", jData);
                    }
                }
            } else {
                jobjHbus.put("params", jData);

            }

        } else {
            JsonObject params = new JsonObject();
            for (RequestData data : this.data) {
                String keyData = data.name;
                params.put(keyData, data.value);
            }
            jobjHbus.put("params", params);
        }
        jsonObj.put("hbus", jobjHbus);

        return jsonObj.toString();
    }

    /**
     * Example: model name "M", random part 42 and a counter that was at 2 give "M-42-3". A value
     * set through setRequestID is kept and the counter is not touched.
     */
    public String getRequestID() {
        // Generate the ID only if not already generated
        if (requestID == null) {
            // TODO This has to be generated as UUID
            requestID = Utils.getModelName() + "-" + mRndInt + "-" + (++mId);
        }

        return requestID;
    }

    public String getRequestType() {
        return requestType;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * In full-data mode only the held JsonObject's text is searched for the quoted name, so a
     * string value equal to the name also matches; when only setSpecialData was used, the result
     * is false.
     */
    public boolean hasData(String name) {
        if (hasFullData) {
            if (mJsonFullData != null) {
                String fullDataStr = mJsonFullData.toString();
                return fullDataStr.contains("\"" + name + "\"");
            }
        } else {
            if (data != null && data.size() > 0) {
                for (RequestData dataObj : data) {
                    if (dataObj.name.equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty object "{}" counts as invalid, so getJsonRequest sends it as binary.
     */
    public boolean isJSONValid(String data) {
        boolean isJSonObject;
        try {
            JsonObject jObj = new JsonObject(data);
            isJSonObject = (jObj.length() != 0);
        } catch (JsonException e) {
            isJSonObject = false;
        }
        return isJSonObject;
    }

    /**
     * True only for an entry named "format" whose type is String and whose value is "json"; a
     * full-data payload is never examined.
     */
    public boolean isJsonFormat() {
        if (data != null) {
            for (RequestData dataObj : this.data) {
                if ("format".equals(dataObj.name)) {
                    if (dType.String == dataObj.type) {
                        if ("json".equals(dataObj.value)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * In entry mode the first entry with that name is removed and re-added as a String at the end
     * of the list, so its position and type can change; if no entry has that name, nothing is
     * added. In full-data mode the held JsonObject is edited in place through replaceValue, so
     * only readers of that object, getJsonRequest and hasData, see the new value.
     */
    public void removeDataAndAdd(String name, String val) {
        if (hasFullData) {
            if (mJsonFullData != null) {
                String fullDataStr = mJsonFullData.toString();
                if (fullDataStr.contains("\"" + name + "\"")) {
                    replaceValue(mJsonFullData, name, val);
                }
            }
        } else {
            if (data != null && data.size() > 0) {
                for (RequestData obj : data) {
                    if (obj.name.equals(name)) {
                        // The return right after remove means the loop's iterator is never
                        // advanced again after the list has changed.
                        data.remove(obj);
                        setData(name, val);
                        return;
                    }
                }
            }
        }
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setConnectionType(int connType) {
        this.connectionType = connType;
    }

    public void setData(String name, int value) {
        data.add(new RequestData(name, value, dType.Int));
    }

    public void setData(String name, JsonObject value) {
        data.add(new RequestData(name, value, dType.JSON));
    }

    public void setData(String name, long value) {
        data.add(new RequestData(name, value, dType.Long));
    }

    public void setData(String name, String value) {
        data.add(new RequestData(name, value, dType.String));
    }

    public void setData(String name, boolean value) {
        data.add(new RequestData(name, value, dType.Bool));
    }

    /**
     * Keeps both the object and its text; CDATA wrapping is turned back on after any earlier
     * setSpecialData.
     */
    public void setFullJSONData(JsonObject value) {
        hasFullData = true;
        fullData = value.toString();
        mJsonFullData = value;
        avoidCDATAWrapping = false;
    }

    public void setHubId(String hubId) {
        mHubId = hubId;
    }

    public void setRequestID(String rID) {
        requestID = rID;
    }

    public void setRequestType(String type) {
        requestType = type;
    }

    /**
     * Sets raw data that is sent without CDATA wrapping. Ideally we should
     * build JSONObject
     *
     * @param data
     */
    @Deprecated
    public void setSpecialData(String data) {
        // The held JsonObject from an earlier setFullJSONData is left as it was.
        hasFullData = true;
        fullData = data;
        avoidCDATAWrapping = true;
    }

    /**
     * A value of zero or less leaves "timeout" out of getJsonRequest.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
