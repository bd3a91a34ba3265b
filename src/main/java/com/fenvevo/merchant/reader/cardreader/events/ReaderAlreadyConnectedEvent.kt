package com.fenvevo.merchant.reader.cardreader.events

/**
 * Posted when a connection is asked for while the card reader is already connected.
 */
class ReaderAlreadyConnectedEvent
