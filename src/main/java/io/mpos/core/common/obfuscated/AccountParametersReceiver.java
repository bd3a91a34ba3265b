/*
 * Abortable step that receives account parameters passed in from outside.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.account.AccountParameters;

public interface AccountParametersReceiver extends Abortable {
    void applyAccountParameters(AccountParameters parameters);
}
