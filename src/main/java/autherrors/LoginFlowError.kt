package autherrors

/**
 * Why a login flow failed.
 */
sealed class LoginFlowError {
    /**
     * A failure of no known kind.
     */
    object Unknown : LoginFlowError()
}
