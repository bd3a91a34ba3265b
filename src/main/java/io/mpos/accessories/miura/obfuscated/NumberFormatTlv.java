/*
 * Builds a numeric TLV under a fixed tag from exactly two given bytes. SetTransactionDataCommand
 * fills it with its config and timeout bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class NumberFormatTlv extends MappedNumericTlv {

	private static byte[]   TAG         = ByteHelper.intToStrippedByteArray(0x00DFA207);
	
	public static  NumberFormatTlv  of(byte byte1, byte byte2) {
		// The order is kept: byte1 becomes the first value byte.
		return new NumberFormatTlv(new byte[] {byte1 , byte2});
	}
	
	private NumberFormatTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA Number Format";
	}
}
