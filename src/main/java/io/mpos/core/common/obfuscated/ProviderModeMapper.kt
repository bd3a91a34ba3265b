package io.mpos.core.common.obfuscated

import okhttp3.HttpUrl
import io.mpos.provider.ProviderMode

/**
 * Host names must match exactly. Any other value throws IllegalStateException through error().
 */
fun HttpUrl.toProviderMode() = when (host) {
    ServerEnvironment.Live.hostName -> ProviderMode.LIVE
    ServerEnvironment.LiveFixed.hostName -> ProviderMode.LIVE_FIXED
    ServerEnvironment.Test.hostName -> ProviderMode.TEST
    ServerEnvironment.TestFixed.hostName -> ProviderMode.TEST_FIXED
    ServerEnvironment.Jungle.hostName -> ProviderMode.JUNGLE
    else -> error("No mapping found for HTTP URL $this to provider mode")
}

fun HttpUrl.toBaseUrl() = toProviderMode().getBaseUrl(":$port")
