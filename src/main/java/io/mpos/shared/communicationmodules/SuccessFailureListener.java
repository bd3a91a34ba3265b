package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

/**
 * Callbacks for: success failure listener.
 */
public interface SuccessFailureListener {

    void onFailure(MposError mposError);

    void onSuccess(Object result);
}
