/*
 * Typed TLV that holds a text value under a fixed tag computed from versionValue. fromTlv is the
 * only factory, and it throws IllegalArgumentException when the tag differs.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VersionTlv extends MappedAlphanumericSpecialTlv {

	private static int  versionValue =              0x00DF7F;
	/**
	 * TAG is computed once, when the class is loaded, so a later change to versionValue does not
	 * change it.
	 */
	public static byte[] TAG =                      ByteHelper.intToStrippedByteArray(versionValue);

	public static VersionTlv fromTlv(PrimitiveTlv untyped) {

		if (!untyped.hasThisTag(TAG)) {
			throw new IllegalArgumentException("The tag must have the tag of="
					+ ByteHelper.toHexString(TAG));
		}

		// The value is not checked for length or content.
		VersionTlv myTlv = new VersionTlv(untyped.getValue());
		return myTlv;
	}

	private VersionTlv(byte[] value) {
		super(TAG, value);
	}

	@Override
	public final String getDescription() {
		return "MIURA Version (for GetConfiguration)";
	}
}
