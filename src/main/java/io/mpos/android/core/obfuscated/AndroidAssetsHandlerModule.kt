/*
 * Supplies the platform assets loader for dependency injection. Each call builds an
 * AndroidAssetsLoader from the stored context and registers it with AssetsHandler.init before
 * returning it.
 */
package io.mpos.android.core.obfuscated

import android.content.Context

import io.mpos.android.shared.AndroidAssetsLoader
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.provider.di.module.AssetsHandlerModule

class AndroidAssetsHandlerModule(private val context: Context) : AssetsHandlerModule() {

    override fun assetsLoader(): AssetsLoader {
        val assetsLoader = AndroidAssetsLoader(context)
        AssetsHandler.init(assetsLoader)
        return assetsLoader
    }

}
