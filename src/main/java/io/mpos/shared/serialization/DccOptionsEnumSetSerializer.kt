package io.mpos.shared.serialization

import io.mpos.transactions.DccOptions

/**
 * Reads and writes the DCC options as a list of their names.
 */
internal object DccOptionsEnumSetSerializer : BaseEnumSetSerializer<DccOptions>(DccOptions.serializer(), DccOptions::class.java)
