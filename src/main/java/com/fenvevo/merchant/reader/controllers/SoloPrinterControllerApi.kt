/*
 * Suspending operations that check the Solo printer connection and print receipt bytes.
 */
package com.fenvevo.merchant.reader.controllers

import app.printer.result.PrintResult

interface SoloPrinterControllerApi {
    suspend fun isSoloPrinterConnected(): PrintResult
    suspend fun printWithSoloPrinter(receiptData: ByteArray): PrintResult
}
