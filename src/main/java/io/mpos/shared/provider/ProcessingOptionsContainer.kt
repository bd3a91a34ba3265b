package io.mpos.shared.provider

import io.mpos.core.common.obfuscated.AidConstraints
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.transactions.TransactionType
import java.util.EnumSet

/**
 * The processing options the backend sends: options per card source, per scheme where a scheme
 * overrides the defaults, enabled features, accessory behaviors, AID priorities and the
 * transaction types blocked per scheme. Without an entry, a combination is allowed with the
 * ProcessingOptions defaults.
 */
class ProcessingOptionsContainer @JvmOverloads constructor(
    val defaults: Map<PaymentDetailsSource, ProcessingOptions> = emptyMap(),
    val schemes: Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> = emptyMap(),
    val features: EnumSet<ProcessingOptions.Feature> = EnumSet.noneOf(ProcessingOptions.Feature::class.java),
    val accessoryBehaviors: EnumSet<ProcessingOptions.Behavior> = EnumSet.noneOf(ProcessingOptions.Behavior::class.java),
    val aidConstraints: AidConstraints = AidConstraints(),
    val blockedTransactionTypes: Map<PaymentDetailsScheme, Set<TransactionType>> = emptyMap()
) {

    fun getProcessingOptions(scheme: PaymentDetailsScheme?, source: PaymentDetailsSource?): ProcessingOptions =
        schemes[scheme]?.get(source) ?: defaults[source] ?: ProcessingOptions()

    fun isTransactionTypeBlockedForScheme(scheme: PaymentDetailsScheme?, type: TransactionType?): Boolean =
        blockedTransactionTypes[scheme]?.contains(type) == true

    fun isTransactionAllowed(scheme: PaymentDetailsScheme?, source: PaymentDetailsSource?, type: TransactionType?): Boolean =
        !isTransactionTypeBlockedForScheme(scheme, type) &&
                getProcessingOptions(scheme, source).status == ProcessingOptions.Status.ALLOWED

    /** A source is allowed when its defaults or any scheme's options for it allow it. */
    fun isSourceAllowed(source: PaymentDetailsSource): Boolean =
        (defaults[source] ?: ProcessingOptions()).status == ProcessingOptions.Status.ALLOWED ||
                schemes.values.any { it[source]?.status == ProcessingOptions.Status.ALLOWED }

    fun isCoBrandingSupported(scheme: PaymentDetailsScheme?, source: PaymentDetailsSource?): Boolean =
        getProcessingOptions(scheme, source).isCoBrandingSupported

    fun isFeatureEnabled(feature: ProcessingOptions.Feature): Boolean = features.contains(feature)

    val isUsEmvRefundEnabled: Boolean
        get() = accessoryBehaviors.contains(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW)
}
