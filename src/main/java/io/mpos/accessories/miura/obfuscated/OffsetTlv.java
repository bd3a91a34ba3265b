/*
 * Builds a numeric TLV under a fixed tag from an int offset, converted by intTo24BitArray; of is
 * the only factory.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OffsetTlv extends MappedNumericTlv {

	private static byte[]   TAG         = ByteHelper.intToStrippedByteArray(0x00DFA301);
	
	public static  OffsetTlv  of(int offset) {
		// The offset is not range-checked here before it is converted.
		return new OffsetTlv( ByteHelper.intTo24BitArray(offset));
	}
	
	private OffsetTlv (byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA Offset";
	}
}
