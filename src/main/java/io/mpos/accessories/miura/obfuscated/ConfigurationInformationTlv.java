package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Container TLV whose children are taken from a parsed constructed TLV.
 */
public final class ConfigurationInformationTlv extends AbstractMappedConstructedTlv {
    
    /** The specified tag for a {@link ConfigurationInformationTlv}. */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray (0xED);
    
    /**
     * Protected, so instances come from parse or from subclasses in this package.
     */
    protected ConfigurationInformationTlv() {
        super(TAG);
    }

    /**
     * Parses the {@link ConstructedTlv} containing the {@link ConfigurationInformationTlv} as described above. 
     * The tag of the {@link ConstructedTlv} to check the ID against must be the same byte sequence as needed. 
     * The object is returned in case the parsing was successful.
     * @param pTlv the {@link ConstructedTlv} to parse.
     * @return success the parsed {@link ConfigurationInformationTlv}.
     * @throws IllegalArgumentException in case the parsing was not successful.
     * @throws NullPointerException in case the given tlv is <code>null</code>.
     */
    public static ConfigurationInformationTlv parse(final ConstructedTlv pTlv) {
        if (!pTlv.hasThisTag(ConfigurationInformationTlv.TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(ConfigurationInformationTlv.TAG));
        }
        // The result is a new object carrying TAG. Only the child items of pTlv are moved into it.
        final ConfigurationInformationTlv result = new ConfigurationInformationTlv();
        result.addItems(pTlv.getItems());
        return result;
    }
    
    @Override
    public final String getDescription() {
        return "MIURA Configuration Information";
    }

}
