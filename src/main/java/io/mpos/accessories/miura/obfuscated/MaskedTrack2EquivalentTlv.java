/*
 * Typed TLV that holds a binary value under a fixed tag. It is made either from a generic TLV
 * whose tag is checked, or straight from value bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2EquivalentTlv extends MappedBinaryTlv {

	public final static byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFAE57);

	public static MaskedTrack2EquivalentTlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of="
					+ ByteHelper.toHexString(TAG));
		}

		MaskedTrack2EquivalentTlv myTlv = new MaskedTrack2EquivalentTlv(
				untyped.getValue());

		return myTlv;
	}

	/**
	 * Unlike fromTlv, this skips the tag check and returns the wrapper typed as a plain
	 * PrimitiveTlv.
	 */
	public static PrimitiveTlv fromBytes(byte[] value) {
		MaskedTrack2EquivalentTlv bt = new MaskedTrack2EquivalentTlv(value);
		return bt;
	}

	private MaskedTrack2EquivalentTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA Masked Track2 Equivalent";
	}
}
