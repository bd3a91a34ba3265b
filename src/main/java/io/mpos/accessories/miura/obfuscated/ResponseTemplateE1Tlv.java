/*
 * A final constructed-TLV container labelled as the MIURA E1 response template; only package code
 * can create it, and it takes its item handling from AbstractMappedConstructedTlv.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ResponseTemplateE1Tlv extends AbstractMappedConstructedTlv {
    
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xE1);

    @Override
    public final String getDescription() {
        return "MIURA Response TLV Template E1";
    }

    protected ResponseTemplateE1Tlv() {
        super(0, 0);
    }

}
