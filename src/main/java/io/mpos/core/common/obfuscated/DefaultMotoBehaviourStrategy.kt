/*
 * Works out, from the card brand detected in the PAN, whether CVV and AVS entry is mandatory,
 * optional or disabled for mail or telephone orders. Both public getters share
 * getBehaviourForBrand, which returns a CVV/AVS pair for the listed brands and null for any other.
 * On null, each getter falls back to the matching static answer of DefaultMotoStrategy.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

internal class DefaultMotoBehaviourStrategy : MotoStrategy {

    override fun getAvsInputBehaviour(pan: String): MotoInputBehaviour {
        // A null MOTO type is passed here because only the AVS half of the pair is read, and the
        // MOTO type only changes the Visa CVV value.
        val behaviour = getBehaviourForBrand(null, pan)
        return behaviour?.avsBehaviour ?: DefaultMotoStrategy.getAvsInputBehaviour(pan)
    }

    override fun getCvvInputBehaviour(motoType: MotoType, pan: String): MotoInputBehaviour {
        val behaviour = getBehaviourForBrand(motoType, pan)
        return behaviour?.cvvBehaviour ?: DefaultMotoStrategy.getCvvInputBehaviour(motoType, pan)
    }

    /**
     * Only the brands listed below get a pair; every other scheme, including one that is not
     * recognised, returns null so that callers use DefaultMotoStrategy.
     */
    private fun getBehaviourForBrand(motoType: MotoType?, pan: String): Strategy? {
        val cardBrand = CardHelper.schemeForAccountNumber(pan, true)
        var avsInputBehaviour: MotoInputBehaviour
        var cvvInputBehaviour: MotoInputBehaviour

        when (cardBrand) {
            PaymentDetailsScheme.VISA -> {
                cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                avsInputBehaviour = MotoInputBehaviour.OPTIONAL
                // Visa mail orders take no CVV
                if (motoType == MotoType.MAIL_ORDER) {
                    cvvInputBehaviour = MotoInputBehaviour.DISABLED
                }
            }
            PaymentDetailsScheme.MASTERCARD -> {
                cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                avsInputBehaviour = MotoInputBehaviour.OPTIONAL
            }
            PaymentDetailsScheme.JCB -> {
                avsInputBehaviour = MotoInputBehaviour.DISABLED
                cvvInputBehaviour = MotoInputBehaviour.DISABLED
            }
            PaymentDetailsScheme.DINERS -> {
                cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                avsInputBehaviour = MotoInputBehaviour.DISABLED
            }
            PaymentDetailsScheme.DISCOVER -> {
                cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                avsInputBehaviour = MotoInputBehaviour.DISABLED
            }
            PaymentDetailsScheme.MAESTRO -> {
                // Only Maestro decides CVV from the PAN itself rather than from the brand alone;
                // AVS is disabled for every Maestro card.
                if (CardHelper.isMaestroUkCard(pan)) {
                    cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                } else {
                    cvvInputBehaviour = MotoInputBehaviour.OPTIONAL
                }
                avsInputBehaviour = MotoInputBehaviour.DISABLED
            }
            PaymentDetailsScheme.UNION_PAY -> {
                cvvInputBehaviour = MotoInputBehaviour.MANDATORY
                avsInputBehaviour = MotoInputBehaviour.DISABLED
            }
            else -> return null
        }

        // The constructor takes CVV first and AVS second. Example: a Visa PAN with MAIL_ORDER
        // gives CVV DISABLED and AVS OPTIONAL.
        return Strategy(cvvInputBehaviour, avsInputBehaviour)
    }

    /**
     * The field order must match the call above, since both fields have the same type and swapping
     * them would still compile.
     */
    private data class Strategy(val cvvBehaviour: MotoInputBehaviour, val avsBehaviour: MotoInputBehaviour)

}
