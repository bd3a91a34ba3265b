/*
 * Defines an empty Marker interface, used as the type key for the service lookup that
 * checkAvailability performs for a context.
 */
package services;

import android.content.Context;

import androidx.appcompat.app.v_2;

import lookup.ServiceLookup;

public abstract class ServiceChecker
{
    public interface Marker
    {
    }

    public static boolean checkAvailability(Context context)
    {
        v_2.a(ServiceLookup.get(context, Marker.class));
        throw null;
    }

}
