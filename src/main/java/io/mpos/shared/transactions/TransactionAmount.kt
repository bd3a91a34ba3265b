/*
 * Pairs an amount with its currency as one immutable value.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import java.math.BigDecimal

data class TransactionAmount(val amount: BigDecimal, val currency: Currency)
