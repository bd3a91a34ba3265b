package io.mpos.accessories.components.interaction;

/**
 * What the customer is asked to enter on the accessory.
 */
public enum InteractionPrompt {
    ENTER_TIP,
    ENTER_TOTAL_AMOUNT,
    ENTER_STREET,
    ENTER_ZIPCODE,
    EMPTY,
    AMOUNT,
    ENTER_AMOUNT,
    ENTER_TABLE_NUMBER,
    ENTER_MOBILE_NUMBER
}
