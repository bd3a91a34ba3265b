package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

/**
 * The encryption part of an accessory update report: whether encryption was set up in this run and
 * which card data types the accessory may encrypt.
 */
public class CardProcessingOptions {

    public enum CardDataType {
        GENERIC,
        PIN,
        SRED
    }

    private boolean enabled;
    private EnumSet<CardDataType> allowedTypes = EnumSet.noneOf(CardDataType.class);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EnumSet<CardDataType> getAllowedTypes() {
        return allowedTypes;
    }

    public void setAllowedTypes(EnumSet<CardDataType> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }
}
