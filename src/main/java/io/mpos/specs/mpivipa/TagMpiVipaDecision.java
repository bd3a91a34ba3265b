package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI/VIPA tag C2: the host's decision, 0x01 to go on with the transaction and 0x00 to decline it.
 */
public class TagMpiVipaDecision extends MappedBinaryTlv {

    public static final int TAG = 0xC2;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaDecision(boolean decision) {
        super(TAG_BYTES, new byte[]{(byte) (decision ? 0x01 : 0x00)});
    }

    @Override
    public String getDescription() {
        return "Decision";
    }
}
