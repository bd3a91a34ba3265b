package io.mpos.mock

/**
 * Calls made against a mocked transaction, as recorded in [MockTransactionState.calls].
 */
enum class MockCallType {
    VOID
}
