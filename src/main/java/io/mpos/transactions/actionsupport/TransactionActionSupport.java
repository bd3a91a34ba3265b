package io.mpos.transactions.actionsupport;

/**
 * The data the integrator needs to take part in a required transaction action (for instance the
 * applications to choose from); each kind of action has its own subtype.
 */
public interface TransactionActionSupport {
}
