/*
 * Waits for the accessory to report a card or a key press and turns it into a card type, optional
 * magstripe data or a cancel reason for a MagstripeChainListener. execute sends a SetIndexCommand
 * built with 0x1d. After that, onResponse handles two unsolicited message types: card status
 * changes and key presses. A card event is reported only when its interface is enabled in
 * activeInterfaces, and key events become cancel reasons. Errors go to the listener's onError, and
 * abortTransaction does nothing.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.EnumSet;

public final class CardDetectionHandler extends MiuraResponseHandler {

    /**
     * May be null. Each call to it is guarded, so events are then dropped.
     */
    private final MagstripeChainListener listener9;
    /**
     * Filters card events: ICC gates inserted cards and MAGSTRIPE gates tapped cards. It must not
     * be null, since onResponse calls contains on it without a check.
     */
    private EnumSet<ActiveInterface> activeInterfaces;
    /**
     * When false, key code 13 is ignored rather than reported as USER_OPTED_OUT.
     */
    private boolean optOutAllowed;

    public CardDetectionHandler(MiuraPaymentAccessory accessory,
                         MagstripeChainListener listener,
                         EnumSet<ActiveInterface> activeInterfaces,
                         boolean optOutAllowed) {
        super(accessory);
        this.listener9 = listener;
        this.activeInterfaces = activeInterfaces;
        this.optOutAllowed = optOutAllowed;
    }

    @Override
    public void execute() {
        IsoBlockFrame frame = new SetIndexCommand((byte) 0x1d).toPacket();
        accessory.sendData(frame.serialize());
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] { MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void onResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            // An unfinished card status message reports an accessory error and returns before any
            // card type is worked out.
            if (!isFinished(response)) {
                response.serialize();
                failWithAccessoryError();
                return;
            }
            MiuraUnsolicitedCardStatusChanged statusChanged = (MiuraUnsolicitedCardStatusChanged) response;

            // The checks run in order. Inserted and swiped gives EMV, inserted only gives ICC, and
            // otherwise tapped gives MAGSTRIPE. Any other state, or a state whose interface is
            // disabled, returns without calling the listener, so UNKNOWN never reaches it. For
            // example, inserted and swiped with only MAGSTRIPE enabled returns at once, without
            // reaching the tapped check.
            CardType cardType = CardType.UNKNOWN;
            if (statusChanged.isCardInserted() && statusChanged.isCardSwiped()) {
                if (activeInterfaces.contains(ActiveInterface.ICC)) {
                    cardType = CardType.EMV;
                } else {
                    return;
                }
            } else {
                if (statusChanged.isCardInserted() && !statusChanged.isCardSwiped()) {
                    if (activeInterfaces.contains(ActiveInterface.ICC)) {
                        cardType = CardType.ICC;
                    } else {
                        return;
                    }
                } else {
                    if (statusChanged.isCardTapped()) {
                        if (activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                            cardType = CardType.MAGSTRIPE;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }

            // Stays null for EMV and ICC, and only the MAGSTRIPE path fills it from the message
            // fields, so listeners must accept a null value.
            MagstripeInformation magstripeInformation = null;
            if (cardType == CardType.MAGSTRIPE) {
                // The card number seeds the object, and the raw data and the three tracks are
                // copied field by field as written below.
                magstripeInformation = new MagstripeInformation(statusChanged.getCardNumber());
                magstripeInformation.setRawTrack2(statusChanged.getRawCardData());
                magstripeInformation.setUnencryptedTrack1(statusChanged.getTrack1());
                magstripeInformation.setUnencryptedTrack2(statusChanged.getTrack2());
                magstripeInformation.setUnencryptedTrack3(statusChanged.getTrack3());
                magstripeInformation.setSredData(statusChanged.getExpiryDate());
                magstripeInformation.setSredKSN(statusChanged.getCardholderName());
            }

            if (listener9 != null) {
                listener9.onMagstripeCard(this, cardType, magstripeInformation);
            }
        } else if (response instanceof MiuraUnsolicitedKeyPressed) {
            // An unfinished key press message is handled the same way as a card message: accessory
            // error, then return.
            if (!isFinished(response)) {
                response.serialize();
                failWithAccessoryError();
                return;
            }
            MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
            // 27 cancels, 13 opts out when allowed
            if (keyPressed.getKeyCode() == 27) {
                if (listener9 != null) {
                    listener9.onCancel(this, CancelReason.USER_CANCELED);
                }
            } else if (keyPressed.getKeyCode() == 13) {
                // Other key codes are ignored. With optOutAllowed false, key 13 is dropped too,
                // and the handler keeps waiting for the next message.
                if (optOutAllowed) {
                    if (listener9 != null) {
                        listener9.onCancel(this, CancelReason.USER_OPTED_OUT);
                    }
                }
            }
        }
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener9 != null) {
            listener9.onError(this, error);
        }
    }

    /**
     * Empty: an abort sends no command to the accessory and leaves the listener uncalled.
     */
    @Override
    public void abortTransaction() {
    }
}
