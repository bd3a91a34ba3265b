package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * EMV template 72: Issuer Script Template 2, the issuer scripts to run on the card.
 */
public class TagIssuerScriptTemplate2 extends AbstractMappedConstructedTlv {

    public static final int TAG = 0x72;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    protected TagIssuerScriptTemplate2() {
        super(TAG_BYTES);
    }

    /**
     * @throws IllegalArgumentException when the object carries another tag
     */
    public static TagIssuerScriptTemplate2 wrap(ConstructedTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        TagIssuerScriptTemplate2 result = new TagIssuerScriptTemplate2();
        result.addItems(tlv.getItems());
        return result;
    }

    @Override
    public String getDescription() {
        return "Issuer Script Template 2";
    }
}
