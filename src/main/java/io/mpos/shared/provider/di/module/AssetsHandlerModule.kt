/*
 * Supplies the singleton AssetsHandler, built from the AssetsLoader that the open assetsLoader
 * binding provides.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import javax.inject.Singleton

@Module
open class AssetsHandlerModule {

    @Singleton
    @Provides
    fun assetsHandler(assetsLoader: AssetsLoader): AssetsHandler =
        AssetsHandler
            .init(assetsLoader)
            .let { AssetsHandler.getInstance() }

    @Singleton
    @Provides
    open fun assetsLoader(): AssetsLoader {
        TODO("Provide native platform implementation")
    }
}
