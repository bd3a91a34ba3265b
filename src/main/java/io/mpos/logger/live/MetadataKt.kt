/*
 * Attaches a provider to live-logging metadata by registering two collectors with the shared
 * metadata collector. The first collector copies details of the first attached accessory into each
 * metadata map. The second is an object implementing the function type so it can keep the current
 * transaction identifier as state, fed by transaction listeners it adds to the provider. The
 * extension returns the same provider through apply, so calls can be chained.
 */
@file:JvmName("MetadataKt")

package io.mpos.logger.live

import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionListener
import io.mpos.provider.listener.TransactionRegisterListener
import io.mpos.shared.provider.DefaultProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionsupport.TransactionActionSupport

fun DefaultProvider.gatherLiveLoggingMetadata(): DefaultProvider = apply {
    // Only the first accessory is described; any further accessories add nothing, and the early
    // return leaves the map without accessory keys.
    MposLoggerUtils.metadataCollector.registerCollector(this) { providerSubject, metadata ->
        // Specify accessory metadata only if accessory is actually present
        val accessory = providerSubject.accessories.firstOrNull() ?: return@registerCollector
        metadata[SDKMetadataKeys.ACCESSORY_SERIAL_NUMBER] = accessory.accessoryDetails.serialNumber
        metadata[SDKMetadataKeys.ACCESSORY_FAMILY] = accessory.family.name
        metadata[SDKMetadataKeys.ACCESSORY_SOFTWARE_VERSION] = accessory.accessoryDetails.softwareVersion
        metadata[SDKMetadataKeys.ACCESSORY_OS_VERSION] = accessory.accessoryDetails.osVersion
    }
    MposLoggerUtils.metadataCollector.registerCollector(
        this,
        object : (DefaultProvider, MutableMap<String, String>) -> Unit {
            // Identifier of the transaction currently in progress, cleared once it finishes
            private var transactionId: String? = null

            // Listeners are added when this collector object is constructed, which happens before
            // it is passed to registerCollector.
            init {
                addTransactionRegisterListener(
                    object : TransactionRegisterListener {
                        override fun onTransactionRegisterSuccess(transaction: Transaction?) {
                            // A null transaction stores null, so no transaction identifier is
                            // reported.
                            transactionId = transaction?.identifier
                        }

                        // A failed registration leaves any earlier identifier unchanged.
                        override fun onTransactionRegisterFailure(error: MposError?) {
                        }
                    },
                )
                addTransactionListener(
                    object : TransactionListener {
                        // An action request does not change the tracked identifier.
                        override fun onTransactionActionRequired(
                            transaction: Transaction?,
                            action: TransactionAction?,
                            supportData: TransactionActionSupport?,
                        ) {
                        }

                        // Approval, decline, failure, successful abort and aborted all end
                        // tracking, so later metadata carries no transaction identifier.
                        override fun onTransactionApproved(transaction: Transaction?) {
                            transactionId = null
                        }

                        override fun onTransactionDeclined(transaction: Transaction?) {
                            transactionId = null
                        }

                        override fun onTransactionFailure(transaction: Transaction?, error: MposError?) {
                            transactionId = null
                        }

                        override fun onTransactionAbortSuccess(transaction: Transaction?) {
                            transactionId = null
                        }

                        // A failed abort keeps the identifier, so metadata still reports that
                        // transaction.
                        override fun onTransactionAbortFailure(transaction: Transaction?, error: MposError?) {
                        }

                        override fun onTransactionAborted(transaction: Transaction?) {
                            transactionId = null
                        }
                    },
                )
            }

            override fun invoke(provider: DefaultProvider, metadata: MutableMap<String, String>) {
                // The property is copied to a local so the null check smart-casts it to a non-null
                // String for the map write.
                val transactionId = this.transactionId
                if (transactionId != null) {
                    metadata[SDKMetadataKeys.TRANSACTION_ID] = transactionId
                }
            }
        },
    )
}
