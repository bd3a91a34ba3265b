/*
 * Builds the APDU that starts a transaction on the terminal, for either the contact chip or the
 * contactless interface. The constructor validates and stores the amount, the optional currency
 * pair, the date and the flags. buildApduCommand then serializes these as TLV items inside one
 * command template, adding some items only for the chosen interface or option. The card interface
 * selects the instruction byte, and secondPart selects the P2 byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTerminalCapabilities;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class StartTransactionCommand extends MiuraCommand {

    public enum CardInterface {
        NFC, ICC
    }

    private String amount;
    private String currencyCode;
    private String currencyExponent;
    private boolean isRefund = false;
    private boolean terminalCapabilityIncluded = false;
    private boolean selectApplication = false;
    private boolean hasCurrency = false;
    /**
     * Defaults to the time of construction and keeps that value when the constructor receives a
     * null date.
     */
    private Date date = new Date();
    private CardInterface cardInterface = CardInterface.ICC;
    private String terminalId;
    private boolean offlineTransaction;

    private final boolean secondPart;

    public StartTransactionCommand(String amount, boolean isRefund, String currencyCode, String currencyExponent,
                                   Date date, boolean terminalCapabilityIncluded, boolean selectApplication,
                                   String terminalId, CardInterface cardInterface, boolean offlineTransaction,
                                   boolean secondPart) {
        if (amount == null) {
            throw new IllegalArgumentException("The amount must not be 'null'");
        }

        // Currency code and exponent must come together: supplying exactly one throws, and
        // supplying neither leaves hasCurrency false, so no currency tags are sent.
        if (currencyCode != null && currencyExponent == null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        } else if (currencyCode == null && currencyExponent != null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        } // else -> (currencyCode == null && currencyExponent == null)

        this.amount = amount;
        this.isRefund = isRefund;
        this.terminalCapabilityIncluded = terminalCapabilityIncluded;
        this.selectApplication = selectApplication;

        if (currencyCode != null && currencyExponent != null) {
            hasCurrency = true;
            this.currencyCode = currencyCode;
            this.currencyExponent = currencyExponent;
        }

        if (date != null) {
            this.date = date;
        }

        this.cardInterface = cardInterface;

        this.terminalId = terminalId;

        this.offlineTransaction = offlineTransaction;

        this.secondPart = secondPart;
    }

    @Override
    public ApduCommand buildApduCommand() {
        final ConstructedTlv root = new TagMpiVipaTemplateCommand();
        // Items are added in a fixed order: amount, date, time, common debit mode, the ICC-only
        // items, transaction type, currency, terminal ID, then offline capabilities.
        root.addItem(TagAmountAuthorized.create(this.amount));

        // The date and time tags both come from the same Date, so they describe one instant.
        final TagTransactionDate tagDate = TagTransactionDate.create(this.date);
        final TagTransactionTime tagTime = TagTransactionTime.create(this.date);
        root.addItem(tagDate);
        root.addItem(tagTime);

        root.addItem(CommonDebitModeTlv.create(CommonDebitModeTlv.VALUE));

        // Application selection is sent, as enabled or disabled, only for ICC; the TRM state item
        // also needs terminalCapabilityIncluded. A null cardInterface skips this whole block.
        if (this.cardInterface == CardInterface.ICC) {
            root.addItem(this.selectApplication ? ApplicationSelectionTlv.createEnabled() : ApplicationSelectionTlv.createDisabled());
            if (this.terminalCapabilityIncluded) {
                root.addItem(TrmStateTlv.create());
            }
        }

        // A refund is encoded as transaction type "20" and everything else as "00".
        root.addItem(TagTransactionType.create(this.isRefund ? "20" : "00"));

        if (hasCurrency) {
            final TagTransactionCurrencyCode tagCurrencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
            final TagTransactionCurrencyExponent tagCurrencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
            root.addItem(tagCurrencyCode);
            root.addItem(tagCurrencyExponent);
        }

        // NFC uses instruction 0xC1; ICC, or any non-NFC value including null, uses 0xD1.
        int ins = this.cardInterface == CardInterface.NFC ? 0xC1 : 0xD1;

        if (this.terminalId != null) {
            root.addItem(TagTerminalIdentification.create(this.terminalId));
        }

        if (offlineTransaction) {
            root.addItem(TagTerminalCapabilities.createForOfflineTransaction());
        }

        byte[] data = root.serialize();

        // Class byte 0xDE and P1 0 are fixed; P2 is 2 when this is the second part of the
        // transaction start, otherwise 0.
        return MiuraCommand.createCommand((byte) 0xDE, (byte) ins, (byte) 0, (secondPart ? (byte) 2 : (byte) 0), data);
    }
}
