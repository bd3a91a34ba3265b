/*
 * Receives the outcome of askForUiConfiguration: a secure-field configuration, a skip that carries
 * none, or the error.
 */
package io.mpos.accessories.components.interaction.moto;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;

/**
 * Callbacks for: ask for ui configuration listener.
 */
public interface AskForUiConfigurationListener {

    void failure(MposError error);

    void skip();

    void success(SecureFieldUiConfiguration secureFieldUiConfiguration);
}
