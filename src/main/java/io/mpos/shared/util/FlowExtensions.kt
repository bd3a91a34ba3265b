/*
 * Flow operators that pass through only the first occurrence of each element or key.
 */
package io.mpos.shared.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun <T> Flow<T>.distinct(): Flow<T> {
    return flow {
        // The set is created anew for each collect and keeps every value seen, so 1,2,1,3 emits
        // 1,2,3.
        val past = mutableSetOf<T>()
        collect {
            if (past.add(it)) {
                emit(it)
            }
        }
    }
}

internal fun <T, P> Flow<T>.distinctBy(accessor: (T) -> P): Flow<T> {
    return flow {
        val past = mutableSetOf<P>()
        collect {
            if (past.add(accessor(it))) {
                emit(it)
            }
        }
    }
}
