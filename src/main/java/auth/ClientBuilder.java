/*
 * Turns a numeric kind into a service client. Each kind casts the options object to the type it
 * expects and constructs the matching client with the shared context, looper, settings and
 * listeners. Scopes come from the sign-in options only for kind 1. Any kind other than 0 through 7
 * ends in an UnsupportedOperationException.
 */
package auth;

import accountsignin.AccountSignInClient;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import api.ConnectedListener;
import api.EmptyOptions;
import api.FailedListener;

import authclient.AuthServiceClient;

import builder.BaseClientBuilder;

import client.BaseClient;
import client.ClientConfig;
import client.ServiceOptions;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.auth.h2_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import optionsclient.OptionsServiceClient;

import serviceclient.PlainServiceClient;

import signin.NoOptions;

import signinclient.SignInServiceClient;

import support.TypeChecks;

public final class ClientBuilder extends BaseClientBuilder {
    /**
     * Set once at construction; it selects the branch in both getScopes and buildClient.
     */
    public final int kind;

    public ClientBuilder(int n) {
        super();
        
        this.kind = n;
    }

    @Override
    public final List getScopes(GoogleSignInOptions options) {
        switch (this.kind) {
          case 1:
        	// For kind 1, copies the options' d collection into a new list; null options give an
        	// empty list.
        	return options == null ? Collections.emptyList() : new ArrayList<Object>(options.d);
            default:
        	return Collections.emptyList();
        }
    }

    @Override
    public final BaseClient buildClient(Context context, Looper looper, ClientConfig settings, Object object, ConnectedListener connectedListener, FailedListener failedListener) {
        switch (this.kind) {
        case 0:
          // An options object of the wrong type fails here with a ClassCastException before any
          // client is created.
          AuthOptions authOptions = (AuthOptions) object;
          return new AuthServiceClient(context, looper, settings, authOptions, connectedListener, failedListener);
        case 1:
          GoogleSignInOptions options = (GoogleSignInOptions) object;
          return new SignInServiceClient(context, looper, settings, options, connectedListener, failedListener);
        case 2:
          // For kind 2 the object is only type-checked and is not passed to the client.
          TypeChecks.checkType(object);
          return new AuthServiceClient(context, looper, settings, connectedListener, failedListener);
        case 3:
          ServiceOptions serviceOptions = (ServiceOptions) object;
          return new OptionsServiceClient(context, looper, settings, serviceOptions, connectedListener, failedListener);
        case 4:
          EmptyOptions emptyOptions = (EmptyOptions) object;
          return new h2_2(context, looper, settings, connectedListener, failedListener);
        case 5:
          EmptyOptions plainOptions = (EmptyOptions) object;
          return new PlainServiceClient(context, looper, settings, connectedListener, failedListener);
        case 6:
          // Kind 6 uses the options object only for the cast and instead packs sign-in parameters
          // from the client config into a Bundle.
          NoOptions signInOptions = (NoOptions) object;
          ClientConfig clientConfig = settings;
          Bundle bundle = new Bundle();
          Integer num = clientConfig.sessionId;
          bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", clientConfig.account);
          // The session id is optional in the config, and its key is left out of the bundle when
          // it is null.
          if (num != null)
            bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", num.intValue()); 
          // The remaining entries are fixed: prompt mode for the auth code is on; offline access,
          // ID token, forced refresh code and waiting for token refresh are off; there is no
          // server client id, hosted domain or log session id.
          bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
          bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
          bundle.putString("com.google.android.gms.signin.internal.serverClientId", null);
          bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
          bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
          bundle.putString("com.google.android.gms.signin.internal.hostedDomain", null);
          bundle.putString("com.google.android.gms.signin.internal.logSessionId", null);
          bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
          return (BaseClient)new AccountSignInClient(context, looper, settings, bundle, connectedListener, failedListener);
        case 7:
          TypeChecks.checkType(object);
          throw null;
      } 
      // Reached only for kinds outside 0 through 7.
      throw new UnsupportedOperationException("buildClient must be implemented");
    }
}
