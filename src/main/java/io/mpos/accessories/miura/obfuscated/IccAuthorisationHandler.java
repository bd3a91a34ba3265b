/*
 * Sends the outcome of online authorisation to the accessory and reports success straight away.
 * When approved, execute reads the ARPC TLV data from the transaction's payment details. From it,
 * it takes the authorisation response code, the issuer authentication data and both issuer script
 * templates, each of which may be absent. When not approved, the command is sent with all four
 * left null. No reply is awaited: getWrapperClasses is empty, onResponse does nothing, and
 * onSuccess follows sendData at once.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.Arrays;
import java.util.Objects;

public final class IccAuthorisationHandler extends MiuraResponseHandler {

    /**
     * Picks between the two execute paths. Only true reads the transaction's ARPC data.
     */
    private boolean approved;
    /**
     * Read only on the approved path. Its payment details must be a DefaultPaymentDetails, because
     * execute casts without a check.
     */
    private final DefaultTransaction transaction;

    public IccAuthorisationHandler(MiuraPaymentAccessory accessory,
                            CommandListener listener,
                            boolean approved,
                            DefaultTransaction transaction) {
        super(accessory, listener);
        this.approved = approved;
        this.transaction = transaction;
    }

    @Override
    public void execute() {
        MiuraCommand authorisationResultCommand;
        if (approved) {
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
            final TlvObject[] dataArpc = wrapper.getDataArpc();
            Arrays.toString(dataArpc);
            TLVHelper.prettyPrint(dataArpc);

            TagAuthorisationResponseCode responseCode = null;
            // Each lookup takes the first TLV with the given tag. A missing tag leaves the
            // matching argument null, so the command carries only what the ARPC data holds.
            PrimitiveTlv tlvResponseCode = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpc);
            if (tlvResponseCode != null) {
                responseCode = TagAuthorisationResponseCode.wrap(tlvResponseCode);
                Objects.toString(responseCode);
            }

            TagIssuerAuthenticationData tagIad = null;
            PrimitiveTlv tlvIad = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES, dataArpc);
            if (tlvIad != null) {
                tagIad = TagIssuerAuthenticationData.wrap(tlvIad);
                Objects.toString(tagIad);
            }


            TagIssuerScriptTemplate1 scriptTemplate1 = null;
            // A script template is taken only when its TLV is constructed. A primitive TLV with
            // the same tag is skipped, and null is passed instead.
            TlvObject td1ItemNoLongerModifiedByThatAppParsedAsTLV = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES, dataArpc);
            if (td1ItemNoLongerModifiedByThatAppParsedAsTLV != null && td1ItemNoLongerModifiedByThatAppParsedAsTLV.isConstructed()) {
                scriptTemplate1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) td1ItemNoLongerModifiedByThatAppParsedAsTLV);
                Objects.toString(scriptTemplate1);
            }

            TagIssuerScriptTemplate2 scriptTemplate2 = null;
            TlvObject td2ItemNoLongerModifiedByThatAppParsedAsTLV = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES, dataArpc);
            if (td2ItemNoLongerModifiedByThatAppParsedAsTLV != null && td2ItemNoLongerModifiedByThatAppParsedAsTLV.isConstructed()) {
                scriptTemplate2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) td2ItemNoLongerModifiedByThatAppParsedAsTLV);
                Objects.toString(scriptTemplate2);
            }

            // Argument order is approved, response code, script template 1, script template 2,
            // then issuer authentication data. The last argument is not in tag order, so keep this
            // order when editing.
            authorisationResultCommand = new AuthorisationResultCommand(approved, responseCode, scriptTemplate1, scriptTemplate2, tagIad);
        } else {
            authorisationResultCommand = new AuthorisationResultCommand(approved, null, null, null, null);
        }
        // Both paths share this send, so a declined result reaches the accessory the same way as
        // an approved one.
        IsoBlockFrame frame = authorisationResultCommand.toPacket();
        accessory.sendData(frame.serialize());

        // Success is reported once the frame is handed to sendData, not after any answer from the
        // accessory.
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    @Override
    public void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public Class[] getWrapperClasses() {
        return new Class[] { };
    }

    @Override
    public void onResponse(MiuraResponse response) {
        // no responses required here
    }

}
