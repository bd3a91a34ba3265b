package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Returns only the toggle names stored for this merchant and provider mode.
 */
fun FeatureToggleStorage.loadFeatureToggles(merchantId: String, providerMode: ProviderMode): List<String> {
    return loadRecords(merchantId, providerMode)
        .featureToggles
}

/**
 * Runs the store call on this scope and hands its result to the listener: the value of a success
 * to onSuccess, the error to onFailure.
 */
fun <T> CoroutineScope.launchAndCallListenerOnCompletion(
    listener: OperationCallback<T>,
    block: suspend () -> CommonResult<T?, MposError>,
): Job = launch {
    when (val result = block()) {
        is CommonResult.Success -> listener.onSuccess(result.value)
        is CommonResult.Error -> listener.onFailure(result.error)
    }
}

fun <T> CoroutineScope.launchAndCallbackOnCompletion(
    listener: OperationCallback<T>,
    block: suspend () -> CommonResult<T?, MposError>,
): Job = launchAndCallListenerOnCompletion(listener, block)
