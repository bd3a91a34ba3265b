/*
 * The result module's internal graph injects the failed and success fragments. Its Factory builds
 * it from a context and the host's TxResultComponent, as TxResultDaggerHandler does.
 */
package com.fenvevo.txresult.di.dagger

import android.content.Context
import com.fenvevo.txresult.api.di.dagger.TxResultComponent
import com.fenvevo.txresult.failed.TransactionFailedFragment
import com.fenvevo.txresult.success.TransactionSuccessFragment

interface TxResultInternalComponent {

    fun inject(transactionFailedFragment: TransactionFailedFragment)

    fun inject(transactionSuccessFragment: TransactionSuccessFragment)

    interface Factory {
        fun create(context: Context, txResultComponent: TxResultComponent): TxResultInternalComponent
    }
}
