package io.mpos.accessories.components.interaction.moto;

/**
 * The kind of mail/telephone order.
 */
public enum MotoType {
    MAIL_ORDER
}
