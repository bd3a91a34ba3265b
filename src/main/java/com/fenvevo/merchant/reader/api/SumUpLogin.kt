package com.fenvevo.merchant.reader.api

import java.io.Serializable

/**
 * The credentials a login is made with: the affiliate key of the integrating app and, when the
 * app already holds one, an access token that signs the merchant in without a login form.
 */
class SumUpLogin private constructor(builder: Builder) : Serializable {

    val affiliateKey: String = builder.affiliateKey
    val accessToken: String? = builder.accessToken

    class Builder internal constructor(internal val affiliateKey: String) {
        internal var accessToken: String? = null

        fun accessToken(accessToken: String?): Builder = apply { this.accessToken = accessToken }

        fun build(): SumUpLogin = SumUpLogin(this)
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun builder(affiliateKey: String): Builder = Builder(affiliateKey)
    }
}
