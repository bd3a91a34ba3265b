package com.fenvevo.merchant.reader.identitylib.models

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in merchant: set by a successful login, cleared by logout. Logged in means an access
 * token is held.
 */
@Singleton
class IdentityModel @Inject constructor() {

    var accessToken: String? = null
        private set

    var merchantCode: String? = null
        private set

    var serverCurrencyCode: String? = null
        private set

    val isLoggedIn: Boolean
        get() = accessToken != null

    @Synchronized
    fun setLoggedIn(accessToken: String, merchantCode: String, serverCurrencyCode: String) {
        this.accessToken = accessToken
        this.merchantCode = merchantCode
        this.serverCurrencyCode = serverCurrencyCode
    }

    @Synchronized
    fun logout() {
        accessToken = null
        merchantCode = null
        serverCurrencyCode = null
    }
}
