package io.mpos.shared.processors.payworks

import io.mpos.errors.ErrorType
import io.mpos.shared.errors.DefaultMposError

/**
 * The error a void queue storage operation reports when the database call failed.
 */
object VoidQueueStorageError : DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Void queue storage operation failed")
