/*
 * Holds the border stroke, corner radius and four padding values for a secure field's UI, with
 * value equality.
 */
package io.mpos.shared.accessories

data class SecureFieldUiConfiguration(
    val strokeColor: String,
    val strokeWidth: Int,
    val cornerRadius: Int,
    val paddingLeft: Int,
    val paddingRight: Int,
    val paddingTop: Int,
    val paddingBottom: Int
)
