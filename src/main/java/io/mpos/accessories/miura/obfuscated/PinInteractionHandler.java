/*
 * Turns unsolicited device-status messages into PIN-entry events for the
 * InteractionUpdateListener. execute() sends nothing and reports success to the CommandListener at
 * once. Only messages with device status 2 are turned into events. Errors go to the
 * CommandListener, and the handler is non-blocking.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.errors.DefaultMposError;

public final class PinInteractionHandler extends MiuraResponseHandler {
    private final InteractionUpdateListener interactionUpdateListener;

    @Override
    public final void abortTransaction() {
    }

    @Override
    protected final void fail(DefaultMposError mposError) {
        CommandListener commandListener = this.listener;
        if (commandListener != null) {
            commandListener.onError(this, mposError);
        }
    }

    @Override
    public final void execute() {
        // No frame is sent, so success is reported as soon as execute() runs.
        CommandListener commandListener = this.listener;
        if (commandListener != null) {
            commandListener.onSuccess(this);
        }
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public final void onResponse(MiuraResponse miuraResponse) {
        if (miuraResponse instanceof MiuraUnsolicitedDeviceStatusChanged) {
            miuraResponse.serialize();
            MiuraUnsolicitedDeviceStatusChanged changed = (MiuraUnsolicitedDeviceStatusChanged) miuraResponse;
            changed.getDeviceStatus();
            changed.getSerialNumber();
            changed.getSecureStatus();
            changed.getTamperStatus();
            // Any device status other than 2 is dropped without notifying anyone.
            if (changed.getDeviceStatus() != 2) {
                return;
            }
            // A tamper status other than -1 carries the count of entered PIN digits
            AccessoryInteractionUpdateEvent accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.UNKNOWN;
            byte tamperStatus = changed.getTamperStatus();
            // The listener gets -1 as the digit count whenever the event is not
            // PIN_DIGITS_CHANGED.
            byte pinDigits = -1;
            if (tamperStatus != -1) {
                accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_DIGITS_CHANGED;
                // For example, tamper status 4 gives PIN_DIGITS_CHANGED with 4 digits.
                pinDigits = changed.getTamperStatus();
            } else {
                byte secureStatus = changed.getSecureStatus();
                // Secure status 3 gives PIN_INCORRECT; values outside 1 to 5 leave the event
                // UNKNOWN, which is still forwarded.
                if (secureStatus == 1) {
                    accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_LAST_TRY;
                } else if (secureStatus == 5) {
                    accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_ENTRY_COMPLETED;
                } else if (secureStatus == 4) {
                    accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_ENTRY_ERROR;
                } else if (secureStatus == 3) {
                    accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_INCORRECT;
                } else if (secureStatus == 2) {
                    accessoryInteractionUpdateEvent = AccessoryInteractionUpdateEvent.PIN_OK;
                }
            }
            InteractionUpdateListener interactionUpdateListener = this.interactionUpdateListener;
            if (interactionUpdateListener != null) {
                interactionUpdateListener.update(this, accessoryInteractionUpdateEvent, pinDigits);
            }
        }
    }

    public PinInteractionHandler(MiuraPaymentAccessory miuraPaymentAccessory, CommandListener commandListener, InteractionUpdateListener interactionUpdateListener) {
        super(miuraPaymentAccessory, commandListener);
        this.interactionUpdateListener = interactionUpdateListener;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
