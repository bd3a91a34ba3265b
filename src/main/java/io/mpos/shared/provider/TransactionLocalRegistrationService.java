package io.mpos.shared.provider;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Registers a transaction on this device: builds the SDK's own transaction from the integrator's
 * parameters (or from a session identifier registered elsewhere) before a process starts its
 * workflow. The backend assigns the identifiers when the transaction is executed.
 */
public class TransactionLocalRegistrationService {

    /**
     * Takes over what the parameters describe; the transaction starts INITIALIZED and online.
     */
    public DefaultTransaction registerTransaction(TransactionParameters parameters) {
        DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(), parameters.getCurrency(), parameters.getType());
        transaction.setCustomIdentifier(parameters.getCustomIdentifier());
        transaction.setSubject(parameters.getSubject());
        transaction.setStatementDescriptor(parameters.getStatementDescriptor());
        transaction.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
        if (parameters.getWorkflow() != null) {
            transaction.setWorkflow(parameters.getWorkflow());
        }
        if (parameters.getWorkflowConfiguration() != null) {
            transaction.setWorkflowConfiguration(parameters.getWorkflowConfiguration());
        }
        // The card is not known yet; the workflow fills in the payment details once it is read.
        transaction.setPaymentDetails(new DefaultPaymentDetails());
        transaction.setMode(TransactionMode.ONLINE);
        transaction.setStatus(TransactionStatus.INITIALIZED);
        return transaction;
    }

    /**
     * A transaction session already registered with the backend (by the integrator's server):
     * only its identifier is known here, the rest comes back when it is executed.
     */
    public DefaultTransaction registerSession(String sessionIdentifier) {
        DefaultTransaction transaction = new DefaultTransaction(null, null, TransactionType.CHARGE);
        transaction.setSessionIdentifier(sessionIdentifier);
        transaction.setTransactionLookedUp(true);
        transaction.setPaymentDetails(new DefaultPaymentDetails());
        transaction.setMode(TransactionMode.ONLINE);
        transaction.setStatus(TransactionStatus.INITIALIZED);
        return transaction;
    }
}
