/*
 * Keeps a key-value map in a state flow and applies queued actions one at a time in a single
 * coroutine that reads them from a channel. The suspending methods send their action and wait for
 * the consumer to take it, and getSafe also waits for the reply. The plain methods either read the
 * current map directly or launch the send in the scope and return at once. Each write swaps in a
 * whole new map.
 */
package io.mpos.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MemoryCacheImpl<K, V>(
    private val tag: String,
    private val scope: CoroutineScope,
) : MemoryCache<K, V> {

    /**
     * This channel has no buffer, so a send suspends until the consumer loop takes the action.
     */
    private val actions = Channel<MemoryCacheAction<K, V>>()
    private val state = MutableStateFlow(emptyMap<K, V>())

    init {
        // All writes and safe reads are serialized through this single consumer
        scope.launch {
            for (action in actions) {
                val previousState = state.value

                when (action) {
                    is MemoryCacheAction.Get -> {
                        action.value.complete(state.value[action.key])
                    }

                    is MemoryCacheAction.Put -> {
                        // Adding a pair whose key is already present replaces its value: {a=1}
                        // plus (a, 2) gives {a=2}.
                        state.value = previousState + (action.key to action.value)
                    }

                    is MemoryCacheAction.Remove -> {
                        state.value = previousState - action.key
                    }
                }
            }
        }
    }

    /**
     * Reads the latest snapshot without queueing, so it can miss a put that is still waiting to be
     * sent.
     */
    override fun get(key: K): V? {
        return state.value[key]
    }

    override fun getOrPut(key: K, block: () -> V): V {
        val value = get(key)
        // A stored null counts as missing, so block runs again for that key.
        return if (value == null) {
            val newValue = block()
            put(key, newValue)
            newValue
        } else {
            value
        }
    }

    override suspend fun getOrPutSafe(key: K, block: () -> V): V {
        // The read and the write are two separate actions, so other actions can run between them.
        val value = getSafe(key)
        return if (value == null) {
            val newValue = block()
            putSafe(key, newValue)
            newValue
        } else {
            value
        }
    }

    override suspend fun getSafe(key: K): V? {
        val value = CompletableDeferred<V?>()
        actions.send(MemoryCacheAction.Get(key, value))
        return value.await()
    }

    override fun put(key: K, value: V) {
        // Returns before the action is sent, so the write is applied later.
        scope.launch { actions.send(MemoryCacheAction.Put(key, value)) }
    }

    override suspend fun putSafe(key: K, value: V) {
        actions.send(MemoryCacheAction.Put(key, value))
    }

    override fun remove(key: K) {
        scope.launch { actions.send(MemoryCacheAction.Remove(key)) }
    }

    override suspend fun removeSafe(key: K) {
        actions.send(MemoryCacheAction.Remove(key))
    }

    override fun toMap(): Map<K, V> {
        return state.value.toMap()
    }
}
