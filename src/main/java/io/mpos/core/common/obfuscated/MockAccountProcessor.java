/*
 * Answers account calls with fixed successes: login reports mock merchant credentials, and a
 * password reset request simply succeeds, each from a background thread. No argument is read, so
 * any username, password or brand logs in.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.shared.processors.AbstractAccountProcessor;
import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;

public class MockAccountProcessor implements AbstractAccountProcessor {

    @Override
    public void login(String username, String password, String brand, AccountProcessorLoginListener accountProcessorLoginListener) {
        // The listener is called from a bolts background thread, never before login returns.
        Task.callInBackground(() -> completeLogin(accountProcessorLoginListener));
    }

    @Override
    public void requestPasswordReset(String username, String brand, AccountProcessorPasswordResetRequestListener accountProcessorPasswordResetRequestListener) {
        Task.callInBackground(() -> completePasswordReset(accountProcessorPasswordResetRequestListener));
    }

    private static Object completeLogin(AccountProcessorLoginListener loginListener) {
        // Every login reports the same fixed identifier and secret.
        loginListener.success("mock-merchantIdentifier", "mock-merchantSecretKey");
        return null;
    }

    private static Object completePasswordReset(AccountProcessorPasswordResetRequestListener passwordResetRequestListener) {
        passwordResetRequestListener.success();
        return null;
    }

}
