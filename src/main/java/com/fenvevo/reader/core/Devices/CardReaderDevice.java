/*
 * Abstract base for a card reader bound to a CardReaderManager and a DeviceId. start() and stop()
 * wrap the subclass hooks startInternal() and stopInternal(), storing or clearing the
 * ReaderListener and moving state only when the hook reports success. reportError() forwards
 * errors to that listener, so errors raised before start() or after stop() are only logged.
 */
package com.fenvevo.reader.core.Devices;

import logging.Logger;

import cardreader.ErrorInfo;

import android.content.Context;

import app.reader.listener.ReaderListener;

import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

public abstract class CardReaderDevice {
    public ReaderListener listener;
    public boolean enabled;
    /**
     * Starts as STATE_READY; a failed start or stop leaves it unchanged.
     */
    public DeviceState state = DeviceState.STATE_READY;
    private int statusCode;
    private DeviceId deviceId;
    private CardReaderManager readerManager;
    private String message;

    public CardReaderDevice(CardReaderManager manager, DeviceId id) {
        this.readerManager = manager;
        this.deviceId = id;
    }

    abstract public void cleanup();

    public int getStatusCode() {
        return this.statusCode;
    }

    public Context getContext() {
        // Delegates to the manager, so the manager passed to the constructor must not be null.
        return readerManager.getContext();
    }

    public final DeviceId getDeviceId() {
        return deviceId;
    }

    abstract public CardReaderDeviceInfo getDeviceInfo();

    abstract public boolean isAvailable();

    abstract public boolean isSupported();

    public boolean isEnabled() {
        return enabled;
    }

    abstract public void release();

    public final void reportError(ErrorInfo errorInfo) {
        Logger.log("onError(): " + errorInfo);

        if (this.listener != null) {
            Logger.log("onError(): " + errorInfo);
            this.listener.onError(this, null, errorInfo);
        }
    }

    public CardReaderManager getReaderManager() {
        return this.readerManager;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean start(ReaderListener listener) {
        // The listener is set before startInternal() runs, so errors reported during startup
        // already reach it, even if start then fails.
        this.listener = listener;
        boolean result = startInternal();
        if (result) {
            this.state = DeviceState.STATE_STARTED;
        }
        return result;
    }

    abstract public boolean startInternal();

    public boolean stop() {
        // The listener is cleared before stopInternal(), so errors reported while stopping are
        // only logged, whether or not the stop succeeds.
        this.listener = null;
        boolean result = stopInternal();
        if (result) {
            this.state = DeviceState.STATE_STOPPED;
        }
        return result;
    }

    abstract public boolean stopInternal();

    public enum DeviceId {
        ID_UNKNOWN(DeviceType.TYPE_UNKNOWN, DeviceModel.MODEL_UNKNOWN),
        ID_SUMUP(DeviceType.TYPE_SUMUP, DeviceModel.MODEL_SUMUP);

        public DeviceModel model;
        public DeviceType type;

        DeviceId(DeviceType t, DeviceModel m) {
            this.type = t;
            this.model = m;
        }

        public DeviceType getType() {
            return this.type;
        }

        @Override
        public String toString() {
            // For example ID_SUMUP prints as "Device: Type=TYPE_SUMUP, Model=MODEL_SUMUP".
            return String.format("Device: Type=%s, Model=%s", this.type.toString(), this.model.toString());
        }
    }

    public enum DeviceModel {
        MODEL_UNKNOWN,
        MODEL_SUMUP
    }

    public enum DeviceType {
        TYPE_UNKNOWN,
        TYPE_SUMUP
    }

    public enum DeviceState {
        STATE_READY,
        STATE_STARTED,
        STATE_STOPPED
    }
}
