/*
 * Drives the screen for resetting bluetooth, either on the phone or tablet itself or on a card
 * reader. Each state update rebuilds the whole UI model through the use case from three inputs:
 * the reader type, the tablet flag and whether the device's bluetooth has been reset. Choosing
 * phone or tablet posts Loading once. The reset then finishes through the other callbacks: off
 * asks the helper to enable bluetooth, on marks the reset done and posts Success, and a failed
 * toggle clears the flag and posts Error. Choosing a reader only posts a one-shot navigation
 * signal.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.common.util.Event
import com.fenvevo.base.common.util.SingleLiveEvent
import com.fenvevo.base.common.util.ViewState
import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase
import javax.inject.Inject

class BtResetOptionViewModel @Inject constructor(
    private val getBtResetOptionUiModelUseCase: GetBtResetOptionUiModelUseCase,
    private val bluetoothHelper: BluetoothHelper
) : ViewModel() {

    private val _uiState = MutableLiveData<BtResetOptionUiState>()
    val uiState: LiveData<BtResetOptionUiState>
        get() = _uiState

    private val _resetBluetoothOnDeviceState = MutableLiveData<ViewState<Unit>>()
    val resetBluetoothOnDeviceState: LiveData<ViewState<Unit>>
        get() = _resetBluetoothOnDeviceState

    private val _navigateToReaderResetInstruction = SingleLiveEvent<Event<Unit>>()
    val navigateToReaderResetInstruction: LiveData<Event<Unit>>
        get() = _navigateToReaderResetInstruction

    /**
     * Guards against posting Loading twice while a reset is pending; it is cleared on success or
     * on a failed toggle.
     */
    private var isResetInProgress = false

    fun init(troubleshootedReader: TroubleshootedReader, isTablet: Boolean) {
        // Keeps an earlier reset result so re-initialising does not undo it, and is false before
        // any state exists. postValue applies later on the main thread, so only states already
        // delivered count here.
        val hasBluetoothOnDeviceBeenReset = _uiState.value?.btResetOptionUiModel?.hasBluetoothOnDeviceBeenReset ?: false
        _uiState.postValue(
            BtResetOptionUiState(
                btResetOptionUiModel = getBtResetOptionUiModelUseCase(
                    readerType = troubleshootedReader.readerType,
                    isTablet = isTablet,
                    hasBluetoothOnDeviceBeenReset = hasBluetoothOnDeviceBeenReset
                )
            )
        )
    }

    fun onBluetoothAdapterStateOff() {
        bluetoothHelper.enableBluetooth()
    }

    fun onBluetoothAdapterStateOn(troubleshootedReader: TroubleshootedReader, isTablet: Boolean) {
        _uiState.postValue(
            BtResetOptionUiState(
                btResetOptionUiModel = getBtResetOptionUiModelUseCase(
                    readerType = troubleshootedReader.readerType,
                    isTablet = isTablet,
                    hasBluetoothOnDeviceBeenReset = true
                )
            )
        )
        isResetInProgress = false
        _resetBluetoothOnDeviceState.postValue(ViewState.Success(Unit))
    }

    fun onBtResetOptionClicked(btResetOption: BtResetOption) {
        when {
            // Repeated taps while a reset is pending post nothing, so observers see one Loading
            // per reset.
            btResetOption is BtResetOption.Phone || btResetOption is BtResetOption.Tablet -> {
                if (!isResetInProgress) {
                    isResetInProgress = true
                    _resetBluetoothOnDeviceState.postValue(ViewState.Loading(Unit))
                }
            }
            btResetOption == BtResetOption.Air || btResetOption == BtResetOption.Solo || btResetOption == BtResetOption.ThreeG ->
                _navigateToReaderResetInstruction.postValue(null)
            else -> Unit
        }
    }

    fun onToggleBluetoothResult(isSuccessful: Boolean, troubleshootedReader: TroubleshootedReader, isTablet: Boolean) {
        // A successful toggle posts nothing here; Success comes from onBluetoothAdapterStateOn
        // once bluetooth is back on.
        if (isSuccessful.not()) {
            _uiState.postValue(
                BtResetOptionUiState(
                    btResetOptionUiModel = getBtResetOptionUiModelUseCase(
                        readerType = troubleshootedReader.readerType,
                        isTablet = isTablet,
                        hasBluetoothOnDeviceBeenReset = false
                    )
                )
            )
            isResetInProgress = false
            _resetBluetoothOnDeviceState.postValue(ViewState.Error<Unit>("Error toggling bluetooth", Unit))
        }
    }

    class Factory(
        private val getBtResetOptionUiModelUseCase: GetBtResetOptionUiModelUseCase,
        private val bluetoothHelper: BluetoothHelper
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model, so the unchecked cast holds only
         * when this class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BtResetOptionViewModel(getBtResetOptionUiModelUseCase, bluetoothHelper) as T
        }
    }
}
