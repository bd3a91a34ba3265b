/*
 * Holds the string keys used for live-logging metadata entries, grouped into SDK, merchant,
 * accessory and transaction keys.
 */
package io.mpos.logger.live

object SDKMetadataKeys {
    const val SDK_VERSION = "sdkVersion"

    const val MERCHANT_ID = "merchantId"

    const val ACCESSORY_SERIAL_NUMBER = "accessorySerialNumber"
    const val ACCESSORY_FAMILY = "accessoryFamily"
    const val ACCESSORY_SOFTWARE_VERSION = "accessorySoftwareVersion"
    const val ACCESSORY_OS_VERSION = "accessoryOSVersion"

    const val TRANSACTION_ID = "transactionId"
    const val TRANSACTION_STATUS = "transactionStatus"
    const val TRANSACTION_STATUS_DETAILS = "transactionStatusDetails"
}
