package io.mpos.accessories.miura.obfuscated;

/**
 * The states of the transaction processing.
 */
public enum TransactionState2 {
	NORMAL,
	/**
	 * Declaration order fixes the ordinal values, so NORMAL is 0 and AWAITING_TRANSACTION_ABORT is
	 * 1.
	 */
	AWAITING_TRANSACTION_ABORT;
}
