package io.mpos.shared.processors;

import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;

/**
 * Account operations of one provider mode: logging in with an application's credentials and
 * requesting a password reset mail. Results arrive through the listeners.
 */
public interface AbstractAccountProcessor {

    void login(String applicationIdentifier, String username, String password, AccountProcessorLoginListener listener);

    void requestPasswordReset(String applicationIdentifier, String username, AccountProcessorPasswordResetRequestListener listener);
}
