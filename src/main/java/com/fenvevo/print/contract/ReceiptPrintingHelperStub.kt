/*
 * Implements ReceiptPrintingHelperApi without doing anything: every print, cache, cash drawer and
 * clear call returns at once, every capability query answers false, and both PDF download calls
 * report failure through their listener so it still gets an answer. It holds no state and takes no
 * dependencies, so each call gives the same result every time.
 */
package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.print.contract.model.ReceiptDownloaderListener
import javax.inject.Inject

class ReceiptPrintingHelperStub @Inject constructor(): ReceiptPrintingHelperApi {
    override fun printWithSoloPrinter(transactionId: String) = stubWithoutReturn()
    override fun printWithFiscalPrinter(context: Context?, transactionCode: String?, saleIdentifier: String?, receiptType: FiscalPrinterReceiptType) = stubWithoutReturn()
    override fun printReceiptForTxSuccess(context: Context, receiptUrls: Map<String, String>) = stubWithoutReturn()
    override fun printReceiptForTxHistory(context: Context, transactionCode: String, saleId: String?) = stubWithoutReturn()
    override fun cacheReceiptImageForTxFailed(context: Context, transactionCode: String) = stubWithoutReturn()
    override fun cacheReceiptImageForTxHistory(context: Context, transactionCode: String, saleId: String?) = stubWithoutReturn()
    override fun cacheReceiptImageForTxSuccess(context: Context, receiptUrls: Map<String, String>) = stubWithoutReturn()
    override fun downloadReceiptAsPdfForTxHistory(transactionCode: String, saleId: String?, listener: ReceiptDownloaderListener) = stubAndCallListener(listener)
    override fun downloadReceiptAsPdfForTxSuccess(transactionCode: String, receiptUrls: Map<String, String>, listener: ReceiptDownloaderListener) = stubAndCallListener(listener)
    override fun openCashDrawer(context: Context) = stubWithoutReturn()
    override fun isPrintingEnabled(): Boolean = stubFalse()
    override fun isSoloPrinterConfiguredPrinter(): Boolean = stubFalse()
    /**
     * Although declared suspend, it returns false without ever suspending.
     */
    override suspend fun isSoloPrinterConnected(): Boolean = stubFalse()
    override fun isCashDrawerEnabled(): Boolean = stubFalse()
    override fun isReceiptPrintingConfigured(): Boolean = stubFalse()
    override fun isPrinterSelected(): Boolean = stubFalse()
    override fun shouldShowFiscalPrinterNotConnectedDialog(): Boolean = stubFalse()
    override fun isPrintingFeatureEnabled(): Boolean = stubFalse()
    override fun isAutoPrintingEnabled(): Boolean = stubFalse()
    override fun isFiscalPrinterInstalled(): Boolean = stubFalse()
    override fun clearCache(context: Context) = stubWithoutReturn()

    /**
     * Returns its argument unchanged; the helpers below route every stubbed result through it, so
     * it is the single place all answers pass.
     */
    private fun <T> stub(returnedValue: T): T {
        return returnedValue
    }

    private fun stubFalse(): Boolean = stub(false)

    /**
     * Returns Unit, which matches the Unit return type of the overrides that use it as an
     * expression body.
     */
    private fun stubWithoutReturn() = stub(Unit)

    /**
     * Calls onError synchronously on the caller's thread before returning, so the listener's error
     * path runs while the download call is still on the stack.
     */
    private fun stubAndCallListener(listener: ReceiptDownloaderListener) {
        stubWithoutReturn()
        listener.onError(IllegalStateException("Printing not supported!"))
    }
}
