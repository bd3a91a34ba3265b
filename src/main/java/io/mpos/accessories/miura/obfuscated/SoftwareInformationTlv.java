/*
 * Parses a constructed TLV tagged 0xEF into a MIURA software-information object that holds the
 * same child items.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The {@link SoftwareInformationTlv} implements a MIURA-specific TLV.
 */
public final class SoftwareInformationTlv extends AbstractMappedConstructedTlv {
    
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xEF);
    
    protected SoftwareInformationTlv() {
        super(TAG);
    }

    /**
     * Throws IllegalArgumentException when the tag differs and NullPointerException on null input;
     * ContactlessKernelInformationTlv checks the same tag, so the parser the caller picks decides
     * the resulting type.
     */
    public static SoftwareInformationTlv parse(final ConstructedTlv pTlv) {
        if (!pTlv.hasThisTag(SoftwareInformationTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(SoftwareInformationTlv.TAG));
        }
        final SoftwareInformationTlv result = new SoftwareInformationTlv();
        result.addItems(pTlv.getItems());
        return result;
    }

    @Override
    public final String getDescription() {
        return "MIURA Software Information";
    }

}
