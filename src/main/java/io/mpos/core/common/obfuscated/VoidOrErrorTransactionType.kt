package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler

/**
 * Pairs the void and error transaction kinds each with a profiling label and category.
 */
enum class VoidOrErrorTransactionType(val categoryName: String, val category: Profiler.Category) {
    VOID("void transaction", Profiler.Category.TRANSACTION_PROCESSING_VOID),
    ERROR("error transaction", Profiler.Category.TRANSACTION_PROCESSING_ERROR),
}
