/*
 * Wraps another MotoStrategy, DefaultMotoBehaviourStrategy by default, and can raise its OPTIONAL
 * answers to MANDATORY, with a separate flag for CVV and for AVS. MANDATORY and DISABLED answers
 * pass through unchanged. It also holds a screen-review flag that it only reports.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType

internal class RequirementMotoStrategy(
        private val requireCvvIfOptional: Boolean = false,
        private val requireAvsIfOptional: Boolean = false,
        private val requireScreenReview: Boolean = false,
        private val baseStrategy: MotoStrategy = DefaultMotoBehaviourStrategy())
    : MotoStrategy {

    fun isScreenReviewRequired(): Boolean {
        return requireScreenReview
    }

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        val baseBehaviour = baseStrategy.getAvsInputBehaviour(pan)
        // Example: a Visa PAN gives OPTIONAL AVS from the default base, which becomes MANDATORY
        // here when requireAvsIfOptional is true; a JCB PAN stays DISABLED.
        if (baseBehaviour == MotoInputBehaviour.OPTIONAL && requireAvsIfOptional) {
            return MotoInputBehaviour.MANDATORY
        }
        return baseBehaviour
    }

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        val baseBehaviour = baseStrategy.getCvvInputBehaviour(motoType, pan)
        // A DISABLED CVV, such as for a Visa mail order, is never raised, because only OPTIONAL is
        // changed.
        if (baseBehaviour == MotoInputBehaviour.OPTIONAL && requireCvvIfOptional) {
            return MotoInputBehaviour.MANDATORY
        }
        return baseBehaviour
    }

}
