/*
 * Creates the database provider, marked @Singleton, from the SQL driver factory that the platform
 * toolkit returns.
 */
package io.mpos.shared.provider.di.module

import io.mpos.platform.PlatformToolkit
import io.mpos.shared.provider.MposDatabaseProvider

import javax.inject.Singleton

class PersistenceModule {

    @Singleton
    fun mposDatabaseProvider(
        platformToolkit: PlatformToolkit
    ): MposDatabaseProvider = MposDatabaseProvider(platformToolkit.getSqlDriverFactory())
}
