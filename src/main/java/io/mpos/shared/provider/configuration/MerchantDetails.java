package io.mpos.shared.provider.configuration;

import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.Map;

/**
 * The merchant's public details, as printed on receipts.
 */
public class MerchantDetails {

    private String publicName;
    private String address;
    private String zip;
    private String city;
    private String country;
    private String contact;
    private String additionalInformation;
    private Map<PaymentDetailsScheme, String> acquirerIdentifiers;

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Map<PaymentDetailsScheme, String> getAcquirerIdentifiers() {
        return acquirerIdentifiers;
    }

    public void setAcquirerIdentifiers(Map<PaymentDetailsScheme, String> acquirerIdentifiers) {
        this.acquirerIdentifiers = acquirerIdentifiers;
    }
}
