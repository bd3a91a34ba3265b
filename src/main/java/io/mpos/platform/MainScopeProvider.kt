/*
 * Builds one coroutine scope on the given dispatcher and exposes both for sharing.
 */
package io.mpos.platform

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class MainScopeProvider(val mainDispatcher: CoroutineDispatcher) {
    val mainScope: CoroutineScope = CoroutineScope(mainDispatcher)
}
