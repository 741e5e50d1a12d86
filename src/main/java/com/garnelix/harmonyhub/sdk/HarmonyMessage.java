/*
 * Wraps one SDK response: JSON data, status code, error message, cancel flag, request ID and an
 * optional additional-info callback, all fixed at construction. Success is worked out once from
 * the status code. toAsyncEventMessage turns the response into the AsyncEventMessage form handed
 * to observers, with the data under "key:data". The typed getters read from the data and fall back
 * to the caller's default instead of throwing.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import json.JsonObject;

public class HarmonyMessage {
    /**
     * "0" and "200" are the only non-empty status codes that count as success.
     */
    private static final ArrayList<String> SUCCESS_CODES = new ArrayList<>(Arrays.asList(new String[]{"0", "200"}));
    public final IAdditionalInfoCallback callback;
    public final JsonObject data;
    public final String errMsg;
    public final boolean isCanceled;
    public final boolean isSuccess;
    public final String reqId;
    public final String statusCode;

    public HarmonyMessage(JsonObject data2, String statusCode2, String errMsg2, boolean isCanceled2, String reqId2, IAdditionalInfoCallback callback2) {
        boolean z;
        // A missing status code counts as success
        if (statusCode2 == null || statusCode2.isEmpty() || SUCCESS_CODES.contains(statusCode2)) {
            z = true;
        } else {
            z = false;
        }
        // For example, "200" gives true and "404" gives false, while null or "" also give true.
        this.isSuccess = z;
        this.statusCode = statusCode2;
        this.errMsg = errMsg2;
        this.isCanceled = isCanceled2;
        this.data = data2;
        this.reqId = reqId2;
        this.callback = callback2;
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        boolean returnVal = defaultValue;
        if (this.data != null) {
            try {
                // Any exception from the lookup is swallowed, so a missing or unconvertible value
                // leaves the default in place; the same holds for the other numeric getters.
                returnVal = this.data.getBoolean(path);
            } catch (Exception e) {
            }
        }
        return returnVal;
    }

    public double getDouble(String path, double defaultValue) {
        double returnVal = defaultValue;
        if (this.data != null) {
            try {
                returnVal = this.data.getDouble(path);
            } catch (Exception e) {
            }
        }
        return returnVal;
    }

    public int getInt(String path, int defaultValue) {
        int returnVal = defaultValue;
        if (this.data != null) {
            try {
                returnVal = this.data.getInt(path);
            } catch (Exception e) {
            }
        }
        return returnVal;
    }

    public JsonObject getJsonObject(String path) {
        // Unlike the other getters, this returns null instead of a default when data or the path
        // is absent.
        if (this.data == null || !this.data.has(path)) {
            return null;
        }
        return this.data.getJsonObject(path);
    }

    public long getLong(String path, long defaultValue) {
        long returnVal = defaultValue;
        if (this.data != null) {
            try {
                returnVal = this.data.getLong(path);
            } catch (Exception e) {
            }
        }
        return returnVal;
    }

    public String getString(String path, String defaultValue) {
        if (this.data != null) {
            // Default handling is left to optString; the default is returned directly only when
            // there is no data.
            return this.data.optString(path, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        // Builds JSON-like text by hand: a null errMsg or reqId prints as an empty string, null
        // data as "{} ", and the callback through its own toString.
        StringBuilder append = new StringBuilder().append("{ \"statusCode=\":\"").append(this.statusCode).append("\", \"errorMessage\":\"").append(this.errMsg == null ? "" : this.errMsg).append("\", \"isCanceled\":").append(this.isCanceled).append(", \"data\":").append(this.data != null ? this.data.toString() : "{} ").append(", \"reqId\":\"").append(this.reqId == null ? "" : this.reqId).append("\", \"callback\":\"").append(this.callback != null ? this.callback : "").append("\" }");
        return append.toString();
    }

    public AsyncEventMessage toAsyncEventMessage() {
        // The info map is created even when there is no data, so getInfo on the result is never
        // null; the data, when present, goes under "key:data".
        Map<String, Object> info = new HashMap<>(1);
        if (this.data != null) {
            info.put("key:data", this.data);
        }
        // The status code becomes the error code only on failure, so the result's isError matches
        // !isSuccess. For example, "500" gives error code "500" and isError true, while "200"
        // gives a null code and isError false.
        return new AsyncEventMessage(info, this.isSuccess ? null : this.statusCode, this.errMsg, this.isCanceled);
    }

    /**
     * Empty message with no status code, so it counts as success.
     */
    public HarmonyMessage() {
        this((JsonObject) null, (String) null, (String) null, false, (String) null, (IAdditionalInfoCallback) null);
    }

    public HarmonyMessage(JsonObject data2, String statusCode2, String errMsg2) {
        this(data2, statusCode2, errMsg2, false, (String) null, (IAdditionalInfoCallback) null);
    }

    public HarmonyMessage(String statusCode2, String errMsg2) {
        this((JsonObject) null, statusCode2, errMsg2, false, (String) null, (IAdditionalInfoCallback) null);
    }

    /**
     * For requests that carry a request ID and a callback; it has no status code, so it counts as
     * success.
     */
    public HarmonyMessage(JsonObject data2, String reqId2, IAdditionalInfoCallback callback2) {
        this(data2, (String) null, (String) null, false, reqId2, callback2);
    }
}
