package io.mpos.specs.iso7816;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 7816-4 response APDU: the response data followed by the status bytes SW1 SW2.
 */
public class ApduResponse {

    private final byte mSw1;
    private final byte mSw2;
    private final byte[] mData;

    public ApduResponse(byte sw1, byte sw2, byte[] data) {
        mSw1 = sw1;
        mSw2 = sw2;
        mData = data != null ? data : new byte[0];
    }

    /**
     * @throws IllegalArgumentException when fewer than the two status bytes are given
     */
    public static ApduResponse deserialize(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response APDU needs at least the two status bytes");
        }
        byte[] data = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, data, 0, data.length);
        return new ApduResponse(bytes[bytes.length - 2], bytes[bytes.length - 1], data);
    }

    public byte getSw1() {
        return mSw1;
    }

    public byte getSw2() {
        return mSw2;
    }

    /**
     * @return the status word, SW1 and SW2 as one number, e.g. 0x9000
     */
    public int getSWCode() {
        return ((mSw1 & 0xFF) << 8) | (mSw2 & 0xFF);
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mData, 0, mData.length);
        out.write(mSw1);
        out.write(mSw2);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{statusWord=" + ByteHelper.toHexString(mSw1, mSw2)
                + ", data=" + ByteHelper.toHexShortString(mData) + "}";
    }
}
