/*
 * Turns a requested troubleshooting step into a one-shot navigation command: initTroubleshooting
 * picks a Navigation action and posts it, wrapped in an Event, on navigationCommand, where an
 * observer runs it against its Navigation receiver. A missing reader always sends the flow to
 * reader selection, whatever step was requested.
 */
package com.fenvevo.merchant.reader.troubleshooting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvevo.base.common.util.Event
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep
import javax.inject.Inject

internal class ReaderTroubleshootingViewModel @Inject constructor() : ViewModel() {
    /**
     * Each command is a Navigation extension lambda wrapped in Event so an observer handles it
     * once; postValue hands it to the main thread.
     */
    private val _navigationCommand = MutableLiveData<Event<Navigation.() -> Unit>>()
    val navigationCommand: LiveData<Event<Navigation.() -> Unit>> = _navigationCommand

    fun initTroubleshooting(
        troubleshootingStep: TroubleshootingStep,
        caller: TroubleshootingCaller,
        troubleshootedReader: TroubleshootedReader?
    ) {
        if (troubleshootedReader == null) {
            _navigationCommand.postValue(Event { showReaderSelectionStep(caller) })
            return
        }

        // Other steps post nothing, leaving navigationCommand unchanged.
        when (troubleshootingStep) {
            TroubleshootingStep.READER_SELECTION -> _navigationCommand.postValue(Event {
                showReaderSelectionStep(caller)
            })
            TroubleshootingStep.READER_NOT_FOUND -> _navigationCommand.postValue(Event {
                showReaderNotFoundStep(caller, troubleshootedReader)
            })
            TroubleshootingStep.BT_RESET_OPTION -> _navigationCommand.postValue(Event {
                showBtResetOptionStep(troubleshootedReader)
            })
            TroubleshootingStep.BT_CONNECTION_FAILURE -> _navigationCommand.postValue(Event {
                showBtConnectionFailureStep(troubleshootedReader)
            })
            else -> {
                // no op
            }
        }
    }
}
