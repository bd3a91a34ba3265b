package com.fenvevo.merchant.reader.identitylib.helpers

import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel

/**
 * Reads the user details from the signed-in merchant held by IdentityModel.
 */
class IdentityModelUserDetailsProvider(
    private val identityModel: IdentityModel,
) : UserDetailsProvider {

    override fun getMerchantCode(): String? = identityModel.merchantCode

    override fun getBusinessCountryCode(): String? = identityModel.businessCountryCode
}
