/*
 * Wraps an unsolicited notice whose response template must hold a card-status tag, and decodes it
 * into three flags plus optional card fields. The constructor validates, then reads the required
 * status value. The first byte gives inserted in bit 0 and swiped in bit 1, and the second byte
 * gives tapped in bit 0. Each optional field is looked up on its own and left null when its tag is
 * missing, so one absent tag does not stop the others.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.MaskedPanTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.TagExpiryDate;
import io.mpos.accessories.miura.obfuscated.TagCardholderName;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

/**
 * Unsolicited output to indicate that a card status has changed on the Miura device.
 * This output comes in form of {@link MiuraResponse}
 * that has a unsolicited message flag set and contains a TLV container.
 * This class gives easy access to the data returned if possible.
 */
public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {
    private boolean cardInserted;
    private boolean cardSwiped;
    private boolean cardTapped;
    /**
     * Null in any of these fields means the matching tag was absent from the notice.
     */
    private byte[] rawCardData;
    private String cardNumber;
    private String expiryDate;
    private String cardholderName;
    private String track1;
    private String track2;
    private String track3;

    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response) throws MiuraResponseException {
        super(response);
        this.validate();
        PrimitiveTlv cardStatusTlv = TagMpiVipaCardStatus.wrap(this.getPrimitiveTlv(TagMpiVipaCardStatus.TAG_BYTES));
        // Example: a first status byte of 0x03 sets both inserted and swiped; 0x02 sets only
        // swiped.
        byte cardStatusMask = cardStatusTlv.getValue()[0];
        this.cardInserted = (cardStatusMask & 1) == 1;
        this.cardSwiped = (cardStatusMask & 2) == 2;
        // Reads the second status byte, so the status value needs at least two bytes.
        this.cardTapped = (cardStatusTlv.getValue()[1] & 1) == 1;

        // the following tags are optional
        try {
            // Keeps the raw bytes of the same tag that cardNumber decodes as text below.
            PrimitiveTlv cardData = this.getPrimitiveTlv(MaskedPanTlv.TAG);
            this.rawCardData = cardData.getValue();
        } catch (MiuraResponseException ignored) {
        }

        try {
            this.cardNumber = MaskedPanTlv.fromTlv(this.getPrimitiveTlv(MaskedPanTlv.TAG)).getValueAsString();
        } catch (MiuraResponseException ignored) {
        }

        try {
            this.expiryDate = TagExpiryDate.parse(this.getPrimitiveTlv(TagExpiryDate.TAG)).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

        try {
            this.cardholderName = TagCardholderName.parse(this.getPrimitiveTlv(TagCardholderName.TAG)).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

        // The three tracks are read the same way, each in its own try so a missing track leaves
        // only that field null.
        try {
            PrimitiveTlv trackTlv = this.getPrimitiveTlv(TagMpiVipaTrack1.TAG_BYTES);
            this.track1 = TagMpiVipaTrack1.wrap(trackTlv).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

        try {
            PrimitiveTlv trackTlv = this.getPrimitiveTlv(TagMpiVipaTrack2.TAG_BYTES);
            this.track2 = TagMpiVipaTrack2.wrap(trackTlv).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

        try {
            PrimitiveTlv trackTlv = this.getPrimitiveTlv(TagMpiVipaTrack3.TAG_BYTES);
            this.track3 = TagMpiVipaTrack3.wrap(trackTlv).getValueAsString();
        } catch (MiuraResponseException ignored) {

        }

    }

    public static MiuraUnsolicitedCardStatusChanged wrap(final MiuraResponse response) throws MiuraResponseException {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    @Override
    protected final boolean isUnsolicitedExpected() {
        // Makes validate refuse this wrapper for a solicited reply.
        return true;
    }

    @Override
    protected final byte[][] expectedTags() {
        // Only the container and the card-status tag are required; the optional tags are left out
        // so their absence still passes validation.
        return new byte[][]{ResponseTemplateE1Tlv.TAG, TagMpiVipaCardStatus.TAG_BYTES};
    }

    public final boolean isCardInserted() {
        return cardInserted;
    }

    public final boolean isCardSwiped() {
        return cardSwiped;
    }

    public final boolean isCardTapped() {
        return cardTapped;
    }

    public final byte[] getRawCardData() {
        return rawCardData;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final String getCardholderName() {
        return cardholderName;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getTrack3() {
        return track3;
    }

    public final String getTrack1() {
        return track1;
    }

    public final String getTrack2() {
        return track2;
    }

}
