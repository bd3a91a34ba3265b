/*
 * Lets an online provider learn from the backend which accessories a merchant may use and which
 * files each one needs. Every whitelist load runs through one helper. The helper builds a loader
 * on a bolts background task, stores a successful result in the shared configuration, and only
 * then calls back. Single-accessory checks read that stored configuration. Requirement requests
 * send the accessory's serial number to a firmware or configuration service and turn the named
 * files into requirements.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.Provider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.accessories.AuthenticationChallenge
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.cache.WhitelistCache
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Helper
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.WhitelistAccessoryRequirement
import io.mpos.shared.provider.configuration.AbstractConfiguration

/**
 * Answers the accessory questions of an online provider from the backend: the merchant's
 * whitelist with its processing options, and the firmware, software and configuration files a
 * whitelisted accessory must have. Whitelist loads block a background thread until the backend
 * answers; results reach the caller only through the listener given.
 */
internal class PayworksWhitelistProvider(
    provider: Provider,
    private val deviceInformation: DeviceInformation,
    private val providerOptions: ProviderOptions,
    private val httpServiceWrapper: HttpServiceWrapper,
    private val configuration: AbstractConfiguration,
    private val whitelistCache: WhitelistCache,
) : AbstractWhitelistProvider(provider) {

    /**
     * Every call builds a fresh loader from the cache, configuration and HTTP wrapper, so repeated
     * calls each go through the loader again. The loader returns a pair of accessory set and
     * error. onResult runs on the background thread, not on the caller's.
     */
    private fun loadWhitelistInBackground(onResult: (Set<WhitelistAccessory>?, MposError?) -> Unit) {
        Task.callInBackground {
            val result = WhitelistAccessoriesLoader(deviceInformation, providerOptions, configuration, httpServiceWrapper, whitelistCache)
                .loadWhitelistAccessories()
            // Only an error-free result replaces configuration.whitelistAccessories. After a
            // failed load, the set stored by an earlier success stays in place for later lookups.
            if (result.second == null) configuration.whitelistAccessories = result.first
            onResult(result.first, result.second)
        }
    }

    /**
     * On success the caller gets the loaded set together with the processing options container the
     * configuration holds at that moment.
     */
    override fun load(listener: ProcessingOptionsListener) = loadWhitelistInBackground { accessories, error ->
        if (error != null) listener.onFailure(error) else listener.onSuccess(accessories, configuration.processingOptionsContainer)
    }

    /**
     * Passes this provider as the source of both outcomes.
     */
    override fun loadWhitelist(listener: GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>>) =
        loadWhitelistInBackground { accessories, error ->
            if (error != null) listener.onOperationFailure(this, error) else listener.onOperationSuccess(this, accessories)
        }

    /**
     * Succeeds with the whitelist entries of the accessory's serial number.
     */
    override fun registerAccessoryListener(accessory: PaymentAccessory, accessoryListener: WhitelistAccessoryListener) =
        loadWhitelistInBackground { _, error ->
            if (error != null) {
                // A failed load fails the accessory too, before any whitelist lookup is tried.
                accessoryListener.failure(accessory, error)
            } else {
                // The lookup reads the configuration just updated by the successful load, not the
                // set handed to this lambda. A non-null second value in the pair means the
                // accessory is not whitelisted, and it wins over any entries.
                val (entries, notWhitelisted) = configuration.getWhitelistAccessoryForAccessory(accessory)
                if (notWhitelisted != null) accessoryListener.failure(accessory, notWhitelisted)
                else accessoryListener.success(accessory, entries)
            }
        }

    /**
     * This service takes the serial number in its constructor, whereas the firmware service takes
     * it with the request.
     */
    override fun requestConfigurationRequirements(accessory: PaymentAccessory, listener: WhitelistRequirementsListener) {
        AccessoryRequiredConfigurationService(deviceInformation, providerOptions, httpServiceWrapper, accessory.identifier())
            .requestRequiredConfiguration(requirementsListener(listener::onSuccess, listener::onFailure))
    }

    override fun requestSoftwareRequirements(accessory: PaymentAccessory, callback: WhitelistRequirementsCallback) {
        // The software an accessory needs is its firmware.
        AccessoryRequiredFirmwareService(deviceInformation, providerOptions, httpServiceWrapper)
            .requestRequiredFirmware(accessory.identifier(), requirementsListener(callback::onSuccess, callback::onFailure))
    }

    /**
     * Same firmware request as the software one, but both outcomes name the accessory as the
     * source.
     */
    override fun requestFirmwareRequirements(
        accessory: PaymentAccessory,
        listener: GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>>,
    ) {
        AccessoryRequiredFirmwareService(deviceInformation, providerOptions, httpServiceWrapper).requestRequiredFirmware(
            accessory.identifier(),
            requirementsListener({ listener.onOperationSuccess(accessory, it) }, { listener.onOperationFailure(accessory, it) }),
        )
    }

    /**
     * Each file the backend names becomes one requirement: its name, version, checksum and the
     * base64-decoded signature, with the file's data.
     */
    private fun requirementsListener(onSuccess: (List<WhitelistAccessoryRequirement>) -> Unit, onFailure: (MposError) -> Unit) =
        object : HttpServiceListener<BackendAccessoryServicesResponseDTO> {
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase, response: BackendAccessoryServicesResponseDTO) {
                // Null data or a null file map reports an empty requirement list as success. Files
                // are read as name-to-file entries. A file without a signature gets null signature
                // bytes, and its data is set after the requirement is built.
                onSuccess(response.data?.files.orEmpty().map { (name, file) ->
                    WhitelistAccessoryRequirement(name, file.version, file.sha256, file.signature?.let { Helper.decodeBase64AsBytes(it) })
                        .apply { data = file.data }
                })
            }

            // Errors are forwarded as received.
            override fun onHTTPServiceFailure(serviceBase: ServiceBase, error: MposError) = onFailure(error)
        }

    /**
     * The serial number is the accessory's only identity in every backend request made here.
     */
    private fun PaymentAccessory.identifier(): String = accessoryDetails.serialNumber

    // The backend key, authentication and update-state exchanges need payloads this provider
    // cannot build yet; they fail through their listeners.

    override fun authenticateAccessory(
        accessory: PaymentAccessory,
        challenge: AuthenticationChallenge,
        authListener: GenericOperationSuccessFailureListener<Accessory, Void>,
    ) = authListener.onOperationFailure(accessory, unsupported())

    override fun readAccessoryInfo(accessory: PaymentAccessory, listener: GenericOperationSuccessFailureListener<PaymentAccessory, ByteArray>) =
        listener.onOperationFailure(accessory, unsupported())

    override fun requestEncryptionKeys(accessory: PaymentAccessory, listener: AccessoryKeysListener) =
        listener.onFailure(unsupported())

    override fun sendChallenge(
        accessory: PaymentAccessory,
        challenge: AuthenticationChallenge,
        listener: GenericOperationSuccessFailureListener<PaymentAccessory, ByteArray>,
    ) = listener.onOperationFailure(accessory, unsupported())

    /**
     * The listener's source type is Void, so the source passed is null.
     */
    override fun submitUpdateState(
        paymentAccessory: AbstractPaymentAccessory,
        cardProcessingContext: CardProcessingContext,
        listener: GenericOperationSuccessFailureListener<Void, Void>,
    ) = listener.onOperationFailure(null, unsupported())

    override fun requestEncryptionKeysForInitialization(
        keysAndTypes: Map<String, Any>,
        accessory: PaymentAccessory,
        listener: AccessoryKeysListener,
    ) = listener.onFailure(unsupported())

    /**
     * Builds a new error for each call, always with the same type and message, and each failing
     * method passes it to its listener at once on the calling thread.
     */
    private fun unsupported(): MposError =
        DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not supported by the online whitelist provider")
}
