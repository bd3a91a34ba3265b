/*
 * Provides main-thread event delivery for dependency injection. Events go through a Handler bound
 * to the main looper together with the supplied executor, and coroutine scopes come from a
 * MainScopeProvider built on Dispatchers.Main.
 */
package io.mpos.android.core.obfuscated

import android.os.Handler
import android.os.Looper

import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import io.mpos.shared.provider.di.module.EventDispatcherModule

import java.util.concurrent.ExecutorService

import kotlinx.coroutines.Dispatchers

class AndroidEventDispatcherModule : EventDispatcherModule() {

    override fun provideEventDispatcher(executorService: ExecutorService): EventDispatcher {
        return HandlerEventDispatcher(Handler(Looper.getMainLooper()), executorService)
    }

    override fun provideCoroutineScopes(): MainScopeProvider {
        val mainScopeProvider = MainScopeProvider(Dispatchers.Main)
        return mainScopeProvider
    }

}
