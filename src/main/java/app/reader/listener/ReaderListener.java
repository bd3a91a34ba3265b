/*
 * Callback contract through which reader events reach the application: device info and its
 * failure, readiness, protected mode, file load steps, card status, tip entry, processed messages,
 * errors, and start and stop. All callbacks except onTipResponseReceived and onDeviceInfoError
 * receive the reader that raised the event.
 */
package app.reader.listener;

import cardreader.ConnectionType;
import cardreader.ErrorInfo;

import app.printer.result.DeviceInfoRequest;

import com.fenvevo.reader.core.Devices.a_2;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.model.EnterTipResponse;

import java.util.List;

public interface ReaderListener {
    void onDeviceInfoReceived(a_2 cardReader);

    void onDeviceInfoError(DeviceInfoRequest request, ConnectionType connectionType);

    void onWaitingForCardResultPinPlus(a_2 cardReader, ReaderResponse result);

    void onReady(a_2 cardReader);

    void onDisplayTextPleaseWait(a_2 cardReader);

    void onEnteredProtectedMode(a_2 cardReader, ReaderResponse result);

    void onPrepareFileLoadResult(a_2 cardReader);

    void onLoadFileResult(a_2 cardReader);

    void onCardStatusResult(a_2 cardReader, ReaderResponse result);

    void onTipResponseReceived(EnterTipResponse response);

    void onProcessedMessage(a_2 cardReader, List messages);

    /**
     * ReaderCallbackThread.notifyError calls this only when a listener is set.
     */
    void onError(a_2 cardReader, List errorCategories, ErrorInfo errorInfo);

    void onStarted(a_2 cardReaderDevice);

    void onStopped(a_2 cardReaderDevice);
}
