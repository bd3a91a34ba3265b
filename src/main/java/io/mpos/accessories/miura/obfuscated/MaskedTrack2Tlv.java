/*
 * Typed TLV that holds a text value under a fixed tag. fromTlv checks both the tag and a 40-byte
 * length limit. fromBytes builds one directly from bytes without either check.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2Tlv extends MappedAlphanumericSpecialTlv {

	public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14659106);

	/**
	 * Bypasses the tag check and the 40-byte length limit that fromTlv enforces.
	 */
	public final static MaskedTrack2Tlv fromBytes(byte[] valueBytes) {
		return new MaskedTrack2Tlv(valueBytes);
	}

	public final static MaskedTrack2Tlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of="
					+ ByteHelper.toHexString(TAG));
		}

		// A value of exactly 40 bytes passes, and 41 bytes throws.
		if (untyped.getValue().length > 40) {
			throw new IllegalArgumentException(
					"The value must not be longer than 40 bytes.");
		}

		MaskedTrack2Tlv myTlv = new MaskedTrack2Tlv(untyped.getValue());
		return myTlv;
	}

	private MaskedTrack2Tlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA Masked Track 2";
	}
}
