/*
 * Typed TLV that holds a compressed numeric value under a fixed tag. That tag is computed from
 * unusedTag. fromTlv is the only way to create one, and it throws when the tag differs.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedNfcTrack2Tlv extends MappedCompressedNumericTlv {

	private static  int   unusedTag               =  0x00DFAE6B;
	/**
	 * TAG is computed once, when the class is loaded, so a later change to unusedTag does not
	 * change TAG.
	 */
	public static  byte[] TAG                      = ByteHelper.intToStrippedByteArray(unusedTag);
	
	public static  MaskedNfcTrack2Tlv fromTlv(PrimitiveTlv untyped) {
		
		if(!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
		}
		
		// The value is accepted at any length.
		MaskedNfcTrack2Tlv myTlv = new MaskedNfcTrack2Tlv(untyped.getValue());
		
		return myTlv;
	}
	
	private MaskedNfcTrack2Tlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "Masked track 2 data using NFC magstripe mode";
	}
}
