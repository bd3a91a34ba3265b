package io.mpos.mock

/**
 * The points where the mock implementations can be held in breakpoints mode.
 */
enum class Breakpoint {
    LOOKUP_TRANSACTION_WITH_TRANSACTION_ID,
    LOOKUP_WHITELISTED_ACCESSORIES,
    REQUEST_CONFIGURATION,
    SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION,
    SET_CONFIGURATION
}
