package io.mpos.cache

import kotlinx.coroutines.CompletableDeferred

public sealed class MemoryCacheAction<K, V> {
    internal data class Remove<K, V>(val key: K) : MemoryCacheAction<K, V>()
    internal data class Put<K, V>(val key: K, val value: V) : MemoryCacheAction<K, V>()
    /**
     * Unlike Put, Get holds a CompletableDeferred rather than a V.
     */
    internal data class Get<K, V>(val key: K, val value: CompletableDeferred<V?>) : MemoryCacheAction<K, V>()
}
