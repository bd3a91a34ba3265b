/*
 * Typed TLV that holds a binary value under a fixed tag. It can only be made through fromTlv,
 * which throws IllegalArgumentException when the generic TLV carries another tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MacDataTlv extends MappedBinaryTlv {

	public final static byte[] TAG = ByteHelper
			.intToStrippedByteArray(0xDFAE06);

	public static MacDataTlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("Missing tag="
					+ ByteHelper.toHexShortString(TAG));
		}

		// The value is passed on as it is, and its length is not checked.
		MacDataTlv myTlv = new MacDataTlv(untyped.getValue());

		return myTlv;

	}

	private MacDataTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MAC Data";
	}
}
