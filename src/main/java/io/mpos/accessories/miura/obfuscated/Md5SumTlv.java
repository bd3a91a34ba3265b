/*
 * Typed TLV that holds a binary value under a fixed tag. fromTlv accepts it only when the tag
 * matches and the value is exactly 16 bytes long.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class Md5SumTlv extends MappedBinaryTlv {

	public final static byte[] TAG = ByteHelper
			.intToStrippedByteArray(0x00DFA304);

	public final static Md5SumTlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of="
					+ ByteHelper.toHexString(TAG));
		}

		// The length must be exact: a value of 15 or 17 bytes throws, just as a wrong tag does.
		if (untyped.getValue().length != 16) {
			throw new IllegalArgumentException("The value must have a length of=" + 16);
		}
		
		Md5SumTlv myTlv = new Md5SumTlv(untyped.getValue());

		return myTlv;
	}

	private Md5SumTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA MD5SUM";
	}
}
