package formatting

/**
 * The bytes as upper-case hex, two digits each, for logs.
 */
fun ByteArray.format(): String = joinToString("") { "%02X".format(it) }
