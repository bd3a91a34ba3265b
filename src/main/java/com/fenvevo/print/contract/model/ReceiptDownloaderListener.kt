package com.fenvevo.print.contract.model

/**
 * Told the outcome of a receipt download.
 */
interface ReceiptDownloaderListener {
    fun onError(error: Throwable)
}
