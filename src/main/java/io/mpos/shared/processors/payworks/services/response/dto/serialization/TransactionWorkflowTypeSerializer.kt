/*
 * Maps TransactionWorkflowType to and from its exact constant name. Matching is case-sensitive, so
 * a name in different letter case reads as UNKNOWN, unlike enumOrNull.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization

import io.mpos.transactions.TransactionWorkflowType

/**
 * [TransactionWorkflowType] by entry name; unknown strings read as UNKNOWN.
 */
internal object TransactionWorkflowTypeSerializer : EnumStringSerializer<TransactionWorkflowType>(TransactionWorkflowType::class.java) {

    override val fallbackValue: TransactionWorkflowType
        get() = TransactionWorkflowType.UNKNOWN

    /**
     * Null gives null here, and the base serializer then writes the name UNKNOWN.
     */
    override fun serialize(enumValue: TransactionWorkflowType?): String? = enumValue?.name

    override fun deserialize(enumString: String?): TransactionWorkflowType =
        TransactionWorkflowType.values().firstOrNull { it.name == enumString } ?: fallbackValue

    @JvmStatic
    fun getInstance(): TransactionWorkflowTypeSerializer = this
}
