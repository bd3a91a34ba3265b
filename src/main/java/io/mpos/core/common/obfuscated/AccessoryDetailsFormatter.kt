/*
 * Joins an accessory's type, software version, OS version and serial number into one "key:value;"
 * string, in that order, dropping null fields, e.g. "model:X;serialNumber:Y;".
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryDetails

internal object AccessoryDetailsFormatter {
    fun format(accessoryDetails: AccessoryDetails): String {
        return mapOf(
            "model" to accessoryDetails.type,
            "softwareVersion" to accessoryDetails.softwareVersion,
            "firmwareVersion" to accessoryDetails.osVersion,
            "serialNumber" to accessoryDetails.serialNumber,
        ).filterValues { it != null }
            .map { it.key + ":" + it.value }
            .joinToString(";", postfix = ";")
    }
}
