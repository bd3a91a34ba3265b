/*
 * Defines two process-wide coroutine scopes: feature work runs one task at a time on one thread,
 * while gateway work uses a pool that creates threads on demand.
 */
package io.mpos

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

internal val featureDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
internal val gatewayDispatcher: CoroutineDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

internal val featureScope = CoroutineScope(featureDispatcher)
internal val gatewayScope = CoroutineScope(gatewayDispatcher)
