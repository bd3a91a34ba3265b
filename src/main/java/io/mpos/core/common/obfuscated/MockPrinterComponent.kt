/*
 * A print call blocks the calling thread for the mock delay and reports through the listener
 * before it returns. The two volatile flags are the only state. They are written by printReceipt
 * and abort and read by isBusy, so another thread can abort or poll during the delay.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.errors.ErrorType
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.PrintLayout

/**
 * The printer of the mock accessory. Printing takes the mock's short delay and then succeeds; a
 * layout printed while another one is running, or aborted during the delay, fails.
 */
class MockPrinterComponent(
    private val mockConfiguration: MockConfiguration,
    private val mockDelay: MockDelay,
) : PrinterAccessoryComponent {

    @Volatile
    private var busy = false

    @Volatile
    private var aborted = false

    override fun getType(): AccessoryComponentType = AccessoryComponentType.PRINTER

    override fun isBusy(): Boolean = busy

    override fun abort() {
        aborted = true
    }

    override fun printReceipt(layout: PrintLayout, listener: ReceiptPrintingListener) {
        if (busy) {
            listener.failure(layout, DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_BUSY))
            return
        }
        busy = true
        // Clearing the flag here means an abort that came before this print started is forgotten;
        // only an abort during the delay fails this layout.
        aborted = false
        mockDelay.waitDelayShort()
        // Busy is cleared before the listener runs, so a listener may start the next print from
        // its callback without being refused as busy.
        busy = false
        if (aborted) {
            listener.failure(layout, DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR, "Printing was aborted"))
        } else {
            listener.success(layout)
        }
    }
}
