/*
 * Holds two lists of AID and priority pairs, one preferred, one standard.
 */
package io.mpos.core.common.obfuscated

data class AidConstraints(
        val preferredPriorities: List<Entry> = listOf(),
        val standardPriorities: List<Entry> = listOf()
) {
    data class Entry(
            val aid: String,
            val priority: Int
    )
}
