/*
 * Holds a tag and a raw byte value that serialize emits unchanged after the tag and length.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

/**
 * A TLV object whose value is raw bytes.
 */
public class PrimitiveTlv extends TlvObject {

    protected final byte[] value;

    public PrimitiveTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes);
        // Null becomes an empty array, which encodeLength turns into the single length byte 00; a
        // non-null array is kept by reference, not copied.
        this.value = value != null ? value : new byte[0];
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    protected byte[] getEncodedValue() {
        return value;
    }

    @Override
    public String toString() {
        return super.toString() + "=" + ByteHelper.toHexShortString(value);
    }
}
