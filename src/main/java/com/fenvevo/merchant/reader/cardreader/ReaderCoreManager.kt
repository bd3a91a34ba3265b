package com.fenvevo.merchant.reader.cardreader

import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Owns the connection to the card reader. connect and charge block, so they run off the main
 * thread.
 */
@Singleton
class ReaderCoreManager @Inject constructor() {

    private val cardReader = CardReader()

    val isConnected: Boolean
        get() = cardReader.isConnected

    /**
     * Connects unless already connected and returns the reader's name.
     */
    fun connect(): String = cardReader.connect()

    fun disconnect() {
        cardReader.disconnect()
    }

    /**
     * Asks the reader for a card and charges it; the reader is connected first when needed.
     */
    fun charge(amount: BigDecimal, currencyCode: String): CardReader.Result {
        if (!cardReader.isConnected) {
            cardReader.connect()
        }
        return cardReader.presentCardAndCharge(amount, currencyCode)
    }
}
