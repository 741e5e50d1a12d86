/*
 * Stand-in for the JSON library's array that the app names as json.JsonArray (also
 * l5.JsonArray, l5.a_2): a view over an org.json.JSONArray (served through android-all) with the
 * members the app calls. Objects and arrays inside are handed out as JsonObject / JsonArray views
 * of the same data.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {

    final JSONArray array;

    public JsonArray() {
        this(new JSONArray());
    }

    public JsonArray(String text) throws JsonException {
        try {
            array = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public int size() {
        return array.length();
    }

    public Object get(int index) throws JsonException {
        try {
            return JsonObject.wrap(array.get(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public Object opt(int index) {
        return JsonObject.wrap(array.opt(index));
    }

    public String getString(int index) throws JsonException {
        try {
            return array.getString(index);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getInt(int index) throws JsonException {
        try {
            return array.getInt(index);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getJsonObject(int index) throws JsonException {
        try {
            return new JsonObject(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getObject(int index) throws JsonException {
        return getJsonObject(index);
    }

    public String optString(int index, String fallback) {
        return array.optString(index, fallback);
    }

    public JsonArray put(Object value) {
        array.put(JsonObject.unwrap(value));
        return this;
    }

    public JsonArray add(Object value) {
        return put(value);
    }

    public JsonArray put(int index, Object value) throws JsonException {
        try {
            array.put(index, JsonObject.unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
