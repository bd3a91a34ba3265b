/*
 * Builds a binary read APDU from an offset and length checked in the constructor. It has a short
 * form for offsets that fit in P1 and P2 and a long form for larger ones.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ReadBinaryCommand extends MiuraCommand {
    private int offset;
    private int length;

    public ReadBinaryCommand(int offset, int length) {
        // The cap 8388607 is 0x7FFFFF (23 bits), so the long form fits in the low seven bits of
        // P1, in P2 and in one data byte.
        if (offset > 8388607) {
            throw new IllegalArgumentException("offset must be <= 8388607");
        }
        if (length > 252) {
            throw new IllegalArgumentException("length must be <= 252");
        }
        if (length < 0) {
            throw new IllegalArgumentException("length must be >= 0");
        }
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final ApduCommand buildApduCommand() {
        int offset = this.offset;
        // Offsets up to 32766 fit in 15 bits and leave the top bit of P1 clear. For example,
        // offset 4660 (0x1234) gives P1 0x12 and P2 0x34.
        if (offset < 32767) {
            byte length = (byte) this.length;
            return new ApduCommand((byte) 0, (byte) -80, (byte) (offset >> 8), (byte) offset, length);
        }
        // Larger offsets set the top bit of P1 and send the lowest offset byte as data
        byte[] data = {(byte) offset};
        byte length = (byte) this.length;
        // For example, offset 0x123456 gives P1 0x12|0x80 = 0x92, P2 0x34 and data byte 0x56.
        return new ApduCommand((byte) 0, (byte) -80, (byte) ((byte) (offset >> 16) | 0x80), (byte) (offset >> 8), data, length);
    }
}
