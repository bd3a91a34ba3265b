/*
 * Defines the closed set of events reported about accessories and transactions. Each event carries
 * the identifiers needed to match it to a connection or a transaction. Because the hierarchy is
 * sealed, an exhaustive `when` over GatewayEvent must handle every subclass listed here.
 */
package io.mpos.core.common.obfuscated

sealed class GatewayEvent : GatewayCommand() {
    /**
     * Holds both the client-side id given to ConnectToAccessory and the accessoryId that later
     * operations address.
     */
    data class Connected(
            val clientSideAccessoryId: String,
            val accessoryId: String
    ) : GatewayEvent()

    data class Disconnected(
            val accessoryId: String
    ) : GatewayEvent()

    /**
     * Constructor properties declared private cannot be read outside the class, but they still
     * feed the generated equals, hashCode and toString.
     */
    data class TextDisplayedSuccess(
            val accessoryId: String,
            private val terminalText: GatewayOperation.DisplayText.TerminalText
    ) : GatewayEvent()

    /**
     * Idle carries no data, so one shared instance stands for every occurrence.
     */
    object Idle : GatewayEvent()

    sealed class TransactionEvent : GatewayEvent() {
        data class PerformOnlineAuthorization(
                private val accessoryId: String,
                private val transactionId: String,
                private val transactionSource: PaymentDetails2.PaymentSource
        ) : TransactionEvent()

        data class Approved(
                private val accessoryId: String,
                private val transactionId: String
        ) : GatewayEvent()

        data class MagstripeCardDetected(
                private val accessoryId: String,
                private val transactionId: String
        ) : TransactionEvent()

        data class IccCardDetected(
                private val accessoryId: String,
                private val transactionId: String
        ) : TransactionEvent()

        data class IccCardInvalid(
                private val accessoryId: String,
                private val transactionId: String
        ) : TransactionEvent()

        data class CardRemoved(
                private val accessoryId: String,
                private val transactionId: String
        ) : TransactionEvent()
    }
}
