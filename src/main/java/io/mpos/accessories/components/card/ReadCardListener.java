package io.mpos.accessories.components.card;

import io.mpos.errors.MposError;
import io.mpos.transactions.CardDetails;

/**
 * Outcome of reading a card: its details, an abort, or the error.
 */
public interface ReadCardListener {

    void aborted();

    void failure(MposError error);

    void success(CardDetails cardDetails);
}
