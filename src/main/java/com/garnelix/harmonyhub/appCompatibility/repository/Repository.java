/*
 * Serves the app-compatibility configuration from a live download at most once per calendar day
 * and from a SharedPreferences cache otherwise, and also stores and reloads a separate runtime
 * configuration JSON. getConfig chooses between getLiveConfig and getCachedConfig by comparing
 * today's formatted date with the date saved in the "pref:HarmonyAlert" file. A successful
 * download writes both the body and that date, which is what suppresses further downloads that
 * day. The three preference handles are static, so every new Repository reassigns them for all
 * instances.
 */
package com.garnelix.harmonyhub.appCompatibility.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garnelix.harmonyhub.appCompatibility.model.AppCompatibilityModel;
import com.garnelix.harmonyhub.common.URLProvider;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import json.JsonException;
import json.JsonObject;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class Repository {

    private static final String RUNTIME_CONFIG = "runtimeConfig";

    private static SharedPreferences mPrefs, datePref, runtimePref;
    private Context ctx;
    private Gson gson;
    // Set only for the duration of the download in getLiveConfig.
    boolean isProgress = false;

    public Repository(Context ctx) {
        Logger.debug("Repository", "constructor", "in");
        this.ctx = ctx;
        this.gson = new Gson();
        mPrefs = this.ctx.getSharedPreferences("pref:CompatibilityJson", Context.MODE_PRIVATE);
        datePref = this.ctx.getSharedPreferences("pref:HarmonyAlert", Context.MODE_PRIVATE);
        runtimePref = this.ctx.getSharedPreferences(RUNTIME_CONFIG, Context.MODE_PRIVATE);

    }

    private AppCompatibilityModel getCachedConfig() {
        Logger.debug("Repository", "getCachedConfig", "in");
        // An empty stored body also clears the saved date, so the next getConfig sees a mismatch
        // and tries a download.
        String json = mPrefs.getString("pref:CompatibilityJsonData", "");
        if (TextUtils.isEmpty(json)) {
            datePref.edit().putString("pref:CurrentDate", null).apply();
            return null;
        }
        return gson.fromJson(json, AppCompatibilityModel.class);
    }

    private String getCurrentDate() {
        // Month name, two-digit day and four-digit year in US locale; the string is compared as-is
        // with the stored one, so only a change of day triggers a refresh.
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(new Date());
    }

    private boolean isRefreshRequired() {

        String currentDate = getCurrentDate();
        // A missing date reads as null, and equalsIgnoreCase(null) returns false, so a first run
        // always needs a refresh.
        String cachedDate =  datePref.getString("pref:CurrentDate", null);

        if (!currentDate.equalsIgnoreCase(cachedDate)) {
            Logger.debug("Repository", "isRefreshRequired", "true");
            return true;
        }

        Logger.debug("Repository", "isRefreshRequired", "false");
        return false;
    }

    public void cacheRuntimeConfig(JsonObject jsonObject) {
        if (null != runtimePref && null != jsonObject ) {
            // The value is stored under the same key as the preference file's name.
            runtimePref.edit().putString(RUNTIME_CONFIG, jsonObject.toString()).apply();
        }
    }

    public JsonObject getCacheRuntimeConfig() {
        Logger.debug("Repository", "getCacheRuntimeConfig", "in");

        String jsonObject = null;

        if (null != runtimePref ) {
            jsonObject = runtimePref.getString(RUNTIME_CONFIG, null);
        }

        // Returns null both when nothing has been stored and when the stored text fails to parse.
        if (null != jsonObject) {
            try {
                return new JsonObject(jsonObject);
            } catch (JsonException e) {
                Logger.debug("Repository", "getCacheRuntimeConfig", "parseError " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized AppCompatibilityModel getConfig() {
        AppCompatibilityModel cmptConfig;
        Logger.debug("Repository", "getConfig", "in");

        // When a refresh is due but no runtime config is available, the cached copy is used
        // instead; when a download is attempted and yields null, null is returned without falling
        // back to the cache.
        if (isRefreshRequired() && URLProvider.getInstance().runtimeCfgAvailable()) {
            Logger.debug("Repository", "getConfig", "pullNewConfig");
            try {
                cmptConfig = getLiveConfig();
            } catch (Exception e) {
                cmptConfig = null;
                // Any exception from the download or from parsing is reported here and turns into
                // a null result.
                Loggly.post(ctx, "E5015","Repository : getConfig() failed ", e.getMessage(), "error");
            }
        } else {
            Logger.debug("Repository", "getConfig", "cachedConfig");
            cmptConfig = getCachedConfig();
        }
        return cmptConfig;
    }

    public AppCompatibilityModel getLiveConfig() {
        Logger.debug("Repository", "getLiveConfig", "in : isProgress : " + isProgress);
        if (URLProvider.getInstance().runtimeCfgAvailable() || !isProgress) {
            this.isProgress = true;
            Logger.debug("Repository", "getLiveConfig", "attempting the pull");
            // The download address comes from the discovery entry named by this key.
            String config = BackendServiceManager.downloadAppJson(URLProvider.getInstance().getDiscoveryItem("AppCompatability/MobileCtrlQL"));
            this.isProgress = false;
            if (config != null) {
                // The body is parsed before the body and date are saved, so a body that fails to
                // parse is never cached.
                AppCompatibilityModel parsed = gson.fromJson(config, AppCompatibilityModel.class);
                mPrefs.edit().putString("pref:CompatibilityJsonData", config).apply();
                datePref.edit().putString("pref:CurrentDate", getCurrentDate()).apply();
                return parsed;
            }
            Logger.debug("Repository", "getLiveConfig", "cmptConfig not pulled");
        }
        return null;
    }

    public AppCompatibilityModel getMockedConfig() {
        Logger.debug("Repository", "getMockedConfig", "in");
        Gson gson = new Gson();
        try {
            // Reads the bundled compatibility.json asset and parses it without touching either
            // cache; an IOException yields null.
            return gson.fromJson(Utils.readJSONFromAsset("compatibility.json"), AppCompatibilityModel.class);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("Repository", "getMockedConfig", "exception");
        }
        return null;
    }
}
