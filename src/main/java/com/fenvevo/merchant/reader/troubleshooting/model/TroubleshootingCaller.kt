package com.fenvevo.merchant.reader.troubleshooting.model

/**
 * Where troubleshooting was opened from: from a checkout the user can go back to it.
 */
enum class TroubleshootingCaller {
    CHECKOUT,
    CARD_READER_PAGE,
}
