/*
 * Stand-in for the maker's sign-in library (not served): what a login screen is asked to do, made
 * by login.LoginOptionsBuilder.
 */
package com.garnelix.lip;

public final class LoginOptions {
    public final boolean createAccount;
    public final String email;
    public final boolean restoreSession;
    public final boolean cachedLogin;
    public final boolean installer;
    public final boolean harmonyPro;
    public final boolean renewToken;
    public final boolean autoRefreshTokens;
    public final boolean acceptEula;
    public final boolean showCancel;
    public final boolean saveCredentials;

    public LoginOptions(boolean createAccount, String email, boolean restoreSession, boolean cachedLogin,
            boolean installer, boolean harmonyPro, boolean renewToken, boolean autoRefreshTokens,
            boolean acceptEula, boolean showCancel, boolean saveCredentials) {
        this.createAccount = createAccount;
        this.email = email;
        this.restoreSession = restoreSession;
        this.cachedLogin = cachedLogin;
        this.installer = installer;
        this.harmonyPro = harmonyPro;
        this.renewToken = renewToken;
        this.autoRefreshTokens = autoRefreshTokens;
        this.acceptEula = acceptEula;
        this.showCancel = showCancel;
        this.saveCredentials = saveCredentials;
    }
}
