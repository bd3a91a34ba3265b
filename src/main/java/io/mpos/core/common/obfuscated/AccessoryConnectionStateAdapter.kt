/*
 * Gives accessory connection listeners a base class whose six callbacks all throw
 * IllegalStateException. A subclass overrides only the callbacks it waits for. Any other
 * connection event delivered to it then raises an exception inside the provider's callback call,
 * rather than being silently dropped.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.provider.listener.AccessoryConnectionStateListener

// Fails on every callback that a subclass does not explicitly expect.
internal abstract class AccessoryConnectionStateAdapter : AccessoryConnectionStateListener {

    /**
     * Each message names its own callback, so the exception text shows which unexpected event
     * arrived.
     */
    override fun onAccessoryCancelConnectFailure(accessory: Accessory?, error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryCancelConnectFailure")
    }

    override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
        throw IllegalStateException("Unexpected callback onAccessoryCancelConnectSuccess")
    }

    override fun onAccessoryConnectFailure(error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryConnectFailure")
    }

    override fun onAccessoryConnectSuccess(accessory: Accessory) {
        throw IllegalStateException("Unexpected callback onAccessoryConnectSuccess")
    }

    override fun onAccessoryDisconnectFailure(accessory: Accessory?, error: MposError) {
        throw IllegalStateException("Unexpected callback onAccessoryDisconnectFailure")
    }

    override fun onAccessoryDisconnectSuccess(accessory: Accessory?) {
        throw IllegalStateException("Unexpected callback onAccessoryDisconnectSuccess")
    }
}
