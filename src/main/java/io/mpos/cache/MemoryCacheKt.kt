/*
 * Builds a memory cache backed by MemoryCacheImpl on the given scope.
 */
package io.mpos.cache

import kotlinx.coroutines.CoroutineScope

internal fun <K, V> memoryCache(
    tag: String,
    scope: CoroutineScope,
): MemoryCache<K, V> =
    MemoryCacheImpl(tag, scope)
