package io.mpos.shared.provider.configuration

import io.mpos.paymentdetails.PaymentDetailsScheme

/**
 * The merchant's details as printed on offline receipts, with the acquirer identifier for each
 * payment scheme the merchant accepts.
 */
class MerchantDetails {
    var publicName: String? = null
    var address: String? = null
    var zip: String? = null
    var city: String? = null
    var country: String? = null
    var contact: String? = null
    var additionalInformation: String? = null
    var acquirerIdentifiers: Map<PaymentDetailsScheme, String> = emptyMap()
}
