package io.mpos.cache

import l4.w_2

public sealed class MemoryCacheAction<K, V> {
    internal data class Remove<K, V>(val key: K) : MemoryCacheAction<K, V>()
    internal data class Put<K, V>(val key: K, val value: V) : MemoryCacheAction<K, V>()
    /**
     * Unlike Put, Get holds a w_2 rather than a V.
     */
    internal data class Get<K, V>(val key: K, val value: w_2) : MemoryCacheAction<K, V>()
}
