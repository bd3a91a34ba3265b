/*
 * Runs a contactless transaction while also watching for a card tapped or inserted on the reader's
 * other interfaces, and decides which path the transaction takes. execute sends SetIndexCommand
 * 0x1d and then the base start. onResponse routes approved, declined and online-authorisation
 * responses to handleTc, handleAac and handleArqc. It routes card-status messages to the
 * alternative-card logic and failure responses to handleTransactionFailed. nfcState is the shared
 * switch: the first contactless result sets NFC, which blocks later card-status handling, and an
 * alternative card blocks contactless results. The card type reaches the listener only once both
 * the card-status message and the reader's other-interface failure have arrived, in either order.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Objects;

// INTERNAL
public final class MiuraNfcTxHandler extends TransactionChainHandler {
    /**
     * Makes fillIccData set the payment source from the first ICC data only. Later calls refresh
     * just the scheme.
     */
    private boolean sourceResolved = false;
    /**
     * Must not be null. A finished card-status message with the tapped or inserted flag calls
     * contains on it: tapped needs MAGSTRIPE, inserted needs ICC.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    /**
     * UNKNOWN until an outcome is known. NFC after a contactless result. ALTERNATIVE_CARD when the
     * reader's other-interface failure came first. ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED
     * when a card-status message came first and that failure is still pending.
     */
    enum NfcTxState {
        UNKNOWN, NFC, ALTERNATIVE_CARD, ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED
    }
    private NfcTxState nfcState = NfcTxState.UNKNOWN;
    /**
     * Set for a swiped or inserted card. It is kept so handleTransactionFailed can hand the type over
     * once the reader reports the other interface.
     */
    private AbstractCardProcessingModule.CardType cardType;
    /**
     * Track data built from the card-status message for MAGSTRIPE cards, null for other types. It
     * is stored next to cardType for the deferred handover.
     */
    private MagstripeInformation magstripeInformation;

    public MiuraNfcTxHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, TransactionProcessingListener listener) {
        super(accessory, transaction, listener);
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public void execute() {
        // send command 0x1d to the reader before the transaction is started
        MiuraCommand nfcCancel = new SetIndexCommand((byte) 0x1d);
        accessory.sendData(nfcCancel.toPacket().serialize());
        super.execute();
    }

    @Override
    protected StartTransactionCommand.CardInterface getTransactionOptions() {
        // Selects only the NFC interface for the transaction options. Taps and inserts are seen
        // separately through card-status messages in onResponse.
        return StartTransactionCommand.CardInterface.NFC;
    }

    @Override
    protected void handleTc(ArrayList<TlvObject> data) {
        // Setting NFC before delegating makes onResponse skip every later card-status message, so
        // a contactless result cannot be replaced by an alternative card.
        if (nfcState != NfcTxState.ALTERNATIVE_CARD && nfcState != NfcTxState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            nfcState = NfcTxState.NFC;
            super.handleTc(data);
        }
        // otherwise ignored while an alternative card interface is in use
    }

    @Override
    protected void handleAac(ArrayList<TlvObject> data) {
        // Same gate as handleTc: a decline is processed only if no alternative card is in play,
        // and it locks the state to NFC.
        if (nfcState != NfcTxState.ALTERNATIVE_CARD && nfcState != NfcTxState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            nfcState = NfcTxState.NFC;
            super.handleAac(data);
        }

        // otherwise ignored while an alternative card interface is in use
    }

    @Override
    protected void handleArqc(ArrayList<TlvObject> data) {
        // Same gate for online authorisation: it locks the state to NFC before the base class
        // handles the request.
        if (nfcState != NfcTxState.ALTERNATIVE_CARD && nfcState != NfcTxState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            nfcState = NfcTxState.NFC;
            super.handleArqc(data);
        }

        // otherwise ignored while an alternative card interface is in use
    }

    /**
     * Reads listener2 into a local so the null check and the call use the same reference.
     */
    private void notifyCardType(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        TransactionProcessingListener listener = this.listener2;
        if (listener != null) {
            listener.onCardRead(this, transaction, cardType, magstripeInformation);
        }
    }

    @Override
    public void onResponse(MiuraResponse response) {
        Class responseClass = response.getClass();
        Objects.toString(state);
        responseClass.toString();
        response.toString();

        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            ArrayList<TlvObject> data = ((MiuraResponseTransactionOnlineAuthorisation) response).getItems();
            handleArqc(data);
        } else if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged change = (MiuraUnsolicitedCardStatusChanged) response;

            // card status is only evaluated as long as NFC has not been used
            if (nfcState != NfcTxState.NFC) {
                if (MiuraResponseHandler.isFinished(response)) {

                    // Stays UNKNOWN when neither the tapped nor the inserted flag is set, and then
                    // nothing below runs.
                    AbstractCardProcessingModule.CardType cardType = AbstractCardProcessingModule.CardType.UNKNOWN;
                    if (change.isCardTapped()) {
                        if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                            cardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
                        } else {
                            // magstripe interface is not active: ignore the message
                            return;
                        }
                    }
                    // The insert check runs after the tap check, so when both flags are set the
                    // insert decides the type, unless the tap branch already returned.
                    if (change.isCardInserted()) {
                        if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                            // The type is EMV when the swiped flag is also set, otherwise ICC.
                            cardType = change.isCardSwiped() ? AbstractCardProcessingModule.CardType.EMV : AbstractCardProcessingModule.CardType.ICC;
                            this.cardType = cardType;
                        } else {
                            // An insert while ICC is disabled ends here with a fallback-allowed
                            // EMV error. nfcState and the stored card data stay untouched.
                            listener2.onEmvError(this, transaction, AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED, AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                            return;
                        }
                    }

                    // only when a card was physically used on another interface
                    if (cardType != AbstractCardProcessingModule.CardType.UNKNOWN) {
                        Objects.toString(nfcState);

                        // mark the alternative interface as used, waiting for the reader to report it
                        if (nfcState == NfcTxState.UNKNOWN) {
                            // Only UNKNOWN moves to awaiting. If the reader already reported the
                            // other interface, the state stays ALTERNATIVE_CARD and the handover
                            // below happens at once.
                            nfcState = NfcTxState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED;
                        }

                        // the card type is only handed over once the alternative card is confirmed

                        MagstripeInformation magstripeInformation = null;
                        if (cardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                            magstripeInformation = new MagstripeInformation(change.getCardNumber());
                            magstripeInformation.setRawTrack2(change.getRawCardData());
                            magstripeInformation.setUnencryptedTrack3(change.getTrack3());
                            magstripeInformation.setSredData(change.getExpiryDate());
                            magstripeInformation.setSredKSN(change.getCardholderName());
                        }

                        // Otherwise the handover happens later in handleTransactionFailed, with
                        // the stored card type and magstripe data.
                        this.cardType = cardType;
                        // Stored even when the listener is notified right away, so
                        // handleTransactionFailed can use these values while the state is still
                        // awaiting.
                        this.magstripeInformation = magstripeInformation;
                        // Immediate notification happens only when the other-interface failure
                        // arrived before this message.
                        if (nfcState == NfcTxState.ALTERNATIVE_CARD) {
                            notifyCardType(cardType, magstripeInformation);
                        }
                    }
                } else {
                    // A card-status message that is not finished is logged as hex and reported as
                    // an accessory error. nfcState is left as it was.
                    Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(change.serialize()));
                    listener2.onError(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            }
        } else if (response instanceof MiuraResponseTransactionApproved) {
            ArrayList<TlvObject> data = ((MiuraResponseTransactionApproved) response).getItems();
            handleTc(data);
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            ArrayList<TlvObject> data = ((MiuraResponseTransactionDeclined) response).getItems();
            handleAac(data);
        } else if (state == TransactionState2.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            onAbort();
        } else if (MiuraResponseHandler.isFinished(response)) {
            // ignore
        } else if (response instanceof MiuraResponseTransactionFailed) {
            // Failure responses get here only when isFinished is false for them, because the
            // previous branch drops every finished response not matched earlier.
            handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }
    }

    @Override
    protected void handleTransactionFailed(MiuraResponseTransactionFailed response) {
        // Only ALTERNATIVE_CARD silences failures. In the awaiting state the switch still runs,
        // and that is how the other-interface case completes the handover.
        if (nfcState == NfcTxState.ALTERNATIVE_CARD) {
            // an alternative card is in use: ignore all errors
            return;
        }

        // Each outcome sets the inherited result fields for its case and then calls the matching
        // notify method.
        switch (response.getFailureReason()) {
            // Both fallback reasons give the same outcome: ERROR,
            // INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED and fallback allowed.
            case NFCFallbackToICCOnly:
                result = InteractionResult2.ERROR;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                notifyFailedResult();
                break;

            case NFCFallbackToICCorMSR:
                result = InteractionResult2.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyFailedResult();
                break;

            case NFCTimedOut:
                result = InteractionResult2.TIMED_OUT;
                cancelReason = AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT;
                notifyCanceled();
                break;

            case NFCOtherInterfaceMagstripeUsed:
            case NFCOtherInterfaceIccUsed:
                // No result is set and nothing fails here. A first report marks ALTERNATIVE_CARD,
                // a report after a card-status message hands over the stored type, and in NFC
                // state the report has no effect.
                if (this.nfcState == NfcTxState.UNKNOWN) {
                    nfcState = NfcTxState.ALTERNATIVE_CARD;
                } else if (this.nfcState == NfcTxState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) { // hand over the card type detected earlier
                    notifyCardType(cardType, magstripeInformation);
                }
                break;

            // Restart and general NFC errors both map to CARD_NOT_SUPPORTED with fallback allowed.
            case NFCRestartNFC:
                result = InteractionResult2.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                notifyFailedResult();
                break;

            case NFCError:
                result = InteractionResult2.ERROR;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                notifyFailedResult();
                break;

            case UserCanceled:
                result = InteractionResult2.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                notifyCanceled();
                break;

            // Any reason not listed above ends the transaction as FAILED through notifyAborted.
            default:
                result = InteractionResult2.FAILED;
                notifyAborted();
                break;
        }
    }

    @Override
    protected void fillIccData(ArrayList<TlvObject> data) {
        // The base class processes the data first, and the wrapper below then reads the payment
        // details it filled.
        super.fillIccData(data);

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);

        if (!this.sourceResolved) {
            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            // Looks up the contactless transaction type tag by its stripped byte form. If the tag
            // is absent, the source stays UNKNOWN.
            PrimitiveTlv contactlessTxType = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(ContactlessTransactionTypeTlv.tagNumber), data);
            if (contactlessTxType != null) {
                source = ContactlessTransactionTypeTlv.fromTlv(contactlessTxType).getSource();
            }

            paymentDetails.setSource(source);
            // Set even when the tag was missing, so an UNKNOWN source is not looked up again on
            // later calls.
            sourceResolved = true;
        }
        // Recomputed on every call from the AID, masked account number and masked track 2.
        PaymentDetailsScheme scheme = CardHelper.schemeForAid(wrapper.getApplicationIdentifier(), wrapper.getIccInformation().getMaskedAccountNumber(), wrapper.getIccInformation().getMaskedTrack2());
        paymentDetails.setScheme(scheme);
    }

    @Override
    public Class[] getWrapperClasses() {
        // These six response types are the ones onResponse branches on.
        return new Class[]{MiuraResponseTransactionOnlineAuthorisation.class, MiuraResponseTransactionDeclined.class, MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class};
    }
}
