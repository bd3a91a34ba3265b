/*
 * Builds a command that sends transaction display data as a template of TLVs. The prompt indexes
 * and the number format are always included. The template string is added as numeric data, and the
 * amount group only when all its parts are given. All inputs are fixed at construction, and the
 * two flags become P1 and P2.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class SetTransactionDataCommand extends MiuraCommand {

	private final byte firstByte;
	private final byte secondByte;
	private final boolean firstFlag;
	private final boolean secondFlag;
	private final int[] indices;
	private String amount;
	private String currencyCode;
	private String currencyExponent;
	private String numericValue;

	/**
	 * The parameters are stored under other names: configByte and timeoutByte become firstByte and
	 * secondByte, template becomes numericValue, ignoreLastInteraction becomes firstFlag (P1) and
	 * byPassCardDetect becomes secondFlag (P2).
	 */
	public SetTransactionDataCommand(byte configByte, byte timeoutByte, String template, String amount, String transactionCurrencyCode, String currencyExponent, boolean byPassCardDetect, boolean ignoreLastInteraction, int[] indices) {
		this.firstByte = configByte;
		this.secondByte = timeoutByte;
		this.secondFlag = byPassCardDetect;
		this.firstFlag = ignoreLastInteraction;
		this.indices = indices;
		this.numericValue = template;
		this.currencyCode = transactionCurrencyCode;
		this.currencyExponent = currencyExponent;
		this.amount = amount;
	}

	/**
	 * indices must hold at least three entries, or indexing throws ArrayIndexOutOfBoundsException;
	 * unlike AskForCardDataCommand, missing entries are not replaced with 0x00.
	 */
	@Override
	public final ApduCommand buildApduCommand() {
		// Prompt
		SecurePromptTlv prompt = SecurePromptTlv.create(indices[0], indices[1],
				indices[2]);

		// Number format
		NumberFormatTlv numberFormat = NumberFormatTlv.of(firstByte, secondByte);

		// Container
		TagMpiVipaTemplateCommand templateCommandTlv = new TagMpiVipaTemplateCommand(
				prompt, numberFormat);

		// A null template leaves out the numeric data TLV, and the other items are still sent.
		if (numericValue != null) {
			NumericDataTlv numericDataTlv = NumericDataTlv
					.fromString(numericValue);
			templateCommandTlv.addItem(numericDataTlv);
		}

		// The amount group is all or nothing: if any of the three values is null, none of the four
		// TLVs is added; for example, an amount with no exponent sends no amount at all.
		if ((currencyCode != null) && (currencyExponent != null)
				&& (amount != null)) {

			TagTransactionCurrencyCode tranTagCurrencyCode = TagTransactionCurrencyCode
					.create(currencyCode);
			TagTransactionCurrencyExponent tranTagCurrencyExponent = TagTransactionCurrencyExponent
					.create(currencyExponent);
			TagAmountAuthorized amountTlv = TagAmountAuthorized.create(String
					.valueOf(amount));
			AmountLabelLineTlv amountlabelLineTlv = AmountLabelLineTlv
					.create((byte) 0x01);

			// The items are added in this order after the prompt, the number format and the
			// optional numeric data.
			templateCommandTlv.addItem(tranTagCurrencyCode);
			templateCommandTlv.addItem(tranTagCurrencyExponent);
			templateCommandTlv.addItem(amountTlv);
			templateCommandTlv.addItem(amountlabelLineTlv);
		}

		// Serialization comes after every addItem call, so the optional items are part of the
		// data.
		byte[] data = templateCommandTlv.serialize();

		byte c = ((firstFlag) ? (byte) 0x01 : (byte) 0x00);
		byte d = ((secondFlag) ? (byte) 0x01 : (byte) 0x00);
		return createCommand((byte) 0xD2, (byte) 0x04, c, d, data);

	}

}
