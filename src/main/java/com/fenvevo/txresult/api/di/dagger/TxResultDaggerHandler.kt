package com.fenvevo.txresult.api.di.dagger

import android.content.Context
import com.fenvevo.txresult.di.dagger.DaggerTxResultInternalComponent
import com.fenvevo.txresult.di.dagger.TxResultInternalComponent

/**
 * Holds the result screens' graph. setupDaggerHandler must run before a result screen is attached.
 */
object TxResultDaggerHandler {

    private lateinit var txResultInternalComponent: TxResultInternalComponent

    fun setupDaggerHandler(context: Context, txResultComponent: TxResultComponent) {
        txResultInternalComponent = DaggerTxResultInternalComponent.factory()
            .create(context.applicationContext, txResultComponent)
    }

    fun getTxResultInternalComponent(): TxResultInternalComponent = txResultInternalComponent
}
