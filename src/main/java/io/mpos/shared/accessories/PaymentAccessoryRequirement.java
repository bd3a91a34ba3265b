package io.mpos.shared.accessories;

/**
 * Special handling a payment accessory needs from the workflows.
 */
public enum PaymentAccessoryRequirement {
    MANUAL_NFC_ACTIVATION,
    CONTACTLESS_ONLY_WORKAROUND,
    NO_NFC_START_DISPLAY,
    MOTO_ABORT_SKIPS_ENTRY
}
