/*
 * Runs one workflow fragment as a coroutine that races its work against an abort signal.
 * launchFragment starts a parent job in the context's scope, named after the fragment. The work
 * runs as a child async that profiles the block and passes its result to the listener. The parent
 * then selects whichever finishes first, the work or the aborted deferred.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.selects.select

data class WorkflowFragmentContext(
    val name: String,
    val scope: CoroutineScope,
    val category: Profiler.Category,
    val localTransaction: DefaultTransaction,
    val workflowListener: DefaultPaymentListener?,
    val aborted: CompletableDeferred<Unit>,
    val profiler: Profiler
)

/**
 * Launches the fragment [block] in the context's scope, profiles it and hands its result to the
 * workflow listener. The fragment is cancelled when the context is aborted before it completes.
 */
internal fun <T : FragmentResult> WorkflowFragmentContext.launchFragment(
    block: suspend () -> CommonResult<T, FragmentResult>,
) {
    val capturedCategory = category
    val capturedTransaction = localTransaction
    val capturedListener = workflowListener
    val capturedAborted = aborted
    val capturedProfiler = profiler
    val capturedName = name

    (scope + CoroutineName(capturedName)).launch {
        val fragmentJob = async {
            coroutineContext.ensureActive()
            val fragmentResult = ProfilingUtils.measureFragment(
                capturedProfiler,
                capturedName,
                capturedCategory,
                capturedTransaction,
            ) {
                block()
            }
            // With no listener the result is profiled but not delivered. Dispatch runs inside the
            // async, so an abort that cancels it first can stop delivery.
            capturedListener?.let {
                FragmentResultDispatcher.dispatchResult(
                    it,
                    fragmentResult,
                )
            }
        }

        select<Unit> {
            fragmentJob.onAwait { }
            capturedAborted.onAwait { }
        }

        // True only when aborted won the race; the unfinished work is then cancelled.
        if (!fragmentJob.isCompleted) {
            fragmentJob.cancel()
        }
    }
}
