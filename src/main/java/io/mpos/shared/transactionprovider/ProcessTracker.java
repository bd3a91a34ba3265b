package io.mpos.shared.transactionprovider;

/**
 * Counts the processes of a transaction provider that are running: card processes (transactions,
 * card reading) and other processes (lookups, receipts, printing), so that a new process is only
 * started when nothing conflicting runs.
 */
public class ProcessTracker {

    private int mCardProcesses;
    private int mNonCardProcesses;

    public synchronized void incrementCardProcessOngoing() {
        mCardProcesses++;
    }

    public synchronized void decrementCardProcessOngoing() {
        if (mCardProcesses > 0) {
            mCardProcesses--;
        }
    }

    public synchronized void incrementNonCardProcessOngoing() {
        mNonCardProcesses++;
    }

    public synchronized void decrementNonCardProcessOngoing() {
        if (mNonCardProcesses > 0) {
            mNonCardProcesses--;
        }
    }

    public synchronized boolean isCardProcessOngoing() {
        return mCardProcesses > 0;
    }

    public synchronized boolean isNonCardProcessOngoing() {
        return mNonCardProcesses > 0;
    }

    public synchronized boolean isOngoing() {
        return isCardProcessOngoing() || isNonCardProcessOngoing();
    }

    /**
     * Forgets every running process.
     */
    public synchronized void reset() {
        mCardProcesses = 0;
        mNonCardProcesses = 0;
    }
}
