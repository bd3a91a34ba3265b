/*
 * Sleep helper that restores the interrupt flag and turns an interrupt into a RuntimeException,
 * which ends the calling thread's work.
 */
package io.mpos.comlinks.tcp.obfuscated;

public class ThreadUtils {
    public static void sleepMillis(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Unhandled thread interrupt");
        }
    }

}
