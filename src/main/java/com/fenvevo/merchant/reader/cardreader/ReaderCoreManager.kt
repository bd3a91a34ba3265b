package com.fenvevo.merchant.reader.cardreader

import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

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
     * Drops the connection and connects again; CardReaderReadyEvent is posted on the default event
     * bus once the reader is connected.
     */
    fun cleanAndWakePinPlusDevice() {
        cardReader.disconnect()
        cardReader.connect()
        EventBus.getDefault().post(CardReaderReadyEvent())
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
