/*
 * Splits a Miura version string on dashes into integer parts, stripping letters from the last part
 * before parsing.
 */
package io.mpos.accessories.miura

import io.mpos.accessories.AccessorySoftwareVersion
import io.mpos.logger.logWarn

internal class MiuraAccessorySoftwareVersion(version: String) : AccessorySoftwareVersion<MiuraAccessorySoftwareVersion>(version) {
    override fun getVersionParts(): Array<Int> {
        val parts = version.split("-").toTypedArray()
        // A count other than two only logs a warning; parsing still goes ahead with however many
        // parts there are.
        if (parts.size != 2) {
            logWarn("MiuraAccessorySoftwareVersion", String.format("Miura version (%s) does not have 2 parts.", version))
        }
        // Only the last part loses its letters, so "1-12b" gives [1, 12], while a letter in an
        // earlier part makes toInt throw.
        parts[parts.size - 1] = parts[parts.size - 1].replace("[A-Za-z]".toRegex(), "")
        val resultParts = Array(parts.size) { 0 }
        for (i in 0..parts.size - 1) {
            // An empty or non-numeric part throws NumberFormatException here.
            resultParts[i] = parts[i].toInt()
        }
        return resultParts
    }

    companion object {
    }
}
