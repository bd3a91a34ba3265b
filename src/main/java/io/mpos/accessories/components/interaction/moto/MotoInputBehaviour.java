package io.mpos.accessories.components.interaction.moto;

/**
 * Whether an input of a mail/telephone order is asked for, and if it must be given.
 */
public enum MotoInputBehaviour {
    DISABLED,
    OPTIONAL,
    MANDATORY
}
