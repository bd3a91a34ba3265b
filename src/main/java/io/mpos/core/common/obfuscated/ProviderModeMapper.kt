package io.mpos.core.common.obfuscated

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import io.mpos.provider.ProviderMode

/**
 * Host names must match exactly. Any other value throws IllegalStateException through error(),
 * except a URL on the server the setting "mpos.backend.url" names, which counts as TEST.
 */
fun HttpUrl.toProviderMode() = when (host) {
    ServerEnvironment.Live.hostName -> ProviderMode.LIVE
    ServerEnvironment.LiveFixed.hostName -> ProviderMode.LIVE_FIXED
    ServerEnvironment.Test.hostName -> ProviderMode.TEST
    ServerEnvironment.TestFixed.hostName -> ProviderMode.TEST_FIXED
    ServerEnvironment.Jungle.hostName -> ProviderMode.JUNGLE
    else -> if (isSetBackend()) ProviderMode.TEST else error("No mapping found for HTTP URL $this to provider mode")
}

fun HttpUrl.toBaseUrl() = if (isSetBackend()) ServerEnvironment.Test.url else toProviderMode().getBaseUrl(":$port")

private fun HttpUrl.isSetBackend() =
    System.getProperty("mpos.backend.url")?.toHttpUrlOrNull()?.let { it.host == host && it.port == port } == true
