package io.mpos.shared.tlv.references


sealed class TlvDataLength(val range: IntRange) {
    object Flexible : TlvDataLength(IntRange.EMPTY)
    class Ranged(range: IntRange) : TlvDataLength(range)
    /**
     * The same value is passed as both arguments, e.g. Fixed(4) builds IntRange(4, 4).
     */
    class Fixed(value: Int) : TlvDataLength(IntRange(value, value))
}
