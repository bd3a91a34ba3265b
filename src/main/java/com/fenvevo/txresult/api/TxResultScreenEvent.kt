package com.fenvevo.txresult.api

/**
 * What the user did on a result screen, sent through TxResultApi to the registered listener.
 */
sealed class TxResultScreenEvent {
    object TxSuccessScreenDismissedEvent : TxResultScreenEvent()
    object TxFailedScreenDismissedEvent : TxResultScreenEvent()
}
