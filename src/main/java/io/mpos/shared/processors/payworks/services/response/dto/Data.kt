/*
 * Serializable data with an optional public key string and two optional KeyIksn values.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class Data(
        var hsmPublicKey: String? = null,
        var sred: KeyIksn? = null,
        var pin: KeyIksn? = null)
