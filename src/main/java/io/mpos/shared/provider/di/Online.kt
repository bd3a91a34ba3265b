/*
 * Runtime-retained qualifier; an @Online binding is a different key from untagged and @Offline
 * bindings.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Online
