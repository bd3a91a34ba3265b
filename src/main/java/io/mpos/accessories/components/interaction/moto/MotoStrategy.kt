package io.mpos.accessories.components.interaction.moto

/**
 * Decides, per card, whether the address (AVS) and the CVV of a mail/telephone order are asked
 * for.
 */
interface MotoStrategy {

    fun getAvsInputBehaviour(pan: String): MotoInputBehaviour

    fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour
}
