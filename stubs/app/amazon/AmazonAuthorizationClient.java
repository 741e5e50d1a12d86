/*
 * Stand-in for the Amazon sign-in client (a sign-in service, not rebuilt), as the app and the
 * sign-in library use it: the process-wide sign-in set-up (application, library configuration,
 * app configuration) and the questions the login flow asks. Amazon authorization is not supported
 * here, login is not optional and no e-mail verification is required.
 */
package app.amazon;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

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

    public static AmazonAuthorizationClient createDefault() {
        return new AmazonAuthorizationClient();
    }

    public static boolean isSupported() {
        return false;
    }

    public static boolean isLoginOptional() {
        return false;
    }

    public static boolean isEmailVerificationRequired() {
        return false;
    }

    /** The colour the context's theme gives the attribute, or fallback when it gives none. */
    public static int resolveColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }
}
