/*
 * Stand-in for the maker's sign-in library (not served): told by AccountManager whenever the
 * signed-in account's token changes (sign-in, refresh, sign-out with null) while it tracks.
 */
package com.garnelix.lip.account;

import com.garnelix.lip.account.model.AccountToken;

public abstract class AccountTokenTracker {
    public abstract void onAccountTokenChanged(AccountToken newToken);

    public void startTracking() {
        AccountManager.getInstance().addTracker(this);
    }

    public void stopTracking() {
        AccountManager.getInstance().removeTracker(this);
    }
}
