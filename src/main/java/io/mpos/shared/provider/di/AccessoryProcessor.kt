/*
 * Runtime-retained JSR-330 qualifier that keeps same-typed bindings tagged with it apart from the
 * others.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AccessoryProcessor
