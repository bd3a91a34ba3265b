package io.mpos.transactions.receipts

/**
 * Marks public API that is meant for the SDK's own receipt layouts, not for integrators.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class RestrictedPublicApi
