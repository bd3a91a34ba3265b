/*
 * Parses a reader's reply to a tip-entry request, all inside the constructor. A protected payload
 * is rejected; otherwise a fixed header is dropped, a two-byte result code is read and, on
 * success, TLV entries fill the three amount fields. Aborted and timed-out results set flags, and
 * any other result stores its name as the error status. Getters decode the stored amounts on
 * demand and return null for any amount whose tag never arrived.
 */
package com.fenvevo.reader.core.pinplus.model;

import logging.Logger;

import app.printer.result.ResultCode;
import app.printer.result.ResultParser;

import app.reader.listener.StringBuilderUtil;

import com.fenvevo.reader.core.model.ReaderResponse;

import protocol.ProtectedMessages;

import util.HexFormatter;

import tlv.Tlv;
import tlv.TlvParser;

import java.util.Arrays;
import java.util.Objects;
import java.util.Vector;

import javax.inject.Inject;

public class EnterTipResponse {
    private byte[] baseAmount;
    private String errorStatusCode;
    private boolean isProcessCanceled;
    private boolean isProcessTimeout;
    private byte[] tipAmount;
    private byte[] totalAmount;

    @Inject
    public EnterTipResponse(ReaderResponse readerResponse) {
        // Parsing happens only here; the object has no setters afterwards.
        parseResponse(readerResponse.getPayload());
    }

    private void parseResponse(byte[] bytes) {
        HexFormatter.logHex(bytes, false);
        if (ProtectedMessages.isProtected(bytes, false)) {
            Logger.log("Cannot parse protected message");
            // Returning early leaves every amount null and both flags false, so callers see only
            // this error status.
            this.errorStatusCode = "PARSING_PROTECTED_MESSAGE";
            return;
        }
        // Within the body left after the 5-byte header, the first two bytes hold the result code
        // and TLV data starts at offset 4.
        byte[] body = removeHeader(bytes);
        ResultCode resultCode = ResultParser.INSTANCE.fromCode(HexFormatter.toInt(Arrays.copyOfRange(body, 0, 2)));
        Objects.toString(resultCode);
        switch (resultCode) {
            case OK:
                // TLV tags: 192 base amount, 198 tip amount, 199 total amount
                for (Tlv tlv : (Vector<Tlv>) TlvParser.parse(body, 4)) {
                    // Tags other than these three are ignored, and a repeated tag overwrites the
                    // earlier value.
                    int tag = tlv.getTag();
                    if (tag == 192) {
                        this.baseAmount = tlv.getValue();
                    } else if (tag == 198) {
                        this.tipAmount = tlv.getValue();
                    } else if (tag == 199) {
                        this.totalAmount = tlv.getValue();
                    }
                }
                break;
            case COMMAND_ABORTED:
                this.isProcessCanceled = true;
                break;
            case TIMEOUT:
                this.isProcessTimeout = true;
                break;
            default:
                // Only this branch and the protected-message path set errorStatusCode, so a null
                // status with both flags false means the OK branch ran.
                this.errorStatusCode = resultCode.name();
                break;
        }
    }

    private static byte[] removeHeader(byte[] bytes) {
        // Drops the first five bytes; a payload shorter than five bytes makes copyOfRange throw.
        return Arrays.copyOfRange(bytes, 5, bytes.length);
    }

    public Integer getBaseAmount() {
        byte[] amount = this.baseAmount;
        // Decoded on each call through HexFormatter.toInteger with a length argument of 4; null
        // when that amount was not in the reply.
        return amount == null ? null : HexFormatter.toInteger(amount, 4);
    }

    public String getErrorStatusCode() {
        return this.errorStatusCode;
    }

    public Integer getTipAmount() {
        byte[] amount = this.tipAmount;
        return amount == null ? null : HexFormatter.toInteger(amount, 4);
    }

    public Integer getTotalAmount() {
        byte[] amount = this.totalAmount;
        return amount == null ? null : HexFormatter.toInteger(amount, 4);
    }

    public boolean isCanceled() {
        return this.isProcessCanceled;
    }

    public boolean isTimedOut() {
        return this.isProcessTimeout;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilderUtil.newBuilder("EnterTipResponse{, mBaseAmount=");
        // Amounts are printed through the getters, so missing ones appear as null.
        builder.append(getBaseAmount());
        builder.append(", mTipAmount=");
        builder.append(getTipAmount());
        builder.append(", mTotalAmount=");
        builder.append(getTotalAmount());
        builder.append(", mIsProcessCanceled=");
        builder.append(this.isProcessCanceled);
        builder.append(", mIsProcessTimeout=");
        builder.append(this.isProcessTimeout);
        builder.append(", mErrorStatusCode=");
        builder.append(this.errorStatusCode);
        builder.append("}");
        return builder.toString();
    }
}
