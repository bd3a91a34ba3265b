/*
 * Implements HttpServiceWrapper so that every request, whether string, typed or file upload, skips
 * the network. Each one tells the listener at once that the pinning check failed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.shared.errors.DefaultMposError
import java.io.File

/**
 * The URL, headers, payload and file parameters of the overrides are never read.
 */
@Suppress("UNUSED_PARAMETER")
internal class PinningFailureHttpService(private val sslException: Exception) : HttpServiceWrapper {
    /**
     * The error carries the stored SSL exception so callers can inspect its cause; the response
     * argument is null because no request was made.
     */
    private fun <T> reportPinningFailure(listener: HttpServiceListener<T>) {
        val e = DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend.").apply {
            add(sslException)
        }
        listener.onHTTPServiceFailure(null, e)
    }
    override fun sendRequest(method: HttpServiceWrapper.HttpMethod, url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, payload: Map<String, String>) = reportPinningFailure(listener)
    override fun <T, Q> sendRequest(method: HttpServiceWrapper.HttpMethod, url: String, mappingClass: Class<T>, listener: HttpServiceListener<T>, headers: Map<String, String>, entity: Q) = reportPinningFailure(listener)
    override fun sendFileRequest(url: String, listener: HttpServiceListener<String>, headers: Map<String, String>, file: File) = reportPinningFailure(listener)
}
