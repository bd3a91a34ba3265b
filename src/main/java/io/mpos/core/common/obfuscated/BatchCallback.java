package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * Result of one batch upload: the backend's result for each transaction, or the error.
 */
public interface BatchCallback {

    void onSuccess(List<SubmittedTransaction> successList);

    void onFailure(MposError mposError);
}
