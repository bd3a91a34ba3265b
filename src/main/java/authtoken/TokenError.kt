package authtoken

/**
 * Why refreshing the access token failed.
 */
sealed class TokenError : Exception() {
    object Network : TokenError()
    object InvalidToken : TokenError()
    object Other : TokenError()
}
