package base;

/**
 * Build settings of the base module; ACRA reads this class (withBuildConfigClass) for its reports.
 */
public final class BuildConfig
{
    /**
     * Where ACRA sends crash reports (HTTP PUT). Runs and tests point it at this machine through the
     * system property "sbox.crashreport.uri" (the build's test runs do).
     */
    public static String CRASH_REPORT_URI =
            System.getProperty("sbox.crashreport.uri", "http://203.0.113.15:25102/crashreport");
}
