/*
 * Four transaction stages, from idle through creation and login to active.
 */
package app.device2;

public enum TransactionState2 {
    IDLE,
    CREATE_TRANSACTION,
    LOGGING_IN,
    IN_TRANSACTION
}
