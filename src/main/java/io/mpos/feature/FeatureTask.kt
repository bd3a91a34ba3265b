/*
 * Runs one suspend block at a time for a feature: a job launched in the feature scope runs the
 * block in the async scope's context. It returns a TaskResult whose success or error callback then
 * fires in a child coroutine. cancel() frees the slot for the next call.
 */
package io.mpos.feature

import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeatureTask(
    private val featureScope: CoroutineScope,
    private val asyncScope: CoroutineScope,
    private val tag: String
) {
    private var currentTask: Job? = null

    suspend fun <T> runAsyncTask(
        block: suspend () -> T
    ): TaskResult<T?> = runAsyncTask("Unlabeled AsyncTask", block)

    suspend fun <T> runAsyncTask(
        name: String,
        block: suspend () -> T
    ): TaskResult<T?> {
        // Only one task may be in flight, so a second call before the first finishes or cancel()
        // runs throws IllegalStateException.
        check(currentTask == null) { "Unexpected task while another task is running" }
        val taskResult = TaskResult<T?>()

        currentTask = featureScope.launch {
            var result: T? = null
            try {
                result = withContext(asyncScope.coroutineContext) { block.invoke() }
            } catch (e: FeatureException) {
                e.message?.let { logWarn(tag, it) }
                // Without an error handler the exception is propagated to the feature scope
                val errorBlock = taskResult.errorBlock ?: throw e
                launch {
                    errorBlock.invoke(e)
                }
            } finally {
                // The identity check keeps a cancelled task from clearing the slot once a newer
                // task has already taken it.
                if (currentTask === coroutineContext[Job]) currentTask = null
            }

            // A null result skips the success callback, whether it comes from a caught error or
            // from the block itself.
            if (result != null) {
                launch {
                    taskResult.successBlock?.invoke(result)
                }
            }

            currentTask = null
        }

        return taskResult
    }

    fun cancel() {
        currentTask?.cancel()
        currentTask = null
    }

    class TaskResult<T> {
        var errorBlock: (suspend (FeatureException) -> Unit)? = null

        var successBlock: (suspend (T) -> Unit)? = null

        fun onError(block: suspend (FeatureException) -> Unit) {
            errorBlock = block
        }

        fun onSuccess(block: suspend (T) -> Unit): TaskResult<T> {
            successBlock = block
            return this
        }
    }

    abstract class FeatureException(message: String? = null) : Exception(message)
}
