/*
 * Static helpers that do not depend on each other: recursive file deletion, status-code names,
 * handling an OAuth2 browser redirect, checking whether tracing is on, detecting sensitive text
 * input, building a staging-resource upload, converting share content to JSON, and updating a
 * TextView only when its text differs. The only shared state is the reflection cache that
 * isTraceEnabled fills in sIsTagEnabledMethod and sTraceTagApp. convertJsonArray and
 * convertJsonObject call each other for nested values, and toJsonValue recurses through containers
 * and lists. buildRequest is the only abstract member and is left to subclasses.
 */
package utility;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.n0_2;

import authorization.AppConfig;
import authorization.ClientInfo;

import authrequest.AuthRequestOptions;

import callback.CallbackWrapper;

import converters.Converters;

import errors.AuthorizationError;

import graph.GraphApiRequest;
import graph.GraphException;
import graph.ParcelableResource;
import graph.RequestMethod;
import graph.UserAccessToken;

import graphcallback.RequestCallback;

import http.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import listener.AuthorizationListener;

import app.amazonlogin.LoaderHelper;

import logging.Config;

import requestextras.RequestExtras;

import sharemodel.OpenGraphObject;
import sharemodel.OpenGraphValueContainer;
import sharemodel.SharedPhoto;

import transport.RequestSpec;

import webutils.UriChecks;

public abstract class Utils2
{

    /**
     * Walks a directory depth first, calling itself on each child; for a directory, the result is
     * true only if every child call returned true.
     */
    public static boolean deleteRecursive(File file)
    {
        if (file.isDirectory())
        {
            boolean allDeleted = true;
            File files[] = file.listFiles();
            // listFiles returns null when the directory cannot be listed, which is reported as
            // false without visiting any child.
            if (files == null)
            {
                return false;
            }
            int i = 0;
            for (int j = files.length; i < j; i++)
            {
                File child = files[i];
                // Children are still visited after a failure, because the flag only records it;
                // children returning true, false, true give false.
                if (deleteRecursive(child) && allDeleted)
                {
                    allDeleted = true;
                } else
                {
                    allDeleted = false;
                }
            }

            return allDeleted;
        } else
        {
            file.delete();
            return true;
        }
    }

    /**
     * Implementations build an HttpRequest from a request spec and a map and may throw
     * IOException.
     */
    public abstract HttpRequest buildRequest(RequestSpec spec, Map map)
        throws IOException;

    /**
     * Maps a status code to its constant name; unlisted values such as 1, 9, 11 or 12 fall to the
     * default, so 9 yields "unknown status code: 9".
     */
    public static String statusCodeToString(int i)
    {
        switch (i)
        {
        default:
            return (new StringBuilder("unknown status code: ")).append(i).toString();
        case -1:
            return "SUCCESS_CACHE";
        case 0: // '\0'
            return "SUCCESS";
        case 2: // '\002'
            return "SERVICE_VERSION_UPDATE_REQUIRED";
        case 3: // '\003'
            return "SERVICE_DISABLED";
        case 4: // '\004'
            return "SIGN_IN_REQUIRED";
        case 5: // '\005'
            return "INVALID_ACCOUNT";
        case 6: // '\006'
            return "RESOLUTION_REQUIRED";
        case 7: // '\007'
            return "NETWORK_ERROR";
        case 8: // '\b'
            return "INTERNAL_ERROR";
        case 10: // '\n'
            return "DEVELOPER_ERROR";
        case 13: // '\r'
            return "ERROR";
        case 14: // '\016'
            return "INTERRUPTED";
        case 15: // '\017'
            return "TIMEOUT";
        case 16: // '\020'
            return "CANCELED";
        case 17: // '\021'
            return "API_NOT_CONNECTED";
        case 18: // '\022'
            return "DEAD_CLIENT";
        case 19: // '\023'
            return "REMOTE_EXCEPTION";
        case 20: // '\024'
            return "CONNECTION_SUSPENDED_DURING_CALL";
        case 21: // '\025'
            return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
        case 22: // '\026'
            return "RECONNECTION_TIMED_OUT";
        }
    }

