package io.mpos.provider.listener;

/**
 * Receives the events of accessory components (displayed texts, key presses, card events).
 */
public interface AccessoryComponentListener extends MposListener {
}
