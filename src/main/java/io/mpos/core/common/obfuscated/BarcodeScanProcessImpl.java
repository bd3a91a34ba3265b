/*
 * start asks the accessory module to connect and returns. The outcome arrives in the connect
 * listener's onCompleted, where it is only written to the log in one of three cases. The
 * constructor only stores its arguments.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessListener;

/**
 * A barcode scan on an accessory: connects the accessory and checks that it offers a barcode
 * scanner component.
 */
public class BarcodeScanProcessImpl implements BarcodeScanProcess {

    /**
     * Log tag for all three outcome messages.
     */
    private static final String TAG = "BarcodeScanProcess";

    private final EventDispatcher eventDispatcher;
    private final AccessoryParameters accessoryParameters;
    private final StartScanParameters startScanParameters;
    private final DefaultAccessoryModule accessoryModule;
    private final BarcodeScanProcessListener listener;
    private final PaymentTextDisplayerHelperCommon textDisplayerHelper;
    private final DelayConfig delayConfig;

    public BarcodeScanProcessImpl(EventDispatcher eventDispatcher, AccessoryParameters accessoryParameters,
                                  StartScanParameters startScanParameters, DefaultAccessoryModule accessoryModule,
                                  BarcodeScanProcessListener listener, PaymentTextDisplayerHelperCommon textDisplayerHelper,
                                  DelayConfig delayConfig) {
        this.eventDispatcher = eventDispatcher;
        this.accessoryParameters = accessoryParameters;
        this.startScanParameters = startScanParameters;
        this.accessoryModule = accessoryModule;
        this.listener = listener;
        this.textDisplayerHelper = textDisplayerHelper;
        this.delayConfig = delayConfig;
    }

    public void start() {
        // The connect request is asynchronous, so start returns before any outcome; nothing is
        // passed to the BarcodeScanProcessListener.
        accessoryModule.connectToAccessoryWithoutReconnection(accessoryParameters, new AccessoryConnectListener() {
            // Intermediate progress is dropped; only the final callback is handled.
            @Override
            public void onStatusChanged(AccessoryModule module, Accessory accessory, AccessoryProcessDetails details) {
            }

            @Override
            public void onCompleted(AccessoryModule module, Accessory accessory, AccessoryProcessDetails details) {
                // A connect counts as failed when the state is not COMPLETED, and also when it is
                // COMPLETED but no accessory came back. In both cases the error from details goes
                // into the warning.
                if (details.getState() != AccessoryProcessDetailsState.COMPLETED || accessory == null) {
                    Log.w(TAG, "could not connect to the accessory: " + details.getError());
                } else if (accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER) == null) {
                    Log.w(TAG, "the accessory has no barcode scanner");
                } else {
                    // Nothing follows the ready message; the connected accessory is left as it is.
                    Log.i(TAG, "barcode scanner ready");
                }
            }
        });
    }
}
