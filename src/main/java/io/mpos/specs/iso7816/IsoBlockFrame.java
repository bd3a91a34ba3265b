package io.mpos.specs.iso7816;

import io.mpos.specs.helper.ByteHelper;

/**
 * An ISO 7816-3 (T=1) block: NAD, PCB, LEN, the information field and the LRC, the XOR of all
 * bytes before it.
 */
public class IsoBlockFrame {

    private final byte mNad;
    private final byte mPcb;
    private final byte[] mInf;

    public IsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        mNad = nad;
        mPcb = pcb;
        mInf = inf != null ? inf : new byte[0];
    }

    public byte getNad() {
        return mNad;
    }

    public byte getPcb() {
        return mPcb;
    }

    public byte[] getInf() {
        return mInf;
    }

    public byte[] serialize() {
        byte[] result = new byte[mInf.length + 4];
        result[0] = mNad;
        result[1] = mPcb;
        result[2] = (byte) mInf.length;
        System.arraycopy(mInf, 0, result, 3, mInf.length);
        result[result.length - 1] = lrc(result, result.length - 1);
        return result;
    }

    /**
     * XOR of the first length bytes.
     */
    public static byte lrc(byte[] bytes, int length) {
        byte lrc = 0;
        for (int i = 0; i < length; i++) {
            lrc ^= bytes[i];
        }
        return lrc;
    }

    @Override
    public String toString() {
        return "IsoBlockFrame{nad=" + ByteHelper.toHexString(mNad) + ", pcb=" + ByteHelper.toHexString(mPcb)
                + ", inf=" + ByteHelper.toHexShortString(mInf) + "}";
    }
}
