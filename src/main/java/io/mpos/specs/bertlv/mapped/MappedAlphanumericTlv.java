/*
 * Adds a text reading of the raw value for an-format objects and leaves the description to
 * subclasses.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;

import java.nio.charset.StandardCharsets;

/**
 * A primitive object with an alphanumeric value (format an).
 */
public abstract class MappedAlphanumericTlv extends PrimitiveTlv {

    protected MappedAlphanumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        // One character per byte; an empty value gives an empty string.
        return new String(getValue(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public abstract String getDescription();
}
