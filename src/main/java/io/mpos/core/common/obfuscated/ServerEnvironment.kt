package io.mpos.core.common.obfuscated

enum class ServerEnvironment(internal val hostName: String) {

    Live("api.service.example"),
    LiveFixed("fixed.api.service.example"),

    Test("test.service.example"),
    TestFixed("fixed.test.service.example"),

    Jungle("jungle.devhost.example"),
    ;

    internal val url get() = "https://$hostName"

    private companion object
}
