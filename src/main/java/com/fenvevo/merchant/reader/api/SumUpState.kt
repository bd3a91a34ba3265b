/*
 * Holds the SDK's process-wide objects. init stores the application context and creates the
 * identity model, the affiliate model, the reader manager and the result API. It then registers a
 * result-screen component with TxResultDaggerHandler. The lateinit properties throw until init has
 * run, so every reader of them depends on init being called first. Calling init again replaces
 * each object with a new one, so any login held by the previous IdentityModel is lost.
 */
package com.fenvevo.merchant.reader.api

import android.content.Context
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.ReceiptPrintingHelperStub
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.di.dagger.TxResultComponent
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import org.greenrobot.eventbus.EventBus

/**
 * Sets up the reader SDK once, from the integrating app's Application.onCreate. Every SumUpAPI
 * call and the SDK's screens read the objects created here.
 */
object SumUpState {

    /**
     * Holds the application context, not the caller's, so keeping it here does not hold on to an
     * Activity.
     */
    lateinit var context: Context
        private set

    /**
     * Only init assigns these; reading one before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var identityModel: IdentityModel
        private set

    internal lateinit var affiliateModel: AffiliateModel
        private set

    internal lateinit var readerCoreManager: ReaderCoreManager
        private set

    internal lateinit var txResultApi: TxResultApi
        private set

    @JvmStatic
    fun init(context: Context) {
        // Stored first, because the handler setup below is given this stored application context.
        this.context = context.applicationContext
        identityModel = IdentityModel()
        affiliateModel = AffiliateModel()
        readerCoreManager = ReaderCoreManager()
        txResultApi = TxResultApi()
        // Runs last, after txResultApi exists, since the component is built around it.
        TxResultDaggerHandler.setupDaggerHandler(this.context, SdkTxResultComponent(txResultApi))
    }

    /**
     * The result screens' dependencies in the SDK: no receipt printer is bound.
     */
    private class SdkTxResultComponent(private val txResultApi: TxResultApi) : TxResultComponent {
        /**
         * Each helper is created once per component, so the result screens get the same instance
         * on every call.
         */
        private val printerApi = ReceiptPrintingHelperStub()
        private val permissionUtils = PermissionUtils()
        private val eventBusWrapper = EventBusWrapper(EventBus.getDefault())
        private val coroutinesDispatcherProvider = CoroutinesDispatcherProvider()
        private val failureReasonStringMapper = FailureReasonStringMapper()

        override fun txResultApi(): TxResultApi = txResultApi
        override fun printerApi(): ReceiptPrintingHelperApi = printerApi
        override fun permissionUtils(): PermissionUtils = permissionUtils
        override fun eventBusWrapper(): EventBusWrapper = eventBusWrapper
        override fun coroutinesDispatcherProvider(): CoroutinesDispatcherProvider = coroutinesDispatcherProvider
        override fun failureReasonStringMapper(): FailureReasonStringMapper = failureReasonStringMapper
    }
}
