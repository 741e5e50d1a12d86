/*
 * Concrete AuthorizationServiceConnection that adds only a creation log entry and inherits all
 * connection handling.
 */
package authorization;

import android.util.Log;

import util.Config;

public final class ThirdPartyAuthorizationService extends AuthorizationServiceConnection {
    public ThirdPartyAuthorizationService() {
        boolean flag = Config.debugEnabled;
        Log.i("d1.p", "ThirdPartyAuthorizationServiceInterface created");
    }
}
