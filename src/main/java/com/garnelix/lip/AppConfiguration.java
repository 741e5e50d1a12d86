/*
 * A configuration object that Gson fills from JSON keys matching each @SerializedName. @Keep stops
 * code shrinking from removing the class and its fields, which Gson reaches by reflection.
 */
package com.garnelix.lip;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

@Keep
public final class AppConfiguration {

    @SerializedName("appName")
    private String appName;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("keepScreenOn")
    private boolean keepScreenOn;
    @SerializedName("socialProviders")
    private String[] socialProviders;
    @SerializedName("fontSet")
    private String[] fontSet;

    public String getAppName() {
        return appName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isSocialProviderEnabled(final String providerName) {
        // A missing socialProviders list means no restriction, so every provider counts as
        // enabled. An empty array, by contrast, enables none.
        if (socialProviders == null) {
            return true;
        }
        // Matches by exact, case-sensitive equals against each listed name.
        return Arrays.asList(socialProviders).contains(providerName);
    }

    public String[] getCustomFont() {
        return fontSet;
    }
}
