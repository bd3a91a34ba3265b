package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.transactions.DefaultAvsDetails;

/**
 * Reads and writes what was typed in for a card-not-present payment: the card data, the address
 * for verification and the order type. The data is kept in the wrapped {@link DefaultPaymentDetails}.
 */
public class PaymentDetailsManualInputWrapper {

    private static final String KEY_CARD_DATA = "manualInput.cardData";
    private static final String KEY_AVS_DETAILS = "manualInput.avsDetails";
    private static final String KEY_ORDER_TYPE = "manualInput.orderType";

    private final DefaultPaymentDetails mPaymentDetails;

    /**
     * @throws ClassCastException when the details are not the SDK's own
     */
    public PaymentDetailsManualInputWrapper(PaymentDetails paymentDetails) {
        mPaymentDetails = (DefaultPaymentDetails) paymentDetails;
    }

    public CardData getCardData() {
        return (CardData) mPaymentDetails.getData().get(KEY_CARD_DATA);
    }

    public void setCardData(CardData cardData) {
        mPaymentDetails.getData().put(KEY_CARD_DATA, cardData);
    }

    public DefaultAvsDetails getAvsDetails() {
        return (DefaultAvsDetails) mPaymentDetails.getData().get(KEY_AVS_DETAILS);
    }

    public void setAvsDetails(DefaultAvsDetails avsDetails) {
        mPaymentDetails.getData().put(KEY_AVS_DETAILS, avsDetails);
    }

    public MotoType getOrderType() {
        return (MotoType) mPaymentDetails.getData().get(KEY_ORDER_TYPE);
    }

    public void setOrderType(MotoType orderType) {
        mPaymentDetails.getData().put(KEY_ORDER_TYPE, orderType);
    }
}
