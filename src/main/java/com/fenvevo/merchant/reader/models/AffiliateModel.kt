package com.fenvevo.merchant.reader.models

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The integrating app's affiliate key, as given with the last login.
 */
@Singleton
class AffiliateModel @Inject constructor() {

    @Volatile
    var affiliateKey: String? = null
}
