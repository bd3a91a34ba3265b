/*
 * Polls the transaction provider for a transaction's result until the transaction reaches a final
 * status or failed lookups reach maxAttempts, then hands the outcome to the listener. A
 * PollingTask is scheduled after pollingInterval milliseconds and its future is recorded in
 * pollingFutures under the transaction identifier. Each task reschedules itself only while its
 * identifier is still in that map, so removing the entry stops the polling. Executor threads and
 * callers share the map, so all access to it is synchronized on the map itself.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities
import io.mpos.transactions.Transaction
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TransactionPollingMonitor(
        private val transactionQueryProcessor: AbstractTransactionProvider,
        private val maxAttempts: Long,
        private val pollingInterval: Long,
        private val backendUnavailableDelay: Long,
        private val scheduledExecutorService: ScheduledExecutorService
) : MessageNotifier {

    /**
     * Holds one entry per identifier, pointing at the latest scheduled run, and the presence of a
     * key means polling is still wanted.
     */
    private val pollingFutures = HashMap<String, ScheduledFuture<*>>()

    override fun notifyMessage(transactionIdentifier: String) {
        Thread.currentThread().name
        synchronized(pollingFutures) {
            // cancel(true) may interrupt a run in progress, and the lookup callbacks skip handling
            // when they see the interrupted flag.
            pollingFutures[transactionIdentifier]?.cancel(true)
            pollingFutures.remove(transactionIdentifier)
        }
    }

    override fun notifyMessageWithListener(transactionIdentifier: String, listener: TransactionResultListener2) {

        val pollingTask = PollingTask(transactionIdentifier, listener)
        Thread.currentThread().name

        synchronized(pollingFutures) {
            val scheduledFuture = scheduledExecutorService.schedule(pollingTask, pollingInterval, TimeUnit.MILLISECONDS)
            pollingFutures[transactionIdentifier] = scheduledFuture
        }
    }

    private inner class PollingTask(private val transactionIdentifier: String, private val listener: TransactionResultListener2) : Runnable {

        /**
         * Counts failed lookups only, and the counter persists across runs because the same task
         * instance is rescheduled.
         */
        private var attempts: Long = 0

        override fun run() {
            Thread.currentThread().name
            transactionQueryProcessor.lookupTransaction(transactionIdentifier, "", object: TransactionIdLookupListener {
                override fun failure(identifier: String, error: MposError) {
                    Thread.currentThread().isInterrupted
                    Thread.currentThread().name
                    // Callbacks for a different identifier, or callbacks that arrive on an
                    // interrupted thread, are ignored.
                    if (!Thread.currentThread().isInterrupted && transactionIdentifier.equals(identifier)) {
                        handleFailure(identifier, error)
                    }
                }

                override fun success(identifier: String, transaction: Transaction, additionalAccessoryCapabilities: AdditionalAccessoryCapabilities) {
                    Thread.currentThread().isInterrupted
                    Thread.currentThread().name
                    if (!Thread.currentThread().isInterrupted && transactionIdentifier.equals(identifier)) {
                        handleSuccess(identifier, transaction)
                    }
                }
            })
        }

        private fun handleFailure(identifier: String, error: MposError) {
            Thread.currentThread().name
            // With maxAttempts 3, the first two failures reschedule after backendUnavailableDelay
            // and the third reports the error to the listener.
            attempts++
            if (attempts == maxAttempts) {
                Thread.currentThread().name
                synchronized(pollingFutures) { pollingFutures.remove(identifier) }
                listener.onError(error)
            } else {
                Thread.currentThread().name
                synchronized(pollingFutures) {
                    // If notifyMessage removed the entry in the meantime, the task is not
                    // rescheduled and the listener is never called.
                    if (pollingFutures.containsKey(transactionIdentifier)) {
                        val scheduledFuture = scheduledExecutorService.schedule(this, backendUnavailableDelay, TimeUnit.MILLISECONDS)
                        pollingFutures[transactionIdentifier] = scheduledFuture
                    }
                }
            }
        }

        private fun handleSuccess(identifier: String, transaction: Transaction) {
            Thread.currentThread().name
            // A null or non-final status counts as still pending and is retried after
            // pollingInterval without increasing attempts.
            if (transaction.status == null || !transaction.status.isFinal) {
                Thread.currentThread().name
                synchronized(pollingFutures) {
                    if (pollingFutures.containsKey(transactionIdentifier)) {
                        val scheduledFuture = scheduledExecutorService.schedule(this, pollingInterval, TimeUnit.MILLISECONDS)
                        pollingFutures[transactionIdentifier] = scheduledFuture
                    }
                }
                return
            }

            Thread.currentThread().name
            // The entry is removed before the listener is called, so the identifier is no longer
            // tracked when the result is delivered.
            synchronized(pollingFutures) { pollingFutures.remove(identifier) }
            listener.onTransaction(transaction)
        }

    }

}
