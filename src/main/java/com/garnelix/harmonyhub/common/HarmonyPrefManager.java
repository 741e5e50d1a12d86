/*
 * Gives the whole process one SharedPreferences file through a lazily made singleton, and every
 * getter and setter reads or writes that same file.
 */
package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file ("pref:HarmonySetup", the one Session reads), reached from any context.
 */
public class HarmonyPrefManager {

    private static HarmonyPrefManager sInstance;
    private final SharedPreferences mPrefs;

    private HarmonyPrefManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences("pref:HarmonySetup",
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot make two instances; the context of any later call is
     * ignored.
     */
    public static synchronized HarmonyPrefManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HarmonyPrefManager(context);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but reads through this object see the new
        // value at once.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean hasKey(String key) {
        return mPrefs.contains(key);
    }

    public void removePref(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
