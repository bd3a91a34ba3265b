package io.mpos.network

object UserAgent {

    /**
     * The User-Agent the SDK sends to the backend, e.g.
     * "payworks.mpos.android/2.80.0 (client: abc, mode: TEST, os: ANDROID, version: 13)".
     */
    @JvmStatic
    fun createUserAgentString(
        sdkVersion: String,
        deviceIdentifier: String,
        providerMode: String,
        operatingSystem: String,
        osVersion: String,
    ): String = "payworks.mpos.android/$sdkVersion (client: $deviceIdentifier, mode: $providerMode, os: $operatingSystem, version: $osVersion)"
}
