/*
 * Shows the given text lines on the reader's display as an interaction task and reports success or
 * failure to a GenericInteractionComponentListener. A null text array is rejected in start()
 * before anything is sent to the reader. Otherwise isActive() is true until the display module
 * calls back. cancel() only logs a warning.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraDisplayTextComponent implements InteractionTask {

    private GenericInteractionComponentListener listener;
    private final MiuraPaymentAccessory accessory;
    private boolean textShowing;
    private String[] lines;

    public MiuraDisplayTextComponent(MiuraPaymentAccessory accessory, String[] lines,
                                     GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.lines = lines;
        this.listener = listener;
    }

    @Override
    public final void start() {
        // A null array fails through the listener without setting textShowing, so isActive() stays
        // false. An empty array is passed to the display unchanged.
        if (lines == null) {
            listener.failure(
                    new DefaultMposError(
                            ErrorType.ACCESSORY_ERROR,
                            "The text cannot be null"));
            return;
        }

        textShowing = true;
        accessory.getDisplayModule().displayText(lines, new GenericOperationSuccessFailureListener() {

            @Override
            public void onOperationFailure(Object o, MposError mposerror) {
                // textShowing is cleared before the listener runs in both callbacks; when the
                // listener is null the result is simply not reported.
                textShowing = false;
                if (listener != null) {
                    listener.failure(mposerror);
                }
            }

            @Override
            public void onOperationSuccess(Object o, Object o1) {
                textShowing = false;
                if (listener != null) {
                    listener.success();
                }
            }
        });
    }

    @Override
    public final void cancel() {
        Log.w("MiuraDisplayTextSubComponent",
                "Displaying text cannot be aborted");
    }

    @Override
    public final boolean isActive() {
        return textShowing;
    }
}
