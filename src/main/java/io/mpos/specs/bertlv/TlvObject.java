package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A BER-TLV data object: a tag, a length and a value that is either raw bytes
 * ({@link PrimitiveTlv}) or further objects ({@link ConstructedTlv}).
 */
public abstract class TlvObject {

    private final byte[] mTagBytes;

    protected TlvObject(byte[] tagBytes) {
        mTagBytes = tagBytes;
    }

    public byte[] getTagBytes() {
        return mTagBytes;
    }

    public boolean hasThisTag(byte[] tagBytes) {
        return Arrays.equals(mTagBytes, tagBytes);
    }

    /**
     * @return the class bits of the tag: 0 universal, 1 application, 2 context specific, 3 private
     */
    public byte getCla() {
        if (mTagBytes == null || mTagBytes.length == 0) {
            return 0;
        }
        return (byte) ((mTagBytes[0] >> 6) & 0x03);
    }

    public abstract boolean isPrimitive();

    public abstract boolean isConstructed();

    /**
     * @return the encoded value (for a constructed object: its encoded items)
     */
    protected abstract byte[] getEncodedValue();

    public String getDescription() {
        return "";
    }

    /**
     * @return tag, length and value as BER-TLV bytes
     */
    public byte[] serialize() {
        byte[] value = getEncodedValue();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mTagBytes, 0, mTagBytes.length);
        byte[] length = encodeLength(value.length);
        out.write(length, 0, length.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        } else if (length <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) length};
        } else if (length <= 0xFFFF) {
            return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
        } else {
            return new byte[]{(byte) 0x83, (byte) (length >> 16), (byte) (length >> 8), (byte) length};
        }
    }

    /**
     * Reads one object from the start of the data.
     *
     * @return the object, or null when the data holds no complete object
     */
    public static TlvObject deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        return deserialize(ByteBuffer.wrap(data));
    }

    /**
     * Reads one object at the buffer's position and moves the position behind it.
     *
     * @return the object, or null when the remaining bytes hold no complete object (the position
     * is then left unchanged)
     */
    public static TlvObject deserialize(ByteBuffer buffer) {
        int start = buffer.position();
        try {
            if (buffer.remaining() < 2) {
                return null;
            }
            ByteArrayOutputStream tag = new ByteArrayOutputStream();
            byte first = buffer.get();
            tag.write(first);
            if ((first & 0x1F) == 0x1F) {
                byte next;
                do {
                    next = buffer.get();
                    tag.write(next);
                } while ((next & 0x80) != 0);
            }
            int length = buffer.get() & 0xFF;
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                if (count == 0 || count > 3) {
                    buffer.position(start);
                    return null;
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (buffer.get() & 0xFF);
                }
            }
            if (length > buffer.remaining()) {
                buffer.position(start);
                return null;
            }
            byte[] value = new byte[length];
            buffer.get(value);
            byte[] tagBytes = tag.toByteArray();
            if ((first & 0x20) != 0) {
                ConstructedTlv constructed = new ConstructedTlv(tagBytes);
                ByteBuffer inner = ByteBuffer.wrap(value);
                while (inner.remaining() > 0) {
                    TlvObject item = deserialize(inner);
                    if (item == null) {
                        break;
                    }
                    constructed.addItem(item);
                }
                return constructed;
            }
            return new PrimitiveTlv(tagBytes, value);
        } catch (java.nio.BufferUnderflowException e) {
            buffer.position(start);
            return null;
        }
    }

    @Override
    public String toString() {
        String description = getDescription();
        return ByteHelper.toHexShortString(mTagBytes)
                + (description != null && !description.isEmpty() ? " (" + description + ")" : "");
    }
}
