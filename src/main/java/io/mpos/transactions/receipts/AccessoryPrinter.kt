package io.mpos.transactions.receipts

/**
 * The text formatting a printing accessory offers for the sections of a [PrintLayout].
 */
object AccessoryPrinter {

    enum class Align {
        LEFT,
        CENTER,
        RIGHT
    }

    enum class Size {
        SMALL,
        MEDIUM,
        LARGE
    }

    enum class Style {
        NORMAL,
        EMPHASIZE
    }
}
