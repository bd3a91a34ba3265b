package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.print.contract.model.ReceiptDownloaderListener

/**
 * Gateway for solo printer, fiscal printer and cash drawer functionality
 */
interface ReceiptPrintingHelperApi {

    /**
     * Prints receipt using solo printer.
     */
    fun printWithSoloPrinter(transactionId: String)

    /**
     * Prints a receipt using fiscal printer.
     */
    fun printWithFiscalPrinter(
        context: Context?,
        transactionCode: String?,
        saleIdentifier: String? = null,
        receiptType: FiscalPrinterReceiptType,
    )

    /**
     * Prints the receipt of a successful transaction.
     */
    fun printReceiptForTxSuccess(context: Context, receiptUrls: Map<String, String>)

    /**
     * Prints the receipt of a transaction from the history.
     */
    fun printReceiptForTxHistory(context: Context, transactionCode: String, saleId: String?)

    /**
     * Caches a failed receipt preview.
     */
    fun cacheReceiptImageForTxFailed(context: Context, transactionCode: String)

    /**
     * Caches receipt image for other usages (download and print).
     */
    fun cacheReceiptImageForTxHistory(context: Context, transactionCode: String, saleId: String?)

    /**
     * Caches receipt image for other usages (download and print).
     */
    fun cacheReceiptImageForTxSuccess(context: Context, receiptUrls: Map<String, String>)

    /**
     * The outcome goes to the listener. ReceiptPrintingHelperStub always reports onError.
     */
    fun downloadReceiptAsPdfForTxHistory(
        transactionCode: String,
        saleId: String?,
        listener: ReceiptDownloaderListener,
    )

    /**
     * As above, ReceiptPrintingHelperStub never completes this successfully and always calls
     * onError.
     */
    fun downloadReceiptAsPdfForTxSuccess(
        transactionCode: String,
        receiptUrls: Map<String, String>,
        listener: ReceiptDownloaderListener,
    )

    fun openCashDrawer(context: Context)

    /**
     * ReceiptPrintingHelperStub answers false to every query from here down. With it bound,
     * printing, printers, auto printing, the fiscal dialog and the cash drawer all read as
     * unavailable or off.
     */
    fun isPrintingEnabled(): Boolean
    fun isSoloPrinterConfiguredPrinter(): Boolean
    /**
     * This is the only suspending query, so callers need a coroutine even when the stub returns at
     * once.
     */
    suspend fun isSoloPrinterConnected(): Boolean
    fun isCashDrawerEnabled(): Boolean
    fun isReceiptPrintingConfigured(): Boolean
    fun isPrinterSelected(): Boolean
    fun shouldShowFiscalPrinterNotConnectedDialog(): Boolean
    fun isPrintingFeatureEnabled(): Boolean
    fun isAutoPrintingEnabled(): Boolean
    fun isFiscalPrinterInstalled(): Boolean

    fun clearCache(context: Context)
}
