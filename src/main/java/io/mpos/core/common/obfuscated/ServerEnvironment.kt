package io.mpos.core.common.obfuscated

enum class ServerEnvironment(internal val hostName: String) {

    Live("api.service.example"),
    LiveFixed("fixed.api.service.example"),

    Test("test.service.example"),
    TestFixed("fixed.test.service.example"),

    Jungle("jungle.devhost.example"),
    ;

    // The system property "mpos.backend.url" (e.g. http://127.0.0.1:8080) points every mode at that server.
    internal val url get() = System.getProperty("mpos.backend.url") ?: "https://$hostName"

    private companion object
}
