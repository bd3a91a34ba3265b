package com.fenvevo.print.contract.event

import com.fenvevo.print.contract.model.FailureReason

/**
 * Posted on the event bus when a print job has finished.
 */
class ReceiptPrintingSucceededEvent

class ReceiptPrintingFailedEvent(val reason: FailureReason)

class ReceiptImageDownloadFailedEvent
