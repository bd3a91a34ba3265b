/*
 * Gates both Solo printer operations on a configuration flag. When allowed, it hands off to the
 * use cases; otherwise it returns a feature-disabled error without touching the printer.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase
import javax.inject.Inject
import app.printer.result.PrintErrorCode
import app.printer.result.PrintResult

class SoloPrinterController @Inject constructor(
    private val getIsSoloPrinterConnectedUseCase: GetIsSoloPrinterConnectedUseCase,
    private val printWithSoloPrinterUseCase: PrintWithSoloPrinterUseCase,
    private val configProvider: ConfigProvider,
) : SoloPrinterControllerApi {
    /**
     * Runs block only when configProvider.isSdk is false. When it is true, block is skipped and a
     * SOLO_PRINTER_FEATURE_DISABLED error is cast to T, so T must be a type that PrintResult.Error
     * can be cast to, as it is for both callers.
     */
    private inline fun <reified T> runIfSoloPrinterFeatureEnabled(
        block: () -> T,
    ): T {
        val isSoloPrinterFeatureEnabled = configProvider.isSdk

        return if (!isSoloPrinterFeatureEnabled) {
            block()
        } else {
            PrintResult.Error(errorCode = PrintErrorCode.SOLO_PRINTER_FEATURE_DISABLED) as T
        }
    }

    override suspend fun isSoloPrinterConnected(): PrintResult =
        runIfSoloPrinterFeatureEnabled { getIsSoloPrinterConnectedUseCase() }

    override suspend fun printWithSoloPrinter(receiptData: ByteArray): PrintResult =
        runIfSoloPrinterFeatureEnabled {
            printWithSoloPrinterUseCase.invoke(
                receiptData,
            )
        }
}
