/*
 * Builds one ReaderComponent, keeps it in a process-wide field and installs it in two places.
 * createDaggerForApp and createDaggerForSDK each build a component from the application context
 * and pass it to setupDaggerHandler. setupDaggerHandler stores it and hands it to
 * BaseCommonInjectionManager and TxResultDaggerHandler. One of these setup paths must run before
 * either getter is called.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context
import com.fenvevo.base.common.di.BaseCommonInjectionManager
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import p2.a_2

@Suppress("MaxLineLength")
object DaggerHandler {
    /**
     * Because this is lateinit, reading it before setupDaggerHandler runs throws
     * UninitializedPropertyAccessException. A later setup call replaces the stored component.
     */
    private lateinit var readerComponent: ReaderComponent

    /**
     * Uses the application context so the singleton component does not keep the caller's context
     * alive. Unlike the SDK variant, it also receives a_2.a(context,
     * ReaderEntryPoint::class.java).
     */
    private fun readerAppSingletonComponent(context: Context) =
        DaggerReaderAppSingletonComponent
            .factory()
            .create(
                context.applicationContext,
                a_2.a(context, ReaderEntryPoint::class.java),
            )

    private fun readerSDKSingletonComponent(context: Context) =
        DaggerReaderSDKSingletonComponent
            .factory()
            .create(
                context.applicationContext,
            )

    fun createDaggerForApp(context: Context) {
        setupDaggerHandler(context, readerAppSingletonComponent(context))
    }

    fun createDaggerForSDK(context: Context) {
        setupDaggerHandler(context, readerSDKSingletonComponent(context))
    }

    fun getReaderComponent() = readerComponent

    fun getSumUpHelperComponent(): SumUpHelperComponent = getReaderComponent()

    fun setupDaggerHandler(
        context: Context,
        readerComponentCreator: ReaderComponent,
    ) {
        // The field is assigned first because both calls below read it back through
        // getReaderComponent.
        readerComponent = readerComponentCreator

        BaseCommonInjectionManager.setBaseCommonComponent(
            getReaderComponent(),
        )

        TxResultDaggerHandler.setupDaggerHandler(context, getReaderComponent())
    }
}
