/*
 * Reports card insertion and removal. execute() raises awaitingResponse and sends a status
 * request. The next card-status message, solicited or unsolicited, is then treated as the reply
 * and reported through onCardEvent. Unsolicited messages that arrive while no reply is awaited are
 * spontaneous changes and go to onCardEventUpdate. Errors go to the card listener, and the handler
 * is non-blocking.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.iso7816.IsoBlockFrame;

public final class CardStatusHandler extends MiuraResponseHandler {
    private final CardEventListener cardEventListener;
    /**
     * True from execute() until the first card-status message arrives; it decides whether an
     * unsolicited message counts as the reply or as a spontaneous event.
     */
    private boolean awaitingResponse;

    @Override
    public final void abortTransaction() {
    }

    @Override
    public final void fail(DefaultMposError mposError) {
        CardEventListener cardEventListener = this.cardEventListener;
        if (cardEventListener != null) {
            cardEventListener.onError(this, mposError);
        }
    }

    @Override
    public final void execute() {
        // Raising the flag before sending makes the next unsolicited card-status message count as
        // the reply.
        this.awaitingResponse = true;
        IsoBlockFrame frame = new SetIndexCommand((byte) 29).toPacket();
        this.accessory.sendData(frame.serialize());
    }

    @Override
    public final Class[] getWrapperClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
    }

    @Override
    public final void onResponse(MiuraResponse miuraResponse) {
        CardEventListener listener;
        AccessoryCardEvent replyEvent = AccessoryCardEvent.UNKNOWN;
        if (miuraResponse instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged changed = (MiuraUnsolicitedCardStatusChanged) miuraResponse;
            if (!this.awaitingResponse) {
                // Unlike the reply path, an unfinished spontaneous message is only serialized and
                // is still reported to the listener.
                if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                    miuraResponse.serialize();
                }
                AccessoryCardEvent accessoryCardEvent = AccessoryCardEvent.UNKNOWN;
                // Inserted takes priority over tapped, and a message that is neither reports
                // REMOVED. For example, inserted false and tapped true gives SWIPED.
                if (changed.isCardInserted()) {
                    accessoryCardEvent = AccessoryCardEvent.INSERTED;
                } else if (changed.isCardTapped()) {
                    accessoryCardEvent = AccessoryCardEvent.SWIPED;
                } else if (!changed.isCardInserted()) {
                    accessoryCardEvent = AccessoryCardEvent.REMOVED;
                }
                CardEventListener cardEventListener = this.cardEventListener;
                if (cardEventListener != null) {
                    cardEventListener.onCardEventUpdate(accessoryCardEvent);
                }
                return;
            }
            // Reply to the status request sent in execute()
            this.awaitingResponse = false;
            // The reply maps only to INSERTED or REMOVED; the tapped state is not looked at here.
            replyEvent = changed.isCardInserted() ? AccessoryCardEvent.INSERTED : AccessoryCardEvent.REMOVED;
            // The flag is already cleared, so an unfinished reply fails once and any later
            // messages are handled as spontaneous events.
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                this.failWithAccessoryError();
                return;
            }
            listener = this.cardEventListener;
            if (listener == null) {
                return;
            }
        } else {
            // Any other response class is ignored and leaves awaitingResponse untouched.
            if (!(miuraResponse instanceof MiuraResponseCardStatus)) {
                return;
            }
            this.awaitingResponse = false;
            if (!MiuraResponseHandler.isFinished(miuraResponse)) {
                this.failWithAccessoryError();
                return;
            }
            // replyEvent is still UNKNOWN on this path, so a finished MiuraResponseCardStatus
            // reports UNKNOWN through onCardEvent.
            listener = this.cardEventListener;
            if (listener == null) {
                return;
            }
        }
        // Both reply forms end here and report through onCardEvent, not onCardEventUpdate.
        listener.onCardEvent(replyEvent);
    }

    public CardStatusHandler(MiuraPaymentAccessory miuraPaymentAccessory, CardEventListener cardEventListener) {
        super(miuraPaymentAccessory);
        this.cardEventListener = cardEventListener;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
