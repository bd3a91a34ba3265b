/*
 * Serializable holder for three nullable certificate strings, with a string form kept short.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class Certificate(
        var productSigning: String? = null,
        var terminal: String? = null,
        var temporaryKeyLoading: String? = null) {

    /**
     * Each field is cut to its first 100 characters and null prints as empty, so a log line stays
     * bounded.
     */
    override fun toString(): String {
        return "Certificate(productSigning=${productSigning?.take(100) ?: ""} , " +
                "terminal=${terminal?.take(100) ?: ""}, " +
                "temporaryKeyLoading=${temporaryKeyLoading?.take(100) ?: ""})"
    }
}
