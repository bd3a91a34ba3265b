/*
 * Holds the Reader.Type enum, whose constant names are what the reader preferences store.
 */
package com.fenvevo.merchant.reader.models

/**
 * A card reader model.
 */
class Reader {
    enum class Type {
        AIR,
        AIR_LITE,
        PIN_PLUS,
        PIN_PLUS_LITE,
        PIN_PLUS_CLESS,
        SOLO,
        SOLO_UL,
        THREE_G,
    }
}
