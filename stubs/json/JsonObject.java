/*
 * Stand-in for the JSON library's object that the app names as json.JsonObject (also
 * l5.JsonObject, l5.c_2, app.util.json.JsonObject): a view over an org.json.JSONObject (served
 * through android-all) with the members the app calls. Objects and arrays inside are handed out
 * as JsonObject / JsonArray views of the same data. The app's callers give an int value before
 * its key (put(int, String), putInt(int, String)).
 * The typed getters of a string, object or array give null for a key that is missing or holds
 * null (the callers test the result for null), and throw JsonException for a value of another
 * type; get gives null for a missing key (the callers take it as absent); getStringOrThrow and
 * the number and boolean getters throw for a missing key. names() of
 * an empty object is an empty array (the callers count its length).
 */
package json;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

    public static final Object NULL = JSONObject.NULL;

    final JSONObject object;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(String text) throws JsonException {
        try {
            object = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject(Map<String, ?> values) {
        this(new JSONObject(values));
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).object;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).array;
        }
        return value;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public boolean hasKey(String key) {
        return object.has(key);
    }

    public boolean hasCapability(String key) {
        return object.has(key);
    }

    public boolean isNull(String key) {
        return object.isNull(key);
    }

    public int length() {
        return object.length();
    }

    public Iterator<String> keys() {
        return object.keys();
    }

    public JsonArray names() {
        JSONArray names = object.names();
        return names == null ? new JsonArray() : new JsonArray(names);
    }

    /** The value under key as type: null when the key is missing or holds null. */
    private <T> T typed(String key, Class<T> type) throws JsonException {
        Object value = object.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (!type.isInstance(value)) {
            throw new JsonException("Value at " + key + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    public Object remove(String key) {
        return wrap(object.remove(key));
    }

    public Object get(String key) throws JsonException {
        return opt(key);
    }

    public Object opt(String key) {
        return wrap(object.opt(key));
    }

    public String getString(String key) throws JsonException {
        Object value = typed(key, Object.class);
        return value == null ? null : value.toString();
    }

    public String getStringOrThrow(String key) throws JsonException {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getStringValue(String key) throws JsonException {
        return getString(key);
    }

    public String getString(String key, String fallback) {
        return object.optString(key, fallback);
    }

    public String getStringOrDefault(String key, String fallback) {
        return object.optString(key, fallback);
    }

    /** The string under key, or null when the key is missing or holds null. */
    public String getNullableString(String key) {
        return getString(key);
    }

    public String optString(String key) {
        return object.optString(key);
    }

    public String optString(String key, String fallback) {
        return object.optString(key, fallback);
    }

    public int getInt(String key) throws JsonException {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getIntValue(String key) throws JsonException {
        return getInt(key);
    }

    public int optInt(String key) {
        return object.optInt(key);
    }

    public long getLong(String key) throws JsonException {
        try {
            return object.getLong(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public double getDouble(String key) throws JsonException {
        try {
            return object.getDouble(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBoolean(String key) throws JsonException {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBooleanValue(String key) throws JsonException {
        return getBoolean(key);
    }

    public boolean optBoolean(String key) {
        return object.optBoolean(key);
    }

    public JsonObject getJsonObject(String key) throws JsonException {
        JSONObject value = typed(key, JSONObject.class);
        return value == null ? null : new JsonObject(value);
    }

    public JsonObject getObject(String key) throws JsonException {
        return getJsonObject(key);
    }

    public JsonObject getSubObject(String key) throws JsonException {
        return getJsonObject(key);
    }

    public JsonObject optJsonObject(String key) {
        JSONObject value = object.optJSONObject(key);
        return value == null ? null : new JsonObject(value);
    }

    public JsonArray getJsonArray(String key) throws JsonException {
        JSONArray value = typed(key, JSONArray.class);
        return value == null ? null : new JsonArray(value);
    }

    public JsonArray getJSONArray(String key) throws JsonException {
        return getJsonArray(key);
    }

    public JsonArray getArray(String key) throws JsonException {
        return getJsonArray(key);
    }

    public JsonArray optJsonArray(String key) {
        JSONArray value = object.optJSONArray(key);
        return value == null ? null : new JsonArray(value);
    }

    public JsonObject put(String key, Object value) throws JsonException {
        try {
            object.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public JsonObject put(String key, boolean value) throws JsonException {
        return put(key, Boolean.valueOf(value));
    }

    public JsonObject put(int value, String key) throws JsonException {
        return put(key, Integer.valueOf(value));
    }

    public JsonObject putInt(int value, String key) throws JsonException {
        return put(key, Integer.valueOf(value));
    }

    public JsonObject putBoolean(String key, boolean value) throws JsonException {
        return put(key, Boolean.valueOf(value));
    }

    public JsonObject putDouble(String key, double value) throws JsonException {
        return put(key, Double.valueOf(value));
    }

    public JsonObject putFloat(String key, float value) throws JsonException {
        return put(key, Float.valueOf(value));
    }

    public JsonObject putNumber(String key, Number value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putString(String key, String value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putObject(String key, JsonObject value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putOpt(String key, Object value) throws JsonException {
        try {
            object.putOpt(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
