// Stand-in (stubs/): entry point of the live-logging library, an outside library this build lacks.
package livelogging

object LiveLoggerFactory {
    fun builder(): LiveLoggerBuilder = LiveLoggerBuilder()
}
