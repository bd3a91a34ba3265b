package io.mpos.shared.accessories.mpivipa;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;

/**
 * Joins chained blocks into one. A block whose PCB has the chaining bit set is held until the
 * block without it arrives; the information fields are then joined into one frame with the PCB of
 * the last block.
 */
public class MpiVipaChainedMessageReader {

    public static final int PCB_CHAINING = 0x01;

    private ByteArrayOutputStream mChained;

    /**
     * @return the complete message, or null while more blocks of the chain are expected
     */
    public synchronized IsoBlockFrame process(IsoBlockFrame frame) {
        if (frame == null) {
            return null;
        }
        if ((frame.getPcb() & PCB_CHAINING) != 0) {
            if (mChained == null) {
                mChained = new ByteArrayOutputStream();
            }
            mChained.write(frame.getInf(), 0, frame.getInf().length);
            return null;
        }
        if (mChained == null) {
            return frame;
        }
        mChained.write(frame.getInf(), 0, frame.getInf().length);
        IsoBlockFrame joined = new IsoBlockFrame(frame.getNad(), frame.getPcb(), mChained.toByteArray());
        mChained = null;
        return joined;
    }
}
