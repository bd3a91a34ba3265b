/*
 * Qualifier for the merchant secret String, so Dagger does not confuse it with the merchant id
 * String.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MerchantSecret
