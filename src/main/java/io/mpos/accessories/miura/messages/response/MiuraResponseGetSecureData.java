package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A data reply to a get secure data command: the response template (E1) with up to three text
 * items, given in order as first, second and third value (null when missing). A reply without the
 * template does not wrap.
 */
public class MiuraResponseGetSecureData extends MiuraResponse {
    private final ArrayList<String> values = new ArrayList<>();

    private MiuraResponseGetSecureData(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();
        for (TlvObject item : ((ConstructedTlv) getTlv()).getItems()) {
            if (item instanceof PrimitiveTlv) {
                values.add(new String(((PrimitiveTlv) item).getValue(), StandardCharsets.ISO_8859_1));
            }
        }
    }

    public static MiuraResponseGetSecureData wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetSecureData(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.TAG};
    }

    private String value(int index) {
        return index < values.size() ? values.get(index) : null;
    }

    public final String getFirstValue() {
        return value(0);
    }

    public final String getSecondValue() {
        return value(1);
    }

    public final String getThirdValue() {
        return value(2);
    }
}
