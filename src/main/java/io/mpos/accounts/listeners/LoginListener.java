package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Result of logging in with an application's user: the merchant's identifier and secret, or the
 * error.
 */
public interface LoginListener {

    void onLoginSuccessful(String username, String merchantIdentifier, String merchantSecretKey);

    void onLoginFailure(String username, MposError error);
}
