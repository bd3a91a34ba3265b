/*
 * Exposes what the result screens take from the host module's graph, from the result API and
 * printing helper to the event bus and dispatchers. TxResultDaggerHandler passes an implementation
 * to the internal component's factory.
 */
package com.fenvevo.txresult.api.di.dagger

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.api.TxResultApi

/**
 * What the result screens need from the graph of the module that shows them.
 */
interface TxResultComponent {
    fun txResultApi(): TxResultApi
    fun printerApi(): ReceiptPrintingHelperApi
    fun permissionUtils(): PermissionUtils
    fun eventBusWrapper(): EventBusWrapper
    fun coroutinesDispatcherProvider(): CoroutinesDispatcherProvider
    fun failureReasonStringMapper(): FailureReasonStringMapper
}
