package io.mpos.shared.provider.configuration

import io.mpos.shared.provider.ProcessingOptionsContainer

/**
 * What the backend configured for the merchant: the processing options, and the accessories it
 * accepts.
 */
interface Configuration {

    var processingOptionsContainer: ProcessingOptionsContainer
}
