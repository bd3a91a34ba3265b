/*
 * Sets up ACRA crash reporting in attachBaseContext, the earliest application callback, so that
 * reports also cover failures during startup. Reports are JSON with the last 500 timestamped
 * logcat lines and are sent by HTTP PUT to the crash-report URI in BuildConfig. The application
 * then stores itself for static access, and onCreate initializes SumUpState.
 */
package welvorix.sboxapp;

import android.content.Context;

import com.fenvevo.merchant.reader.api.SumUpState;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

import base.BaseApplication;
import base.BuildConfig;

public class TerminalApplication extends BaseApplication
{
    private static TerminalApplication instance;

    /**
     * Returns null until attachBaseContext has run; otherwise it returns the application as a
     * plain Context.
     */
    public static Context getInstance()
    {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        HttpSenderConfigurationBuilder httpSender = new HttpSenderConfigurationBuilder().withUri(
                BuildConfig.CRASH_REPORT_URI)
                .withHttpMethod(HttpSender.Method.PUT);

        CoreConfigurationBuilder coreConfigurationBuilder = new CoreConfigurationBuilder().withBuildConfigClass(
                BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withLogcatArguments("-t", "500", "-v", "time")
                .withPluginConfigurations(httpSender.build());

        ACRA.init(this, coreConfigurationBuilder);

        // Assigned only after ACRA.init, so code that calls getInstance during that setup still
        // gets null.
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        SumUpState.init(this); // Initialize the SumUp SDK
    }
}
