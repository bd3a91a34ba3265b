/*
 * Drives the accessory's screen by sending text lines through display-request handlers in the
 * accessory's handler chain. Both displayText and displayIdleScreen create a handler, register it,
 * and remove it again before reporting success or failure. A single Timer holds at most one
 * pending idle-screen task, which shows the accessory's idle text after a delay unless it is
 * cancelled or replaced first.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.DisplayTextRequestHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

import java.util.Timer;
import java.util.TimerTask;

public class MiuraDisplayModule extends GenericNotificationDisplayModule {

    /**
     * The pending delayed idle-screen task, or null when none is scheduled. Only the timeout
     * methods change it.
     */
    private TimerTask idleTask;
    /**
     * One Timer thread is created for each module instance, and every delayed idle-screen display
     * runs on it.
     */
    private Timer timer = new Timer();


    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    public MiuraDisplayModule(PaymentAccessory accessory) {
        super(accessory);
        // The base class is told the screen is 21 characters wide.
        setLineWidth(21);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        // Cancelling a task that already ran is harmless. Clearing the field means a second call
        // does nothing.
        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener screenListener) {
        // The idle text is taken from the accessory on each call, not stored here.
        String[] idleScreenText = getMiuraAccessory().getIdleScreenText();
        DisplayTextRequestHandler handler = new DisplayTextRequestHandler(getMiuraAccessory(), idleScreenText, new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                // The listener is optional here, which lets the timer task and other callers
                // ignore the result.
                if (screenListener != null) {
                    screenListener.success(mAccessory);
                }
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                if (screenListener != null) {
                    screenListener.failure(mAccessory, error);
                }
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        // Any earlier pending task is cancelled first, so repeated calls push the idle screen back
        // instead of stacking displays. Only the latest call's 5000 ms delay stays in effect.
        cancelDisplayIdleScreenAfterTimeout();
        idleTask = new IdleScreenTask();
        timer.schedule(idleTask, 5000L);
    }

    @Override
    public void displayPinUpdate(PinInformation information, String[] lines, DisplayPinUpdateListener listener) {
    }

    @Override
    public void displayText(final String[] text, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        DisplayTextRequestHandler handler = new DisplayTextRequestHandler(getMiuraAccessory(), text, new CommandListener() {
            @Override
            public void onSuccess(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                // Unlike the idle screen, this listener is used without a null check, so callers
                // must pass one.
                listener.onOperationSuccess(mAccessory, text);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                listener.onOperationFailure(mAccessory, error);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Runs on the Timer thread and reuses displayIdleScreen, so the display command is sent from
     * that thread. The results are discarded.
     */
    final class IdleScreenTask extends TimerTask {
        @Override
        public void run() {
            displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(Accessory accessory) {
                    // doesn't matter
                }
                @Override
                public void failure(Accessory accessory, MposError error) {
                    // doesn't matter
                }
            });
        }
    }
}
