/*
 * MOTO strategy that makes address verification and CVV input mandatory for every card number and
 * MOTO type, whatever the arguments.
 */
package io.mpos.accessories.components.interaction.moto

object DefaultMotoStrategy : MotoStrategy {
    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour = MotoInputBehaviour.MANDATORY

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour = MotoInputBehaviour.MANDATORY
}
