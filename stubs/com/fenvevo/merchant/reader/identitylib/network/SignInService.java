// Stand-in (stubs/): the card SDK's sign-in service, an outside server.
package com.fenvevo.merchant.reader.identitylib.network;

import java.util.Locale;

/**
 * Stand-in for the card SDK's sign-in service, an outside server this build cannot reach. It answers a
 * login by the credentials given: an affiliate key and an access token that are both present sign
 * the merchant in (the merchant code is derived from the token, the account currency is EUR, the business country DE);
 * anything else is refused.
 */
public final class SignInService {

    public static final class Session {
        public final String merchantCode;
        public final String currencyCode;
        public final String countryCode;

        Session(String merchantCode, String currencyCode, String countryCode) {
            this.merchantCode = merchantCode;
            this.currencyCode = currencyCode;
            this.countryCode = countryCode;
        }
    }

    public static final class SignInException extends Exception {
        SignInException(String message) {
            super(message);
        }
    }

    public Session signIn(String affiliateKey, String accessToken) throws SignInException {
        if (affiliateKey == null || affiliateKey.trim().isEmpty()) {
            throw new SignInException("Affiliate key missing");
        }
        if (accessToken == null || accessToken.trim().isEmpty()) {
            throw new SignInException("Access token missing");
        }
        String merchantCode = String.format(Locale.ROOT, "M%08X", accessToken.hashCode());
        return new Session(merchantCode, "EUR", "DE");
    }
}
