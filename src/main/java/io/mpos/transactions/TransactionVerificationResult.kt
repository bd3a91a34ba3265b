package io.mpos.transactions

/**
 * Outcome of one verification check (address or card security code) done by the backend.
 */
enum class TransactionVerificationResult {
    MATCH,
    MISMATCH,
    NOT_CHECKED,
    UNKNOWN
}
