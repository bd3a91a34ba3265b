/*
 * Closed set of outcomes the login view model posts: success with a token, null data,
 * cancellation, or a flow error.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import autherrors.LoginFlowError

sealed interface OnAuthLoginAction {
    data class Succeeded(
        val token: String
    ) : OnAuthLoginAction
    object NullDataFailure : OnAuthLoginAction
    object AuthCancelled : OnAuthLoginAction
    data class AuthRequestError(
        val loginFlowError: LoginFlowError
    ) : OnAuthLoginAction
}
