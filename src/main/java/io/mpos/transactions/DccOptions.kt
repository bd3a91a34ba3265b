/*
 * Lists DCC options, each carrying a string value equal to its constant name, serializable with
 * kotlinx.serialization.
 */
package io.mpos.transactions

import kotlinx.serialization.Serializable

@Serializable
enum class DccOptions(val value: String) {
    DCC_DIALOG_COUNTRY_FLAGS("DCC_DIALOG_COUNTRY_FLAGS")
}
