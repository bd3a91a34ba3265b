/*
 * Builds the reader command that shows, clears or resets a secure card data prompt. Each static
 * factory fixes a mode byte that is sent as P1, and the flag is sent as P2 (0x01 when set, else
 * 0x00). In modes 0x01 and 0x02, when a request is present, its first three indexes and its type
 * code become two TLVs inside a template container, and that container is the command data. Mode
 * 0x00 sends the header with no data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class AskForCardDataCommand extends MiuraCommand {

	/**
	 * Holds one card data request: the field to ask for, its prompt indexes and whether it is
	 * required; type and indexes are read through static package helpers.
	 */
	public final static class CardDataRequest {

		private CardDataType type;
		/**
		 * Only the first three entries are read when the command is built, and missing ones become
		 * 0x00; for example {4, 7} is sent as 4, 7, 0.
		 */
		private int[] indexes;
		private boolean required;

		static CardDataType getType(CardDataRequest request) {
			return request.type;
		}

		public final boolean isRequired() {
			return required;
		}

		public CardDataRequest(CardDataType type, int[] indexes,
				boolean required) {
			super();
			this.type = type;
			this.indexes = indexes;
			this.required = required;
		}

		static int[] getIndexes(CardDataRequest request) {
			return request.indexes;
		}
	}

	public enum CardDataType {

		/**
		 * The code is sent as the single value byte of the request type TLV.
		 */
		PAN((byte) 0x01), EXPIRY_DATE_MMYY((byte) 0x05), CVV((byte) 0x06);

		private byte code;

		CardDataType(byte code) {
			this.code = code;
		}

		final byte getCode() {
			return code;
		}

	}

	private final boolean flag;
	/**
	 * clearPrompt gives 0x00, withPrompt gives 0x01 and resetState gives 0x02; buildApduCommand
	 * handles only these three values.
	 */
	private final byte mode; // Behaviour (0x00=>Remove Prompt, 0x01=>New Prompt, 0x02=>Reset Card Request State)
	private final CardDataRequest prompt;

	private AskForCardDataCommand(byte mode) {
		this.mode = mode;
		this.prompt = null;
		this.flag = false;
	}

	/**
	 * Any mode other than 0x00 needs a request, so withPrompt with a null request throws here,
	 * before any command can be built.
	 */
	private AskForCardDataCommand(byte mode, boolean flag, CardDataRequest prompt) {
		this.mode = mode;
		this.flag = flag;
		this.prompt = prompt;
		if ((mode != 0x00) && (this.prompt == null)) {
			throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Prompt lines cannot be empty or less than three lines");
		}
	}

	/**
	 * PASS THE PROMPT COMMAND
	 */
	public final static AskForCardDataCommand withPrompt(
			boolean byPassCardEntry, CardDataRequest prompt) {
		return new AskForCardDataCommand((byte) 0x01, byPassCardEntry, prompt);
	}

	/**
	 * CLEAR THE PROMPT COMMAND
	 */
	public final static AskForCardDataCommand clearPrompt() {
		return new AskForCardDataCommand((byte) 0x00);
	}

	/**
	 * RESET THE STATE
	 */
	public final static AskForCardDataCommand resetState() {
		return new AskForCardDataCommand((byte) 0x02);
	}

	

	@Override
	public final ApduCommand buildApduCommand() {
		ApduCommand retVal = null;
		switch (mode) {
		case 0x00:

			// The constructor used by clearPrompt sets the flag to false, so P2 here is always
			// 0x00.
			retVal = createCommand((byte) 0xD2, (byte) 0xE0, mode, (flag) ? (byte) 0x01
					: (byte) 0x00);
			break;
		case 0x01:
		case 0x02:
			byte[] data = new byte[0];
			// resetState stores a null request, so in mode 0x02 the command is sent with the empty
			// data array.
			if (prompt != null) {
				// Prompt

				SecurePromptTlv securePromptTlv = SecurePromptTlv.create(
						(CardDataRequest.getIndexes(prompt).length > 0) ? CardDataRequest
								.getIndexes(prompt)[0] : 0x00,
						(CardDataRequest.getIndexes(prompt).length > 1) ? CardDataRequest
								.getIndexes(prompt)[1] : 0x00,
						(CardDataRequest.getIndexes(prompt).length > 2) ? CardDataRequest
								.getIndexes(prompt)[2] : 0x00);

				// Card request type
				PrimitiveTlv requestTypeTlv = SecureDataTlv
						.wrap(new byte[] { CardDataRequest.getType(prompt)
								.getCode() });

				// Container
				TagMpiVipaTemplateCommand tagCommandTlv = new TagMpiVipaTemplateCommand(
						securePromptTlv, requestTypeTlv);
				// The prompt TLV is added before the request type TLV, so that is their order in
				// the serialized data.
				data = tagCommandTlv.serialize();
			}
			retVal = createCommand((byte) 0xD2, (byte) 0xE0, mode, (flag) ? (byte) 0x01
					: (byte) 0x00, data);

			break;
		}

		return retVal;
	}
}