    /**
     * Handles an OAuth2 redirect uri in one of three ways, chosen by the bundle returned for it:
     * hand the bundle to the listener, pass on an authorization code, or continue with the
     * returned values. An AuthorizationError from any branch goes to listener.onError, unless
     * listener is null.
     */
    public static void handleWebResponse(Context context, Uri uri, String params[], boolean flag, AuthorizationListener listener)
    {
        // reading the field makes sure n0_2 is initialized
        Object instance = n0_2.a;
        // uri.toString runs before the try block, so a null uri throws here instead of reaching
        // the listener.
        Config.log("x4.a", "Received response from WebBroswer for OAuth2 flow", "response=".concat(String.valueOf(uri.toString())), null);
        try
        {
            Bundle bundle = n0_2.d(uri, params);
            // When the bundle carries the causeId key, it goes to onResponse unchanged and nothing
            // else is done.
            if (bundle.containsKey("com.amazon.identity.auth.device.authorization.causeId"))
            {
                listener.onResponse(bundle);
            } else
            if (bundle.getBoolean("com.amazon.identity.auth.device.authorization.return_auth_code", false))
            {
                String clientId = AppConfig.from(context).clientId;
                AppConfig.from(context).getClass();
                AppConfig.current.getClass();
                n0_2.j(bundle.getString("code"), clientId, (new StringBuilder("amzn://")).append(context.getPackageName()).toString(), listener);
            } else
            {
                Bundle options = new Bundle();
                // The caller's flag is stored under the returnAccessToken key and passed on with
                // the response bundle.
                options.putBoolean("com.amazon.identity.auth.device.authorization.returnAccessToken", flag);
                n0_2 handler = new n0_2();
                // ClientInfo.instance is created here if nothing has set it yet, so the id read
                // next always comes from a non-null instance.
                if (ClientInfo.instance == null)
                {
                    ClientInfo.instance = new ClientInfo();
                }
                String id = ClientInfo.instance.id;
                String packageName = context.getPackageName();
                RequestExtras extras = new RequestExtras();
                // The listener is wrapped in a CallbackWrapper before it is handed on, together
                // with a new RequestExtras and new AuthRequestOptions.
                handler.c(context, bundle, options, new AuthRequestOptions(), new CallbackWrapper(9, listener), extras, packageName, id);
                return;
            }
        }
        catch (AuthorizationError error)
        {
            if (listener != null)
            {
                listener.onError(error);
            }
        }
    }

