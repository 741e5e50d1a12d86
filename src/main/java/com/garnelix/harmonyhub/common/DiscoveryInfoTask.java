/*
 * Asks a hub on the local network for its provisioning info by IP address. doInBackground accepts
 * one or two parameters but uses only the first, an IP, which getHubInfo POSTs a JSON command to
 * on port 8088. A HubInfo is built from the response's data object. onPostExecute then hands the
 * HubInfo or an error to the listener on the main thread. setListener must be called before the
 * task finishes, otherwise the result is dropped.
 */
package com.garnelix.harmonyhub.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.http.HTTPClient;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.SDKConstants;

import json.JsonException;
import json.JsonObject;

public class DiscoveryInfoTask extends
        AsyncTask<String, Void, SDKConstants.Result> {

    /**
     * Written on the background thread and read in onPostExecute.
     */
    private HubInfo mHubInfo;
    private DiscoveryInfoListener mListener;

    private static final String ACCEPT_CHARSET = "Accept-Charset";
    /**
     * JSON command bodies. getRequest parses the chosen one into the request body.
     */
    private static final String DISCOVERYINFO = "{\"id\":124,\"cmd\":\"connect.discoveryinfo?get\",\"params\":{}}";
    private static final String PAIR = "{\"id\":124,\"cmd\":\"connect.pair\",\"params\":{}}";
    private static final String PROVISION_INFO = "{\"id\":124,\"cmd\":\"setup.account?getProvisionInfo\",\"params\":{}}";
    private static final String SETUP_FIRMWARE = "{\"id\":124,\"cmd\":\"setup.firmware?check\",\"params\":{}}";
    private static final String ORIGIN = "Origin";
    private static final String ORIGIN_URI = "http//:localhost.nebula.hubservice.example";
    private static final String REFERER = "Referer";
    private static final String REFERER_URI = "http//:localhost.nebula.hubservice.example/mobile-fat.html";
    private static final String ACCEPT = "Accept";
    private static final String CONTENT_TYPE = "application/json";
    private static final String CHARSET = "utf-8";

    /**
     * Returns FAILED for zero or more than two parameters. Any exception thrown during the query,
     * such as a parse failure, also becomes FAILED.
     */
    @Override
    public SDKConstants.Result doInBackground(String... params) {
        if (params == null || params.length < 1 || params.length > 2) {
            return SDKConstants.Result.FAILED;
        }
        // ping Hub with IP address
        try {
            mHubInfo = getHubInfo(params[0]);
            return (mHubInfo == null) ? SDKConstants.Result.FAILED : SDKConstants.Result.SUCCESS;
        } catch (Exception e) {
            return SDKConstants.Result.FAILED;
        }

    }

    /**
     * A failure gives the listener an empty error string.
     */
    @Override
    public void onPostExecute(SDKConstants.Result result) {
        if (mListener != null) {
            switch (result) {
                case SUCCESS:
                    mListener.setHubInfo(mHubInfo);
                    break;
                case FAILED:
                    mListener.setError("");
                    break;
            }
        }
        super.onPostExecute(result);
    }

    private Request getRequest(String ipAddress, String request) {
        String url = String.format("http://%s:8088", ipAddress);
        Request hubRequest = new Request(url, 1, 0);
        hubRequest.addHeader(ORIGIN, ORIGIN_URI);
        hubRequest.addHeader(REFERER, REFERER_URI);
        hubRequest.addHeader(ACCEPT, CONTENT_TYPE);
        hubRequest.addHeader(ACCEPT_CHARSET, CHARSET);
        hubRequest.addHeader("Content-Type", CONTENT_TYPE);
        hubRequest.setRequestMethod("POST");
        JsonObject response = null;
        try {
            response = new JsonObject(request);
            hubRequest.setRequestData(response);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return hubRequest;
    }

    /**
     * A null or empty reply, or one without "data", returns null, and the task then reports
     * FAILED. The hub info gets type "97" and the queried IP as its host address.
     */
    public HubInfo getHubInfo(String ipAddress) {
        Request request = getRequest(ipAddress, PROVISION_INFO);
        String result = HTTPClient.execute(request, false);
        if (TextUtils.isEmpty(result))
            return null;
        JsonObject response = new JsonObject(result);
        Log.e("DiscoveryInfoTask", "Response for Setup Firmware is: " + response.toString());
        HubInfo hubInfo = null;
        if (response.has("data")) {
            JsonObject data = response.getJsonObject("data");
            hubInfo = new HubInfo(data);
            hubInfo.setHubType("97");
            hubInfo.setHostAddress(ipAddress);
        }
        return hubInfo;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public void setListener(DiscoveryInfoListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks run on the main thread from onPostExecute.
     */
    public interface DiscoveryInfoListener {
        void setHubInfo(HubInfo info);

        void setError(String error);
    }
}
