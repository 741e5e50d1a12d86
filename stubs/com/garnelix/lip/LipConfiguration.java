/*
 * Stand-in for the maker's sign-in library (not served): the library's configuration, made from
 * LipConfigParams; the account calls of AccountManager go to getServerUrl().
 */
package com.garnelix.lip;

import s3.LipConfigParams;
import s3.LipLogSink;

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

    public String getLoginUrl() {
        return params.loginUrl;
    }

    public String getSignOutUrl() {
        return params.signOutUrl;
    }

    public String getTermsUrl() {
        return params.termsUrl;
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

    public LipLogSink getLogger() {
        return params.logger;
    }
}
