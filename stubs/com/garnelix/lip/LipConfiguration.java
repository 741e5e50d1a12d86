/*
 * Stand-in for the maker's sign-in library (not served): the library's configuration, made from
 * LipConfigParams; the account calls of AccountManager go to getServerUrl().
 */
package com.garnelix.lip;

import s3.LipConfigParams;

public final class LipConfiguration {
    private final LipConfigParams params;

    public LipConfiguration(LipConfigParams params) {
        this.params = params;
    }

    public String getServerUrl() {
        return params.serverUrl;
    }

    public String getAccountInfoUrl() {
        return params.accountInfoUrl;
    }

    public String getPrivacyUrl() {
        return params.privacyUrl;
    }

    public String getAppName() {
        return params.appName;
    }

    public boolean isInstaller() {
        return params.installer;
    }
}
