/*
 * Stand-in for the Amazon sign-in client (a sign-in service, not rebuilt), as the app and the
 * sign-in library use it: the process-wide sign-in set-up (application, library configuration,
 * app configuration).
 */
package app.amazon;

import android.app.Application;
import android.content.Context;

import com.garnelix.lip.AppConfiguration;
import com.garnelix.lip.LipConfiguration;
import com.garnelix.lip.account.AccountManager;

public final class AmazonAuthorizationClient {

    public static boolean isInitialized;
    public static Application application;
    public static AppConfiguration appConfiguration;
    public static LipConfiguration config;
    public static LipConfiguration lipConfiguration;
    public static boolean useKeyStore;

    public static Context getApplicationContext() {
        return application;
    }

    public static void configure(LipConfiguration configuration) {
        setConfiguration(configuration);
    }

    /** Also hands the configuration to the library's account manager, which signs in with it. */
    public static void setConfiguration(LipConfiguration configuration) {
        config = configuration;
        lipConfiguration = configuration;
        AccountManager.getInstance().configure(application, configuration);
    }
}
