/*
 * Abstract thread base that keeps a reader listener and forwards error reports to it.
 */
package app.reader.listener;

import cardreader.ErrorInfo;

import com.fenvevo.reader.core.Devices.a_2;

import java.util.List;

public abstract class ReaderCallbackThread extends Thread {

    public final ReaderListener listener;

    public ReaderCallbackThread(ReaderListener listener) {
        this.listener = listener;
    }

    public void notifyError(final a_2 device, final ErrorInfo errorInfo, final List errorCategories) {
        if (listener != null) {
            // The arguments are reordered to match onError's parameter order, and the error is
            // dropped when no listener is set.
            listener.onError(device, errorCategories, errorInfo);
        }
    }
}
