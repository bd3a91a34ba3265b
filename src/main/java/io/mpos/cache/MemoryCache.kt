/*
 * Generic key-value cache contract where put, get, getOrPut and remove each have a suspending Safe
 * counterpart, and toMap exposes the entries as a Map.
 */
package io.mpos.cache

public interface MemoryCache<K, V> {
    public fun put(key: K, value: V)
    public suspend fun putSafe(key: K, value: V)

    public fun get(key: K): V?
    public suspend fun getSafe(key: K): V?

    public fun getOrPut(key: K, block: () -> V): V
    public suspend fun getOrPutSafe(key: K, block: () -> V): V

    public fun remove(key: K)
    public suspend fun removeSafe(key: K)

    public fun toMap(): Map<K, V>
}
