/*
 * Dagger scope: a scoped binding is created once per component annotated with it, such as
 * DefaultProviderComponent.
 */
package io.mpos.shared.provider.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProviderScope
