/*
 * Makes blocking HTTP calls over HttpURLConnection. Two helpers do all the network work: get
 * returns the body of a 200 reply as text, with an optional Authorization header, and send returns
 * the status and body for any method, posting a JSON body when one is given. authorize chains
 * them: it loads the discovery document, finds the installer service address in it and GETs that
 * address with the token. The only mutable shared state is the fallback discovery address.
 */
package com.garnelix.harmonyhub.sdk.imp;

import com.garnelix.harmonyhub.sdk.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * Calls to the backend services named by the discovery service: the discovery document itself,
 * app compatibility JSON, instruction pages, firmware streams, installer authorization and the
 * logging services. Every call is a plain HTTP request made on the caller's thread; a failure
 * gives null (or false).
 */
public class BackendServiceManager {

    private static final String TAG = "BackendServiceManager";
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Fallback discovery address for authorize when the caller passes none; it stays null until
     * setDiscoveryServiceUrl sets it.
     */
    private static String sDiscoveryServiceUrl;

    public static void setDiscoveryServiceUrl(String discoveryServiceUrl) {
        sDiscoveryServiceUrl = discoveryServiceUrl;
    }

    /**
     * The discovery document ({"GetJson2UrisResult":[{"Identifier","Name","Address"}...]}).
     */
    public static JsonObject getDiscoveryJSON(String discoveryUrl) {
        // A non-200 reply, a network error or a body that is not JSON all end in null.
        String body = get(discoveryUrl, null);
        if (body == null) {
            return null;
        }
        try {
            return new JsonObject(body);
        } catch (JsonException e) {
            Logger.error(TAG, "getDiscoveryJSON", "Discovery result is not JSON", e);
            return null;
        }
    }

    /**
     * Returns the raw body text without parsing it, and null on the same failures as get.
     */
    public static String downloadAppJson(String url) {
        return get(url, null);
    }

    public static String downloadHtml(String url) {
        return get(url, null);
    }

    /**
     * Authorizes an installer with its token at the installer service of the discovery document.
     * The reply is the installer's details, or {"ErrorCode","Message"} on failure.
     */
    public static JsonObject authorize(String discoveryUri, String authToken) {
        // When both addresses are null, get returns null and authorize returns null too.
        String uri = discoveryUri != null ? discoveryUri : sDiscoveryServiceUrl;
        JsonObject discovery = getDiscoveryJSON(uri);
        if (discovery == null) {
            return null;
        }
        String address = null;
        try {
            JsonArray items = discovery.getJsonArray("GetJson2UrisResult");
            // Stops at the first entry whose Identifier matches, ignoring case.
            for (int i = 0; i < items.length() && address == null; i++) {
                JsonObject item = items.getJsonObject(i);
                if ("InstallerService/Authorize".equalsIgnoreCase(item.getString("Identifier"))) {
                    address = item.getString("Address");
                }
            }
        } catch (JsonException e) {
            // Every path into this catch leaves address null, so the get below returns null and
            // authorize gives null.
            Logger.error(TAG, "authorize", "Discovery result has no service list", e);
        }
        // The token is sent as the whole Authorization header value, with no scheme prefix added.
        String body = get(address, authToken);
        if (body == null) {
            return null;
        }
        try {
            return new JsonObject(body);
        } catch (JsonException e) {
            Logger.error(TAG, "authorize", "Authorization reply is not JSON", e);
            return null;
        }
    }

    /**
     * Puts the hub on the firmware stream of the URL; the map holds "statusCode" (Integer) and
     * "responseString".
     */
    public static HashMap<String, Object> addHubToChannel(String url) {
        return send(url, "PUT", null);
    }

    /**
     * The latest firmware of a stream; the map holds "statusCode" (Integer) and "responseString".
     */
    public static HashMap<String, Object> getLatestFirmware(String url) {
        return send(url, "GET", null);
    }

    /**
     * Posts the events of one kind ("datalog", "analytic") to a logging service.
     */
    public static boolean postToLoggingService(String kind, JsonArray events, String url) {
        if (url == null || events == null) {
            return false;
        }
        HashMap<String, Object> result = send(url, "POST", events.toString());
        Logger.debug(TAG, "postToLoggingService", kind + " events posted: " + result);
        if (result == null) {
            return false;
        }
        // send always stores the status as an Integer; a 2xx such as 204 counts as posted, while a
        // 304 or a 500 does not.
        int status = (Integer) result.get("statusCode");
        return status >= 200 && status < 300;
    }

    private static String get(String url, String authorization) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // Any status other than 200, even 201 or 204, gives null, so callers cannot tell HTTP
            // errors from network failures.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.debug(TAG, "get", "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            Logger.error(TAG, "get", "Request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HashMap<String, Object> send(String url, String method, String body) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            // Output is enabled and a JSON content type set only when there is a body, so a GET or
            // a PUT without a body sends none.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and up getInputStream throws, so the body comes from the error
            // stream instead; a null error stream yields an empty string, and a 404 gives
            // statusCode 404 with the server's text.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            HashMap<String, Object> result = new HashMap<>(2);
            result.put("statusCode", status);
            result.put("responseString", in != null ? read(in) : "");
            return result;
        } catch (IOException e) {
            // Failures show up only as null, which postToLoggingService turns into false.
            Logger.debug(TAG, "send", method + " failed: " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read reports the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decodes as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
