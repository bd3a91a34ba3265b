package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Cuts a byte stream into {@link IsoBlockFrame}s. Bytes are fed in as they arrive; every complete
 * frame with a correct LRC is queued, a frame with a wrong LRC is dropped.
 */
public class IsoBlockFrameReader {

    private static final int HEADER_LENGTH = 3;

    private byte[] mPending = new byte[0];
    private final LinkedList<IsoBlockFrame> mFrames = new LinkedList<>();

    public synchronized void process(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(mPending, 0, mPending.length);
        joined.write(data, 0, data.length);
        byte[] buffer = joined.toByteArray();

        int offset = 0;
        while (buffer.length - offset >= HEADER_LENGTH) {
            int infLength = buffer[offset + 2] & 0xFF;
            int frameLength = HEADER_LENGTH + infLength + 1;
            if (buffer.length - offset < frameLength) {
                break;
            }
            byte[] frame = new byte[frameLength];
            System.arraycopy(buffer, offset, frame, 0, frameLength);
            offset += frameLength;
            if (IsoBlockFrame.lrc(frame, frameLength - 1) != frame[frameLength - 1]) {
                continue;
            }
            byte[] inf = new byte[infLength];
            System.arraycopy(frame, HEADER_LENGTH, inf, 0, infLength);
            mFrames.add(new IsoBlockFrame(frame[0], frame[1], inf));
        }
        mPending = new byte[buffer.length - offset];
        System.arraycopy(buffer, offset, mPending, 0, mPending.length);
    }

    public synchronized boolean hasCompleteFrame() {
        return !mFrames.isEmpty();
    }

    /**
     * @return the oldest complete frame, or null when there is none
     */
    public synchronized IsoBlockFrame getNextFrame() {
        return mFrames.poll();
    }
}
