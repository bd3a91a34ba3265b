/*
 * Builds the MIURA secure-prompt TLV from three integer settings packed into a fixed six-byte
 * value.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecurePromptTlv extends MappedBinaryTlv {

    private static int TAG_VALUE = 0xDFA206;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray (TAG_VALUE);

    private SecurePromptTlv(byte[] pValue) {
        super(TAG, pValue);
    }

    public final static SecurePromptTlv create(int pSecondInputIndex, int pMaxPinLength, int pTimeoutSeconds) {
        // Each argument becomes two big-endian bytes and only its low 16 bits survive; for
        // example, create(1, 12, 30) gives 00 01 00 0C 00 1E.
        byte[] value = new byte[] {(byte) (pSecondInputIndex>>8),(byte) pSecondInputIndex,(byte) (pMaxPinLength>>8),(byte) pMaxPinLength,(byte) (pTimeoutSeconds>>8),(byte) pTimeoutSeconds};
        return new SecurePromptTlv(value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Secure Prompt";
    }

}
