/*
 * Kinds of fiscal printer receipt; only a sale is defined.
 */
package com.fenvevo.print.contract.model

enum class FiscalPrinterReceiptType {
    SALE,
}
