/*
 * Typed TLV that holds a compressed numeric value under a fixed tag. That tag is computed from
 * unusedTag. fromTlv is the only factory, and it throws IllegalArgumentException for any other
 * tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedPanTlv extends MappedCompressedNumericTlv {

	private static int    unusedTag              =  0x00DFAE5A;
	/**
	 * TAG is computed once, when the class is loaded, from unusedTag; a later change to unusedTag
	 * does not change TAG.
	 */
	public static byte[] TAG                     = ByteHelper.intToStrippedByteArray(unusedTag);

	public static MaskedPanTlv fromTlv(PrimitiveTlv untyped) {
		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException(
					"The tag must have the tag of: " + ByteHelper.toHexString(TAG));
		}

		// The value is not checked for length.
		MaskedPanTlv myTlv = new MaskedPanTlv(untyped.getValue());

		return myTlv;
	}

	private MaskedPanTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "Masked PAN";
	}
}
