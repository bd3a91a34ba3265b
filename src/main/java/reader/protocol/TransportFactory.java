/*
 * Chooses a Transport for a reader from its service UUID first and its connection type second. A
 * UUID matched by isPinPlusServiceUuid allows only Bluetooth Smart, and one matched by
 * isAirServiceUuid allows cable or Bluetooth Smart. Any other UUID is accepted only with a cable
 * connection, which gets a USB cable transport. Every other combination throws
 * IllegalStateException.
 */
package reader.protocol;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.reader.core.pinplus.transport.BtSmartPinPlusTransport;
import com.fenvevo.reader.core.pinplus.transport.UsbCableTransport;

import java.util.Objects;

import cardreader.ConnectionType;
import readers.ReaderServiceUuids;
import transport.Transport;
import transport.TransportListener;

public abstract class TransportFactory {

    public static Transport createTransport(
            final Context context,
            final TransportListener listener,
            final ReaderParameters readerParameters,
            final RemoteConfig remoteConfig,
            final CardReaderManager caller) {

        Objects.toString(readerParameters.getConnectionType());
        Objects.toString(readerParameters.getServiceUuid());

        // UUID checks come before the connection type, so a recognised UUID is always routed to
        // its helper, even for cable.
        if (ReaderServiceUuids.isPinPlusServiceUuid(readerParameters.getServiceUuid())) {
            return createPinPlusTransport(context, listener, readerParameters, remoteConfig, caller);
        } else if (ReaderServiceUuids.isAirServiceUuid(readerParameters.getServiceUuid())) {
            return createAirOrCableTransport(
                    context, listener, readerParameters, remoteConfig, caller);
        } else if (readerParameters.getConnectionType() == ConnectionType.CABLE) {
            // Example: an unrecognised UUID with CABLE gets UsbCableTransport, while the same UUID
            // over BLUETOOTH_SMART reaches the throw below.
            return new UsbCableTransport(context, listener);
        } else {
        throw new IllegalStateException(
        "Unknown reader service UUID: " + readerParameters.getServiceUuid());
        }
    }

    private static Transport createAirOrCableTransport(
            final Context context,
            final TransportListener listener,
            final ReaderParameters readerParameters,
            final RemoteConfig remoteConfig,
            final CardReaderManager caller) {
        // Switching on a null connection type throws NullPointerException before any case is
        // tried.
        switch (readerParameters.getConnectionType()) {
            case CABLE:
                // Cable transports get only the context and listener; the parameters, remote
                // config and caller go to the Bluetooth transports alone.
                return new UsbCableTransport(context, listener);
            case BLUETOOTH_SMART:
                return new BtSmartAirTransport(context, listener, readerParameters, remoteConfig, caller);
            default:
                throw new IllegalStateException(
                        "Invalid connection mode " + readerParameters.getConnectionType());
        }
    }

    private static Transport createPinPlusTransport(
            final Context context,
            final TransportListener listener,
            final ReaderParameters readerParameters,
            final RemoteConfig remoteConfig,
            final CardReaderManager caller) {
        switch (readerParameters.getConnectionType()) {
            case BLUETOOTH_SMART:
                return new BtSmartPinPlusTransport(
                        context, listener, readerParameters, remoteConfig, caller);
            // CABLE is not offered for this UUID and lands here, with the mode named in the
            // message.
            default:
                throw new IllegalStateException(
                        "Invalid connection mode " + readerParameters.getConnectionType());
        }
    }

}
