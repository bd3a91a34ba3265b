/*
 * Runs a one-off card read. start marks a card process as ongoing and connects to the accessory
 * without reconnection; on a completed connection it asks the card component to read with the idle
 * screen shown. Every ending shown here goes through finish: a failed connection, an accessory
 * without a card component, or a read that aborts, fails or succeeds. finish logs the outcome,
 * ends the tracker count and disconnects unless the accessory is kept alive. The accessory field
 * carries the connected accessory from the connect callbacks to finish.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactions.CardDetails;

/**
 * Reads a card outside of a transaction: connects the accessory and lets its card component read
 * the presented card. While it runs the tracker counts it as a card process.
 */
public class ReadCardProcess implements CardProcess {

    private static final String TAG = "ReadCardProcess";

    private final DefaultProvider provider;
    private final DefaultAccessoryModule accessoryModule;
    private final ProcessTracker processTracker;
    private final AccessoryParameters accessoryParameters;
    private final ReadCardProcessListener listener;
    private final Profiler profiler;
    /**
     * Volatile because it is written from connection callbacks and read in finish, which may run
     * on another thread.
     */
    private volatile Accessory accessory;

    public ReadCardProcess(DefaultProvider provider, DefaultAccessoryModule accessoryModule, ProcessTracker processTracker,
                           AccessoryParameters accessoryParameters, ReadCardProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;
        this.listener = listener;
        this.profiler = profiler;
    }

    public void start() {
        // Counted before connecting, so the count also covers the connection phase; finish undoes
        // it.
        processTracker.incrementCardProcessOngoing();
        accessoryModule.connectToAccessoryWithoutReconnection(accessoryParameters, new AccessoryConnectListener() {
            @Override
            public void onStatusChanged(AccessoryModule module, Accessory connecting, AccessoryProcessDetails details) {
                accessory = connecting;
            }

            @Override
            public void onCompleted(AccessoryModule module, Accessory connected, AccessoryProcessDetails details) {
                accessory = connected;
                // Any state other than COMPLETED, or a missing accessory, ends the process with
                // the connection's error, which may be null.
                if (details.getState() != AccessoryProcessDetailsState.COMPLETED || connected == null) {
                    finish(null, details.getError());
                    return;
                }
                readCard(connected);
            }
        });
    }

    private void readCard(Accessory connected) {
        AccessoryComponent component = connected.getAccessoryComponent(AccessoryComponentType.CARD);
        // The instanceof test also covers a null component, so an accessory without a card
        // component ends with ACCESSORY_COMPONENT_NOT_FOUND instead of a read.
        if (!(component instanceof CardComponent)) {
            finish(null, new io.mpos.shared.errors.DefaultMposError(io.mpos.errors.ErrorType.ACCESSORY_COMPONENT_NOT_FOUND,
                    "The accessory cannot read cards"));
            return;
        }
        ((CardComponent) component).readCard(new ReadCardParameters.Builder().showIdleScreen().build(), new ReadCardListener() {
            @Override
            public void aborted() {
                // An abort carries neither card nor error, so finish logs nothing and only
                // releases the count and the accessory.
                finish(null, null);
            }

            @Override
            public void failure(MposError readError) {
                finish(null, readError);
            }

            @Override
            public void success(CardDetails read) {
                finish(read, null);
            }
        });
    }

    private void finish(CardDetails read, MposError readError) {
        if (read != null) {
            Log.i(TAG, "card read");
        }
        if (readError != null) {
            profiler.event(Profiler.Category.TRANSACTION_PROCESSING_ERROR, "reading the card failed: " + readError);
            Log.w(TAG, "reading the card failed: " + readError);
        }
        // Runs on every path, keeping the tracker's card-process count balanced with the increment
        // in start.
        processTracker.decrementCardProcessOngoing();
        // Uses the accessory recorded by the latest connect callback, which is null if the
        // connection completed without one.
        accessoryModule.disconnectUnlessKeptAlive(accessory, accessoryParameters);
    }
}
