/*
 * Pairs a reader quality indicator with a raw reader response, exposes the indicator, and renders
 * both in toString with the response shown as hex.
 */
package reader.protocol;

import util.HexFormatter;

public class ReaderQualityEvent {
    private final com.fenvevo.reader.core.pinplus.ReaderQualityIndicator qualityIndicator;
    /**
     * Stored without a copy, so later changes to the caller's array show up in toString.
     */
    private final byte[] readerResponse;

    public ReaderQualityEvent(
            final com.fenvevo.reader.core.pinplus.ReaderQualityIndicator cardReaderPerformanceCharacteristics,
            final byte[] readerResponse) {
        this.qualityIndicator = cardReaderPerformanceCharacteristics;
        this.readerResponse = readerResponse;
    }

    public com.fenvevo.reader.core.pinplus.ReaderQualityIndicator getQualityIndicator() {
        return qualityIndicator;
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicatorEvent{" +
                "mReaderQualityIndicator=" + qualityIndicator +
                ", mReaderResponse=" + HexFormatter.toHexString(readerResponse) +
                '}';
    }

}
