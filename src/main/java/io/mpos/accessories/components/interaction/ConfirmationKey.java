package io.mpos.accessories.components.interaction;

/**
 * The key a user pressed to answer a confirmation.
 */
public enum ConfirmationKey {
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
