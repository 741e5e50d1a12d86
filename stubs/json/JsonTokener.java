/*
 * Stand-in for the JSON library's tokener that the app names as json.JsonTokener: hands on to
 * org.json.JSONTokener (served through android-all).
 */
package json;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonTokener {

    private final JSONTokener tokener;

    public JsonTokener(String text) {
        tokener = new JSONTokener(text);
    }

    /** The next value: a JsonObject, JsonArray, String, Number, Boolean or JsonObject.NULL. */
    public Object nextValue() throws JsonException {
        try {
            return JsonObject.wrap(tokener.nextValue());
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
