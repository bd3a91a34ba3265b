/*
 * Single-method callback that hands an ErrorReport result to its implementer.
 */
package welvorix.sboxapp;

import app.device2.ErrorReport;

interface ResultCallback
{
    void onResult(ErrorReport result);
}
