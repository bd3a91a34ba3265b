/*
 * Each constant passes its asset key to the constructor, which stores it, and getKey returns it
 * unchanged. Every key but NONE's is the constant name in upper camel case without underscores,
 * e.g. REMOVE_CARD has key RemoveCard, so name() and getKey() give different strings and an asset
 * lookup needs getKey().
 */
package io.mpos.shared.localization;

/**
 * The texts the SDK shows on accessories and reports to the integrator. Each prompt has the key
 * under which the localization assets hold its text; NONE stands for "no text" and has an empty
 * key.
 */
public enum LocalizationPrompt {
    NONE(""),
    /**
     * Ordinals follow declaration order, which is not strictly alphabetical (REMOVE_CARD follows
     * REMOVE_CARD_WITH_PROCESSING), so inserting or moving a constant shifts ordinal() and
     * values() order.
     */
    ACCESSORY_NOT_WHITELISTED("AccessoryNotWhitelisted"),
    APPLICATION_SELECTION("ApplicationSelection"),
    ASKING_FOR_CARD_DATA_INPUT("AskingForCardDataInput"),
    ASKING_FOR_TIP_CONFIRMATION("AskingForTipConfirmation"),
    ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION("AskingForTotalAmountConfirmation"),
    AUTHORIZING_TRANSACTION("AuthorizingTransaction"),
    AUTHORIZING_TRANSACTION_REMOVE_CARD("AuthorizingTransactionRemoveCard"),
    COMPLETED_WITH_STATUS("CompletedWithStatus"),
    COMPLETING_TRANSACTION("CompletingTransaction"),
    MAXIMUM_TIP_AMOUNT("MaximumTipAmount"),
    MAXIMUM_TOTAL_AMOUNT("MaximumTotalAmount"),
    PRESENT_CARD("PresentCard"),
    PRINTING_ABORTED("PrintingAborted"),
    PRINTING_CONNECTING_TO_ACCESSORY("PrintingConnectingToAccessory"),
    PRINTING_CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER("PrintingConnectingToAccessoryWaitingForPrinter"),
    PRINTING_CONNECTING_TO_PRINTER("PrintingConnectingToPrinter"),
    PRINTING_FAILED("PrintingFailed"),
    PRINTING_FETCHING_TRANSACTION("PrintingFetchingTransaction"),
    PRINTING_SENDING_TO_PRINTER("PrintingSendingToPrinter"),
    PRINTING_SENT_TO_PRINTER("PrintingSentToPrinter"),
    PROCESSING_TRANSACTION("ProcessingTransaction"),
    REMOVE_CARD_WITH_PROCESSING("RemoveCardWithProcessing"),
    REMOVE_CARD("RemoveCard"),
    REMOVE_CARD_WITH_STATUS("RemoveCardWithStatus"),
    SWIPE_CARD_WITHOUT_AMOUNT("SwipeCardWithoutAmount"),
    TRANSACTION_ABORTING("TransactionAborting"),
    UPDATING_DEVICE("UpdatingDevice"),
    UPDATING_DEVICE_CONFIGURATION_UPDATE("UpdatingDeviceConfigurationUpdate"),
    UPDATING_DEVICE_FIRMWARE_UPDATE("UpdatingDeviceFirmwareUpdate"),
    UPDATING_DEVICE_KEY_INJECTION("UpdatingDeviceKeyInjection"),
    UPDATING_DEVICE_SOFTWARE_UPDATE("UpdatingDeviceSoftwareUpdate"),
    VERIFICATION_RESULTS_MATCH("VerificationResultsMatch"),
    VERIFICATION_RESULTS_MISMATCH("VerificationResultsMismatch"),
    VERIFICATION_RESULTS_NOT_CHECKED("VerificationResultsNotChecked");

    /**
     * Separate from the constant name, so renaming a constant keeps its key and the asset entry it
     * points to.
     */
    private final String mKey;

    LocalizationPrompt(String key) {
        mKey = key;
    }

    /**
     * Keys are all distinct, so a key maps back to exactly one constant.
     */
    public String getKey() {
        return mKey;
    }
}
