package io.mpos.shared.provider.di

import javax.inject.Qualifier

/**
 * this should be used to inject initial builders
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Initial
