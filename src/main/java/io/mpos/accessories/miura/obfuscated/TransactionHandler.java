/*
 * Drives a chip card (ICC) transaction on the accessory by reacting to its transaction stage
 * messages. It builds on TransactionChainHandler, whose state, listener2, arqcReceived and helpers
 * it shares. onResponse passes online authorisation, approved and declined results to handleArqc,
 * handleTc and handleAac. It handles the TRM stage itself, and it also deals with abort and
 * failure messages. At the TRM stage it fills the payment details, then sends either a terminal ID
 * or a StatusCommand.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayList;
import java.util.Objects;

public final class TransactionHandler extends TransactionChainHandler {

    public TransactionHandler(MiuraPaymentAccessory accessory,
                       DefaultTransaction transaction,
                       TransactionProcessingListener listener) {
        super(accessory, transaction, listener);
    }

    @Override
    protected StartTransactionCommand.CardInterface getTransactionOptions() {
        return StartTransactionCommand.CardInterface.ICC;
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public void onResponse(MiuraResponse response) {
        response.getClass().toString();
        response.toString();

        // Type checks come first, so the abort and failure branches are reached only by messages
        // that match none of the stage types.
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            handleArqc(((MiuraResponseTransactionOnlineAuthorisation) response).getItems());

        } else if (response instanceof MiuraResponseTransactionApproved) {
            handleTc(((MiuraResponseTransactionApproved) response).getItems());

        } else if (response instanceof MiuraResponseTransactionDeclined) {
            handleAac(((MiuraResponseTransactionDeclined) response).getItems());

        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            MiuraResponseTransactionTRMStage trmResponse = (MiuraResponseTransactionTRMStage) response;
            Objects.toString(trmResponse.getItems());
            ArrayList<TlvObject> tlvCollection = trmResponse.getItems();
            // ICC information and the AID both come from the same TRM stage TLV list.
            IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(tlvCollection);

            PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tlvCollection);
            // Starts as an empty array so that schemeForAid always gets a non-null AID. It is
            // replaced only when the dedicated file name TLV exists and holds a value.
            byte[] aid = new byte[0];
            if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
                aid = aidTlv.getValue();
            }
            // iccInformation is used without a null check, so extraction must yield an object
            // here.
            PaymentDetailsScheme scheme = CardHelper.schemeForAid(aid, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
            // These are the transaction's own payment details, so the scheme set here is what the
            // terminal ID lookup below reads.
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            paymentDetails.setScheme(scheme);
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
            wrapper.setApplicationIdentifier(aid);
            wrapper.setIccInformation(iccInformation);

            // With no listener2, or one whose canProcess returns false, arqcReceived is set true
            // and a StatusCommand is sent. When canProcess returns true, arqcReceived is cleared
            // and a SetTerminalIdCommand is sent instead.
            if (listener2 == null) {
                arqcReceived = true;
                sendTransactionRequest();
            } else {
                if (listener2.canProcess(transaction)) {
                    arqcReceived = false;
                    // Used when there is no whitelist accessory or no terminal ID for the scheme.
                    // Both misses are logged, and the command is still sent with this value.
                    String terminalId = "00000000";
                    WhitelistAccessory whitelistAccessory = accessory.getWhitelistAccessory();
                    if (whitelistAccessory != null) {
                        // The lookup runs twice with the same scheme: once to test for null and
                        // once to take the value.
                        if (whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme()) !=  null) {
                            terminalId = whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme());
                        } else {
                            Log.e("MiuraTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
                        }
                    } else {
                        Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
                    }
                    MiuraCommand setTerminalIdCommand = new SetTerminalIdCommand(terminalId);
                    accessory.sendData(setTerminalIdCommand.toPacket().serialize());
                } else {
                    arqcReceived = true;
                    sendTransactionRequest();
                }
            }
        } else if (state == TransactionState2.AWAITING_TRANSACTION_ABORT &&
                (response instanceof  MiuraResponseAbort)) {
            onAbort();
        } else if (!isFinished(response) &&
                (response instanceof MiuraResponseTransactionFailed)) {
            handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }
    }

    /**
     * Shared by both TRM stage paths that set arqcReceived true; it only builds and sends a
     * StatusCommand frame.
     */
    private void sendTransactionRequest() {
        MiuraCommand statusCommand = new StatusCommand();
        IsoBlockFrame frame = statusCommand.toPacket();
        accessory.sendData(frame.serialize());
    }

}
