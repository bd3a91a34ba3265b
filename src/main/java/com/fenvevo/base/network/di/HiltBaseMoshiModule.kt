/*
 * Gives Hilt's application-wide component a Moshi with only Moshi's built-in adapters.
 */
package com.fenvevo.base.network.di

import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class HiltBaseMoshiModule {

    companion object {
        /**
         * Unscoped, so each injection point gets a newly built Moshi.
         */
        @Provides
        fun provideBaseMoshi(): Moshi = Moshi.Builder().build()
    }
}
