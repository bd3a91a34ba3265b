package io.mpos.shared.processors.payworks.services.response

import kotlinx.serialization.Serializable

/**
 * Whether the card holder was present when the card was read.
 */
@Serializable
enum class CardHolderPresenceType {
    PRESENT,
    NOT_PRESENT,
}
