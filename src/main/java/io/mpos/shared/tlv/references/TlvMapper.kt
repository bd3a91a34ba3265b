package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString

/**
 * Converts between a TLV value's raw bytes and its meaning (a number, a date, text, ...).
 */
interface TlvMapper<V> {

    fun fromValue(value: V): HexString

    fun toValue(rawData: HexString): V?

    /**
     * The byte used to fill a value up to its tag's length; zero unless the format says otherwise.
     */
    val padding: Byte
        get() = 0
}
