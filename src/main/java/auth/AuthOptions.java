/*
 * Holds client options read once from a TokenExchangeHandler: its data becomes the prompt-mode
 * flag and its holder becomes the account name. DEFAULT is built from a handler constructed with
 * 12. Equality and the hash both cover the flag and the account name, so equal options hash alike.
 */
package auth;

import api.ClientOptions;

import app.auth.TokenExchangeHandler;

import java.util.Arrays;

import util.EqualityUtils;

public final class AuthOptions implements ClientOptions {
    public static final AuthOptions DEFAULT = new AuthOptions(new TokenExchangeHandler(12));
    public final boolean usePromptMode;
    public final String accountName;

    public AuthOptions(TokenExchangeHandler builder) {
        // Unboxes the handler's data, so a null or non-Boolean value throws here rather than
        // later.
        this.usePromptMode = (Boolean) builder.data;
        this.accountName = (String) builder.holder;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof AuthOptions)) {
            return false;
        } else {
            AuthOptions other = (AuthOptions) o;
            return EqualityUtils.areEqual(null, null) && this.usePromptMode == other.usePromptMode && EqualityUtils.areEqual(this.accountName, other.accountName);
        }
    }

    public final int hashCode() {
        Object[] objects = new Object[]{null, this.usePromptMode, this.accountName};
        return Arrays.hashCode(objects);
    }
}
