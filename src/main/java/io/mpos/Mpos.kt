package io.mpos

import android.annotation.SuppressLint
import android.content.Context
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.accounts.listeners.LoginListener
import io.mpos.accounts.listeners.PasswordResetRequestListener
import io.mpos.android.core.obfuscated.enforceSupportedOs
import io.mpos.errors.MposError
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.logger.live.crashreporter.SdkUncaughtExceptionHandler
import io.mpos.logger.logInfo
import io.mpos.provider.Provider
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.provider.ProviderOptionsFactory
import io.mpos.shared.MposHelper
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.shared.provider.di.component.saveMerchant
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.TransactionProvider
import io.mpos.transactions.TransactionAction
import kotlinx.coroutines.runBlocking
import java.util.EnumSet

/**
 * Every assignment to context uses applicationContext, so no Activity is held statically.
 */
@SuppressLint("StaticFieldLeak")
object Mpos {

    /**
     * Built once, on first access, from context. Access before context is assigned throws, and
     * later context assignments do not reach the built component.
     */
    @JvmStatic
    val sdkComponent: SdkComponent by lazy {
        createAndroidSdkComponentBuilder(context)
            .sdkBuildType(SdkBuildType(false))
            .build()
    }

    lateinit var context: Context

    /**
     * Runs once, when Mpos is first touched, before any other member of the object is used.
     */
    init {
        SdkUncaughtExceptionHandler.register()
    }

    /**
     * Drops the version of the Provider that has been assigned as the "shared provider" using [setSharedProvider].
     */
    @JvmStatic
    fun clearSharedProvider() {
        MposHelper.clearSharedProvider()
    }

    // region createProvider
    /**
     * Creates a provider instance for the specified `providerMode` using the
     * account data provided in `options`.
     *
     * @param context the Android context used to create the provider.
     * @param options provider options used to configure the provider.
     * @return a newly created provider instance configured by `options`.
     */
    @JvmStatic
    fun createProvider(context: Context, options: ProviderOptions): Provider {
        // Must come before saveMerchant, whose sdkComponent access may be the first one and read
        // context.
        this.context = context.applicationContext
        logInfo("mPOS", "+++++++++ mPOS version=${getVersion()} (${BuildInformation.VERSION_CODE}) " +
                " debug build=false +++++++++")

        // Merchant data is saved before the mode check, so an UNKNOWN mode still stores it and
        // then throws.
        sdkComponent.saveMerchant(options)

        // UNKNOWN is rejected with IllegalArgumentException, and no provider is built for it.
        if (options.providerMode == ProviderMode.UNKNOWN) {
            throw IllegalArgumentException("providerMode must not be UNKNOWN")
        }

        return sdkComponent.defaultProviderComponentBuilder()
            .providerOptions(options)
            .build()
            .createDefaultProvider()
    }
    // endregion createProvider

    // region createTransactionProvider
    /**
     * Creates a transaction provider for the given merchant, backed by the payment feature
     * when that feature is enabled for the merchant.
     *
     * @return the transaction provider
     */
    @JvmStatic
    fun createTransactionProvider(context: Context,
                                  providerMode: ProviderMode,
                                  merchantId: String,
                                  merchantSecret: String): TransactionProvider{
        // The OS check comes before context is assigned or the component is touched.
        context.enforceSupportedOs()
        this.context = context.applicationContext
        sdkComponent.saveMerchant(merchantId, merchantSecret)

        // The merchant's toggle picks the implementation, and both branches return a
        // TransactionProvider. The check waits for toggles, as noted on isNewPaymentFeature.
        return if (sdkComponent.isNewPaymentFeature(merchantId, providerMode)) {
            sdkComponent.paymentFeatureComponentBuilder()
                .merchantId(merchantId)
                .merchantSecret(merchantSecret)
                .providerMode(providerMode)
                .build()
                .provideTransactionProvider()
        } else {
            // The fallback provider permits every TransactionAction value.
            sdkComponent.defaultProviderComponentBuilder()
                .providerOptions(
                    MposHelper.getProviderOptionsFactory()
                        .createProviderOptions(
                            providerMode,
                            merchantId,
                            merchantSecret,
                            EnumSet.allOf(TransactionAction::class.java)
                        )
                )
                .build()
                .createDefaultTransactionProvider()
        }
    }
    // endregion createTransactionProvider

    // region createUpdateCheckRunner
    /**
     * Creates a runner that can execute update checks for attached accessories on a regular basis
     *
     * @return the periodical update runner
     */
    @JvmStatic
    fun createUpdateCheckRunner(accessoryParameters: List<AccessoryParameters>,
                                providerMode: ProviderMode,
                                merchantId: String,
                                merchantSecret: String,
                                period: Long,
                                delay: Long): PeriodicalUpdateRunner {
        // Context is not assigned here, so an earlier call must have set Mpos.context before
        // sdkComponent is first built.
        sdkComponent.saveMerchant(merchantId, merchantSecret)
        return sdkComponent.defaultProviderComponentBuilder()
            .providerOptions(
                MposHelper.getProviderOptionsFactory()
                    .createProviderOptions(
                        providerMode,
                        merchantId,
                        merchantSecret,
                        EnumSet.allOf(TransactionAction::class.java)
                    )
            )
            .build()
            .periodicalUpdateRunnerComponent()
            .executorConfig(ExecutorConfig(accessoryParameters, period, delay))
            .build()
            .createPeriodicalUpdateRunner()
    }
    // endregion createUpdateCheckRunner

