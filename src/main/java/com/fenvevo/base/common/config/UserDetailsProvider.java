package com.fenvevo.base.common.config;

/**
 * Details of the signed-in merchant; each is null while nobody is signed in or it is unknown.
 */
public interface UserDetailsProvider {

    String getMerchantCode();

    String getBusinessCountryCode();
}
