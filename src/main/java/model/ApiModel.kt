package model

/**
 * Marks a class that is sent to or read from a server API: its property names are part of the
 * protocol and must not change.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ApiModel
