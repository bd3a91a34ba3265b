/*
 * Sends account requests to the backend chosen by the provider mode and turns each answer into a
 * call on the caller's listener. Each public call first stores a one-off response listener in the
 * inherited httpServiceListener property, then sets the endpoint path, then posts a JSON payload
 * to the URL built from that path. The listener lives in one property of this gateway instance, so
 * a second call on the same instance overwrites the listener stored by the first.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesPayloadDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccountServicesResponseDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendBasicStatusResponseDTO

/**
 * Logs a user in to an application, or asks for a password reset mail, at the backend of one
 * provider mode. A login answers with the merchant identifier and secret the user works with.
 */
class PayworksAccountGateway(
    providerMode: ProviderMode,
    deviceInformation: DeviceInformation,
    @Suppress("unused") private val assetsLoader: AssetsLoader,
    httpServiceWrapper: HttpServiceWrapper,
) : VersionedApiService(deviceInformation, providerMode, httpServiceWrapper), ProviderGateway {

    /**
     * Succeeds only when the answer carries both a merchant identifier and a merchant secret key.
     * A null response, null data or either field missing ends in a SERVER_INVALID_RESPONSE
     * failure. For example, data that holds an identifier but a null secret key fails, so half a
     * credential pair is never passed on.
     */
    override fun login(applicationIdentifier: String, username: String, password: String, listener: AccountProcessorLoginListener) {
        httpServiceListener = object : HttpServiceListener<BackendAccountServicesResponseDTO> {
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase?, response: BackendAccountServicesResponseDTO?) {
                val merchantIdentifier = response?.data?.merchantIdentifier
                val merchantSecret = response?.data?.merchantSecretKey
                if (merchantIdentifier == null || merchantSecret == null) {
                    listener.failure(DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The login response carries no merchant credentials"))
                } else {
                    listener.success(merchantIdentifier, merchantSecret)
                }
            }

            // Errors from the HTTP layer reach the login listener as they arrive, with no
            // wrapping.
            override fun onHTTPServiceFailure(serviceBase: ServiceBase?, error: MposError) {
                listener.failure(error)
            }
        } as HttpServiceListener<Any>
        // The path is set before createServiceUrl is called, so the URL built for this post uses
        // the login path.
        setEndPoint(PATH_LOGIN)
        // The payload carries the application identifier, user name and password. The answer is
        // parsed as BackendAccountServicesResponseDTO, whose data holds the credentials read
        // above.
        postJson(createServiceUrl(), BackendAccountServicesPayloadDTO(applicationIdentifier, username, password), BackendAccountServicesResponseDTO::class.java)
    }

    /**
     * Sends only the application identifier and user name. Any successful answer counts whatever
     * its status body holds, and even a null response calls success.
     */
    override fun requestPasswordReset(applicationIdentifier: String, username: String, listener: AccountProcessorPasswordResetRequestListener) {
        httpServiceListener = object : HttpServiceListener<BackendBasicStatusResponseDTO> {
            override fun onHTTPServiceSuccess(serviceBase: ServiceBase?, response: BackendBasicStatusResponseDTO?) {
                listener.success()
            }

            override fun onHTTPServiceFailure(serviceBase: ServiceBase?, error: MposError) {
                listener.failure(error)
            }
        } as HttpServiceListener<Any>
        // Keeps the same order as login: path first, then URL, then post. The answer is parsed as
        // a basic status response that the listener never reads.
        setEndPoint(PATH_PASSWORD_RESET)
        postJson(createServiceUrl(), BackendAccountServicesPayloadDTO(applicationIdentifier, username), BackendBasicStatusResponseDTO::class.java)
    }

    /**
     * Endpoint paths handed to setEndPoint, one for each account operation.
     */
    private companion object {
        const val PATH_LOGIN = "accounts/login"
        const val PATH_PASSWORD_RESET = "accounts/passwordReset"
    }
}
