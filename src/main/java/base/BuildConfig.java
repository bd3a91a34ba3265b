package base;

/**
 * Build settings of the base module; ACRA reads this class (withBuildConfigClass) for its reports.
 */
public final class BuildConfig
{
    /**
     * Where ACRA sends crash reports (HTTP PUT). Set by the build or run through the system
     * property "sbox.crashreport.uri"; without it reports go to this machine.
     */
    public static String CRASH_REPORT_URI =
            System.getProperty("sbox.crashreport.uri", "http://127.0.0.1:25102/crashreport");
}
