/*
 * Contract for per-merchant JWT lookup and creation, with a caller-supplied RequestHandler passed
 * in for requests.
 */
package io.mpos.network.jwt

interface JwtTokenRepository {
    fun hasToken(merchantId: String): Boolean
    fun getToken(merchantId: String): JwtToken?
    fun createJwtToken(merchantId:String, secret: String, baseUrl: String, executeRequest: RequestHandler): JwtToken
    /**
     * The minimum remaining lifetime defaults to 60 seconds.
     */
    fun obtainJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        minimumExpirationTimeInSeconds: Int = 60,
        executeRequest: RequestHandler
    ): JwtToken
}
