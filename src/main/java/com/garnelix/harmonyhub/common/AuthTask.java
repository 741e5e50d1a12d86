/*
 * Runs one form-encoded POST of a parameter map to a base URL on a background thread, then reports
 * the outcome to a listener on the UI thread. Callers set the base URL, parameters and listener
 * before calling execute(). The static mState moves through "started", "running" and "finished" as
 * the task proceeds. On an exception the result becomes code 1001 with a small JSON error body.
 * After an exception or any non-200 status, the "password" entry is removed from the caller's
 * parameter map.
 */
package com.garnelix.harmonyhub.common;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AuthTask extends AsyncTask<Void, Void, Void> {

    private String mBaseUrl, mResponse;
    private AuthCompletionListener mAuthCompletionListener;
    private HashMap<String, String> mQueryParams;
    private int mResponseCode;

    /**
     * This is static, so every instance shares it, and the most recently advancing task overwrites
     * it.
     */
    public static String mState;


    public HashMap<String, String> getQueryParams() {
        return mQueryParams;
    }


    public void setQueryParams(HashMap<String, String> queryParams) {
        this.mQueryParams = queryParams;
    }


    public String getBaseUrl() {
        return mBaseUrl;
    }


    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }


    public AuthCompletionListener getAuthCompletionListener() {
        return mAuthCompletionListener;
    }


    public void setAuthCompletionListener(AuthCompletionListener authCompletionListener) {
        this.mAuthCompletionListener = authCompletionListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mState = "started";
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.debug("AuthTask", "doInBackground", "in");
        mState = "running";
        AndroidHttpClient httpClient = null;
        try {
            httpClient = AndroidHttpClient.newInstance("");
            HttpPost httpPostRequest = new HttpPost(mBaseUrl);

            int i = 0;
            StringBuilder requestBody = new StringBuilder(mBaseUrl + "?");
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(mQueryParams.size());
            for (String key : mQueryParams.keySet()) {
                if (i > 0)
                    requestBody.append("&");
                requestBody.append(key).append("=").append(mQueryParams.get(key));
                i++;
                // These pairs form the request body, for example {a=1, b=2} becomes "a=1&b=2" in
                // UTF-8. Their order follows HashMap iteration, not insertion.
                nameValuePairs.add(new BasicNameValuePair(key, mQueryParams.get(key)));
            }
            httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // The user agent combines the app version and build held in Session.
            httpPostRequest.addHeader("User-Agent", "Harmony_Android_" + Session.mAppVersion + "_" + Session.mAppBuild);

            HttpResponse response = httpClient.execute(httpPostRequest);
            HttpEntity responseEntity = response.getEntity();
            String responseStr = EntityUtils.toString(responseEntity);
            // The whole body is read into a string, including for non-200 responses, and then
            // passed through Utils.decodeNonAsciiCharacters.
            mResponse= Utils.decodeNonAsciiCharacters(responseStr);
            // The status is stored whatever its value; onPostExecute decides what counts as
            // failure.
            mResponseCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            // This drops the password from the caller's map, which is not copied.
            if (mQueryParams != null)
                mQueryParams.remove("password");
            Logger.debug("AuthTask", "doInBackground", "Failed to retrieve access token from Tabasco. Request: " + mBaseUrl);
            //if there is exception inform the User
            mResponseCode = 1001;
            mResponse = "{\"error\":\"" + e.getMessage() + "\"}";
        } finally {
            if (httpClient != null)
                httpClient.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Logger.debug("AuthTask", "onPostExecute", "in");
        // Any non-200 code, including 1001, removes the password. Every such code except 1011 is
        // also logged as an error.
        if (mResponseCode != 200) {
            if (mQueryParams != null)
                mQueryParams.remove("password");
            //response code 1011 is not logged as an error.

            if (mResponseCode != 1011) {
                RuntimeException e = new RuntimeException("Response code from tabasco: " + mResponseCode);
                Logger.error("AuthTask", "onPostExecute", "Response code from tabasco: " + mResponseCode + "; Response: " + aVoid + "; QueryParam: ", e);
            }
        }
        // The listener is called for every outcome; mState becomes "finished" only after it
        // returns.
        mAuthCompletionListener.didReceiveAuthToken(mResponseCode, mResponse);
        mState = "finished";
    }

}
