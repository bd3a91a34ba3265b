package io.mpos.accessories.components.interaction

/**
 * A key pressed on the secure keyboard while a secure field takes the shopper's input.
 */
enum class SecureKeyboardAction {
    OK,
    CANCEL,
    BACK
}
