package io.mpos.specs.helper

/**
 * Checks if this list contains an element equal to the passed argument. The equality test between elements is
 * evaluated using the `contentEquals` extension function for byte arrays.
 *
 * @param item The item for which the check is done.
 * @return Whether the list contains a value equal to given argument.
 */
fun List<ByteArray>.containsBytes(item: ByteArray): Boolean = any { it.contentEquals(item) }
