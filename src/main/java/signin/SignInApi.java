/*
 * At class load, builds the SignIn.API definition from a client builder and a new client key, and
 * publishes both as static fields.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import api.ApiClientKey;
import api.ApiDefinition;

import auth.ClientBuilder;

public abstract class SignInApi
{

    public static final ClientBuilder clientBuilder;
    public static final ApiDefinition signInApi;

    static
    {
        ApiClientKey clientKey = new ApiClientKey();
        clientBuilder = new ClientBuilder(6);
        new ClientBuilder(7);
        new Scope(1, "profile");
        new Scope(1, "email");
        // The builder passed here is the same object stored in clientBuilder.
        signInApi = new ApiDefinition("SignIn.API", clientBuilder, clientKey);
    }
}
