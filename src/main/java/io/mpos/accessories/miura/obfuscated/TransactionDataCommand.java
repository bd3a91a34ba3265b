package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

/**
 * Builds the APDU that passes the amount, application label, masked card data and currency to the
 * terminal as TLV items in one command template. The constructor only stores its arguments, and
 * all conversion happens in buildApduCommand. There, encrypted selects which masked-track TLV
 * wraps cardData, and enabled sets P2.
 */
public final class TransactionDataCommand extends MiuraCommand {

    private String amount;
    private String currencyCode;
    private String currencyExponent;
    private boolean enabled;
    private String applicationLabel;
    private byte[] cardData;
    private boolean encrypted;

    public TransactionDataCommand(String amount, String currencyCode, String currencyExponent, boolean enabled,
                                  String applicationLabel, byte[] cardData, boolean encrypted) {
        // No argument is validated here, so a null amount, label or currency is only met when the
        // command is built.
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;

        this.enabled = enabled;
        this.applicationLabel = applicationLabel;
        this.cardData = cardData;
        this.encrypted = encrypted;
    }

    @Override
    protected ApduCommand buildApduCommand() {
        ConstructedTlv root = new TagMpiVipaTemplateCommand();
        root.addItem(TagAmountAuthorized.create(this.amount));
        // The label is converted to ISO Latin-1 before it is wrapped in the label tag.
        TagApplicationLabelISOLatin1 tagApplicationLabel = TagApplicationLabelISOLatin1.create(EnDecodeHelper.toISOLatin1(this.applicationLabel));
        root.addItem(tagApplicationLabel);

        PrimitiveTlv tlv;
        if (this.encrypted) {
            tlv = MaskedTrack2EquivalentTlv.fromBytes(this.cardData);
        } else {
            tlv = MaskedTrack2Tlv.fromBytes(this.cardData);
        }
        root.addItem(tlv);

        TagTransactionCurrencyCode tagCurrencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
        root.addItem(tagCurrencyCode);

        TagTransactionCurrencyExponent tagCurrencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
        root.addItem(tagCurrencyExponent);

        byte[] data = root.serialize();
        // Class 0xDE, instruction 0xD6 and P1 1 are fixed; P2 is 1 when enabled, otherwise 0.
        return MiuraCommand.createCommand((byte) 0xDE, (byte) 0xD6, (byte) 1, this.enabled ? (byte) 1 : (byte) 0, data);
    }
}
