/*
 * Describes the app-compatibility JSON document that Gson maps into this class, and offers lookups
 * over its nested "android" section. Top-level fields keep the server's key spellings through
 * @SerializedName, while the unannotated fields in OSCompatibility, AppDetails and VersionCheck
 * are matched by their Java field names. getDetails, getMinAppVersion and getVersion_check all
 * read through osCompatibility, so they need the "android" object to be present in the parsed
 * JSON.
 */
package com.garnelix.harmonyhub.appCompatibility.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class AppCompatibilityModel {

    @SerializedName("android")
    private OSCompatibility osCompatibility;

    @SerializedName("MinFWRequired")
    private String minFWRequired;

    @SerializedName("newMinFwRequired")
    private String newMinFwRequired;

    @SerializedName("BTInstructionUrl")
    private String btInstructionUrl;

    @SerializedName("SLAModifiedDate")
    private String slaModifiedDate;

    /**
     * Gson leaves int fields at 0 when the key is absent, so 0 is also what a missing flag reads
     * as.
     */
    @SerializedName("setupOverCloud")
    private int setupOverCloud;

    @SerializedName("CAIPNotifyIntervalInDays")
    private int caiPNotification;

    @SerializedName("blockNonOTAHubConnections")
    private int blockNonOTAHubConnections;

    public OSCompatibility getOsCompatibility() {
        return osCompatibility;
    }

    public String getMinFWRequired() {
        return minFWRequired;
    }

    public String getNewMinFwRequired() {
        return newMinFwRequired;
    }

    public String getBtInstructionUrl() {
        return btInstructionUrl;
    }

    public String getSlaModifiedDate() {
        return slaModifiedDate;
    }

    public int getSetupOverCloud() {
        return setupOverCloud;
    }

    public int getCaiPNotification() {
        return caiPNotification;
    }

    public int getBlockNonOTAHubConnections() {
        return blockNonOTAHubConnections;
    }

    public AppDetails getDetails() {
        return osCompatibility.details;
    }

    /**
     * Looks the key up in version_check and falls back to the entry under "default"; for example,
     * a key with no entry of its own gets the default entry's min_app_version. The map must hold
     * either the key or "default", otherwise versionCheck is null when it is dereferenced.
     */
    public String getMinAppVersion(final String key) {
        VersionCheck versionCheck =  osCompatibility.version_check.containsKey(key) ? osCompatibility.version_check.get(key): osCompatibility.version_check.get("default");
        return versionCheck.getMin_app_version();
    }

    public Map<String, VersionCheck> getVersion_check(){
        return osCompatibility.version_check;
    }


    public static class OSCompatibility {

        @SerializedName("Harmony")
        private AppDetails details;

        private Map<String, VersionCheck> version_check;

        /**
         * Gson can still build this type reflectively through the private no-arg constructor.
         */
        private OSCompatibility() {}
    }

    public static class AppDetails {

        private String appversion;
        private String minos;
        private String storelink;

        public String getAppversion() {
            return appversion;
        }

        public String getMinos() {
            return minos;
        }

        public String getStorelink() {
            return storelink;
        }
    }

    public static class VersionCheck {

        private String min_app_version;

        public String getMin_app_version() {
            return min_app_version;
        }
    }
}
