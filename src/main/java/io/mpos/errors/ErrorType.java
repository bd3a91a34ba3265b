/*
 * Enumerates every kind of error the SDK can report. Each constant pairs an ErrorSource that
 * groups it (parameter, accessory, Tap2Phone, transaction, server, SDK, internal or unknown) with
 * a string key. Both values are fixed when the constant is created, and the two getters return
 * them unchanged. Code can branch on the group through getErrorSource or pass the key on through
 * getKey. Only ordinal() and values() depend on the order of the constants.
 */
package io.mpos.errors;

public enum ErrorType {

    /**
     * This is the fallback kind. Its source is ErrorSource.UNKNOWN rather than INTERNAL, so it
     * falls in a different group from INTERNAL_INCONSISTENCY.
     */
    UNKNOWN(ErrorSource.UNKNOWN, "Unknown"),

    PARAMETER_MISSING(ErrorSource.PARAMETER, "ParameterMissing"),

    PARAMETER_INVALID(ErrorSource.PARAMETER, "ParameterInvalid"),

    ACCESSORY_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryNotFound"),

    ACCESSORY_NOT_CONNECTED(ErrorSource.ACCESSORY, "AccessoryNotConnected"),

    ACCESSORY_BLUETOOTH_DISABLED(ErrorSource.ACCESSORY, "AccessoryBluetoothDisabled"),

    ACCESSORY_BLUETOOTH_PERMISSION_NOT_GRANTED(ErrorSource.ACCESSORY, "AccessoryBluetoothPermissionNotGranted"),

    ACCESSORY_NOT_PAIRED(ErrorSource.ACCESSORY, "AccessoryNotPaired"),

    ACCESSORY_ALREADY_CONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyConnected"),

    ACCESSORY_ALREADY_DISCONNECTED(ErrorSource.ACCESSORY, "AccessoryAlreadyDisconnected"),

    ACCESSORY_BUSY(ErrorSource.ACCESSORY, "AccessoryBusy"),

    ACCESSORY_NOT_WHITELISTED(ErrorSource.ACCESSORY, "AccessoryNotWhitelisted"),

    ACCESSORY_DEACTIVATED(ErrorSource.ACCESSORY, "AccessoryDeactivated"),

    ACCESSORY_REQUIRES_UPDATE(ErrorSource.ACCESSORY, "AccessoryRequiresUpdate"),

    ACCESSORY_BATTERY_LOW(ErrorSource.ACCESSORY, "AccessoryBatteryLow"),

    ACCESSORY_TAMPERED(ErrorSource.ACCESSORY, "AccessoryTampered"),

    ACCESSORY_ERROR(ErrorSource.ACCESSORY, "AccessoryError"),

    ACCESSORY_COMPONENT_NOT_FOUND(ErrorSource.ACCESSORY, "AccessoryComponentNotFound"),

    ACCESSORY_COMPONENT_PRINTER_BUSY(ErrorSource.ACCESSORY, "AccessoryComponentPrinterBusy"),

    ACCESSORY_COMPONENT_PRINTER_LOW_VOLTAGE(ErrorSource.ACCESSORY, "AccessoryComponentPrinterLowVoltage"),

    ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT(ErrorSource.ACCESSORY, "AccessoryComponentPrinterPaperLowOrOut"),

    ACCESSORY_COMPONENT_PRINTER_COVER_OPEN(ErrorSource.ACCESSORY, "AccessoryComponentPrinterCoverOpen"),

    /**
     * The key ends in GenericError while the constant name ends in PRINTER_ERROR, so keys cannot
     * be built mechanically from constant names.
     */
    ACCESSORY_COMPONENT_PRINTER_ERROR(ErrorSource.ACCESSORY, "AccessoryComponentPrinterGenericError"),

    TAP2PHONE_INTERNAL_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneInternalError"),

