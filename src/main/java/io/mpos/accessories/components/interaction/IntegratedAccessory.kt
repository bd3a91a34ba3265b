/*
 * Takes the interaction handlers that an accessory calls back into. Each handler is passed as a
 * WeakReference, so the accessory does not keep it alive.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import java.lang.ref.WeakReference

interface IntegratedAccessory {
    fun setGiftCardInteraction(giftCardInteraction: WeakReference<GiftCardInteraction>)
    fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction>)
    fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction>)
}
