package welvorix.sboxapp;

/**
 * Build settings of the app.
 */
public final class BuildConfig
{
    public static final String FLAVOR = "playstore";
}
