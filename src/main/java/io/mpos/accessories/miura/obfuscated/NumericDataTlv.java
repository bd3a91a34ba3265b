/*
 * Typed TLV that holds text under a fixed tag. It is made either from a received TLV after a tag
 * check, or from a string encoded with toAscii.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class NumericDataTlv extends MappedAlphanumericSpecialTlv {

    public final static byte[] TAG =  ByteHelper.intToStrippedByteArray(0x00DFA208);

    
    public final static NumericDataTlv fromTlv(PrimitiveTlv untyped) {
        
        if(!untyped.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of="+ByteHelper.toHexString(TAG));
        }

        NumericDataTlv myTlv = new NumericDataTlv(untyped.getValue());

        return myTlv;
    }
 
    public final static NumericDataTlv fromString(String numericString) {
        // Nothing here checks that the string holds only digits. SetTransactionDataCommand passes
        // its template string through this factory.
        return new NumericDataTlv(EnDecodeHelper.toAscii(numericString));
    }
    
    
    private NumericDataTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Numeric Data";
    }
}
