/*
 * Holds the failed screen's dismiss action and sends the dismissed event through TxResultApi. The
 * nested factory builds it with the injected api.
 */
package com.fenvevo.txresult.failed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import javax.inject.Inject
import kotlinx.coroutines.launch

class TransactionFailedViewModel(
    private val txResultApi: TxResultApi
) : ViewModel() {

    class TransactionFailedViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi
    ) : ViewModelProvider.Factory {

        /**
         * The create method ignores modelClass and always builds a TransactionFailedViewModel, so
         * the cast is unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TransactionFailedViewModel(
            txResultApi
        ) as T

    }

    /**
     * Each call launches a new coroutine in viewModelScope, which is cancelled once the view model
     * is cleared.
     */
    fun dismiss() = viewModelScope.launch {
        txResultApi.sendEvent(TxResultScreenEvent.TxFailedScreenDismissedEvent)
    }
}
