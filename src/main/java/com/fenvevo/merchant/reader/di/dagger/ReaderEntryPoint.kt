/*
 * Declares a Hilt entry point on the singleton component. Hilt makes that component implement this
 * interface, so code that is not itself injected can fetch each listed binding by calling the
 * matching method. Every return type needs a binding reachable from SingletonComponent, or the
 * Hilt build fails. Whether two calls return the same object depends on that binding's scope, not
 * on this interface. DaggerHandler passes ReaderEntryPoint::class.java, together with the context,
 * to a_2.a when it builds the app component.
 */
package com.fenvevo.merchant.reader.di.dagger

import A4.y_2
import auth.AuthEnvironment
import auth.InvalidTokenHandler
import authrequest.AuthRequestProvider
import token.TokenProvider
import optimizely.Optimizely
import optimizely.OptimizelyAnalytics
import optimizely.OptimizelyRemoteConfig
import android.content.Context
import android.content.SharedPreferences
import android.hardware.usb.UsbManager
import com.google.gson.Gson
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.common.affiliate.AffiliateHelper
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.LoginStateProvider
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.location.LocationManager
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.base.common.token.AccessTokenChecker
import com.fenvevo.base.common.token.ExpiredTokenHandler
import com.fenvevo.merchant.reader.TipOnCardReaderHelper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController
import com.fenvevo.merchant.reader.controllers.PaymentController
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.models.OrderModel
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel
import com.fenvevo.migration.MigrationTrialHelper
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.receipts.core.ReceiptsService
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import g1.d_2

@Suppress("LongParameterList")
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ReaderEntryPoint {
    /**
     * Requests an unqualified Context, so the singleton graph must bind Context without a
     * qualifier for this accessor to resolve.
     */
    fun context(): Context
    fun affiliateHelper(): AffiliateHelper
    /**
     * TokenProvider, AuthRequestProvider, LoginFlowTracker, IdentityObservabilityLogger and the
     * analytics types below are also bound to classes named Stub in the DaggerSDK stub modules.
     * Here they resolve to whatever the Hilt singleton graph binds for them.
     */
    fun tokenProvider(): TokenProvider
    fun userDetailProvider(): UserDetailsProvider
    fun loginIntentProvider(): LoginIntentProvider
    fun txResultApi(): TxResultApi

    fun autoReceiptFeatureFlag(): AutoReceiptFeatureFlag
    fun loginFlowTracker(): LoginFlowTracker
    fun identityObservabilityLogger(): IdentityObservabilityLogger
    fun cardReaderPaymentFlowController(): CardReaderPaymentFlowController
    fun loginStateProvider(): LoginStateProvider
    fun cardReaderSetupController(): CardReaderSetupController
    fun cardReaderBtSmartDiscoveryController(): CardReaderBTSmartDiscoveryController
    fun emvCardReaderController(): EmvCardReaderController
    fun paymentController(): PaymentController

    fun configProvider(): ConfigProvider

    /**
     * y_2 is the same type that provideImageLoader in DaggerSDKSingletonModule takes as its
     * okHttpClient parameter.
     */
    fun okHttpClient(): y_2

    fun cardReaderHelper(): CardReaderHelper

    fun cancelConsentUnauthenticatedUseCase(): CancelConsentUnauthenticatedUseCase

    fun orderModel(): OrderModel

    fun identityModel(): IdentityModel

    fun identityPreferencesManager(): IdentityPreferencesManager

    fun tipOnCardReaderHelper(): TipOnCardReaderHelper

    fun bluetoothStateChangeHelper(): BluetoothStateChangeHelper

    fun readerPreferencesManager(): ReaderPreferencesManager

    fun permissionUtils(): PermissionUtils

    fun locationManager(): LocationManager

    fun readerConfigurationModel(): ReaderConfigurationModel

    fun gson(): Gson

    fun receiptsService(): ReceiptsService

    fun analytics(): Analytics
    /**
     * Optimizely, OptimizelyAnalytics and OptimizelyRemoteConfig are separate accessors.
     * DaggerSDKAnalyticsStubModule binds the last two onto the Optimizely key, but here each one
     * resolves through its own binding in the Hilt graph.
     */
    fun optimizely(): Optimizely
    fun optimizelyAnalytics(): OptimizelyAnalytics
    fun optimizelyRemoteConfig(): OptimizelyRemoteConfig
    fun remoteConfig(): RemoteConfig
    fun eventBusWrapperProvider(): EventBusWrapper
    fun loginMigrationTrialHelper(): MigrationTrialHelper

    /**
     * Requests an unqualified SharedPreferences, so the singleton graph can hold only one such
     * binding. A second unqualified one would be a duplicate-binding error.
     */
    fun sharedPreferences(): SharedPreferences

    fun affiliateModel(): AffiliateModel

    fun environmentHandler(): EnvironmentHandler

    fun jsonRpcReaderClient(): JsonRpcReaderClient

    fun cardReaderMetricsHelper(): CardReaderMetricsHelper

    fun receiptPrinterInterface(): ReceiptPrintingHelperApi

    fun firebaseWrapper(): FirebaseWrapper

    fun checkUsbPermissions(): CheckUsbPermissions

    fun btTroubleshootingModel(): BtTroubleshootingModel

    /**
     * Returns the nested Presenter interface of BtTroubleshootingContract. Dagger matches keys
     * exactly, so the graph must bind that interface type and not only its implementation.
     */
    fun btTroubleshootingPresenter(): BtTroubleshootingContract.Presenter

    fun rpcReaderManager(): com.fenvevo.merchant.reader.network.rpcReaderManager

    fun failureReasonStringMapper(): FailureReasonStringMapper

    /**
     * ExpiredTokenHandler here and InvalidTokenHandler below come from different packages and are
     * distinct keys, so each needs its own binding.
     */
    fun expiredTokenHandler(): ExpiredTokenHandler

    fun invalidTokenHandler(): InvalidTokenHandler

    /**
     * d_2 is the type that DaggerSDKSingletonModule.provideImageLoader returns. In the Hilt graph,
     * whichever binding supplies d_2 answers this call.
     */
    fun imageLoader(): d_2

    fun readerQualityIndicatorEventHandler(): ReaderQualityIndicatorEventHandler

    fun registerSerialNumberTracking(): RegisterSerialNumberTracking

    fun accessTokenCheck(): AccessTokenChecker

    fun readerCoreManager(): ReaderCoreManager

    fun readerObservabilityAdapter(): ReaderObservabilityAdapterApi

    fun authEnvironment(): AuthEnvironment

    /**
     * UsbManager is an Android system-service type. Hilt does not supply system services by
     * itself, so the singleton graph must bind it explicitly.
     */
    fun usbManager(): UsbManager

    fun authRequestProvider(): AuthRequestProvider

    /**
     * Adding an accessor needs only a method here plus a matching binding in the singleton graph;
     * Hilt generates the implementation.
     */
    fun deviceInformation(): DeviceInformation
}
