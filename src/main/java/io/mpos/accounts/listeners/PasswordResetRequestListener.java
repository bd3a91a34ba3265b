package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Result of asking for a password reset for an application's user.
 */
public interface PasswordResetRequestListener {

    void onPasswordResetRequestSuccessful(String username);

    void onPasswordResetRequestFailure(String username, MposError error);
}
