package io.mpos.featuretoggles

import java.io.FileNotFoundException

/**
 * A place on the device where the feature toggles are kept between runs, as text files.
 */
interface Storage {

    /**
     * Removes every stored file.
     *
     * @return whether everything could be removed
     */
    fun clear(): Boolean

    @Throws(FileNotFoundException::class)
    fun readFromFile(filename: String): String

    fun saveToFile(filename: String, text: String)
}
