/*
 * Wraps the bluetooth-reset option model as one immutable screen state.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

data class BtResetOptionUiState(val btResetOptionUiModel: BtResetOptionUiModel)
