/*
 * Groups the data for executing a transaction into one serializable class, with nested objects for
 * card-present, DCC, AVS, alternative payment method, reader, encrypted data and gift card
 * details, next to workflow, time zone, language and Interac account type.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional when
 * decoding. The shopper aid flag is stored under the key shopperAidSelection, not its property
 * name, and is false when that key is absent.
 */
@Serializable
data class BackendExecuteTransactionPayloadDTO(
        var cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
        var dcc: BackendDccStatusDTO? = null,
        var workflow: TransactionWorkflowType? = null,
        var avs: BackendAvsDetailsDTO? = null,
        var alternativePaymentMethod: BackendTransactionAlternativePaymentMethodDTO? = null,
        var localTimeZone: String? = null,
        var reader: BackendReaderDataDTO? = null,
        var encryptedData: BackendEncryptedDataDTO? = null,
        var giftCard: BackendGiftCardDataDTO? = null,
        @SerialName("shopperAidSelection") var isShopperAidSelection: Boolean = false,
        var interacAccountType: String? = null,
        var selectedLanguage: String? = null
)