    /**
     * Reports whether app tracing is on, preferring Trace.isEnabled and falling back to the hidden
     * isTagEnabled method found by reflection.
     */
    public static boolean isTraceEnabled()
    {
        try
        {
            // Trace.isEnabled is tried only while no reflected method is cached, so once
            // reflection has succeeded, later calls go straight to the cached Method.
            if (sIsTagEnabledMethod == null)
            {
                return Trace.isEnabled();
            }
        }
        catch (NoSuchMethodError | NoClassDefFoundError error)
        {
            // fall back to reflection below
        }
        boolean enabled = false;
        try
        {
            if (sIsTagEnabledMethod == null)
            {
                // The TRACE_TAG_APP value and the isTagEnabled(long) Method are looked up once and
                // kept in static fields for all later calls.
                sTraceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                sIsTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[] {
                    Long.TYPE
                });
            }
            enabled = ((Boolean)sIsTagEnabledMethod.invoke(null, new Object[] {
                Long.valueOf(sTraceTagApp)
            })).booleanValue();
        }
        catch (Exception exception)
        {
            // Exceptions thrown inside isTagEnabled arrive wrapped in InvocationTargetException
            // and are rethrown: runtime exceptions as they are, others wrapped in a
            // RuntimeException.
            if (exception instanceof InvocationTargetException)
            {
                Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException)
                {
                    throw (RuntimeException)cause;
                } else
                {
                    throw new RuntimeException(cause);
                }
            } else
            {
                // Lookup or access failures, such as a missing field or method, are only logged,
                // and the method then returns false.
                Log.v("Trace", "Unable to call isTagEnabled via reflection", exception);
            }
        }
        return enabled;
    }

    /**
     * True when the view is a TextView whose content looks sensitive: a password input type or
     * transformation, a Luhn-valid number of 12 to 19 digits, certain other input types, or text
     * matching the platform email pattern. Any view that is not a TextView gives false.
     */
    public static boolean isSensitiveInput(View view)
    {
        if (!(view instanceof TextView))
        {
            return false;
        }
        TextView textView = (TextView)view;
        if (textView.getInputType() == 128 || textView.getTransformationMethod() instanceof PasswordTransformationMethod)
        {
            return true;
        }
        // Whitespace is removed before the length and digit checks, so "1234 5678 9012" counts as
        // 12 digits.
        String digits = Converters.textOf(textView).replaceAll("\\s", "");
        int length = digits.length();
        // Luhn check for card numbers of 12 to 19 digits
        boolean isCardNumber = false;
        if (length >= 12 && length <= 19)
        {
            int sum = 0;
            boolean doubleDigit = false;
            boolean allDigits = true;
            // Digits are read from the right, and every second one is doubled, starting with the
            // second from last.
            for (int k = length - 1; k >= 0; k--)
            {
                char c = digits.charAt(k);
                if (c < '0' || c > '9')
                {
                    allDigits = false;
                    break;
                }
                int digit = c - 48;
                if (doubleDigit)
                {
                    digit = digit * 2;
                    if (digit > 9)
                    {
                        // A doubled digit above 9 is replaced by the sum of its digits: 7 doubles
                        // to 14, and 14 % 10 + 1 gives 5, which equals 1 + 4.
                        digit = digit % 10 + 1;
                    }
                }
                sum += digit;
                doubleDigit = !doubleDigit;
            }
            // Any non-digit stops the loop and rules out a card number; otherwise the sum must be
            // a multiple of 10. For "000000000018", 8 counts as 8 and 1 doubles to 2, giving a sum
            // of 10, so it passes.
            isCardNumber = allDigits && sum % 10 == 0;
        }
        if (isCardNumber || textView.getInputType() == 96 || textView.getInputType() == 112 || textView.getInputType() == 3)
        {
            return true;
        }
        if (textView.getInputType() == 32)
        {
            return true;
        }
        String text = Converters.textOf(textView);
        // Null or empty text is not sensitive; otherwise the whole text must match
        // Patterns.EMAIL_ADDRESS, so text that merely contains an address is not enough.
        return text != null && text.length() != 0 ? Patterns.EMAIL_ADDRESS.matcher(text).matches() : false;
    }

    /**
     * Builds a POST to me/staging_resources with the image under the "file" key. Only file and
     * content schemes are accepted, and they are compared ignoring case, so "FILE" also works.
     */
    public static GraphApiRequest newStagingResourceRequest(UserAccessToken accessToken, Uri uri, RequestCallback callback)
        throws FileNotFoundException
    {
        boolean isFile;
        boolean isContent;
        if (uri != null && "file".equalsIgnoreCase(uri.getScheme()))
        {
            isFile = true;
        } else
        {
            isFile = false;
        }
        if (uri != null && "content".equalsIgnoreCase(uri.getScheme()))
        {
            isContent = true;
        } else
        {
            isContent = false;
        }
        if (isFile)
        {
            // A file uri's path is opened here, so a missing file throws FileNotFoundException
            // before any request is built.
            ParcelableResource resource = new ParcelableResource(ParcelFileDescriptor.open(new File(uri.getPath()), 0x10000000));
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("file", resource);
            return new GraphApiRequest(accessToken, "me/staging_resources", bundle, RequestMethod.POST, callback);
        }
        if (isContent)
        {
            // A content uri is wrapped as it is and is not opened at this point.
            ParcelableResource resource = new ParcelableResource(uri);
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("file", resource);
            return new GraphApiRequest(accessToken, "me/staging_resources", bundle, RequestMethod.POST, callback);
        } else
        {
            // A null uri, or any other scheme such as http, ends here.
            throw new GraphException("The image Uri must be either a file:// or content:// Uri");
        }
    }

    /**
     * Copies the array element by element: nested arrays are converted recursively, nested objects
     * with namespace handling on, and all other values are kept as they are.
     */
    public static JsonArray convertJsonArray(JsonArray jsonArray)
    {
        JsonArray result = new JsonArray();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            Object value = jsonArray.get(i);
            if (value instanceof JsonArray)
            {
                value = convertJsonArray((JsonArray)value);
            } else
            if (value instanceof JsonObject)
            {
                value = convertJsonObject((JsonObject)value, true);
            }
            result.put(value);
        }

        return result;
    }

    /**
     * Rebuilds share-content JSON, splitting each key at its first colon into a prefix and a name
     * and routing the entry by prefix. With handleNamespaces on, "fbsdk" keys stay whole, "og" and
     * unprefixed keys are stored under the name alone, and any other prefix moves the entry into a
     * nested "data" object, so "books:isbn" becomes data.isbn. With it off, only "fb" keys stay
     * whole and all others lose their prefix.
     */
    public static JsonObject convertJsonObject(JsonObject jsonObject, boolean handleNamespaces)
    {
        try
        {
            JsonObject result = new JsonObject();
            JsonObject data = new JsonObject();
            JsonArray names = jsonObject.names();
            for (int i = 0; i < names.length(); i++)
            {
                String key = names.getString(i);
                Object value = jsonObject.get(key);
                if (value instanceof JsonObject)
                {
                    // Nested objects are always converted with namespace handling on, whatever the
                    // outer call used.
                    value = convertJsonObject((JsonObject)value, true);
                } else
                if (value instanceof JsonArray)
                {
                    value = convertJsonArray((JsonArray)value);
                }
                // split "prefix:name" keys
                int separator = key.indexOf(':');
                String prefix;
                String name;
                // A colon in the last position does not split the key, so "og:" keeps a null
                // prefix and the name "og:".
                if (separator != -1 && key.length() > separator + 1)
                {
                    prefix = key.substring(0, separator);
                    name = key.substring(separator + 1);
                } else
                {
                    prefix = null;
                    name = key;
                }
                Pair pair = new Pair(prefix, name);
                String first = (String)pair.first;
                String second = (String)pair.second;
                if (handleNamespaces)
                {
                    if (first != null && first.equals("fbsdk"))
                    {
                        result.put(key, value);
                        continue;
                    }
                    if (first != null && !first.equals("og"))
                    {
                        data.put(second, value);
                        continue;
                    }
                } else
                if (first != null && first.equals("fb"))
                {
                    result.put(key, value);
                    continue;
                }
                result.put(second, value);
            }
            // The nested object is added only when it received at least one entry.
            if (data.length() > 0)
            {
                result.put("data", data);
            }
            return result;
        }
        catch (JsonException exception)
        {
            // A JsonException while reading or writing entries is rethrown as a GraphException, so
            // callers handle one exception type.
            throw new GraphException("Failed to create json object from share content");
        }
    }

    /**
     * Sets the text only when it differs character by character from what the view shows; null
     * counts as equal to empty text already in the view.
     */
    public static void setTextIfChanged(TextView textView, String s)
    {
        CharSequence current = textView.getText();
        // The same reference, or null against empty text, needs no update.
        if (s == current || s == null && current.length() == 0)
            return;
        if ((Object)s instanceof Spanned)
        {
            if (s.equals(current))
                return;
        } else
        {
            boolean changed = true;
            // A null value against a non-null one counts as changed. Strings of equal length are
            // compared char by char, so "abc" against "abd" differs at index 2. Only characters
            // are compared, so text that differs only in styling spans is left as it is.
            if ((s == null) == (current == null))
            {
                if (s == null)
                {
                    changed = false;
                } else
                if (s.length() == current.length())
                {
                    changed = false;
                    for (int i = 0; i < s.length(); i++)
                    {
                        if (s.charAt(i) != current.charAt(i))
                        {
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (!changed)
                return;
        }
        textView.setText(s);
    }

    /**
     * Converts a share value to JSON: null becomes JsonObject.NULL, while strings, booleans and
     * the four numeric box types pass through. Photos become an object holding "url", and Open
     * Graph objects and lists are converted entry by entry. Anything else, such as a Short or a
     * Map, throws IllegalArgumentException.
     */
    public static Object toJsonValue(Object value, LoaderHelper loaderHelper)
    {
        if (value == null)
            return JsonObject.NULL;
        if ((value instanceof String) || (value instanceof Boolean) || (value instanceof Double) || (value instanceof Float) || (value instanceof Integer) || (value instanceof Long))
            return value;
        if (value instanceof SharedPhoto)
        {
            Uri imageUrl = ((SharedPhoto)value).imageUrl;
            // Only photos with a web uri are accepted; any other image uri stops the whole
            // conversion with a GraphException.
            if (!UriChecks.isWebUri(imageUrl))
            {
                throw new GraphException("Only web images may be used in OG objects shared via the web dialog");
            }
            JsonObject json = new JsonObject();
            try
            {
                json.put("url", imageUrl.toString());
            }
            catch (JsonException exception)
            {
                throw new GraphException("Unable to attach images", exception);
            }
            return json;
        }
        if (value instanceof OpenGraphObject)
        {
            OpenGraphValueContainer container = (OpenGraphObject)value;
            JsonObject json = new JsonObject();
            // Each value in the container's map is converted recursively, so photos, lists and
            // nested objects inside it follow the same rules.
            for (String key : container.values.keySet())
            {
                json.put(key, toJsonValue(container.values.get(key), loaderHelper));
            }
            return json;
        }
        if (value instanceof List)
        {
            List list = (List)value;
            JsonArray array = new JsonArray();
            for (Object item : list)
            {
                array.put(toJsonValue(item, loaderHelper));
            }
            return array;
        }
        throw new IllegalArgumentException((new StringBuilder("Invalid object found for JSON serialization: ")).append(value.toString()).toString());
    }

    /**
     * Set to 0 in the static block below, the same value as NO_FLAGS.
     */
    public static final int DEFAULT_FLAGS;
    public static final int NO_FLAGS = 0;
    /**
     * Reflection cache for isTraceEnabled; while it is null, that method tries Trace.isEnabled
     * first.
     */
    public static Method sIsTagEnabledMethod;
    /**
     * The TRACE_TAG_APP value read by reflection, used only after sIsTagEnabledMethod has been
     * set.
     */
    public static long sTraceTagApp;

    static 
    {
        DEFAULT_FLAGS = 0;
    }
}
