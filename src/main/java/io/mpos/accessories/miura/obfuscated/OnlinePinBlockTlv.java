/*
 * Typed TLV that holds a binary value under a fixed tag. fromTlv is the only factory, and it
 * throws IllegalArgumentException when the tag differs.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlockTlv extends MappedBinaryTlv {

	public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFAE04);

	public static OnlinePinBlockTlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("Missing tag="
					+ ByteHelper.toHexShortString(TAG));
		}

		// The value is passed on at any length.
		OnlinePinBlockTlv myTlv = new OnlinePinBlockTlv(untyped.getValue());

		return myTlv;
	}

	private OnlinePinBlockTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "Online PIN Block";
	}
}
