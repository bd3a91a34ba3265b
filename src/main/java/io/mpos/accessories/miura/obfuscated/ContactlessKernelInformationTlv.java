package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Container TLV for contactless kernel data. Its tag, 0xEF, is also the tag of
 * SoftwareInformationTlv.
 */
public final class ContactlessKernelInformationTlv extends AbstractMappedConstructedTlv {
    
    /** The specified tag. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xEF);
    
    private ContactlessKernelInformationTlv() {
        super(TAG);
    }

    /**
     * Parses the {@link ConstructedTlv} containing the {@link ContactlessKernelInformationTlv} as described above. 
     * The tag of the {@link ConstructedTlv} to check the ID against must be the same byte sequence as needed. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link ConstructedTlv} to parse.
     * @return success the parsed {@link ContactlessKernelInformationTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static ContactlessKernelInformationTlv parse(final ConstructedTlv pTlv) {
        // Because both classes use 0xEF, this check accepts the same input as
        // SoftwareInformationTlv.parse, and the caller decides which class to use.
        if (!pTlv.hasThisTag(ContactlessKernelInformationTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(ContactlessKernelInformationTlv.TAG));
        }
        final ContactlessKernelInformationTlv result = new ContactlessKernelInformationTlv();
        result.addItems(pTlv.getItems());
        return result;
    }

    @Override
    public final String getDescription() {
        return "MIURA Contactless Kernel Information";
    }

}
