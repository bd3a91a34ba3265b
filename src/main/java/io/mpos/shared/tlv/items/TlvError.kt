/*
 * Carries the message text of a TLV parsing failure.
 */
package io.mpos.shared.tlv.items

internal data class TlvError(val message: String)
