package io.mpos.shared.transactions;

/**
 * The address the shopper entered for address verification: the postcode and the street.
 * Either may be missing when the entry was skipped.
 */
public class DefaultAvsDetails {
    private String postcode;
    private String street;

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        return "DefaultAvsDetails{postcode='" + postcode + "', street='" + street + "'}";
    }
}
