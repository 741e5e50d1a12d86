/*
 * Stand-in for the maker's sign-in library (not served): who signs in (e-mail and password, or a
 * social identity) and what the account service said of the e-mail.
 */
package com.garnelix.lip.account.model;

public final class UserInfo {
    private final String email;
    private final String password;
    private final boolean persist;
    private SocialIdentity social;
    private boolean emailVerified;

    public UserInfo(String email, String password, boolean persist) {
        this.email = email;
        this.password = password;
        this.persist = persist;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPersist() {
        return persist;
    }

    public SocialIdentity getSocial() {
        return social;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }
}
