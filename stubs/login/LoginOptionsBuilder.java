/*
 * Stand-in for the maker's sign-in library (not served): builds the LoginOptions of a login.
 */
package login;

import com.garnelix.lip.LoginOptions;

public final class LoginOptionsBuilder {
    public boolean createAccount;
    public String email;
    public boolean restoreSession;
    public boolean cachedLogin;
    public boolean installer;
    public boolean harmonyPro;
    public boolean renewToken;
    public boolean autoRefreshTokens;
    public boolean acceptEula;
    public boolean showCancel;
    public boolean saveCredentials;

    public LoginOptions build() {
        return new LoginOptions(createAccount, email, restoreSession, cachedLogin, installer, harmonyPro,
                renewToken, autoRefreshTokens, acceptEula, showCancel, saveCredentials);
    }
}
