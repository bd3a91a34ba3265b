/*
 * Carries a username and password pair, marked as an @ApiModel.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import model.ApiModel

@ApiModel
internal data class PreAuthRequest(
    val username: String,
    val password: String,
)
