/*
 * Shows the reader's idle screen as an interaction task and passes the display module's outcome
 * straight to a GenericInteractionComponentListener. isActive() is true from start() until either
 * display callback arrives. cancel() only logs a warning and leaves the request running.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public final class MiuraDisplayIdleScreenComponent implements InteractionTask {

    private MiuraPaymentAccessory accessory;
    private GenericInteractionComponentListener listener;

    /**
     * Cleared in both callbacks before the listener runs, so the listener already sees the task as
     * inactive.
     */
    private boolean idleShowing;

    public MiuraDisplayIdleScreenComponent(MiuraPaymentAccessory accessory, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final void start() {
        idleShowing = true;
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void failure(Accessory accessoryInstance, MposError e) {
                idleShowing = false;
                listener.failure(e);
            }

            @Override
            public void success(Accessory accessoryInstance) {
                idleShowing = false;
                listener.success();
            }
        });
    }

    @Override
    public final void cancel() {
        Log.w("MiuraDisplayIdleScreenComponent", "Displaying idle screen cannot be aborted");
    }

    @Override
    public final boolean isActive() {
        return idleShowing;
    }
}
