package app.logging

/**
 * Gives each named part of the code its own logger.
 */
fun interface LoggerFactory {
    fun logger(name: String): Logger2
}
