/*
 * Holds one transaction record as a mutable, serializable data class whose fields group into
 * scalar values and nested detail objects of other DTO types. Every property has a default, so it
 * can be built empty and filled in field by field. The `previousTransaction` field holds another
 * instance of the same type, so one record can nest a chain of earlier ones. Data-class equality
 * and `copy` therefore cover that whole chain.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Because every constructor parameter has a default, kotlinx.serialization fills in any key absent
 * from the input rather than failing. Absent keys become null, or false for `captured`. The amount
 * and date fields are encoded and decoded only through the named custom serializers.
 */
@Serializable
data class BackendTransactionDTO(
        @Serializable(BigDecimalSerializer::class) var amount : BigDecimal? = null,
        var currency : String? = null,
        var type : String? = null,
        var internalTypeOverride : String? = null,
        var mode : String? = null,
        var status : String? = null,
        @Serializable(DateSerializer::class) var created : Date? = null,
        @Serializable(DateSerializer::class) var validUntil : Date? = null,
        var identifier : String? = null,
        var groupIdentifier : String? = null,
        var customIdentifier : String? = null,
        var subject : String? = null,
        var statementDescriptor : String? = null,
        var referencedTransactionIdentifier : String? = null,
        var captured : Boolean = false,
        var details : BackendTransactionDetailsDTO? = null,
        var processingDetails : BackendProcessingDetailsDTO? = null,
        var receiptDetails : BackendReceiptDetailsDTO? = null,
        var locationDetails : BackendLocationDetailsDTO? = null,
        var paymentDetails : BackendPaymentDetailsDTO? = null,
        var statusDetails : BackendStatusDetailsDTO? = null,
        var refundDetails : BackendRefundDetailsDTO? = null,
        var clearingDetails : BackendClearingDetailsDTO? = null,
        var cardDetails : BackendCardDetailsDTO? = null,
        var shopperDetails : BackendShopperDetailsDTO? = null,
        var previousTransaction : BackendTransactionDTO? = null,
        var dccDetails : BackendDccDTO? = null,
        var avsDetails : BackendAvsDetailsDTO? = null,
        var verificationResults : BackendTransactionVerificationResultsDTO? = null,
        var workflow : String? = null,
        var alternativePaymentMethod : BackendTransactionAlternativePaymentMethodDTO? = null,
        var createdTimeZoned : String? = null,
        var localTimeZone : String? = null,
        var giftCardDetails : BackendGiftCardDetailsDTO? = null,
        var encryptedData : BackendEncryptedDataDTO? = null,
        var typeDetails: BackendTransactionTypeDetailsDTO? = null,
        var incrementalAuthorizationDetails: BackendIncrementalAuthorizationDetailsDTO? = null,
        var reader: BackendReaderDTO? = null
)
