/*
 * Answers every geocoding request with an error: handleGeocoding marks the report and passes it to
 * the callback stored by init, so init must run first.
 */
package welvorix.sboxapp;

import android.content.Context;

import app.device2.ErrorReport;

class GeocodingHandler
{
    private ResultCallback controller;

    public void handleGeocoding(ErrorReport errorReport)
    {
        errorReport.setError("geoCding not implemented");
        controller.onResult(errorReport);
    }

    public void init(Context context, ResultCallback controller)
    {
        this.controller = controller;
    }
}
