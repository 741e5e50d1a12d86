/*
 * Runs one browser-based authorization request off the caller's thread. It builds an
 * AuthorizationRequest from the stored arguments and registers it in the RequestManager's
 * active-request map. It then builds the OAuth2 authorization URL and checks that the app manifest
 * declares exactly one of the two redirect activities. Finally it opens the URL in an external
 * browser and records that the token did not come from SSO. An AuthError raised at any step is
 * passed to the listener's onError rather than thrown out of run.
 */
package authorization;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.v_2;
import androidx.lifecycle.n0_2;

import app.AppInfo;
import auth.AuthError;
import auth.ErrorType;
import auth.ManifestChecks;
import auth.RequestCallbacks;
import auth.RequestManager;
import cache.ManifestState;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import events.AuthorizationListener;
import geo.Regions;
import app.authorization.AuthorizationRequestProxy;
import util.Config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public final class BrowserLaunchTask implements Runnable {
    public final AuthorizationListener listener;
    public final Context context;
    public final AuthorizationRequestProxy requestParams;
    public final Bundle extras;
    public final boolean webViewAllowed;
    /**
     * The constructor always sets this to true, so the launch branch in run is taken whatever
     * webViewAllowed holds.
     */
    public final boolean externalBrowserAllowed;
    public final String clientId;
    public final String[] scopes;
    public final AppInfo settings;
    public final AuthorizationRequestHandler callback;

    /**
     * The boolean z becomes webViewAllowed; the other arguments are stored unchanged for run.
     */
    public BrowserLaunchTask(AuthorizationRequestHandler handler0, boolean z, AuthorizationRequestProxy authorizationRequestProxy0, Context context0, String s, String[] arr_s, AuthorizationListener listener0, Bundle bundle0, AppInfo appInfo0) {
        this.callback = handler0;
        this.externalBrowserAllowed = true;
        this.webViewAllowed = z;
        this.requestParams = authorizationRequestProxy0;
        this.context = context0;
        this.clientId = s;
        this.scopes = arr_s;
        this.listener = listener0;
        this.extras = bundle0;
        this.settings = appInfo0;
    }

    @Override
    public final void run() {
        AuthorizationListener listener0 = this.listener;
        Context context0 = this.context;
        try {
            if(this.externalBrowserAllowed || this.webViewAllowed) {
                AuthorizationRequestHandler handler0 = this.callback;
                AuthorizationRequestProxy authorizationRequestProxy0 = this.requestParams;
                context0.getPackageName();
                String s1 = this.clientId;
                String[] arr_s = this.scopes;
                Bundle bundle0 = this.extras;
                AppInfo appInfo0 = this.settings;
                handler0.getClass();
                // Takes client_id out of the nested extra-URL-parameters bundle before the extras
                // become the request's options. The nested bundle must be present under that key.
                bundle0.getBundle("com.amazon.identity.auth.device.authorization.extraUrlParameters").remove("client_id");
                AuthorizationRequest authorizationRequest0 = new AuthorizationRequest(authorizationRequestProxy0, s1, arr_s, bundle0, appInfo0, listener0);
                RequestManager requestManager0 = RequestManager.getInstance();
                requestManager0.getClass();
                String s2 = "Executing request " + authorizationRequest0.requestId;
                boolean flag = Config.debugEnabled;
                Log.d("y0.g", s2);
                int v = authorizationRequest0.attempts;
                // The request is executed only while attempts is below 1. For example, a fresh
                // request at 0 passes and becomes 1, and a second execution of the same object
                // throws ERROR_SERVER_REPSONSE.
                if(!(v < 1)) {
                    throw new AuthError(String.format("Reached maximum attempts for the request: %s", authorizationRequest0.requestId), ErrorType.ERROR_SERVER_REPSONSE);
                }
                authorizationRequest0.attempts = v + 1;
                // Drop the oldest active requests until there is room for the new one
                while(requestManager0.activeRequests.size() >= 10) {
                    synchronized(requestManager0.activeRequests) {
                        // The entry evicted is whichever key the map's iterator returns first.
                        String s3 = (String)requestManager0.activeRequests.keySet().iterator().next();
                        String s10 = "Purging active request " + s3;
                        boolean flag1 = Config.debugEnabled;
                        Log.d("y0.g", s10);
                        requestManager0.activeRequests.remove(s3);
                        // The callback registered under the same request id is dropped too, so the
                        // two registries stay in step. With 10 active entries, one is purged and
                        // the size is back to 10 after the put.
                        RequestCallbacks.getInstance().remove(s3);
                    }
                }
                // Registered under requestId so that the redirect back from the browser can find
                // the request by that id.
                requestManager0.activeRequests.put(authorizationRequest0.requestId, authorizationRequest0);
                n0_2 n0_20 = requestManager0.externalBrowser;
                String s = context0.getPackageName();
                String s4 = authorizationRequest0.clientId;
                String[] arr_s1 = authorizationRequest0.scopes;
                String s5 = authorizationRequest0.requestId.toString();
                Bundle bundle1 = authorizationRequest0.options;
                AppInfo appInfo1 = authorizationRequest0.appInfo;
                String s9;
                try {
                    uRLGenerator uRLGenerator0 = new uRLGenerator(context0, appInfo1);
                    uRLGenerator0.mode = 1;
                    if(bundle1.containsKey("com.amazon.identity.auth.device.authorization.region")) {
                        // An explicit region in the options overrides the generator's default when
                        // choosing the base URL.
                        uRLGenerator0.region = Regions.parse(bundle1.getString("com.amazon.identity.auth.device.authorization.region"));
                    }
                    String s6 = n0_2.g(context0, s, s4, arr_s1, s5, bundle1);
                    String s7 = uRLGenerator0.getBaseUrl() + "/ap/oa" + s6;
                    Locale locale0 = Locale.getDefault();
                    // The URL is base URL + "/ap/oa" + the query built by n0_2.g + "&language=" +
                    // the default locale + n0_2.f(options). For example, a US English device
                    // appends "&language=en_US".
                    String s8 = s7 + "&language=" + locale0.toString() + n0_2.f(bundle1);
                    // Constructing a URL validates the string; a MalformedURLException is reported
                    // as ERROR_BAD_PARAM.
                    s9 = new URL(s8).toString();
                    Config.logDetail("androidx.lifecycle.n0", "Generating OAUTH2 URL", "url=" + s9, null);
                }
                catch(MalformedURLException malformedURLException0) {
                    throw new AuthError("MalformedURLException", malformedURLException0, ErrorType.ERROR_BAD_PARAM);
                }
                n0_20.getClass();
                // Whether each redirect activity is declared in the manifest is looked up once and cached
                ManifestState manifestState0 = ManifestChecks.state;
                // Each activity lookup runs once and is cached in the shared ManifestState. 65536
                // is PackageManager.MATCH_DEFAULT_ONLY, so only activities that can take an
                // implicit intent count.
                if((Boolean)manifestState0.authorizationActivityDeclared == null) {
                    Intent intent1 = new Intent(context0, AuthorizationActivity.class);
                    manifestState0.authorizationActivityDeclared = !context0.getPackageManager().queryIntentActivities(intent1, 65536).isEmpty();
                }
                boolean authorizationActivityDeclared = (Boolean)manifestState0.authorizationActivityDeclared;
                if((Boolean)manifestState0.workflowActivityDeclared == null) {
                    Intent intent2 = new Intent(context0, WorkflowActivity.class);
                    manifestState0.workflowActivityDeclared = !context0.getPackageManager().queryIntentActivities(intent2, 65536).isEmpty();
                }
                boolean workflowActivityDeclared = (Boolean)manifestState0.workflowActivityDeclared;
                // Exactly one redirect activity must be declared; both or neither aborts before
                // the browser opens.
                if(authorizationActivityDeclared && workflowActivityDeclared) {
                    throw new v_2("Both AuthorizationActivity and WorkflowActivity are declared in your AndroidManifest.xml. This will cause your users to have to pick from the Android activity chooser when they are redirected back from the browser, and the SDK may not behave as expected. Please remove the deprecated AuthorizationActivity from the manifest.");
                }
                if(!authorizationActivityDeclared && !workflowActivityDeclared) {
                    throw new v_2("WorkflowActivity is not declared in your app's AndroidManifest.xml Enable manifest merging or refer to the integration guide to manually add WorkflowActivity to your manifest.");
                }
                Uri uri0 = Uri.parse(s9);
                Intent intent0 = new Intent("android.intent.action.VIEW", uri0);
                // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which is needed because the context need
                // not be an Activity. 0x40000000 is FLAG_ACTIVITY_NO_HISTORY, which keeps the
                // browser page off the back stack.
                intent0.addFlags(0x10000000);
                intent0.addFlags(0x40000000);
                // Browser.EXTRA_APPLICATION_ID makes browsers that honour it reuse a single tab
                // for this package's authorization pages.
                intent0.putExtra("com.android.browser.application_id", context0.getPackageName() + ".amazon.auth");
                Log.i("androidx.lifecycle.n0", "Starting External Browser");
                try {
                    // prepare runs before the browser starts. A failure in either call is logged
                    // and rethrown as an AuthError with ERROR_UNKNOWN, so the preference below is
                    // only written after a successful launch.
                    authorizationRequest0.prepare();
                    context0.startActivity(intent0);
                }
                catch(Exception exception0) {
                    Log.e("androidx.lifecycle.n0", "Unable to Launch Browser: " + exception0.getMessage());
                    throw new AuthError("Unable to Launch Browser.", exception0, ErrorType.ERROR_UNKNOWN);
                }
                // commit writes synchronously, so the flag is stored before run returns.
                context0.getSharedPreferences("com.amazon.lwa.LWASharedPreferences", 0).edit().putBoolean("com.amazon.lwa.isTokenObtainedFromSSO", false).commit();
                return;
            }
            // Only reachable if both flags are false.
            listener0.onError(new AuthError("WebView is not allowed for Authorization", ErrorType.ERROR_BAD_PARAM));
        }
        catch(AuthError authError0) {
            // Whatever step raised it, the AuthError reaches the listener, and run itself returns
            // normally.
            listener0.onError(authError0);
        }
    }
}
