package io.mpos.shared.accessories.modules;

/**
 * The answer the shopper gave with the accessory's keys.
 */
public enum InteractionResult {
    YES,
    CANCEL,
    UNKNOWN
}
