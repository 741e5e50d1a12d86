/*
 * Makes one blocking HTTP request with HttpURLConnection, using 5-second connect and read
 * timeouts, the request's string method, its headers and an optional JSON body. Only a 200
 * response is read. Any other status, or an exception before the body is read, returns "". With
 * parseResponse the body is parsed as a JSON object and the response headers are added under
 * "allHeaders". If that parsing fails, the raw body read so far is returned.
 */
package com.garnelix.harmonyhub.http;

import com.garnelix.harmonyhub.sdk.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HTTPClient {

    private static final String HEADER_COOKIE = "Cookie";
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    public static String execute(com.garnelix.harmonyhub.http.Request request, boolean parseResponse) {
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(DEFAULT_TIMEOUT_MS);
            urlConnection.setConnectTimeout(DEFAULT_TIMEOUT_MS);
            urlConnection.setRequestMethod(request.getRequestMethod());
            // Only POST enables output; every other method only enables input. getRequestMethod
            // must be set, because a null value throws here and the request ends as "".
            if (request.getRequestMethod().equalsIgnoreCase("POST")) {
                urlConnection.setDoOutput(true);
            } else {
                urlConnection.setDoInput(true);
            }
            if (request.getHeaders() != null) {
                Iterator<String> headerIterator = request.getHeaders().keySet().iterator();
                while (headerIterator.hasNext()) {
                    String key = headerIterator.next();
                    // For a Cookie key, the value is prefixed with the part of the connection's
                    // Set-Cookie header before its first ';'. If there is no Set-Cookie value, the
                    // Cookie header is not set at all. A Set-Cookie with no ';' makes substring
                    // throw, which ends in the outer catch.
                    if (key.equals(HEADER_COOKIE)) {
                        String cookie = urlConnection.getHeaderField("Set-Cookie");
                        if (cookie != null) {
                            int index = cookie.indexOf(';');
                            urlConnection.setRequestProperty(HEADER_COOKIE, cookie.substring(0, index) + "; " + request.getHeaders().get(key));
                        }
                    } else {
                        urlConnection.setRequestProperty(key, request.getHeaders().get(key));
                    }
                }
            }

            // writeBytes keeps only the low eight bits of each character of the JSON text.
            if (request.getRequestData() != null) {
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(request.getRequestData().toString());
                wr.flush();
                wr.close();
            }
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuffer response = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {

                    // Every line, including the last, gets a "\n", so line endings come out
                    // normalised and the text ends with a newline.
                    response.append(line + "\n");

                }

                reader.close();
                result = response.toString();
                if (parseResponse) {
                    // result already holds the raw body, so if this parse throws, the outer catch
                    // returns that raw body.
                    JsonObject jsonObject = new JsonObject(result);
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    Set<String> hdrKeys = headers.keySet();
                    JsonArray arrHeader = new JsonArray();
                    // Each header key gets its own object, and a null key, such as a status line,
                    // still adds an empty one. For example, {null:[status], Content-Type:[x]}
                    // becomes [{}, {"Content-Type":[x]}].
                    for (String k : hdrKeys) {
                        JsonObject jsonObject1 = new JsonObject();
                        if (k != null) {
                            try {
                                jsonObject1.put(k, headers.get(k));
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                        arrHeader.put(jsonObject1);
                    }
                    if (headers.size() > 0) {
                        jsonObject.put("allHeaders", arrHeader);
                    }
                    result = jsonObject.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.debug("HTTPClient", "execute", "Exception:= " + ex.getMessage());
        } finally {
            // Runs on every path, including errors, so the connection is always released.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return result;
    }
}
