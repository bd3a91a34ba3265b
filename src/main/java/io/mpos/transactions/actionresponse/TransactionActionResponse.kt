package io.mpos.transactions.actionresponse

/**
 * The answer to an action a transaction required (application, language or account selection,
 * signature, ...); each kind of answer is a subclass.
 */
abstract class TransactionActionResponse
