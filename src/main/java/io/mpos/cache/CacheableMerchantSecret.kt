package io.mpos.cache

/**
 * Wrapper class to control the toString() method so that the merchant API secret is not accidentally logged.
 */
data class CacheableMerchantSecret(val value: String) {
    /**
     * Overriding toString() so that the merchant secret is not accidentally logged.
     */
    override fun toString(): String = "merchantSecret ${value.length} characters"
}
