package io.mpos.shared.hexstring

/**
 * Where padding goes when a hex string is brought to a length: in front of the data or behind it.
 */
enum class PaddingStyle {
    Front,
    Back
}
