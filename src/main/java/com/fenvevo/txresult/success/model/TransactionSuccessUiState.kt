/*
 * State of the success screen: the formatted amount, optional cash, tip and notification parts,
 * and printing flags; the defaults give an empty screen with no print button. The one event
 * requests Bluetooth permission.
 */
package com.fenvevo.txresult.success.model

data class TransactionSuccessUiState(
    val amount: String = "",
    val cashInfo: CashInfo? = null,
    val tipInfo: TipInfo? = null,
    val notification: TransactionSuccessNotification? = null,
    val printButtonVisible: Boolean = false,
    val currentlyPrinting: Boolean = false,
)

data class CashInfo(val cashReceived: String, val cashBack: String)

data class TipInfo(val tipAmount: String)

data class TransactionSuccessNotification(val titleStringRes: Int?, val messageStringRes: Int)

sealed class TransactionSuccessUiEvent {
    object RequestBluetoothPermissionEvent : TransactionSuccessUiEvent()
}
