package io.mpos.transactions.account;

/**
 * Parameters for a transaction paid from an account instead of a card.
 */
public class AccountParameters {
}
