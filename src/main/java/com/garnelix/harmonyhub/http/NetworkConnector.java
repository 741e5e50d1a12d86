/*
 * A lazily created, process-wide object that owns one Volley request queue built from the
 * application context. connect sends a Request asynchronously and reports to a ResponseListener
 * through a Response holding a status code and message. synchronousConnect blocks on a
 * RequestFuture for up to two minutes and wraps the outcome in a VolleyResponse. Both paths take
 * the method, URL, headers and params from the same Request object.
 */
package com.garnelix.harmonyhub.http;

import android.text.TextUtils;

import com.garnelix.harmonyhub.common.Session;

import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

public final class NetworkConnector {
    private static NetworkConnector INSTANCE;
    public static final int TIME_OUT = 30000;
    private RequestQueue mRequestQueue;

    private NetworkConnector() {
        mRequestQueue = Volley.newRequestQueue(Session.getAppContext());
    }

    /**
     * Synchronised, so two threads calling this for the first time still end up sharing one queue.
     * The first call needs Session to supply the application context.
     */
    public static synchronized NetworkConnector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkConnector();
        }
        return INSTANCE;
    }

    /**
     * Builds a failed result with no body and the given message.
     */
    public VolleyResponse buildErrorMessage(String pErrorMessage) {
        VolleyResponse volleyResponse = new VolleyResponse(false, null);
        volleyResponse.setErrorMessage(pErrorMessage);
        return volleyResponse;
    }

    /**
     * Only REQUEST_DEFAULT is sent. For any other request type nothing is queued and neither
     * listener method is ever called.
     */
    public void connect(final com.garnelix.harmonyhub.http.Request request, final ResponseListener responseListener) {
        final Response response = new Response();
        int method = request.getRequestType();
        if (method == com.garnelix.harmonyhub.http.Request.REQUEST_DEFAULT) {
            StringRequest stringRequest = new StringRequest(request.getMethod(), request.getUrl(),
                    new Listener<String>() {
                        @Override
                        public void onResponse(String response1) {
                            // The listener sees status 200 and "success" whatever status the
                            // server actually returned.
                            response.statusCode = 200;
                            response.message = "success";
                            response.response = response1.toString();
                            responseListener.onSuccess(response);
                        }
                    }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError pError) {
                    Response errorResponse = new Response();
                    String errorMessage = null;
                    // Maps Volley error types to codes: 1001 for network errors, 1002 for no
                    // connection, 1003 for auth failure, 1000 for timeout, and 404 for a server
                    // error that has a body. Any other case leaves statusCode at Response's
                    // default.
                    if (pError instanceof NetworkError) {
                        // The two authentication-challenge messages get their own text but the
                        // same code 1001.
                        if (("java.io.IOException: Received authentication challenge is null".equalsIgnoreCase(pError.getMessage())) ||
                                "java.io.IOException: No authentication challenges found".equalsIgnoreCase(pError.getMessage())) {
                            errorResponse.statusCode = 1001;
                            errorMessage = "Connection Failed.Received authentication challenge is null";
                        } else {
                            errorResponse.statusCode = 1001;
                            errorMessage = "Connection Timed out. Please check your Internet connection and try again";
                        }
                    } else if (pError instanceof NoConnectionError) {
                        errorResponse.statusCode = 1002;
                        errorMessage = "Network not available";
                    } else if (pError instanceof ServerError) {
                        NetworkResponse networkResponse = pError.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // Any server error that has a body is reported as 404 whatever its
                            // real status. The body is decoded with the platform default charset.
                            errorResponse.statusCode = 404;
                            errorResponse.response = new String(networkResponse.data);
                            errorMessage = "Server error";
                        } else {
                            errorMessage = "UnKnown Error";
                        }

                    } else if (pError instanceof AuthFailureError) {
                        errorResponse.statusCode = 1003;
                        errorMessage = "AuthFailure error";
                    } else if (pError instanceof TimeoutError) {
                        errorResponse.statusCode = 1000;
                        errorMessage = "Timeout error";
                    } else {
                        errorMessage = "UnKnown Error";
                    }
                    errorResponse.message = errorMessage;
                    responseListener.onFailure(errorResponse);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // null headers become an empty map. null params mean there are no form
                    // parameters to encode.
                    return request.getHeaders() != null ? request.getHeaders() : Collections.<String, String>emptyMap();
                }

                @Override
                public Map<String, String> getParams() {
                    return request.getParams() != null ? request.getParams() : null;
                }
            };
            // A 30000 ms timeout, one retry and a backoff multiplier of 1, so the retry waits
            // 30000 + 30000 × 1 = 60000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 1, 1));
            mRequestQueue.add(stringRequest);
        }
    }

    public interface ResponseListener {
        void onSuccess(Response response);

        void onFailure(Response response);
    }

    /**
     * Blocks the calling thread. Volley delivers results on the main thread by default, so calling
     * this from the main thread would wait out the full two minutes.
     */
    public VolleyResponse<String> synchronousConnect(final com.garnelix.harmonyhub.http.Request req) {
        VolleyResponse<String> volleyResponse = null;
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest stringRequest = new StringRequest(req.getMethod(), req.getUrl(), future, future) {
            @Override
            public Map<String, String> getHeaders() {
                return req.getHeaders() != null ? req.getHeaders() : java.util.Collections.<String, String>emptyMap();
            }

            @Override
            public Map<String, String> getParams() {
                return req.getParams() != null ? req.getParams() : null;
            }
        };
        int WAITING_INTERVAL = 300000;
        // The socket timeout is 300000 ms with no retry, but the future below gives up after two
        // minutes. A slow request therefore ends as a TimeoutException first.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(WAITING_INTERVAL, 0, 1.0F));
        mRequestQueue.add(stringRequest);
        try {
            String response = future.get(2, TimeUnit.MINUTES);
            // An empty body is treated as a failure with an empty error message.
            if (!TextUtils.isEmpty(response)) {
                volleyResponse = new VolleyResponse<>(true, response);
            } else {
                volleyResponse = buildErrorMessage("");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            exception.printStackTrace();
            // For a Volley failure, ExecutionException wraps the VolleyError, and its message
            // becomes the error text.
            volleyResponse = buildErrorMessage(exception.getMessage());

        }
        return volleyResponse;
    }

    /**
     * As a non-static inner class, each instance is tied to a NetworkConnector. The setters return
     * the raw type so that calls can be chained.
     */
    public class VolleyResponse<T> {

        public String getErrorMessage() {
            return errorMessage;
        }

        public T getResponse() {
            return response;
        }


        public boolean isSuccess() {
            return isSuccess;
        }

        private String errorMessage;
        private T response;


        public VolleyResponse setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public VolleyResponse setResponse(T response) {
            this.response = response;
            return this;
        }

        public VolleyResponse setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        private boolean isSuccess;

        public VolleyResponse(boolean isSuccess, T pResponse) {
            this.isSuccess = isSuccess;
            response = pResponse;
        }

    }
}
