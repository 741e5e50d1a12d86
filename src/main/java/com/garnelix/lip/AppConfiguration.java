package com.garnelix.lip;

import androidx.annotation.Keep;

import b3.c_2;

import java.util.Arrays;

@Keep
public final class AppConfiguration {

    /**
     * The field names come from these annotation keys, so renaming a field alone does not change
     * its serialized key.
     */
    @c_2("appName")
    private String appName;
    @c_2("groupName")
    private String groupName;
    @c_2("keepScreenOn")
    private boolean keepScreenOn;
    @c_2("socialProviders")
    private String[] socialProviders;
    @c_2("fontSet")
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

    /**
     * When no provider list is configured, every provider counts as enabled. Otherwise the name
     * must match an entry exactly.
     */
    public boolean isSocialProviderEnabled(final String providerName) {
        if (socialProviders == null) {
            return true;
        }
        return Arrays.asList(socialProviders).contains(providerName);
    }

    public String[] getCustomFont() {
        return fontSet;
    }
}
