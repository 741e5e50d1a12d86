/*
 * Stand-in for the maker's sign-in library (not served): the answer of a sign-in request.
 */
package com.garnelix.lip.account.model;

public final class SignInResponse {
    private final AccountToken accountToken;

    public SignInResponse(AccountToken accountToken) {
        this.accountToken = accountToken;
    }

    public AccountToken getAccountToken() {
        return accountToken;
    }
}