    TAP2PHONE_UNKNOWN_IMEI(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneUnknownIMEI"),

    /**
     * The key leaves out the word State that appears in the constant name.
     */
    TAP2PHONE_STATE_NETWORK_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneNetworkError"),

    TAP2PHONE_ASI_ERROR(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneASIError"),

    TAP2PHONE_DEVICE_DISABLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneDeviceDisabled"),

    TAP2PHONE_DEVICE_NOT_ENROLLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneDeviceNotEnrolled"),

    TAP2PHONE_READER_NFC_DISABLED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneReaderNfcDisabled"),

    TAP2PHONE_MERCHANT_ID_NOT_FOUND(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneMerchantIdNotFound"),

    TAP2PHONE_NOT_INITIALIZED(ErrorSource.TAP2PHONE_SDK, "Tap2PhoneNotInitialized"),

    TRANSACTION_SESSION_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionSessionNotFound"),

    TRANSACTION_SESSION_EXPIRED(ErrorSource.TRANSACTION, "TransactionSessionExpired"),

    TRANSACTION_REFERENCE_NOT_FOUND(ErrorSource.TRANSACTION, "TransactionReferenceNotFound"),

    TRANSACTION_INVALID(ErrorSource.TRANSACTION, "TransactionInvalid"),

    TRANSACTION_BUSY(ErrorSource.TRANSACTION, "TransactionBusy"),

    TRANSACTION_NO_LONGER_ABORTABLE(ErrorSource.TRANSACTION, "TransactionNoLongerAbortable"),

    TRANSACTION_DECLINED(ErrorSource.TRANSACTION, "TransactionDeclined"),

    TRANSACTION_DECLINED_CAPTURE_EXCEEDS_AUTHORIZED(ErrorSource.TRANSACTION, "TransactionDeclinedCaptureExceedsAuthorized"),

    /**
     * The incremental authorization kinds lack the TRANSACTION_ prefix but are still grouped under
     * the TRANSACTION source. The account verification and PIN timeout constants below are grouped
     * the same way.
     */
    INCREMENTAL_AUTH_NOT_POSSIBLE(ErrorSource.TRANSACTION, "IncrementalAuthNotPossible"),

    INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "IncrementalAuthNotSupportedByCard"),

    TRANSACTION_ABORTED(ErrorSource.TRANSACTION, "TransactionAborted"),

    TRANSACTION_ERROR(ErrorSource.TRANSACTION, "TransactionError"),

    TRANSACTION_ACTION_ERROR(ErrorSource.TRANSACTION, "TransactionActionError"),

    ACCOUNT_VERIFICATION_NOT_SUPPORTED_BY_CARD(ErrorSource.TRANSACTION, "AccountVerificationNotSupportedByCard"),

    /**
     * The key TimeoutInputPinError does not mirror the constant name, so anything that matches on
     * keys must use this exact string.
     */
    ABORTED_PIN_ENTRY_TIMED_OUT(ErrorSource.TRANSACTION, "TimeoutInputPinError"),

    TRANSACTION_VOID_INCONCLUSIVE(ErrorSource.TRANSACTION, "TransactionVoidInconclusive"),

    TRANSACTION_REVERSAL_SCHEDULED(ErrorSource.TRANSACTION, "TransactionReversalScheduled"),

    SERVER_TIMEOUT(ErrorSource.SERVER, "ServerTimeout"),

    SERVER_UNAVAILABLE(ErrorSource.SERVER, "ServerUnavailable"),

    SERVER_GATEWAY_UNAVAILABLE(ErrorSource.SERVER, "ServerGatewayUnavailable"),

    SERVER_AUTHENTICATION_FAILED(ErrorSource.SERVER, "ServerAuthenticationFailed"),

    SERVER_PINNING_WITH_REMOTE_FAILED(ErrorSource.SERVER, "ServerPinningWithRemoteFailed"),

    SERVER_INVALID_RESPONSE(ErrorSource.SERVER, "ServerInvalidResponse"),

    SERVER_ERROR(ErrorSource.SERVER, "ServerError"),

    SERVER_UNKNOWN_USERNAME(ErrorSource.SERVER, "ServerUnknownUsername"),

    SERVER_OFFLINE_BATCH_MALFORMED(ErrorSource.SERVER, "ServerOfflineBatchMalformed"),

    SERVER_PAYLOAD_EXCEEDED(ErrorSource.SERVER, "ServerPayloadExceeded"),

    SERVER_STOP_ACTION(ErrorSource.SERVER, "ServerStopAction"),

    SDK_RESOURCES_NOT_FOUND(ErrorSource.SDK, "SDKResourcesNotFound"),

    SDK_RESOURCES_MODIFIED(ErrorSource.SDK, "SDKResourcesModified"),

    SDK_CONFIGURATION_MISSING(ErrorSource.SDK, "SDKConfigurationMissing"),

    SDK_FEATURE_NOT_ENABLED(ErrorSource.SDK, "SDKFeatureNotEnabled"),

    /**
     * This is the only constant whose source is INTERNAL. The semicolon closes the constant list
     * before the fields begin.
     */
    INTERNAL_INCONSISTENCY(ErrorSource.INTERNAL, "InternalInconsistency");

    /**
     * Many constants share the same grouping; for example, every ACCESSORY_ entry returns
     * ErrorSource.ACCESSORY.
     */
    private final ErrorSource mErrorSource;

    /**
     * The key is stored separately from name(), so renaming a constant does not change its key.
     */
    private final String mKey;

    /**
     * Enum constructors are implicitly private, so these two values can only come from the
     * constant list above.
     */
    ErrorType(final ErrorSource errorSource, final String key) {
        mErrorSource = errorSource;
        mKey = key;
    }

    public ErrorSource getErrorSource() {
        return mErrorSource;
    }

    public String getKey() {
        return mKey;
    }

}
