/*
 * Lists the payment schemes a card or wallet can belong to, serialized by entry name through
 * kotlinx.serialization, with predicates that sort entries into debit and brand families. One
 * scheme can sit in several groups, for example MAESTRO is both debit and Mastercard family.
 */
package io.mpos.paymentdetails

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentDetailsScheme {
    UNKNOWN,
    AMERICAN_EXPRESS,
    DINERS,
    DISCOVER,
    JCB,
    MAESTRO,
    MASTERCARD,
    UNION_PAY,
    UNION_PAY_COMMON_DEBIT,
    VISA,
    VISA_ELECTRON,
    VISA_INTERLINK,
    DISCOVER_COMMON_DEBIT,
    MASTERCARD_COMMON_DEBIT,
    VISA_COMMON_DEBIT,
    GH_LINK,
    ALIPAY,
    CYBERSOURCE_TOKEN,
    VALUE_LINK,
    CARTES_BANCAIRES,
    WECHAT_PAY,
    INTERAC;

    /**
     * UNKNOWN and every scheme not named here, such as ALIPAY or CARTES_BANCAIRES, answer false.
     */
    fun isDebit() = when (this) {
        VISA_ELECTRON, VISA_COMMON_DEBIT, VISA_INTERLINK, MASTERCARD_COMMON_DEBIT, MAESTRO, DISCOVER_COMMON_DEBIT, UNION_PAY_COMMON_DEBIT, INTERAC -> true
        else -> false
    }

    fun isDiscoverFamily() = when (this) {
        DINERS, DISCOVER, DISCOVER_COMMON_DEBIT -> true
        else -> false
    }

    fun isMastercardFamily() = when (this) {
        MASTERCARD, MASTERCARD_COMMON_DEBIT, MAESTRO -> true
        else -> false
    }

    fun isUnionPayFamily() = when (this) {
        UNION_PAY, UNION_PAY_COMMON_DEBIT -> true
        else -> false
    }

    fun isVisaFamily() = when (this) {
        VISA, VISA_COMMON_DEBIT, VISA_ELECTRON, VISA_INTERLINK -> true
        else -> false
    }

    companion object
}
