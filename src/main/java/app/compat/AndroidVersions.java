/*
 * Answers API-level questions by comparing the running device's Build.VERSION.SDK_INT with
 * platform version codes through one private helper, while supportsPlatformFeature returns true on
 * every device.
 */
package app.compat;

import android.os.Build;

public abstract class AndroidVersions
{
    private static final boolean isSdkAtLeast(int apiLevel)
    {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isAtLeastLollipop()
    {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsPlatformFeature()
    {
        return true;
    }
    
    public static boolean isAtLeastMarshmallow()
    {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }
}
