/*
 * Carries the result of an async SDK event to observers: a key/value info map plus an optional
 * error code, error message and cancelled flag. Each keyed getter returns the caller's default
 * when the map is null or lacks the key, so optional fields can be read without checks. The typed
 * getters convert the stored value through its toString text.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.Map;

import json.JsonException;
import json.JsonObject;

public class AsyncEventMessage {
    private String errCode = null;
    private String errMsg = null;
    private boolean isCancelled = false;
    private Map<String, Object> mInfo = null;

    public AsyncEventMessage() {
    }

    /**
     * Unchecked cast: a stored value of another type fails with ClassCastException where the
     * caller uses the result, not here. Returns null when the key is absent.
     */
    public <T> T getType(String key) {
        Map<String, Object> map = this.mInfo;
        T t = null;
        if (map != null && map.containsKey(key)) {
            t = (T) this.mInfo.get(key);
        }
        return t;
    }

    /**
     * Keeps the given map itself, so later changes the caller makes to it show through.
     */
    public AsyncEventMessage(Map<String, Object> info) {
        this.mInfo = info;
    }

    public <T> T getType(String key, T defaultValue) {
        Map<String, Object> map = this.mInfo;
        if (map == null || !map.containsKey(key)) {
            return defaultValue;
        }
        return (T) this.mInfo.get(key);
    }

    public AsyncEventMessage(Map<String, Object> info, String code, String msg) {
        this.errCode = code;
        this.errMsg = msg;
        this.isCancelled = false;
        this.mInfo = info;
    }

    public AsyncEventMessage(Map<String, Object> info, String code, String msg, boolean isCancelled2) {
        this.errCode = code;
        this.errMsg = msg;
        this.isCancelled = isCancelled2;
        this.mInfo = info;
    }

    public boolean containsKey(String key) {
        Map<String, Object> map = this.mInfo;
        if (map == null || !map.containsKey(key)) {
            return false;
        }
        return true;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Map<String, Object> map = this.mInfo;
        if (map == null || !map.containsKey(key)) {
            return defaultValue;
        }
        // Parses the string form: only "true" in any letter case gives true, so "1" or "yes" give
        // false rather than the default.
        return Boolean.parseBoolean(this.mInfo.get(key).toString());
    }

    public String getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public float getFloat(String key, float defaultValue) {
        Map<String, Object> map = this.mInfo;
        if (map == null || !map.containsKey(key)) {
            return defaultValue;
        }
        // A present but non-numeric value throws NumberFormatException instead of returning the
        // default.
        return Float.parseFloat(this.mInfo.get(key).toString());
    }

    public Map<String, Object> getInfo() {
        return this.mInfo;
    }

    public String getString(String key, String defaultValue) {
        Map<String, Object> map = this.mInfo;
        if (map == null || !map.containsKey(key)) {
            return defaultValue;
        }
        return this.mInfo.get(key).toString();
    }

    public boolean isCancelled() {
        return this.isCancelled;
    }

    /**
     * An event counts as an error only when its code is non-empty; an error message alone does not
     * count. For example, code "" with message "timeout" gives false.
     */
    public boolean isError() {
        String str = this.errCode;
        if (str == null || str.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.put("errCode", this.errCode);
            jsonObject.put("errMsg", this.errMsg);
            jsonObject.putBoolean("cancelled", this.isCancelled);
            if (this.mInfo != null) {
                // The info map is embedded as its toString text, not as nested JSON.
                jsonObject.put("info", this.mInfo.toString());
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
