package io.mpos.specs.iso7816;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 7816-4 command APDU: CLA INS P1 P2, then Lc and the data when there is data, then Le.
 * Without an explicit Le the command ends with Le 0x00 (as many bytes as the card has).
 */
public class ApduCommand {

    private final byte mCla;
    private final byte mIns;
    private final byte mP1;
    private final byte mP2;
    private final byte[] mData;
    private final int mLe;

    public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
        this(cla, ins, p1, p2, null, 0);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this(cla, ins, p1, p2, data, 0);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, int le) {
        this(cla, ins, p1, p2, null, le);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
        mCla = cla;
        mIns = ins;
        mP1 = p1;
        mP2 = p2;
        mData = data;
        mLe = le;
    }

    public byte getCla() {
        return mCla;
    }

    public byte getIns() {
        return mIns;
    }

    public byte getP1() {
        return mP1;
    }

    public byte getP2() {
        return mP2;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mCla);
        out.write(mIns);
        out.write(mP1);
        out.write(mP2);
        if (mData != null && mData.length > 0) {
            out.write(mData.length);
            out.write(mData, 0, mData.length);
        }
        out.write(mLe);
        return out.toByteArray();
    }
}
