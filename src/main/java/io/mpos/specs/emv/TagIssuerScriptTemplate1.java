package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV template 71: Issuer Script Template 1, the issuer scripts to run on the card.
 */
public class TagIssuerScriptTemplate1 extends AbstractMappedConstructedTlv {

    public static final int TAG = 0x71;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagIssuerScriptTemplate1() {
        super(TAG_BYTES);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagIssuerScriptTemplate1 wrap(ConstructedTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        TagIssuerScriptTemplate1 result = new TagIssuerScriptTemplate1();
        result.addItems(tlv.getItems());
        return result;
    }

    @Override
    public String getDescription() {
        return "Issuer Script Template 1";
    }
}
