package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Callbacks for: ask for confirmation listener.
 */
public interface AskForConfirmationListener {

    void aborted();

    void failure(MposError error);

    void success(ConfirmationKey confirmationKey);
}
