package app.device;

import java.util.Objects;

/**
 * Small reusable default-value helpers resembling `Objects` semantics.
 */
public abstract class Defaults
{
    public static Object firstNonNull(Object obj, Object defaultObj)
    {
        if (obj != null) {
            return obj;
        }
        return Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