    // region getOrCreateSharedProvider
    /**
     * Instantiates a new provider and saves it as the shared provider if not yet available.
     *
     * @param context the Android context used to create the provider.
     * @param options provider options used to configure the provider.
     * @return a provider, either the existing shared provider or a newly created one.
     */
    @JvmStatic
    fun getOrCreateSharedProvider(context: Context, options: ProviderOptions): Provider {
        // The options are used only when no shared provider exists. An existing provider is
        // returned unchanged even if the options differ.
        var provider: Provider? = getSharedProvider()

        if (provider == null) {
            provider = createProvider(context.applicationContext, options)
            // The new provider becomes the shared one, so later calls return it instead of
            // creating another.
            setSharedProvider(provider)
        } else {
            logInfo("MPOS", "Reusing old instance.")
        }

        return provider
    }
    // endregion getOrCreateSharedProvider

    @JvmStatic
    fun getProviderOptionsFactory(): ProviderOptionsFactory = MposHelper.getProviderOptionsFactory()

    // region getSharedProvider
    /**
     * Retrieve the shared provider instance
     *
     * @return the shared [io.mpos.provider.Provider] instance or null if not yet defined using [setSharedProvider].
     */
    @JvmStatic
    fun getSharedProvider(): Provider? = MposHelper.getSharedProvider()
    // endregion getSharedProvider

    // region getVersion
    @JvmStatic
    fun getVersion(): String = BuildInformation.VERSION_NUMBER
    // endregion getVersion

    // region loginWithApplication
    /**
     * Attempts an email/password login.
     *
     * @param context Activity or application context.
     * @param providerMode provider mode used for the login attempt.
     * @param applicationIdentifier mPOS application identifier.
     * @param username mPOS username (email).
     * @param password mPOS username password.
     * @param listener the callback for successful and failed logins.
     */
    @JvmStatic
    fun loginWithApplication(
        context: Context,
        providerMode: ProviderMode,
        applicationIdentifier: String,
        username: String,
        password: String,
        listener: LoginListener
    ) {
        // Set before sdkComponent is accessed, since the first access builds the component from
        // context.
        this.context = context.applicationContext

        sdkComponent
            .accountProcessor()
            .create(providerMode)
            .login(
                applicationIdentifier,
                username,
                password,
                object: AccountProcessorLoginListener {
                    // The username passed in is echoed back, while the merchant identifier and
                    // secret come from the login result.
                    override fun success(merchantIdentifier: String, merchantSecret: String) {
                        listener.onLoginSuccessful(username, merchantIdentifier, merchantSecret)
                    }

                    override fun failure(error: MposError) {
                        listener.onLoginFailure(username, error)
                    }
                }
            )
    }
    // endregion loginWithApplication

    // region requestPasswordResetForApplication

    /**
     * Request a mPOS password reset email.
     *
     * @param context Activity or application context.
     * @param providerMode provider mode used for the password reset request.
     * @param applicationIdentifier mPOS application identifier.
     * @param username mPOS username (email).
     * @param listener the callback for successful and failed password reset requests.
     */
    @JvmStatic
    fun requestPasswordResetForApplication(
        context: Context,
        providerMode: ProviderMode,
        applicationIdentifier: String,
        username: String,
        listener: PasswordResetRequestListener
    ) {
        // Set before sdkComponent is accessed, since the first access builds the component from
        // context.
        this.context = context.applicationContext

        sdkComponent
            .accountProcessor()
            .create(providerMode)
            .requestPasswordReset(
                applicationIdentifier,
                username,
                object : AccountProcessorPasswordResetRequestListener {
                    override fun success() {
                        // The listener receives the username that was passed in, not a value from
                        // the response.
                        listener.onPasswordResetRequestSuccessful(username)
                    }

                    override fun failure(error: MposError) {
                        listener.onPasswordResetRequestFailure(username, error)
                    }
                })
    }
    // endregion requestPasswordResetForApplication

    // region setSharedProvider
    /**
     * Defines a shared [io.mpos.provider.Provider] instance
     *
     * @param sharedProvider the [io.mpos.provider.Provider] instance to be used as the shared provider.
     */
    @JvmStatic
    fun setSharedProvider(sharedProvider: Provider?) {
        MposHelper.setSharedProvider(sharedProvider)
    }
    // endregion setSharedProvider

}

// Blocks the calling thread until the feature toggles for the merchant are available.
private fun SdkComponent.isNewPaymentFeature(
    merchantId: String, providerMode: ProviderMode,
): Boolean = runBlocking {
    // Toggles are looked up per merchant and provider mode, so the same merchant can differ
    // between modes.
    val toggleManager = featureToggleManagerProvider().provide(merchantId, providerMode)
    toggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_PAYMENT_FEATURE)
}
