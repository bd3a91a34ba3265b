package io.mpos.shared.tlv.references

import V2.f_2

internal sealed class TlvDataLength(val range: f_2) {
    object Flexible : TlvDataLength(f_2.e.a())
    class Ranged(range: f_2) : TlvDataLength(range)
    /**
     * The same value is passed as both arguments, e.g. Fixed(4) builds f_2(4, 4).
     */
    class Fixed(value: Int) : TlvDataLength(f_2(value, value))
}
