package com.fenvevo.merchant.reader.monitoring.reader

import javax.inject.Qualifier

/**
 * Marks the ObservabilityProvider that reader events go to.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ReaderObservability
