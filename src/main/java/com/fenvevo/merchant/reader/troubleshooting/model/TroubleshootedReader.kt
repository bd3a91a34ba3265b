package com.fenvevo.merchant.reader.troubleshooting.model

import android.os.Parcelable
import com.fenvevo.merchant.reader.models.Reader
import kotlinx.parcelize.Parcelize

/**
 * The reader being troubleshot: its type and, once it has been paired, its serial number.
 */
@Parcelize
data class TroubleshootedReader(
    val readerType: Reader.Type,
    val serialNumber: String? = null,
) : Parcelable {

    fun hasSerialNumber(): Boolean = !serialNumber.isNullOrBlank()

    /**
     * The types with their own troubleshooting texts and pictures; the others get the generic
     * ones.
     */
    fun hasDedicatedTroubleshooting(): Boolean =
        readerType == Reader.Type.SOLO || readerType == Reader.Type.THREE_G ||
            readerType == Reader.Type.AIR || readerType == Reader.Type.SOLO_UL
}
