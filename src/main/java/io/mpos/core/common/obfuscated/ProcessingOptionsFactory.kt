/*
 * Derives the mock gateway's processing options from a mock configuration. It collects the card
 * sources the configured reader supports into a set, and enables tipping only when a tipping
 * behavior is configured.
 */
package io.mpos.core.common.obfuscated

import io.mpos.mock.MockConfiguration
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import java.util.EnumSet

/**
 * Processing options of the mock gateway: the card sources the mock reader offers are allowed,
 * and tipping is on when the mock's tipping component takes part.
 */
class ProcessingOptionsFactory {

    fun createProcessingOptions(configuration: MockConfiguration): ProcessingOptionsContainer {
        val sources = EnumSet.noneOf(PaymentDetailsSource::class.java)
        // A null primary source adds nothing, so only the NFC extra feature can then contribute
        // sources.
        when (configuration.paymentAccessorySource) {
            MockConfiguration.PaymentAccessorySource.ICC -> sources.add(PaymentDetailsSource.ICC)
            MockConfiguration.PaymentAccessorySource.MAGSTRIPE -> sources.add(PaymentDetailsSource.MAGNETIC_STRIPE)
            MockConfiguration.PaymentAccessorySource.NFC -> sources.addAll(listOf(PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE))
            null -> Unit
        }
        // Because the set is an EnumSet, an NFC reader with the NFC extra feature still yields
        // just NFC_ICC and NFC_MAGSTRIPE, while a MAGSTRIPE reader with it yields three sources.
        if (configuration.paymentAccessoryExtraFeatures?.contains(MockConfiguration.PaymentAccessoryExtraFeature.NFC) == true) {
            sources.addAll(listOf(PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE))
        }
        val features = EnumSet.noneOf(ProcessingOptions.Feature::class.java)
        if (configuration.tippingAccessoryComponentBehavior != null) features.add(ProcessingOptions.Feature.TIPPING)
        // Each source gets its own default ProcessingOptions instance.
        return ProcessingOptionsContainer(defaults = sources.associateWith { ProcessingOptions() }, features = features)
    }
}
