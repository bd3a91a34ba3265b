package io.mpos.core.common.obfuscated

/**
 * Called once a card processing listener has finished acknowledging an outcome.
 */
typealias PaymentStateListener = () -> Unit
