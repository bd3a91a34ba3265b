/*
 * Holds a transaction request as raw strings; TransactionMappers.createTransaction parses its
 * amount and currency.
 */
package io.mpos.core.common.obfuscated

data class TransactionRequest(
    val id: String,
    val amount: String,
    val currency: String,
    val subject: String
) {
    override fun toString(): String =
        "Transaction2(id=$id, amount=$amount, currency=$currency, subject=$subject)"
}
