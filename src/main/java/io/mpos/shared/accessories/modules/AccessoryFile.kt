/*
 * Holds a file name with an optional payload buffer and an optional mD5 string that defaults to
 * null.
 */
package io.mpos.shared.accessories.modules

import io.mpos.shared.util.MultiBuffer

internal data class AccessoryFile @JvmOverloads constructor(
    var filename: String,
    var payload: MultiBuffer?,
    var mD5: String? = null
)
