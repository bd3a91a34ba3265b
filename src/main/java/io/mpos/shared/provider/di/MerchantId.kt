/*
 * Qualifier for the merchant identifier String that PaymentFeatureComponent binds and
 * TransactionProviderModule injects.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MerchantId
