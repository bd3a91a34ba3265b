/*
 * Maps each accessibility message to the string under which its text is stored in the loaded
 * data's rnib map, and CachedAccessibilityLocalization looks texts up by that string.
 */
package io.mpos.core.common.obfuscated

enum class AccessibilityLocalizationKey(val key: String) {
    INTRO("Intro"),
    PIN_PAD_DESCRIPTION("PinPadDescription"),
    PIN_ACCEPTED("PinAccepted"),
    PIN_IS_INCORRECT("PinIsIncorrect"),
    PIN_IS_INCORRECT_ON_LAST_TRY("PinIsIncorrectOnLastTry"),
    PIN_ENTRY_CANCELLED("PinEntryCancelled"),
    TRANSACTION_FAILED("TransactionFailed"),
    TRANSACTION_APPROVED("TransactionApproved"),
    TRANSACTION_DECLINED("TransactionDeclined"),
    TRANSACTION_ACCEPTED("TransactionAccepted"),
    REMOVE_CARD("RemoveCard")
}
