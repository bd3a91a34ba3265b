/*
 * Turns the accessory text display of PaymentTextDisplayerHelper into suspending calls. Each one
 * builds a success/failure listener that resumes the coroutine, then asks the helper to show the
 * prompt on the transaction's accessory. The plain variant passes type, amount and currency, and
 * the status variant also passes the status code, the workflow and optional extra arguments.
 * Success always yields Unit typed as Any, and failure yields the MposError from the listener.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object TransactionOperations {

    suspend fun performTransaction(
        paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        prompt: LocalizationPrompt,
        transaction: DefaultTransaction
    ): CommonResult<Any, MposError> {
        // The coroutine stays suspended until one of the two listeners fires. If it was cancelled
        // first, the cancellable continuation ignores the later resume.
        return suspendCancellableCoroutine { continuation ->
            paymentTextDisplayerHelper.displayText(
                transaction.accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    GenericOperationSuccessListener { _, _ ->
                        continuation.resume(CommonResult.Success(Unit))
                    },
                    GenericOperationFailureListener { _, error ->
                        continuation.resume(CommonResult.Error(error))
                    }
                ),
                prompt,
                transaction.type,
                transaction.amount,
                transaction.currency
            )
        }
    }

    /**
     * arguments defaults to empty, so the spread at the end of the call adds nothing unless the
     * caller supplies extra strings.
     */
    suspend fun performTransactionWithStatus(
        paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        prompt: LocalizationPrompt,
        transaction: DefaultTransaction,
        arguments: Array<String> = emptyArray()
    ): CommonResult<Any, MposError> {
        return suspendCancellableCoroutine { continuation ->
            paymentTextDisplayerHelper.displayTextWithStatus(
                transaction.accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    GenericOperationSuccessListener { _, _ ->
                        continuation.resume(CommonResult.Success(Unit))
                    },
                    GenericOperationFailureListener { _, error ->
                        continuation.resume(CommonResult.Error(error))
                    }
                ),
                prompt,
                transaction.statusDetails.code,
                transaction.type,
                transaction.workflow,
                transaction.amount,
                transaction.currency,
                *arguments
            )
        }
    }
}
