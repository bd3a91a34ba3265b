/*
 * Maps TransactionType to and from its exact constant name. Matching is case-sensitive, so a name
 * in different letter case reads as UNKNOWN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization

import io.mpos.transactions.TransactionType

/**
 * [TransactionType] by entry name; unknown strings read as UNKNOWN.
 */
internal object TransactionTypeSerializer : EnumStringSerializer<TransactionType>(TransactionType::class.java) {

    override val fallbackValue: TransactionType
        get() = TransactionType.UNKNOWN

    /**
     * Null gives null here, and the base serializer then writes the fallback's name.
     */
    override fun serialize(enumValue: TransactionType?): String? = enumValue?.name

    override fun deserialize(enumString: String?): TransactionType =
        TransactionType.values().firstOrNull { it.name == enumString } ?: fallbackValue

    @JvmStatic
    fun getInstance(): TransactionTypeSerializer = this
}
