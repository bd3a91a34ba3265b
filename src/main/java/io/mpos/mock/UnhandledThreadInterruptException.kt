package io.mpos.mock

/**
 * Thrown when a mock delay is interrupted; the thread's interrupt flag is set again before.
 */
class UnhandledThreadInterruptException : RuntimeException("The thread was interrupted during a mock delay")
