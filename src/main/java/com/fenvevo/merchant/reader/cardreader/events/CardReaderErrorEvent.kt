package com.fenvevo.merchant.reader.cardreader.events

/**
 * Posted when the card reader could not be connected.
 */
class CardReaderErrorEvent
