/*
 * Builds the tag-0xDFA204 TLV that asks for a card's application lists. The value is a single byte
 * taken from the chosen action.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Ask the application list for this specific card. Used for EMV payments.
 */
public class TagApplicationList extends MappedBinaryTlv {

	public static int TAG = 0xDFA204;
	public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

	protected TagApplicationList(byte[] value) {
		super(TAG_BYTES, value);
	}

	/**
	 * The action's byte becomes the entire value, so RETRIEVE gives the one-byte value 0x00.
	 */
	public static TagApplicationList create(ApplicationListAction action) {
		return new TagApplicationList(new byte[]{ApplicationListAction.getValue(action)});
	}

	@Override
	public String getDescription() {
		return "Retrieves the application lists from the card swiped/tapped/inserted";
	}

	public enum ApplicationListAction {
		RETRIEVE((byte) 0x00),
		UNKNOWN((byte) 0x99);

		private byte value;
		ApplicationListAction(byte value) {this.value = value;}

		static byte getValue(ApplicationListAction action) {return action.value;}
	}
}
