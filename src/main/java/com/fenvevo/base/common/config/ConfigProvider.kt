package com.fenvevo.base.common.config

/**
 * What the host app's build configuration says about the app the reader code runs in.
 */
interface ConfigProvider {

    /**
     * True when the host app is the register (counter) app.
     */
    fun isRegisterApp(): Boolean
}
