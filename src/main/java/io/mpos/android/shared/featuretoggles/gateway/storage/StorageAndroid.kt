/*
 * Keeps feature-toggle text as files in a featureToggles folder under the app's private files
 * directory, using the Context taken from CoreInitProvider when constructed.
 */
package io.mpos.android.shared.featuretoggles.gateway.storage

import android.content.Context
import io.mpos.CoreInitProvider
import io.mpos.featuretoggles.Storage
import java.io.File
import java.io.FileNotFoundException

class StorageAndroid : Storage {
    companion object {
        private const val FEATURE_TOGGLES_DIR = "featureToggles"
    }

    val context: Context = CoreInitProvider.context

    private val featureTogglesDir get() = File(context.filesDir.absolutePath, FEATURE_TOGGLES_DIR)

    private fun getFile(filename: String): File = File(featureTogglesDir, filename)

    override fun clear(): Boolean {
        // Removes the folder together with every saved file; the next save recreates it.
        return featureTogglesDir.deleteRecursively()
    }

    @Throws(FileNotFoundException::class)
    override fun readFromFile(filename: String): String {
        return getFile(filename).readText()
    }

    override fun saveToFile(filename: String, text: String) {
        // Creates the folder first, since clear deletes it and writeText does not create missing
        // parent directories.
        featureTogglesDir.also { it.mkdirs() }
        getFile(filename).writeText(text)
    }
}
