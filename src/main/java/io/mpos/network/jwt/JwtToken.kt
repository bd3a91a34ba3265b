package io.mpos.network.jwt

import java.util.concurrent.TimeUnit

data class JwtToken(
    val token: String,
    val subject: String,
    private val validForInSeconds: Int

) {
    /**
     * Expiry counts from local creation time. For example, created at 100 and valid 300 with
     * margin 60, this stays true while now is under 340.
     */
    fun isValidMoreThan(minimumExpTimeInSeconds: Int) =
        nowSeconds() + minimumExpTimeInSeconds < (creationLocalTimeInSeconds + validForInSeconds) || valid4ever()
    /**
     * @used when `validForInSeconds` is zero. Token Jwt with no exp parameter.
     */
    private fun valid4ever()= validForInSeconds == INFINITE_SECONDS

    /**
     * Grab the system's nanosecond timer and convert to seconds
     */
    private fun nowSeconds() = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime()).toInt()

    private val creationLocalTimeInSeconds = nowSeconds()
}
private const val INFINITE_SECONDS = 0
