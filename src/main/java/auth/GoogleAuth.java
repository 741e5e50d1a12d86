/*
 * Defines the Google sign-in API, pairing its name with a kind-1 ClientBuilder and a shared client
 * key. It also builds a LoaderHelper with 21, and all of these are created once at class load.
 */
package auth;

import api.ApiClientKey;
import api.ApiDefinition;

import app.amazonlogin.LoaderHelper;

public abstract class GoogleAuth {
    public static final ApiClientKey clientKey = new ApiClientKey();
    public static final ApiDefinition SIGN_IN_API;
    public static final LoaderHelper SIGN_IN_SCOPE;

    static {
        // constructed but not kept
        new ClientBuilder(0);
        SIGN_IN_API = new ApiDefinition("Auth.GOOGLE_SIGN_IN_API", new ClientBuilder(1), clientKey);
        SIGN_IN_SCOPE = new LoaderHelper(21);
    }
}
