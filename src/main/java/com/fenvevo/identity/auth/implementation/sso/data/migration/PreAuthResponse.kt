/*
 * Holds a single hint string, marked as an @ApiModel.
 */
package com.fenvevo.identity.auth.implementation.sso.data.migration

import model.ApiModel

@ApiModel
internal data class PreAuthResponse(
    val hint: String,
)
