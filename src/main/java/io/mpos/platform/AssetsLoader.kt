package io.mpos.platform

import java.io.InputStream

/**
 * Opens the files the SDK ships with (localizations, currencies, countries, card schemes).
 */
interface AssetsLoader {

    /**
     * @return the content of the asset at the given path, or null when there is none
     */
    fun openAsset(path: String): InputStream?
}
