package io.mpos.shared.transactions

/**
 * On which side of the amount a currency symbol is written.
 */
enum class CurrencyFormatSide {
    LEFT,
    RIGHT
}
