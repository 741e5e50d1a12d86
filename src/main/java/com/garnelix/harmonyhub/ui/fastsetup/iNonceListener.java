/*
 * Callback for a request that either yields a nonce string or fails.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

public interface iNonceListener {
    void onSuccess(String nonce);

    void onFailure();
}
