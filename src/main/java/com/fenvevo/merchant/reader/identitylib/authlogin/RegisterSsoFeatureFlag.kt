/*
 * Answers isEnabled by querying the remote register config for the register_new_sso_enabled key on
 * every call, with nothing cached.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig
import javax.inject.Inject

class RegisterSsoFeatureFlag @Inject constructor(
    private val registerRemoteConfig: RegisterRemoteConfig,
) {

    fun isEnabled(): Boolean {
        return registerRemoteConfig.isEnabled("register_new_sso_enabled")
    }
}
