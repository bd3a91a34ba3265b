/*
 * Builds a fixed sample MerchantDetails with placeholder address and contact fields and an
 * acquirer identifier per card scheme. Each call returns new objects, so callers can change them
 * without affecting one another.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.configuration.MerchantDetails;

import java.util.HashMap;
import java.util.Map;

public class MockMerchantDetailsFactory {

    /**
     * Maps four schemes to fixed identifiers. Any other scheme has no entry, so a lookup for it
     * returns null from the HashMap.
     */
    private Map<PaymentDetailsScheme, String> createAcquirerIdentifiers() {
        Map<PaymentDetailsScheme, String> map = new HashMap<>();
        map.put(PaymentDetailsScheme.VISA, "10000123");
        map.put(PaymentDetailsScheme.VISA_ELECTRON, "10000124");
        map.put(PaymentDetailsScheme.MASTERCARD, "10000125");
        map.put(PaymentDetailsScheme.MAESTRO, "10000126");
        return map;
    }

    public MerchantDetails createMerchantDetails() {
        MerchantDetails details = new MerchantDetails();
        details.setPublicName("Sample Merchant");
        details.setAddress("Example Street 1");
        details.setZip("12345");
        details.setCity("Sample City");
        details.setCountry("Germany");
        details.setContact("+00 000 000 00");
        // Additional information is set to an empty string rather than left unset.
        details.setAdditionalInformation("");
        details.setAcquirerIdentifiers(createAcquirerIdentifiers());
        return details;
    }
}
