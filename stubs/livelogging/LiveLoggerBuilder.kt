// Stand-in (stubs/): builder of the live-logging library, an outside library this build lacks.
package livelogging

/**
 * Builds a [LiveLogger] from its configuration.
 */
class LiveLoggerBuilder {

    /** One extra HTTP header sent with every upload. */
    data class Header(val name: String, val value: String)

    fun build(config: LiveLoggerConfig): LiveLogger = LiveLogger(config)
}
