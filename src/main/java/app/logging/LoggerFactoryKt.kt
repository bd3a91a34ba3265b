/*
 * Creates a Logger2 that sends events, with the given name as source, into this consumer.
 */
package app.logging

fun EventConsumer.logger(name: String) = Logger2(name, this)
