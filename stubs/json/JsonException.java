/*
 * Stand-in for the JSON library's exception that the app names as json.JsonException (also
 * l5.JsonException, l5.b_2, errors.JsonException, app.util.json.JsonException): thrown by the
 * json.* stand-ins when org.json (served through android-all) throws JSONException. Unchecked:
 * the app calls the throwing getters both inside and outside try blocks.
 */
package json;

public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }

    JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
