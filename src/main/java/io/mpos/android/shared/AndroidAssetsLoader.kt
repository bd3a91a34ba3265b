package io.mpos.android.shared

import android.content.Context
import io.mpos.platform.AssetsLoader
import java.io.IOException
import java.io.InputStream

/**
 * Loads the SDK's assets from the app's assets.
 */
class AndroidAssetsLoader(private val context: Context) : AssetsLoader {

    override fun openAsset(path: String): InputStream? = try {
        context.assets.open(path)
    } catch (e: IOException) {
        null
    }
}
