/*
 * Defines the closed set of requests that drive a transaction through registration, execution,
 * finalization and voiding. Every command carries a merchant id and provider mode from the sealed
 * parent. Registration identifies the transaction by a client-side id, while the other three
 * address an existing transaction by accessory id and transaction id. Three variants override
 * toString to print their name without the trailing 2.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Sealed, so a when over commands can be exhaustive without an else branch.
 */
sealed class TransactionCommand {
    abstract val merchantId: String
    abstract val providerMode: ProviderMode

    /**
     * Amount and currency are plain strings, so nothing here parses or validates them, and
     * autoCapture is passed along unchanged.
     */
    data class RegisterTransaction2(override val merchantId: String,
                                    override val providerMode: ProviderMode,
                                    val accessoryId: String,
                                    val clientTransactionId: String,
                                    val amount: String,
                                    val autoCapture: Boolean,
                                    val currency: String,
                                    val subject: String) : TransactionCommand() {
        /**
         * The generated equals, hashCode and copy still use all eight constructor fields; only the
         * printed name differs from the class name.
         */
        override fun toString() = "RegisterTransaction(merchantId=$merchantId, providerMode=$providerMode" +
                ", accessoryId=$accessoryId, clientTransactionId=$clientTransactionId, amount=$amount, autoCapture=$autoCapture" +
                ", currency=$currency, subject=$subject)"
    }

    /**
     * Keeps the generated toString, which already prints its own class name.
     */
    data class ExecuteTransaction(override val merchantId: String,
                                 override val providerMode: ProviderMode,
                                 val accessoryId: String,
                                 val transactionId: String) : TransactionCommand()

    data class FinalizeTransaction2(override val merchantId: String,
                                   override val providerMode: ProviderMode,
                                   val accessoryId: String,
                                   val transactionId: String) : TransactionCommand() {
        override fun toString() = "FinalizeTransaction(merchantId=$merchantId, providerMode=$providerMode" +
                ", accessoryId=$accessoryId, transactionId=$transactionId)"
    }

    /**
     * voidReason records why the transaction is being voided.
     */
    data class VoidTransaction2(override val merchantId: String,
                               override val providerMode: ProviderMode,
                               val accessoryId: String,
                               val transactionId: String,
                               val voidReason: TransactionStatusDetailsCodes) : TransactionCommand() {
        override fun toString() = "VoidTransaction(merchantId=$merchantId, providerMode=$providerMode" +
                ", accessoryId=$accessoryId, transactionId=$transactionId, voidReason=$voidReason)"
    }
}
