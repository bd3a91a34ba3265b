/*
 * Keeps running totals of reader quality figures: each accumulate call adds one indicator's seven
 * counts to int fields and its total response time to a long field.
 */
package reader.protocol;

public class ReaderStatistics {

    private int totalMessages;
    private int totalResends;
    private long totalResponseTime;
    private int totalNacks;
    private int totalTimeouts;
    private int totalBrokenResponses;
    private int totalReconnects;
    private int totalErrors;

    /**
     * A null indicator throws NullPointerException at the first getter, before any total changes.
     * The int totals wrap silently past Integer.MAX_VALUE.
     */
    public void accumulate(final com.fenvevo.reader.core.pinplus.ReaderQualityIndicator cardReaderPerformanceCharacteristics) {
        totalMessages += cardReaderPerformanceCharacteristics.getMessageCount();
        totalResends += cardReaderPerformanceCharacteristics.getResendCount();
        totalResponseTime += cardReaderPerformanceCharacteristics.getTotalResponseTime();
        totalNacks += cardReaderPerformanceCharacteristics.getNackCount();
        totalTimeouts += cardReaderPerformanceCharacteristics.getTimeoutCount();
        totalBrokenResponses += cardReaderPerformanceCharacteristics.getBrokenResponseCount();
        totalReconnects += cardReaderPerformanceCharacteristics.getReconnectCount();
        totalErrors += cardReaderPerformanceCharacteristics.getErrorCount();
    }

}
