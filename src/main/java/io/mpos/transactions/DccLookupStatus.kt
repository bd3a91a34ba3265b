package io.mpos.transactions

/**
 * Result of asking the backend for a currency conversion offer.
 */
enum class DccLookupStatus {
    ELIGIBLE,
    NOT_ELIGIBLE,
    FAILED
}
