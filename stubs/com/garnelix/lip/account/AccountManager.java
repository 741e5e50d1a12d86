/*
 * Stand-in for the maker's sign-in library (not served): the signed-in account. It signs in with
 * e-mail and password, refreshes and signs out against the account service of the configured
 * LipConfiguration, or of the setting pref:AccountServerAddress (in pref:HarmonySetup) that points
 * it at the cloud stand-in on this machine; keeps the account token in the "lipClient" preferences
 * and tells the AccountTokenTrackers of each change. Network calls run on a thread of their own;
 * callbacks come on the main thread.
 */
package com.garnelix.lip.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garnelix.lip.LipConfiguration;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.SignInResponse;
import com.garnelix.lip.account.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;

public final class AccountManager {
    private static final String KEY_TOKEN = "accountToken";
    private static final String KEY_EMAIL = "email";
    /** The account service's address on this machine (in pref:HarmonySetup), in place of the configured server. */
    public static final String PREF_SERVER_ADDRESS = "pref:AccountServerAddress";
    private static AccountManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AccountTokenTracker> trackers = new CopyOnWriteArrayList<>();
    private Context context;
    private LipConfiguration configuration;
    private AccountToken token;
    private String email;
    private boolean loaded;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    /** Set by the library's entry point when the host app configures it. */
    public synchronized void configure(Context appContext, LipConfiguration lipConfiguration) {
        if (appContext != null) {
            context = appContext.getApplicationContext();
        }
        if (lipConfiguration != null) {
            configuration = lipConfiguration;
        }
    }

    /** Reads the account kept by an earlier run, once a context is known. */
    public synchronized void loadKept() {
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        SharedPreferences prefs = prefs();
        String saved = prefs.getString(KEY_TOKEN, null);
        if (token == null && saved != null) {
            try {
                token = AccountToken.fromJson(saved);
                email = prefs.getString(KEY_EMAIL, null);
            } catch (JSONException e) {
                prefs.edit().clear().apply();
            }
        }
    }

    public LipConfiguration getConfiguration() {
        return configuration;
    }

    public synchronized AccountToken getCurrentToken() {
        loadKept();
        return token;
    }

    public synchronized String getEmail() {
        loadKept();
        return email;
    }

    /** Signs in with e-mail and password; the token is kept when userInfo asks to persist it. */
    public void signIn(final UserInfo userInfo, ResultCallback callback) {
        final ResultCallback listener = new SignInResponseListener(userInfo, callback);
        final JSONObject body = new JSONObject();
        try {
            body.put("email", userInfo.getEmail()).put("password", userInfo.getPassword());
        } catch (JSONException e) {
            listener.onError(AuthErrorCode.PARSE_ERROR, e.getMessage());
            return;
        }
        call("identity/signin", body, null, listener, new Answer() {
            @Override
            public Object read(JSONObject json) throws JSONException {
                userInfo.setEmailVerified(json.optBoolean("email_verified", false));
                return new SignInResponse(AccountToken.fromResponse(json));
            }
        });
    }

    /**
     * Hands the current token to the callback; an expired one, or any one when forceRefresh is
     * set, is first refreshed with the refresh token.
     */
    public void fetchToken(boolean forceRefresh, final ResultCallback callback) {
        final AccountToken current = getCurrentToken();
        if (current == null || current.getRefreshToken() == null) {
            post(callback, AuthErrorCode.ERROR_NULL_REFRESH_TOKEN, "no signed-in account");
            return;
        }
        if (!forceRefresh && !current.isExpired()) {
            post(callback, current);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", current.getRefreshToken());
        } catch (JSONException e) {
            post(callback, AuthErrorCode.PARSE_ERROR, e.getMessage());
            return;
        }
        call("identity/token", body, null, callback, new Answer() {
            @Override
            public Object read(JSONObject json) throws JSONException {
                AccountToken refreshed = AccountToken.fromResponse(json);
                store(refreshed, getEmail());
                return refreshed;
            }
        });
    }

    /** Keeps the token of a sign-in and tells the trackers. */
    public void persist(SignInResponse response, UserInfo userInfo) {
        store(response.getAccountToken(), userInfo != null ? userInfo.getEmail() : null);
    }

    /** Drops the account and its tokens here and at the account service. */
    public void signOut() {
        AccountToken current;
        synchronized (this) {
            current = token;
            token = null;
            email = null;
            if (context != null) {
                prefs().edit().clear().apply();
            }
        }
        if (current != null) {
            JSONObject body = new JSONObject();
            try {
                body.put("access_token", current.getAccessToken());
                call("identity/signout", body, null, null, null);
            } catch (JSONException e) {
                Log.w(LipAccountConstants.TAG, "signOut", e);
            }
        }
        notifyTrackers(null);
    }

    public static void logout(Context context, ResultCallback callback) {
        getInstance().signOut();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    void addTracker(AccountTokenTracker tracker) {
        trackers.add(tracker);
    }

    void removeTracker(AccountTokenTracker tracker) {
        trackers.remove(tracker);
    }

    private void store(AccountToken newToken, String newEmail) {
        synchronized (this) {
            token = newToken;
            if (newEmail != null) {
                email = newEmail;
            }
            if (context != null) {
                try {
                    prefs().edit().putString(KEY_TOKEN, newToken.toJson()).putString(KEY_EMAIL, email).apply();
                } catch (JSONException e) {
                    Log.w(LipAccountConstants.TAG, "store", e);
                }
            }
        }
        notifyTrackers(newToken);
    }

    private void notifyTrackers(final AccountToken newToken) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AccountTokenTracker tracker : trackers) {
                    tracker.onAccountTokenChanged(newToken);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(LipAccountConstants.PREFS, Context.MODE_PRIVATE);
    }

    private interface Answer {
        Object read(JSONObject json) throws JSONException;
    }

    private String url(String path) {
        String base = configuration != null ? configuration.getServerUrl() : null;
        // a setting of this machine points the account service at a stand-in, as
        // pref:DiscoveryProbeAddress points hub discovery at 127.0.0.1
        String address = context == null ? null : context.getSharedPreferences("pref:HarmonySetup",
                Context.MODE_PRIVATE).getString(PREF_SERVER_ADDRESS, null);
        if (base != null && address != null) {
            base = address;
        }
        if (base == null) {
            return null;
        }
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /** POSTs a JSON body to the account service off the main thread and answers on it. */
    private void call(final String path, final JSONObject body, final String bearer,
            final ResultCallback callback, final Answer answer) {
        final String address = url(path);
        if (address == null) {
            post(callback, AuthErrorCode.ERROR_CODE_INTERNAL, "account service not configured");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    if (bearer != null) {
                        connection.setRequestProperty("Authorization", "Bearer " + bearer);
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (status == 200) {
                        post(callback, answer == null ? null : answer.read(new JSONObject(text)));
                    } else if (status == 401 || status == 403) {
                        post(callback, AuthErrorCode.NETWORK_AUTHUNTICATION_ERROR, text);
                    } else if (status >= 500) {
                        post(callback, AuthErrorCode.SERVER_ERROR, text);
                    } else {
                        post(callback, AuthErrorCode.NETWORK_ERROR, text);
                    }
                } catch (IOException e) {
                    post(callback, AuthErrorCode.NETWORK_ERROR, e.getMessage());
                } catch (JSONException e) {
                    post(callback, AuthErrorCode.PARSE_ERROR, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "lip-account").start();
    }

    private void post(final ResultCallback callback, final Object result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void post(final ResultCallback callback, final AuthErrorCode code, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
