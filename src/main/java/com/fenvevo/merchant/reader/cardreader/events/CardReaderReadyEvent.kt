package com.fenvevo.merchant.reader.cardreader.events

/**
 * Posted when the card reader is connected and ready for commands.
 */
class CardReaderReadyEvent
