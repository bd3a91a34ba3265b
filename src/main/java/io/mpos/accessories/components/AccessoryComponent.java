package io.mpos.accessories.components;

/**
 * A capability of an accessory (card reading, interaction, printing, tipping, ...) that can be
 * used on its own.
 */
public interface AccessoryComponent {

    AccessoryComponentType getType();

    /**
     * @return whether the component is running an operation
     */
    boolean isBusy();

    /**
     * Stops the running operation, if any.
     */
    void abort();
}
