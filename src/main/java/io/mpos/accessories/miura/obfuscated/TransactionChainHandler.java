/*
 * Drives an EMV card transaction on the accessory and reports its outcome to a
 * TransactionProcessingListener. execute sends a start-transaction command built from the
 * transaction's amount, currency, type and mode; subclasses choose the card interface. The ARQC,
 * AAC and TC handlers each run at most once per instance. They copy card data into the
 * transaction's payment details and then notify the listener. A failure response is first mapped
 * to result, error-type, fallback and cancel-reason fields and a status command is sent; onAbort
 * later turns those fields into one notification or a restart.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

public abstract class TransactionChainHandler extends MiuraResponseHandler {

    /**
     * When true, handleAac stores the AAC tags as ARQC data and completes the transaction instead
     * of aborting it.
     */
    boolean arqcReceived;
    /**
     * Transaction whose payment details are filled in and passed to every listener call;
     * setTransaction can replace it between steps.
     */
    DefaultTransaction transaction;
    final TransactionProcessingListener listener2;
    /**
     * One-shot guards: once a cryptogram handler has run, repeated calls for the same cryptogram
     * return at once, so listeners are notified once each.
     */
    private boolean aacProcessed;
    private boolean arqcProcessed;
    private boolean tcProcessed;

    public TransactionChainHandler(final MiuraPaymentAccessory accessory,
                                   final DefaultTransaction transaction,
                                   final TransactionProcessingListener transactionProcessingListener) {
        super(accessory);
        this.transaction = transaction;
        this.listener2 = transactionProcessingListener;
    }

    /**
     * Card interface passed into the start-transaction command, so each subclass can limit which
     * card interfaces the accessory accepts.
     */
    protected abstract StartTransactionCommand.CardInterface getTransactionOptions();

    /**
     * Reports a cancel using the cancelReason set earlier, for example by handleTransactionFailed.
     */
    protected final void notifyCanceled() {
        if (listener2 != null) {
            listener2.onCancelled(this, this.transaction, cancelReason);
        }
    }

    /**
     * Reports an EMV error with the emvErrorType and fallbackStatus chosen in
     * handleTransactionFailed, so the listener can decide on fallback.
     */
    protected final void notifyFailedResult() {
        if (listener2 != null) {
            listener2.onEmvError(this, this.transaction, emvErrorType, fallbackStatus);
        }
    }

    /**
     * Used for failures with no specific mapping; the listener receives a generic accessory error.
     */
    protected final void notifyAborted() {
        if (listener2 != null) {
            listener2.onError(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public final void fail(DefaultMposError error) {

    }

    /**
     * Each run sends a new start-transaction command; onAbort reuses the same path after a
     * timeout.
     */
    @Override
    public void execute() {
        sendTransactionRequest();
    }

    /**
     * Turns the stored result into one outcome: OK is only logged, CANCELED, ERROR and FAILED
     * notify the listener, and TIMED_OUT restarts the transaction. A result not named here
     * produces no action.
     */
    protected final void onAbort() {
        if (result == InteractionResult2.RESULT_OK) {
            Log.e("MiuraTransactionChainHandler", "Abort transaction reached with handler result ok!");
        } else if (result == InteractionResult2.CANCELED) {
            notifyCanceled();
        } else if (result == InteractionResult2.ERROR) {
            notifyFailedResult();
        } else if (result == InteractionResult2.FAILED) {
            notifyAborted();
        } else if (result == InteractionResult2.TIMED_OUT) {
            sendTransactionRequest();
        }
    }

    /**
     * Maps the accessory's failure reason to the fields that onAbort reads later. For example,
     * ICCReadError gives result ERROR with CARD_ICC_ERROR and fallback ALLOWED, so onAbort calls
     * notifyFailedResult. NoSmartCard gives CANCELED with CARD_REMOVED, so onAbort calls
     * notifyCanceled. Any unlisted reason gives FAILED and ends in notifyAborted. The CANCELED
     * cases leave emvErrorType and fallbackStatus unchanged, and the ERROR cases leave
     * cancelReason unchanged.
     */
    protected void handleTransactionFailed(MiuraResponseTransactionFailed failure) {
        switch (failure.getFailureReason()) {
            case UnsupportedCard:
                result = InteractionResult2.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case ICCReadError:
                result = InteractionResult2.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case InvalidCardOrNoCardResponse:
                result = InteractionResult2.ERROR;
                emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
                fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
            case UserCanceled:
                result = InteractionResult2.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                break;
            case NoSmartCard:
                result = InteractionResult2.CANCELED;
                cancelReason = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
                break;
            default:
                result = InteractionResult2.FAILED;
                break;
        }

        // The state change comes before the status command, so the response to that command is
        // handled as the abort step and not as a new transaction event.
        state = TransactionState2.AWAITING_TRANSACTION_ABORT;

        final MiuraCommand command = new StatusCommand();
        final IsoBlockFrame frame = command.toPacket();

        accessory.sendData(frame.serialize());
    }

    /**
     * Handles the online-request cryptogram: it fills the application data, sets the cardholder
     * verification method and stores the ARQC tags. It then completes at once when listener2
     * cannot process the transaction, and otherwise signals that card processing has started.
     */
    protected void handleArqc(ArrayList<TlvObject> data) {
        if (this.arqcProcessed) {
            return;
        }

        this.arqcProcessed = true;

        fillIccData(data);

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentDetailsCustomerVerificationDetailed cvm = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;

        // Contactless transactions take the verification method from the accessory's own NFC
        // extraction. Contact transactions read it from the ARQC data through EmvHelper.
        if (transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_ICC || transaction.getPaymentDetails().getSource() == PaymentDetailsSource.NFC_MAGSTRIPE) {
            // We're in NFC mode
            cvm = accessory.extractNfcCustomerVerificationDetailedFromIccData(data);
        } else {
            cvm = EmvHelper.getCustomerVerificationDetailedFromArqc(data);
        }

        // No transaction continues with an unknown verification method; it becomes SIGNATURE.
        if (cvm == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            // Fall back to signature when no CVM could be determined
            cvm = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(cvm);

        // Private tags are removed before the data is stored, so only the remaining tags reach the
        // payment details.
        TlvObject[] tags = TLVHelper.stripAllPrivateTags(data);

        PrimitiveTlv transactionType = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, tags);
        if (transactionType != null) {
            // For refunds, each tag equal to the first transaction-type tag found is replaced by
            // TagTransactionType.create("20"). Sales keep the value the card returned, and data
            // without that tag is stored unchanged.
            if (TransactionType.REFUND.equals(transaction.getType())) {
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i].equals(transactionType)) {
                        tags[i] = TagTransactionType.create("20");
                    }
                }
            }
        }

        paymentDetailsIccWrapper.setDataArqc(tags);
        if (!listener2.canProcess(transaction)) {
            listener2.onCompleted(this, transaction);
        } else {
            if (listener2 != null) {
                listener2.onCardProcessingStarted(this.transaction);
            }
        }
    }

    /**
     * Handles the decline cryptogram. If an ARQC was already received, the AAC tags are stored as
     * ARQC data and the transaction completes. Otherwise they are stored as AAC data, and the
     * transaction ends in onError when its status is ERROR, or in onAborted for any other status.
     */
    protected void handleAac(ArrayList<TlvObject> data) {
        if (this.aacProcessed) {
            return;
        }
        this.aacProcessed = true;

        fillIccData(data);

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(
                (DefaultPaymentDetails) transaction.getPaymentDetails());

        TlvObject[] tags = TLVHelper.stripAllPrivateTags(data);

        if (arqcReceived) {
            // The refund mapping is applied only on the path that stores the tags as ARQC data;
            // the AAC path stores the card's transaction type unchanged.
            applyRefundTagMapping(tags);
            paymentDetailsIccWrapper.setDataArqc(tags);
            if (listener2 != null) {
                listener2.onCompleted(this, transaction);
            }
            return;
        }

        TransactionStatus status = this.transaction.getStatus();
        paymentDetailsIccWrapper.setDataAac(tags);
        if (status == TransactionStatus.ERROR) {
            if (listener2 != null) {
                listener2.onError(this, transaction, this.transaction.getError());
            }
        } else {
            if (listener2 != null) {
                listener2.onAborted(this, transaction);
            }
        }
    }

    /**
     * Handles the approval cryptogram: it stores the stripped TC tags and reports the transaction
     * as started through onStarted.
     */
    protected void handleTc(ArrayList<TlvObject> data) {
        if (this.tcProcessed) {
            return;
        }
        this.tcProcessed = true;

        fillIccData(data);

        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(
                (DefaultPaymentDetails) transaction.getPaymentDetails());

        paymentDetailsIccWrapper.setDataTc(TLVHelper.stripAllPrivateTags(data));
        if (listener2 != null) {
            listener2.onStarted(this, transaction);
        }
    }

    /**
     * Later steps, including a restart after a timeout, use the replaced transaction; the one-shot
     * flags are not reset.
     */
    public final void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Copies the card's ICC information, application identifier and application name into the
     * current payment details. The AID falls back to an empty array when its tag is missing or
     * empty.
     */
    protected void fillIccData(ArrayList<TlvObject> data) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);

        IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(data);
        paymentDetailsIccWrapper.setIccInformation(iccInformation);

        PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, data);
        PrimitiveTlv nameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabelISOLatin1.TAG_BYTES, data);
        PrimitiveTlv preferredNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, data);
        PrimitiveTlv issuerCodeTableIndexTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, data);


        String applicationName;
        byte[] applicationIdentifier;

        if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
            applicationIdentifier = aidTlv.getValue();
        } else {
            applicationIdentifier = new byte[]{};
        }

        // The preferred name is used only when the issuer code table index reads "1", compared
        // ignoring case. Otherwise the application label is used, and as a last resort CardHelper
        // derives a name from the AID and the masked account number or track 2.
        if (TLVHelper.isTlvNotNullAndContainsValue(preferredNameTlv) && TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTableIndexTlv) && "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTableIndexTlv).getValueAsString())) {
            applicationName = TagPreferredApplicationNameISOLatin1.wrap(preferredNameTlv).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(nameTlv)) {
            applicationName = TagApplicationLabelISOLatin1.wrap(nameTlv).getValueAsString();
        } else {
            applicationName = CardHelper.nameForAID(applicationIdentifier, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
        }

        ByteHelper.toHexShortString(applicationIdentifier);

        paymentDetailsIccWrapper.setApplicationIdentifier(applicationIdentifier);
        paymentDetailsIccWrapper.setApplicationName(applicationName);
    }

    /**
     * Builds the start command from the transaction. The amount is formatted with the accessory's
     * locale, and the currency's ISO number and exponent become decimal strings, so a currency
     * with ISO number 978 and exponent 2 is sent as "978" and "2".
     */
    private void sendTransactionRequest() {
        final Currency currency = transaction.getCurrency();
        CurrencyWrapper wrapper = new CurrencyWrapper(currency, accessory.getLocale());
        String amountAndCurrency = wrapper.formatAmountAndCurrency(transaction.getAmount());
        boolean isRefund = transaction.getType() == TransactionType.REFUND;

        String currencyCode = String.format("%d", wrapper.getIsoNumber());
        String currencyExponent = String.format("%d", wrapper.getExponent());
        // The flag passed to the command as NFC mode is true only when the transaction mode is
        // OFFLINE.
        boolean isNfcMode = transaction.getMode() == TransactionMode.OFFLINE;

        boolean forceZeroCVMLimit = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getForceZeroCvmLimit();

        final StartTransactionCommand command = new StartTransactionCommand(amountAndCurrency, isRefund, currencyCode, currencyExponent, new Date(),
                true, true, null, getTransactionOptions(), isNfcMode, forceZeroCVMLimit);

        final IsoBlockFrame frame = command.toPacket();

        accessory.sendData(frame.serialize());
    }

    /**
     * Performs the refund transaction-type replacement in place on the given array. The tag is
     * looked up in a copy with private tags stripped, but the replacement is written into the
     * caller's array by element equality.
     */
    private void applyRefundTagMapping(TlvObject[] tagsAac) {
        TlvObject[] tagsSerializedForTransactionTypeLookup = TLVHelper.stripAllPrivateTags(tagsAac);
        TLVHelper.serializeFlatTlvObjects(tagsSerializedForTransactionTypeLookup);

        PrimitiveTlv transactionType = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, tagsSerializedForTransactionTypeLookup);
        if (transactionType != null) {
            if (TransactionType.REFUND.equals(transaction.getType())) {
                for (int i = 0; i < tagsAac.length; i++) {
                    if (tagsAac[i].equals(transactionType)) {
                        tagsAac[i] = TagTransactionType.create("20");
                    }
                }
            }
        }
    }
}
