/*
 * Typed callback for one HTTP call: the source service with either an MposError or a result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface HttpServiceListener<T> {
    void onHTTPServiceFailure(ServiceBase serviceBase, MposError error);

    void onHTTPServiceSuccess(ServiceBase serviceBase, T t);
}
