/*
 * Serializable enum whose only value, SIGNATURE, can be read from JSON.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
enum class AdditionalCustomerVerification {
    SIGNATURE
}
